/*
 * Keeps the signed-in user's session and the gateway connection settings in SharedPreferences.
 * Most values live in the USER_STORE file opened in the constructor; the client id and a second
 * copy of the mobile number live in DEVICE_STORE, so clear() wipes the session, device id, device
 * password, IP and port but keeps those two. The constructor rebuilds the cached UserModel when
 * isLogin() holds, serializeModel replaces it, and getUser returns it. getIp and getPort choose
 * remote constants or the stored values by the application's remote flag, while getIp2 and
 * getPort2 always use the stored values.
 */
package com.rensara.sky.store.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.SettingsBean;
import com.rensara.sky.model.UserModel;
import com.rensara.sky.utils.Consts;

import dagger.Reusable;

import javax.inject.Inject;

@Reusable
public class UserStore {

    private static final String SP_USER_STORE_NAME = "USER_STORE";
    private static final String SP_DEVICE_STORE_NAME = "DEVICE_STORE";
    private static final String KEY_ID = "id";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_CLIENTID = "clientId";
    private static final String KEY_DEVICE_IP = "deviceIP";
    private static final String KEY_DEVICE_PORT = "devicePort";
    private static final String KEY_DEVICE_PASS = "devicePass";
    private static final String KEY_DEVICE_ID = "deviceId";

    private Context mContext;
    private SharedPreferences mSharedPreferences;
    /**
     * Cached logged-in user. It is null until the constructor restores it or serializeModel sets
     * it, and it is null again after clear().
     */
    private UserModel mLoginUser;

    @Inject
    public UserStore(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(SP_USER_STORE_NAME, Context.MODE_PRIVATE);

        if (isLogin()) {
            mLoginUser = deserializeModel();
        }
    }

    /**
     * Saves the user to both files. The mobile number always goes to DEVICE_STORE through
     * setMobile, and it also goes to USER_STORE when it is non-null. A null token or mobile skips
     * that key, so any earlier stored value stays in place.
     */
    public void serializeModel(UserModel userModel) {
        setMobile(userModel.getMobile());
        SharedPreferences.Editor editor = mSharedPreferences.edit();

        long id = userModel.getId();
        String token = userModel.getToken();
        String mobile = userModel.getMobile();

        // The id is written as a decimal string, e.g. 42 becomes "42", which is the form
        // deserializeModel parses back with Long.valueOf.
        editor.putString(KEY_ID, String.valueOf(id));
        if (token != null) {
            editor.putString(KEY_TOKEN, token);
        }
        if (mobile != null) {
            editor.putString(KEY_MOBILE, mobile);
        }
        // apply() updates the in-memory preferences immediately, so isLogin and getToken see the
        // new values right away even though the disk write is asynchronous.
        editor.apply();

        mLoginUser = userModel;
    }

    public UserModel getUser() {
        return mLoginUser;
    }

    public boolean isLogin() {
        // Both the token and the id lookup must come back non-null. A missing key yields the
        // Consts default in place of the stored value.
        return getToken() != null && mSharedPreferences.getString(KEY_ID, Consts.INSTANCE.getDEFAULT_STRING()) != null;
    }

    public String getToken() {
        return mSharedPreferences.getString(KEY_TOKEN, Consts.INSTANCE.getDEFAULT_STRING());
    }

    private UserModel deserializeModel() {
        // Reads the three keys serializeModel writes to USER_STORE; the mobile number is read into
        // the local named password.
        String userId = mSharedPreferences.getString(KEY_ID, Consts.INSTANCE.getDEFAULT_STRING());
        String token = mSharedPreferences.getString(KEY_TOKEN, Consts.INSTANCE.getDEFAULT_STRING());
        String password = mSharedPreferences.getString(KEY_MOBILE, Consts.INSTANCE.getDEFAULT_STRING());

        UserModel model = new UserModel();
        // Long.valueOf parses the decimal text serializeModel stores and throws
        // NumberFormatException on any other text.
        model.setId(Long.valueOf(userId));
        model.setToken(token);
        model.setMobile(password);

        return model;
    }

    public void setClientId(String clientId) {
        // The client id lives in DEVICE_STORE, so it survives clear(), which only empties
        // USER_STORE.
        SharedPreferences sp = mContext.getSharedPreferences(SP_DEVICE_STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_CLIENTID, clientId);
        editor.apply();
    }

    public String getClientId() {
        SharedPreferences sp = mContext.getSharedPreferences(SP_DEVICE_STORE_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_CLIENTID, Consts.INSTANCE.getDEFAULT_STRING());
    }

    /**
     * Also called from serializeModel. This DEVICE_STORE copy of the mobile number outlives
     * clear(), unlike the USER_STORE copy.
     */
    public void setMobile(String mobile) {
        SharedPreferences sp = mContext.getSharedPreferences(SP_DEVICE_STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_MOBILE, mobile);
        editor.apply();
    }

