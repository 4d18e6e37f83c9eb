/*
 * Persists one notification on/off flag in the private preference file YX_STORE, which the
 * constructor opens once. setNotify writes through apply(), which updates the in-memory copy at
 * once and saves to disk in the background; getNotify reads the flag back, and clear() erases
 * every key in the file.
 */
package com.rensara.sky.store.preference;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.Reusable;

import javax.inject.Inject;

@Reusable
public class DBStore{

    private static final String SP_USER_STORE_NAME = "YX_STORE";
    private static final String KEY_NOTIFY = "notify";

    private Context mContext;
    private SharedPreferences mSharedPreferences;

    @Inject
    public DBStore(Context context) {
        mContext = context;
        mSharedPreferences = mContext.getSharedPreferences(SP_USER_STORE_NAME, Context.MODE_PRIVATE);
    }

    public void setNotify(boolean notify) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(KEY_NOTIFY, notify);
        editor.apply();
    }

    public boolean getNotify() {
        // Defaults to true, so notifications count as on until setNotify(false) is stored, and
        // again after clear().
        boolean notify = mSharedPreferences.getBoolean(KEY_NOTIFY, true);

        return notify;
    }

    public void clear() {
        mSharedPreferences.edit().clear().apply();
    }
}
