/*
 * Populates a UserPresenter's Retrofit and UserStore fields from providers held in final fields.
 * The injector is obtained via create, and injectMembers is then applied to a presenter instance.
 * That call reads each provider once and assigns the result directly to the matching
 * package-visible field through a static setter.
 */
package com.rensara.sky.presenter;

import com.rensara.sky.store.preference.UserStore;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class UserPresenter_MembersInjector implements MembersInjector<UserPresenter> {
  private final Provider<Retrofit> mServiceProvider;

  private final Provider<UserStore> mUserStoreProvider;

  public UserPresenter_MembersInjector(
      Provider<Retrofit> mServiceProvider, Provider<UserStore> mUserStoreProvider) {
    this.mServiceProvider = mServiceProvider;
    this.mUserStoreProvider = mUserStoreProvider;
  }

  public static MembersInjector<UserPresenter> create(
      Provider<Retrofit> mServiceProvider, Provider<UserStore> mUserStoreProvider) {
    return new UserPresenter_MembersInjector(mServiceProvider, mUserStoreProvider);
  }

  @Override
  public void injectMembers(UserPresenter instance) {
    // The order is fixed: the Retrofit value is fetched and set first, then the UserStore value.
    injectMService(instance, mServiceProvider.get());
    injectMUserStore(instance, mUserStoreProvider.get());
  }

  /**
   * Static setter, usable on its own to assign just this field without an injector.
   */
  public static void injectMService(UserPresenter instance, Retrofit mService) {
    instance.mService = mService;
  }

  public static void injectMUserStore(UserPresenter instance, UserStore mUserStore) {
    instance.mUserStore = mUserStore;
  }
}
