/*
 * Dagger factory that finishes a Retrofit by handing the Retrofit.Builder from its provider to
 * AppModule.provideRetrofit. It keeps no result between calls. DaggerAppComponent wraps it in
 * DoubleCheck, so injected presenters share one Retrofit.
 */
package com.rensara.sky.inject.model;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class AppModule_ProvideRetrofitFactory implements Factory<Retrofit> {
    private final AppModule module;

    private final Provider<Retrofit.Builder> builderProvider;

    public AppModule_ProvideRetrofitFactory(
            AppModule module, Provider<Retrofit.Builder> builderProvider) {
        this.module = module;
        this.builderProvider = builderProvider;
    }

    @Override
    public Retrofit get() {
        return provideInstance(module, builderProvider);
    }

    public static Retrofit provideInstance(
            AppModule module, Provider<Retrofit.Builder> builderProvider) {

        // Fetching the builder here may build the client chain lazily on first use.
        return proxyProvideRetrofit(module, builderProvider.get());
    }

    public static AppModule_ProvideRetrofitFactory create(
            AppModule module, Provider<Retrofit.Builder> builderProvider) {
        return new AppModule_ProvideRetrofitFactory(module, builderProvider);
    }

    /**
     * A null Retrofit from the module raises a NullPointerException carrying the message below.
     */
    public static Retrofit proxyProvideRetrofit(AppModule instance, Retrofit.Builder builder) {
        return Preconditions.checkNotNull(instance.provideRetrofit(builder),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
