/*
 * Holds the type string of a push payload and can be passed as a Parcelable; its only field is
 * written and read back as one string.
 */
package com.rensara.sky.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Push payload (the JSON in the message's custom field); type "GT_1" opens the messages.
 */
public class NotifyModel extends BaseModel {

    public String type;

    public NotifyModel() {
    }

    protected NotifyModel(Parcel in) {
        // type stays null when none was set, since readString returns the null that writeString
        // stored.
        type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
    }

    public static final Parcelable.Creator<NotifyModel> CREATOR = new Parcelable.Creator<NotifyModel>() {
        @Override
        public NotifyModel createFromParcel(Parcel source) {
            return new NotifyModel(source);
        }

        @Override
        public NotifyModel[] newArray(int size) {
            return new NotifyModel[size];
        }
    };
}
