/*
 * Holds an address, channel and name that Gson can expose, and makes them Parcelable so they can
 * be passed inside Android Parcels.
 */
package com.rensara.sky.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.rensara.sky.model.BaseModel;

public class BufangBean extends BaseModel {
    @Expose
    public int addr;
    @Expose
    public int channel;
    @Expose
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order addr, channel, name, and the Parcel constructor must
        // read them in this exact order or the values shift.
        dest.writeInt(this.addr);
        dest.writeInt(this.channel);
        dest.writeString(this.name);
    }

    public BufangBean() {
    }

    protected BufangBean(Parcel in) {
        this.addr = in.readInt();
        this.channel = in.readInt();
        this.name = in.readString();
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<BufangBean> CREATOR = new Parcelable.Creator<BufangBean>() {
        @Override
        public BufangBean createFromParcel(Parcel source) {
            return new BufangBean(source);
        }

        @Override
        public BufangBean[] newArray(int size) {
            return new BufangBean[size];
        }
    };
}
