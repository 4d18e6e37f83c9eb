/*
 * Dagger factory for DBStore: get() and provideInstance build a new DBStore from the provider's
 * Context on every call, create() wraps a provider, and newDBStore builds from a Context already
 * at hand.
 */
package com.rensara.sky.store.preference;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DBStore_Factory implements Factory<DBStore> {
  private final Provider<Context> contextProvider;

  public DBStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DBStore get() {
    return provideInstance(contextProvider);
  }

  public static DBStore provideInstance(Provider<Context> contextProvider) {
    return new DBStore(contextProvider.get());
  }

  public static DBStore_Factory create(Provider<Context> contextProvider) {
    return new DBStore_Factory(contextProvider);
  }

  public static DBStore newDBStore(Context context) {
    return new DBStore(context);
  }
}
