/*
 * Dagger factory for UserManager. get() hands its two providers to provideInstance, which asks
 * each provider for a value and builds a new UserManager on every call, so this class caches
 * nothing. create() wraps a pair of providers, and newUserManager builds from values the caller
 * already holds.
 */
package com.rensara.sky.store;

import android.content.Context;

import com.rensara.sky.store.preference.UserStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserManager_Factory implements Factory<UserManager> {
  private final Provider<Context> contextProvider;

  private final Provider<UserStore> userStoreProvider;

  public UserManager_Factory(
      Provider<Context> contextProvider, Provider<UserStore> userStoreProvider) {
    this.contextProvider = contextProvider;
    this.userStoreProvider = userStoreProvider;
  }

  @Override
  public UserManager get() {
    return provideInstance(contextProvider, userStoreProvider);
  }

  public static UserManager provideInstance(
      Provider<Context> contextProvider, Provider<UserStore> userStoreProvider) {
    // Context is fetched before UserStore, in the constructor's parameter order.
    return new UserManager(contextProvider.get(), userStoreProvider.get());
  }

  public static UserManager_Factory create(
      Provider<Context> contextProvider, Provider<UserStore> userStoreProvider) {
    return new UserManager_Factory(contextProvider, userStoreProvider);
  }

  public static UserManager newUserManager(Context context, UserStore userStore) {
    return new UserManager(context, userStore);
  }
}
