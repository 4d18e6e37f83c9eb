/*
 * Gives an SmsPresenter its Retrofit and UserStore, taken from the two providers that create
 * passes to the constructor. Each injectMembers call fetches one value per provider and stores it
 * through a static setter. The setter writes straight into the presenter's field and replaces
 * whatever the field held before.
 */
package com.rensara.sky.presenter;

import com.rensara.sky.store.preference.UserStore;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class SmsPresenter_MembersInjector implements MembersInjector<SmsPresenter> {
  private final Provider<Retrofit> mServiceProvider;

  private final Provider<UserStore> mUserStoreProvider;

  public SmsPresenter_MembersInjector(
      Provider<Retrofit> mServiceProvider, Provider<UserStore> mUserStoreProvider) {
    this.mServiceProvider = mServiceProvider;
    this.mUserStoreProvider = mUserStoreProvider;
  }

  public static MembersInjector<SmsPresenter> create(
      Provider<Retrofit> mServiceProvider, Provider<UserStore> mUserStoreProvider) {
    return new SmsPresenter_MembersInjector(mServiceProvider, mUserStoreProvider);
  }

  @Override
  public void injectMembers(SmsPresenter instance) {
    // Retrofit is injected before UserStore, and both providers are read anew on each call.
    injectMService(instance, mServiceProvider.get());
    injectMUserStore(instance, mUserStoreProvider.get());
  }

  /**
   * Static, so callers can set this field alone without creating an injector.
   */
  public static void injectMService(SmsPresenter instance, Retrofit mService) {
    instance.mService = mService;
  }

  public static void injectMUserStore(SmsPresenter instance, UserStore mUserStore) {
    instance.mUserStore = mUserStore;
  }
}
