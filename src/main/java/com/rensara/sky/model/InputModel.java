/*
 * Describes one panel key and its two actions. It nests KeyModel objects for click and longClick
 * and carries them between screens as a Parcelable.
 */
package com.rensara.sky.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * One key of a panel with its click and long-click actions (null until set). Saved with the room
 * (@Expose, like DataBean).
 */
public class InputModel extends BaseModel {

    @Expose
    public String name;
    @Expose
    public KeyModel click;
    @Expose
    public KeyModel longClick;
    /**
     * address and channel are not part of the parcel, so an instance rebuilt by CREATOR has both
     * at 0.
     */
    public int address;
    public int channel;

    public InputModel() {
    }

    protected InputModel(Parcel in) {
        name = in.readString();
        // readParcelable returns null where writeParcelable wrote null, so an unset click or
        // longClick stays null. KeyModel's class loader is passed so that the nested type can be
        // found.
        click = in.readParcelable(KeyModel.class.getClassLoader());
        longClick = in.readParcelable(KeyModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(click, flags);
        dest.writeParcelable(longClick, flags);
    }

    public static final Parcelable.Creator<InputModel> CREATOR = new Parcelable.Creator<InputModel>() {
        @Override
        public InputModel createFromParcel(Parcel source) {
            return new InputModel(source);
        }

        @Override
        public InputModel[] newArray(int size) {
            return new InputModel[size];
        }
    };
}
