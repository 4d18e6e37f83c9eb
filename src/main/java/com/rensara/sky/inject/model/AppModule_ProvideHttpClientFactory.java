/*
 * Dagger factory that turns an AppModule and an OkHttpInstance provider into an OkHttpClient by
 * calling provideHttpClient. It does no caching: each get fetches an OkHttpInstance and calls the
 * module again. Single-instance behaviour comes from DaggerAppComponent wrapping it in
 * DoubleCheck.
 */
package com.rensara.sky.inject.model;

import com.rensara.sky.net.OkHttpInstance;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class AppModule_ProvideHttpClientFactory
        implements Factory<OkHttpClient> {
    private final AppModule module;

    private final Provider<OkHttpInstance> instanceProvider;

    public AppModule_ProvideHttpClientFactory(
            AppModule module, Provider<OkHttpInstance> instanceProvider) {
        this.module = module;
        this.instanceProvider = instanceProvider;
    }

    @Override
    public OkHttpClient get() {
        return provideInstance(module, instanceProvider);
    }

    public static OkHttpClient provideInstance(
            AppModule module, Provider<OkHttpInstance> instanceProvider) {

        // Resolves the OkHttpInstance only now, so creating the factory builds nothing.
        return proxyProvideHttpClient(module, instanceProvider.get());
    }

    public static AppModule_ProvideHttpClientFactory create(
            AppModule module, Provider<OkHttpInstance> instanceProvider) {
        return new AppModule_ProvideHttpClientFactory(module, instanceProvider);
    }

    /**
     * A null from provideHttpClient raises a NullPointerException with the message below rather
     * than reaching injected fields.
     */
    public static OkHttpClient proxyProvideHttpClient(AppModule instance, OkHttpInstance okHttpInstance) {
        return Preconditions.checkNotNull(instance.provideHttpClient(okHttpInstance),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
