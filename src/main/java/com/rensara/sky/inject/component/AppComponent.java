/*
 * Root singleton-scoped Dagger component built from AppModule; it injects the application object
 * and hands out the activity and presenter subcomponent builders and the Context.
 */
package com.rensara.sky.inject.component;

import android.content.Context;

import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.inject.model.AppModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    void inject(MingouApplication application);

    ActivityComponent.Builder activityComponent();

    PresenterComponent.Builder presenterComponent();

    Context context();

}
