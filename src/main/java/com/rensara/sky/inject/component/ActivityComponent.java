/*
 * Declares a Dagger subcomponent that fills injected fields of two activity types; instances come
 * only through its nested Builder, which AppComponent hands out.
 */
package com.rensara.sky.inject.component;

import com.rensara.sky.activity.SwitchRoomActivity;
import com.rensara.sky.activity.TransferActivity2;
import com.rensara.sky.inject.scope.ActivityInject;

import dagger.Subcomponent;

@ActivityInject
@Subcomponent
public interface ActivityComponent {
    
    void inject(TransferActivity2 daggerActivity);
    void inject(SwitchRoomActivity hashMapActivity);
    
    @Subcomponent.Builder
    interface Builder {
        ActivityComponent build();
    }
}
