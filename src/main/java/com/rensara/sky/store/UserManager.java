/*
 * Dagger-injectable holder that keeps the Context and UserStore passed to its constructor;
 * @Reusable lets Dagger share an instance between users but does not promise there is only one.
 */
package com.rensara.sky.store;

import android.content.Context;

import com.rensara.sky.exception.APIException;
import com.rensara.sky.store.preference.UserStore;

import dagger.Reusable;

import javax.inject.Inject;

@Reusable
public class UserManager {
    private Context mContext;
    private UserStore mUserStore;

    @Inject
    public UserManager(Context context, UserStore userStore) {
        mContext = context;
        mUserStore = userStore;
    }

    private void handleException(APIException exception) {
        exception.getErrorCode();
    }
}
