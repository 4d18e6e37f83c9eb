/*
 * Sets only the Retrofit field of a FilePresenter. Create wraps a single provider, and
 * injectMembers pulls a value from it on every call. The value is then written through the static
 * setter, which assigns the package-visible field directly.
 */
package com.rensara.sky.presenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class FilePresenter_MembersInjector implements MembersInjector<FilePresenter> {
  private final Provider<Retrofit> mServiceProvider;

  public FilePresenter_MembersInjector(Provider<Retrofit> mServiceProvider) {
    this.mServiceProvider = mServiceProvider;
  }

  public static MembersInjector<FilePresenter> create(Provider<Retrofit> mServiceProvider) {
    return new FilePresenter_MembersInjector(mServiceProvider);
  }

  @Override
  public void injectMembers(FilePresenter instance) {
    injectMService(instance, mServiceProvider.get());
  }

  public static void injectMService(FilePresenter instance, Retrofit mService) {
    instance.mService = mService;
  }
}