    public String getMobile() {
        SharedPreferences sp = mContext.getSharedPreferences(SP_DEVICE_STORE_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_MOBILE, Consts.INSTANCE.getDEFAULT_STRING());
    }

    public void setDeviceId(String id) {
        // Android returns one shared instance per preference name, so this is the same file as
        // mSharedPreferences, and clear() erases the device id and device password too.
        SharedPreferences sp = mContext.getSharedPreferences(SP_USER_STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_DEVICE_ID, id);
        editor.apply();
    }

    public String getDeviceId() {
        SharedPreferences sp = mContext.getSharedPreferences(SP_USER_STORE_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_DEVICE_ID, Consts.INSTANCE.getDEFAULT_STRING());
    }

    public void setDevicePass(String password) {
        SharedPreferences sp = mContext.getSharedPreferences(SP_USER_STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_DEVICE_PASS, password);
        editor.apply();
    }

    public String getDevicePass() {
        SharedPreferences sp = mContext.getSharedPreferences(SP_USER_STORE_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_DEVICE_PASS, Consts.INSTANCE.getDEFAULT_STRING());
    }

    /**
     * Both strings are saved in one apply(). getPort later parses the port with Integer.valueOf,
     * so it must hold decimal digits.
     */
    public void setIp(String ip,String port) {
        SharedPreferences sp = mContext.getSharedPreferences(SP_USER_STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_DEVICE_IP, ip);
        editor.putString(KEY_DEVICE_PORT, port);
        editor.apply();
    }

    public SettingsBean getDevice() {
        SharedPreferences sp = mContext.getSharedPreferences(SP_USER_STORE_NAME, Context.MODE_PRIVATE);
        // If no IP has been saved, the system property sky.gateway.ip is used, and if that is not
        // set either, the built-in fallback is used.
        String ip = sp.getString(KEY_DEVICE_IP, System.getProperty("sky.gateway.ip", "192.168.1.200"));
        // The port stays a string here and defaults to "8080", unlike in getPort, which converts
        // it to a number.
        String port = sp.getString(KEY_DEVICE_PORT, "8080");
        SettingsBean settings = new SettingsBean();
        settings.DeviceIp = ip;
        settings.DevicePort = port;
        return settings;
    }

    public String getIp() {
      // When the application's remote flag is on, the Consts remote endpoint is returned and the
      // stored gateway IP is ignored; otherwise the lookup is the same as in getIp2.
      if(MingouApplication.getInstance().setContext(mContext).allDatas.getRemoteOn()){
          return Consts.INSTANCE.getIP();
      }else {
          SharedPreferences sp = mContext.getSharedPreferences(SP_USER_STORE_NAME, Context.MODE_PRIVATE);
          return sp.getString(KEY_DEVICE_IP, System.getProperty("sky.gateway.ip", "192.168.1.200"));
      }
    }

    public int getPort() {
        // Uses the same remote switch as getIp, so a paired getIp/getPort call takes both values
        // from one source as long as the flag does not change between the two calls.
        if(MingouApplication.getInstance().setContext(mContext).allDatas.getRemoteOn()){
            return Consts.INSTANCE.getPORT();
        }else {
            SharedPreferences sp = mContext.getSharedPreferences(SP_USER_STORE_NAME, Context.MODE_PRIVATE);
            String ip = sp.getString(KEY_DEVICE_PORT, "8080");
            // Parses the stored string, e.g. "8080" gives 8080; a non-numeric port throws
            // NumberFormatException.
            return Integer.valueOf(ip);
        }
    }

    public String getIp2() {
        // Always returns the locally stored address and ignores the remote flag.
        SharedPreferences sp = mContext.getSharedPreferences(SP_USER_STORE_NAME, Context.MODE_PRIVATE);
        return sp.getString(KEY_DEVICE_IP, System.getProperty("sky.gateway.ip", "192.168.1.200"));
    }

    public int getPort2() {
        // Returns the locally stored port regardless of the remote flag, parsed the same way as in
        // getPort.
        SharedPreferences sp = mContext.getSharedPreferences(SP_USER_STORE_NAME, Context.MODE_PRIVATE);
        String ip = sp.getString(KEY_DEVICE_PORT, "8080");
        return Integer.valueOf(ip);
    }

    public void clear() {
        // Empties USER_STORE, including the gateway IP and port, so getDevice, getIp2 and getPort2
        // fall back to their defaults afterwards.
        mSharedPreferences.edit().clear().apply();
        // Drops the cache so getUser returns null until the next serializeModel.
        mLoginUser = null;
    }
}
