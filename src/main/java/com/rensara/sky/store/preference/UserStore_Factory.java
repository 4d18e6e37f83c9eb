/*
 * Dagger factory for UserStore. Each get() builds a new UserStore from the provider's Context, and
 * each build reads the preferences again and restores the logged-in user; create() wraps a
 * provider, and newUserStore takes a Context directly.
 */
package com.rensara.sky.store.preference;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserStore_Factory implements Factory<UserStore> {
  private final Provider<Context> contextProvider;

  public UserStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UserStore get() {
    return provideInstance(contextProvider);
  }

  public static UserStore provideInstance(Provider<Context> contextProvider) {
    return new UserStore(contextProvider.get());
  }

  public static UserStore_Factory create(Provider<Context> contextProvider) {
    return new UserStore_Factory(contextProvider);
  }

  public static UserStore newUserStore(Context context) {
    return new UserStore(context);
  }
}
