/*
 * Dagger MembersInjector for SwitchRoomActivity: it keeps a Provider of UserStore, and each
 * injectMembers call takes a value from it and assigns it to the activity's mUserStore field
 * through injectMUserStore.
 */
package com.rensara.sky.activity;

import com.rensara.sky.store.preference.UserStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SwitchRoomActivity_MembersInjector
    implements MembersInjector<SwitchRoomActivity> {
  private final Provider<UserStore> mUserStoreProvider;

  public SwitchRoomActivity_MembersInjector(Provider<UserStore> mUserStoreProvider) {
    this.mUserStoreProvider = mUserStoreProvider;
  }

  public static MembersInjector<SwitchRoomActivity> create(Provider<UserStore> mUserStoreProvider) {
  return new SwitchRoomActivity_MembersInjector(mUserStoreProvider);
  }

  @Override
  public void injectMembers(SwitchRoomActivity instance) {
  injectMUserStore(instance, mUserStoreProvider.get());
  }

  /**
   * A plain field assignment that needs no Provider; mUserStore must be non-private for this to
   * compile.
   */
  public static void injectMUserStore(SwitchRoomActivity instance, UserStore mUserStore) {
    instance.mUserStore = mUserStore;
  }
}
