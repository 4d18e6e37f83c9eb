/*
 * Dagger's members injector for the application. create wraps a provider of AppComponent;
 * injectMembers takes a component from it on each call and stores it through injectMAppComponent
 * into the package-visible field.
 */
package com.rensara.sky.application;

import com.rensara.sky.inject.component.AppComponent;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Dagger member injector for MingouApplication. mAppComponent is assigned directly, so that field
 * cannot be private.
 */
public final class MingouApplication_MembersInjector
    implements MembersInjector<MingouApplication> {
  private final Provider<AppComponent> mAppComponentProvider;

  public MingouApplication_MembersInjector(Provider<AppComponent> mAppComponentProvider) {
    this.mAppComponentProvider = mAppComponentProvider;
  }

  public static MembersInjector<MingouApplication> create(
      Provider<AppComponent> mAppComponentProvider) {
    return new MingouApplication_MembersInjector(mAppComponentProvider);
  }

  @Override
  public void injectMembers(MingouApplication instance) {
    // get() is called once for each instance injected.
    injectMAppComponent(instance, mAppComponentProvider.get());
  }

  public static void injectMAppComponent(MingouApplication instance, AppComponent mAppComponent) {
    instance.mAppComponent = mAppComponent;
  }
}
