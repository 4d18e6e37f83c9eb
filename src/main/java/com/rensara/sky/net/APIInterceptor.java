package com.rensara.sky.net;

import com.rensara.sky.store.preference.UserStore;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the stored login token to every request as header "token" while a user is logged in.
 */
public class APIInterceptor implements Interceptor {

    private final UserStore mUserStore;

    public APIInterceptor(UserStore userStore) {
        mUserStore = userStore;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (mUserStore.isLogin()) {
            request = request.newBuilder().header("token", mUserStore.getToken()).build();
        }
        return chain.proceed(request);
    }
}
