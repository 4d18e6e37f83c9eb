/*
 * Holds the token and user returned by a login call and makes both travel through a Parcel. The
 * Parcel constructor rebuilds the object field by field in the same order that writeToParcel
 * writes it.
 */
package com.rensara.sky.model.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.rensara.sky.model.BaseModel;
import com.rensara.sky.model.UserModel;

public class LoginResponse  extends BaseModel {

    private String token;
    private UserModel user;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public LoginResponse() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // User is written before token, and the Parcel constructor reads in that same order.
        // Reordering only one side would make each read pick up the other field's data.
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.token);
    }

    protected LoginResponse(Parcel in) {
        // UserModel's class loader is passed so the nested Parcelable can be instantiated when it
        // is read back.
        this.user = in.readParcelable(UserModel.class.getClassLoader());
        this.token = in.readString();
    }

    public static final Parcelable.Creator<LoginResponse> CREATOR = new Parcelable.Creator<LoginResponse>() {
        @Override
        public LoginResponse createFromParcel(Parcel source) {
            return new LoginResponse(source);
        }

        @Override
        public LoginResponse[] newArray(int size) {
            return new LoginResponse[size];
        }
    };
}
