/*
 * Wraps the list of picked appliances so it travels as a single Parcelable; each element is
 * written and read through ElectricAppModel.CREATOR.
 */
package com.rensara.sky.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The appliances picked in SelectDeviceActivity, returned as one parcelable extra.
 */
public class ElectricModel extends BaseModel {

    /**
     * Null until setModels or the Parcel constructor sets it.
     */
    private List<ElectricAppModel> models;

    public ElectricModel() {
    }

    public List<ElectricAppModel> getModels() {
        return models;
    }

    public void setModels(List<ElectricAppModel> models) {
        this.models = models;
    }

    protected ElectricModel(Parcel in) {
        // createTypedArrayList returns null when writeTypedList was given a null list, so models
        // may come back null as well as empty.
        models = in.createTypedArrayList(ElectricAppModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(models);
    }

    public static final Parcelable.Creator<ElectricModel> CREATOR = new Parcelable.Creator<ElectricModel>() {
        @Override
        public ElectricModel createFromParcel(Parcel source) {
            return new ElectricModel(source);
        }

        @Override
        public ElectricModel[] newArray(int size) {
            return new ElectricModel[size];
        }
    };
}
