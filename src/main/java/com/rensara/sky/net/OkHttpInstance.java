/*
 * Builds one OkHttpClient per instance with the user-store-backed API interceptor, a silent logger
 * and gzip handling, then hands it out through getOkHttpClient.
 */
package com.rensara.sky.net;

import com.rensara.sky.store.preference.UserStore;

import dagger.Reusable;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

@Reusable
public class OkHttpInstance {

    private OkHttpClient mOkHttpClient;

    @Inject
    OkHttpInstance(UserStore userStore) {
        //Timeout 설정
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        APIInterceptor apiInterceptor = new APIInterceptor(userStore);

        GzipInterceptor gzipInterceptor = new GzipInterceptor();

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();

        // Level NONE makes the logger a pass-through that prints nothing.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // Application interceptors run in the order they are added, so gzip is innermost. The API
        // and logging interceptors therefore see the response after it has been unzipped.
        builder.addInterceptor(apiInterceptor);
        builder.addInterceptor(httpLoggingInterceptor);
        builder.addInterceptor(gzipInterceptor);
        // Restricts connections to HTTP/1.1, so HTTP/2 is never negotiated.
        builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
        builder.connectTimeout(30L, TimeUnit.SECONDS);
        builder.readTimeout(30L, TimeUnit.SECONDS);
        builder.writeTimeout(30L, TimeUnit.SECONDS);

        mOkHttpClient = builder.build();

    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }
}
