/*
 * Stores the target of a key press as six ints and moves it between screens as a Parcelable,
 * writing and reading the fields in declaration order.
 */
package com.rensara.sky.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * What a panel key press drives: device type, module, bus address and channel, light level and
 * speed. Saved with the room (@Expose, like DataBean).
 */
public class KeyModel extends BaseModel {

    @Expose
    public int type;
    @Expose
    public int module;
    @Expose
    public int address;
    @Expose
    public int channel;
    /**
     * light and speed are 0 until set; no range is checked here.
     */
    @Expose
    public int light;
    @Expose
    public int speed;

    public KeyModel() {
    }

    /**
     * The read order must match writeToParcel exactly. All six values are ints, so a swap would
     * not fail but would, for example, put the channel into address.
     */
    protected KeyModel(Parcel in) {
        type = in.readInt();
        module = in.readInt();
        address = in.readInt();
        channel = in.readInt();
        light = in.readInt();
        speed = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(module);
        dest.writeInt(address);
        dest.writeInt(channel);
        dest.writeInt(light);
        dest.writeInt(speed);
    }

    public static final Parcelable.Creator<KeyModel> CREATOR = new Parcelable.Creator<KeyModel>() {
        @Override
        public KeyModel createFromParcel(Parcel source) {
            return new KeyModel(source);
        }

        @Override
        public KeyModel[] newArray(int size) {
            return new KeyModel[size];
        }
    };
}
