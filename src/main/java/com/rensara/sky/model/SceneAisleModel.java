/*
 * Identifies a picked scene by bus module, address and channel, plus its room and scene indexes.
 * It moves as a Parcelable, writing the five ints in declaration order.
 */
package com.rensara.sky.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked scene: its bus module, address and channel, and where it sits in allDatas.
 */
public class SceneAisleModel extends BaseModel {

    public int module;
    public int addr;
    public int channel;
    /**
     * roomIndex and sceneIndex are positions, not ids, so they point at the right scene only while
     * the lists they index keep their order.
     */
    public int roomIndex;
    public int sceneIndex;

    public SceneAisleModel() {
    }

    /**
     * Must read the fields in writeToParcel's order.
     */
    protected SceneAisleModel(Parcel in) {
        module = in.readInt();
        addr = in.readInt();
        channel = in.readInt();
        roomIndex = in.readInt();
        sceneIndex = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(module);
        dest.writeInt(addr);
        dest.writeInt(channel);
        dest.writeInt(roomIndex);
        dest.writeInt(sceneIndex);
    }

    public static final Parcelable.Creator<SceneAisleModel> CREATOR = new Parcelable.Creator<SceneAisleModel>() {
        @Override
        public SceneAisleModel createFromParcel(Parcel source) {
            return new SceneAisleModel(source);
        }

        @Override
        public SceneAisleModel[] newArray(int size) {
            return new SceneAisleModel[size];
        }
    };
}
