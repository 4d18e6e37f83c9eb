/*
 * Dagger subcomponent that fills injected fields of six presenter types, obtained from
 * AppComponent.presenterComponent() and its nested Builder. Its implementation reads the parent's
 * providers, so presenters share the parent's Retrofit and UserStore.
 */
package com.rensara.sky.inject.component;

import com.rensara.sky.inject.scope.PresenterInject;
import com.rensara.sky.presenter.BackupPresenter;
import com.rensara.sky.presenter.DevicePresenter;
import com.rensara.sky.presenter.FilePresenter;
import com.rensara.sky.presenter.SmsPresenter;
import com.rensara.sky.presenter.UserPresenter;
import com.rensara.sky.presenter.WarnPresenter;

import dagger.Subcomponent;

@PresenterInject
@Subcomponent
public interface PresenterComponent {
    
    void inject(UserPresenter userPresenter);

    void inject(SmsPresenter smsPresenter);

    void inject(FilePresenter filePresenter);

    void inject(BackupPresenter backupPresenter);

    void inject(DevicePresenter devicePresenter);

    void inject(WarnPresenter warnPresenter);

    @Subcomponent.Builder
    interface Builder {
        PresenterComponent build();
    }
}
