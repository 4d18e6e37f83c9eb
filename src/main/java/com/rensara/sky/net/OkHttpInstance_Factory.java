/*
 * Supplies OkHttpInstance objects for dependency injection. get() pulls a UserStore from the
 * provider and constructs a fresh instance on every call, while the static helpers build either
 * the factory or an instance directly.
 */
package com.rensara.sky.net;

import com.rensara.sky.store.preference.UserStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OkHttpInstance_Factory implements Factory<OkHttpInstance> {
    private final Provider<UserStore> userStoreProvider;

    public OkHttpInstance_Factory(Provider<UserStore> userStoreProvider) {
        this.userStoreProvider = userStoreProvider;
    }

    @Override
    public OkHttpInstance get() {
        return provideInstance(userStoreProvider);
    }

    public static OkHttpInstance provideInstance(Provider<UserStore> userStoreProvider) {
        // Each call builds a new OkHttpClient, because the client is created in the OkHttpInstance
        // constructor.
        return new OkHttpInstance(userStoreProvider.get());
    }

    public static OkHttpInstance_Factory create(Provider<UserStore> userStoreProvider) {
        return new OkHttpInstance_Factory(userStoreProvider);
    }

    public static OkHttpInstance newOkHttpInstance(UserStore userStore) {
        return new OkHttpInstance(userStore);
    }
}
