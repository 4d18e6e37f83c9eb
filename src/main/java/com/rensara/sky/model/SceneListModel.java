/*
 * Wraps the list of picked scenes so it crosses screens as one Parcelable; each element is written
 * and read through SceneAisleModel.CREATOR.
 */
package com.rensara.sky.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The scenes picked in SceneSettingActivity, returned as one parcelable extra.
 */
public class SceneListModel extends BaseModel {

    /**
     * Null until setModels or the Parcel constructor sets it.
     */
    private List<SceneAisleModel> models;

    public SceneListModel() {
    }

    public List<SceneAisleModel> getModels() {
        return models;
    }

    public void setModels(List<SceneAisleModel> models) {
        this.models = models;
    }

    protected SceneListModel(Parcel in) {
        // A list written as null comes back null from createTypedArrayList, so callers may see
        // null as well as an empty list.
        models = in.createTypedArrayList(SceneAisleModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(models);
    }

    public static final Parcelable.Creator<SceneListModel> CREATOR = new Parcelable.Creator<SceneListModel>() {
        @Override
        public SceneListModel createFromParcel(Parcel source) {
            return new SceneListModel(source);
        }

        @Override
        public SceneListModel[] newArray(int size) {
            return new SceneListModel[size];
        }
    };
}
