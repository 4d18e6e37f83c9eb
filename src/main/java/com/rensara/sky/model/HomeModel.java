/*
 * Represents one home as four strings and passes it between screens as a Parcelable, writing and
 * reading id, name, deviceId and devicePwd in that fixed order.
 */
package com.rensara.sky.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A home (host device) of the account, as listed by DeviceAPI.deviceList.
 */
public class HomeModel extends BaseModel {

    /**
     * id and deviceId are separate strings; nothing here ties one to the other.
     */
    public String id;
    public String name;
    public String deviceId;
    public String devicePwd;

    public HomeModel() {
    }

    /**
     * Any of the four strings may be null; readString returns null where writeString wrote null,
     * so nulls survive the round trip.
     */
    protected HomeModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        deviceId = in.readString();
        devicePwd = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(deviceId);
        dest.writeString(devicePwd);
    }

    public static final Parcelable.Creator<HomeModel> CREATOR = new Parcelable.Creator<HomeModel>() {
        @Override
        public HomeModel createFromParcel(Parcel source) {
            return new HomeModel(source);
        }

        @Override
        public HomeModel[] newArray(int size) {
            return new HomeModel[size];
        }
    };
}
