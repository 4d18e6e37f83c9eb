/*
 * Keeps the logged-in user's id, token and mobile with getters and setters, and passes them
 * between screens as a Parcelable in the order id, token, mobile.
 */
package com.rensara.sky.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-in user. The server sends the token beside the user; UserPresenter copies it in.
 */
public class UserModel extends BaseModel {

    private long id;
    /**
     * Null until setToken is called or a parcel supplies it; nothing in this class derives it.
     */
    private String token;
    private String mobile;

    public UserModel() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    protected UserModel(Parcel in) {
        // The first value is a long, read with readLong to match writeLong. Reading it as an int
        // would shift token and mobile onto the wrong bytes.
        id = in.readLong();
        token = in.readString();
        mobile = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(token);
        dest.writeString(mobile);
    }

    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
}
