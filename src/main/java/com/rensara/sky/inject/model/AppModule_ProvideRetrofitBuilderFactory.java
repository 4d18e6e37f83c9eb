/*
 * Dagger factory that produces a Retrofit.Builder by passing the OkHttpClient from its provider to
 * AppModule.provideRetrofitBuilder. Each get asks the provider again and builds a new builder.
 * DaggerAppComponent wraps it in DoubleCheck, so one component sees a single Retrofit.Builder.
 */
package com.rensara.sky.inject.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class AppModule_ProvideRetrofitBuilderFactory
        implements Factory<Retrofit.Builder> {
    private final AppModule module;

    private final Provider<OkHttpClient> okHttpClientProvider;

    public AppModule_ProvideRetrofitBuilderFactory(
            AppModule module, Provider<OkHttpClient> okHttpClientProvider) {
        this.module = module;
        this.okHttpClientProvider = okHttpClientProvider;
    }

    @Override
    public Retrofit.Builder get() {
        return provideInstance(module, okHttpClientProvider);
    }

    public static Retrofit.Builder provideInstance(
            AppModule module, Provider<OkHttpClient> okHttpClientProvider) {

        // The client is fetched at call time, which may trigger construction of the OkHttpInstance
        // and UserStore behind it.
        return proxyProvideRetrofitBuilder(module, okHttpClientProvider.get());
    }

    public static AppModule_ProvideRetrofitBuilderFactory create(
            AppModule module, Provider<OkHttpClient> okHttpClientProvider) {
        return new AppModule_ProvideRetrofitBuilderFactory(
                module, okHttpClientProvider);
    }

    /**
     * Static entry that skips the provider; a null builder from the module throws a
     * NullPointerException with the message below.
     */
    public static Retrofit.Builder proxyProvideRetrofitBuilder(AppModule instance, OkHttpClient okHttpClient) {
        return Preconditions.checkNotNull(instance.provideRetrofitBuilder(okHttpClient),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
