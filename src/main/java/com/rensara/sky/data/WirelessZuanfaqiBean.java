/*
 * Holds ten integer fields, exposed for Gson and carried across Android Parcels. The Parcel
 * constructor reads them in the same order writeToParcel writes them, and CREATOR rebuilds
 * instances from a Parcel.
 */
package com.rensara.sky.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.rensara.sky.model.BaseModel;

public class WirelessZuanfaqiBean extends BaseModel {
    @Expose
    public int func;
    @Expose
    public int dz1;
    @Expose
    public int dz2;
    @Expose
    public int chl;
    @Expose
    public int pinlv;
    @Expose
    public int lx;
    @Expose
    public int zq;
    @Expose
    public int dzm1;
    @Expose
    public int dzm2;
    @Expose
    public int sjm;

    /**
     * Leaves every field 0; Gson uses this no-arg constructor before filling the exposed fields.
     */
    public WirelessZuanfaqiBean() {

    }

    /**
     * The field order must match writeToParcel exactly; adding or moving a field in only one of
     * the two shifts every later value.
     */
    protected WirelessZuanfaqiBean(Parcel in) {
        func = in.readInt();
        dz1 = in.readInt();
        dz2 = in.readInt();
        chl = in.readInt();
        pinlv = in.readInt();
        lx = in.readInt();
        zq = in.readInt();
        dzm1 = in.readInt();
        dzm2 = in.readInt();
        sjm = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(func);
        dest.writeInt(dz1);
        dest.writeInt(dz2);
        dest.writeInt(chl);
        dest.writeInt(pinlv);
        dest.writeInt(lx);
        dest.writeInt(zq);
        dest.writeInt(dzm1);
        dest.writeInt(dzm2);
        dest.writeInt(sjm);
    }

    /**
     * Used by Parcel to rebuild instances; newArray supports typed arrays.
     */
    public static final Parcelable.Creator<WirelessZuanfaqiBean> CREATOR = new Parcelable.Creator<WirelessZuanfaqiBean>() {
        @Override
        public WirelessZuanfaqiBean createFromParcel(Parcel in) {
            return new WirelessZuanfaqiBean(in);
        }

        @Override
        public WirelessZuanfaqiBean[] newArray(int size) {
            return new WirelessZuanfaqiBean[size];
        }
    };
}
