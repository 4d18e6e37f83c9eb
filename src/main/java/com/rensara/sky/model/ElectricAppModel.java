/*
 * Carries one picked appliance between screens as a Parcelable. The Parcel constructor reads back
 * exactly what writeToParcel wrote (int, int, string), and CREATOR is how Android rebuilds the
 * object.
 */
package com.rensara.sky.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked appliance: room index, index of the appliance in that room, and the room's name.
 */
public class ElectricAppModel extends BaseModel {

    private int roomIndex;
    /**
     * This index counts within the room given by roomIndex, so it means nothing without that room.
     */
    private int dianqiIndex;
    private String roomName;

    public ElectricAppModel() {
    }

    public int getRoomIndex() {
        return roomIndex;
    }

    public void setRoomIndex(int roomIndex) {
        this.roomIndex = roomIndex;
    }

    public int getDianqiIndex() {
        return dianqiIndex;
    }

    public void setDianqiIndex(int dianqiIndex) {
        this.dianqiIndex = dianqiIndex;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. A new field must go at the
     * same position in both methods, or later values shift into the wrong fields.
     */
    protected ElectricAppModel(Parcel in) {
        roomIndex = in.readInt();
        dianqiIndex = in.readInt();
        roomName = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(roomIndex);
        dest.writeInt(dianqiIndex);
        dest.writeString(roomName);
    }

    public static final Parcelable.Creator<ElectricAppModel> CREATOR = new Parcelable.Creator<ElectricAppModel>() {
        @Override
        public ElectricAppModel createFromParcel(Parcel source) {
            return new ElectricAppModel(source);
        }

        @Override
        public ElectricAppModel[] newArray(int size) {
            return new ElectricAppModel[size];
        }
    };
}
