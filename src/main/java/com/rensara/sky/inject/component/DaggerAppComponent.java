/*
 * Builds and wires the application's object graph from one AppModule. initialize links a chain of
 * providers from the context through a UserStore, an OkHttpInstance and an OkHttpClient to a
 * Retrofit.Builder and finally a Retrofit. Both subcomponent implementations read those providers
 * from this outer instance. The nested Builder must receive the module before build is called.
 * Each call to activityComponent or presenterComponent yields a fresh builder whose build creates
 * a new subcomponent.
 */
package com.rensara.sky.inject.component;

import android.content.Context;

import com.rensara.sky.activity.SwitchRoomActivity;
import com.rensara.sky.activity.SwitchRoomActivity_MembersInjector;
import com.rensara.sky.activity.TransferActivity2;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.application.MingouApplication_MembersInjector;
import com.rensara.sky.inject.model.AppModule;
import com.rensara.sky.inject.model.AppModule_ProvideContextFactory;
import com.rensara.sky.inject.model.AppModule_ProvideHttpClientFactory;
import com.rensara.sky.inject.model.AppModule_ProvideRetrofitBuilderFactory;
import com.rensara.sky.inject.model.AppModule_ProvideRetrofitFactory;
import com.rensara.sky.net.OkHttpInstance;
import com.rensara.sky.net.OkHttpInstance_Factory;
import com.rensara.sky.presenter.BackupPresenter;
import com.rensara.sky.presenter.BackupPresenter_MembersInjector;
import com.rensara.sky.presenter.DevicePresenter;
import com.rensara.sky.presenter.DevicePresenter_MembersInjector;
import com.rensara.sky.presenter.FilePresenter;
import com.rensara.sky.presenter.FilePresenter_MembersInjector;
import com.rensara.sky.presenter.SmsPresenter;
import com.rensara.sky.presenter.SmsPresenter_MembersInjector;
import com.rensara.sky.presenter.UserPresenter;
import com.rensara.sky.presenter.UserPresenter_MembersInjector;
import com.rensara.sky.presenter.WarnPresenter;
import com.rensara.sky.presenter.WarnPresenter_MembersInjector;
import com.rensara.sky.store.preference.UserStore;
import com.rensara.sky.store.preference.UserStore_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
    /**
     * Kept so context() can reach the module after construction; the same module is also handed to
     * each module factory in initialize.
     */
    private AppModule appModule;

    /**
     * Application-level UserStore, shared by every presenter injection; activity subcomponents
     * wrap their own UserStore factory instead of using this one.
     */
    private Provider<UserStore> userStoreProvider;

    private AppModule_ProvideContextFactory provideContextProvider;

    private Provider<OkHttpClient> provideHttpClientProvider;

    private Provider<OkHttpInstance> okHttpInstanceProvider;

    private Provider<Retrofit.Builder> provideRetrofitBuilderProvider;

    private Provider<Retrofit> provideRetrofitProvider;

    /**
     * Reached only through Builder.build, which has already rejected a missing module.
     */
    private DaggerAppComponent(Builder builder) {
        initialize(builder);

    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Order matters: each create call receives providers assigned on earlier lines, so moving a
     * line above its dependencies would hand a null provider to a factory. Nothing is built here;
     * the first provideRetrofitProvider.get() builds Retrofit.Builder, which needs OkHttpClient,
     * which needs OkHttpInstance, which needs UserStore.
     */
    private void initialize(Builder builder) {

        this.appModule = builder.appModule;
        // Not wrapped in a caching provider, unlike the rest of the chain.
        this.provideContextProvider = AppModule_ProvideContextFactory.create(builder.appModule);
        // SingleCheck caches the first result without locking, so concurrent first calls may each
        // build one, but later calls reuse the cached value.
        this.userStoreProvider = SingleCheck.provider(UserStore_Factory.create(provideContextProvider));
        this.okHttpInstanceProvider = SingleCheck.provider(OkHttpInstance_Factory.create(userStoreProvider));
        // DoubleCheck caches the first result under a lock, giving one OkHttpClient,
        // Retrofit.Builder and Retrofit per component to match their @Singleton provisions in
        // AppModule.
        this.provideHttpClientProvider = DoubleCheck.provider(AppModule_ProvideHttpClientFactory.create(builder.appModule, okHttpInstanceProvider));
        this.provideRetrofitBuilderProvider = DoubleCheck.provider(AppModule_ProvideRetrofitBuilderFactory.create(builder.appModule, provideHttpClientProvider));
        this.provideRetrofitProvider = DoubleCheck.provider(AppModule_ProvideRetrofitFactory.create(builder.appModule, provideRetrofitBuilderProvider));
    }

    @Override
    public void inject(MingouApplication application) {
        injectMingouApplication(application);
    }

    /**
     * A new builder on each call, so each build yields an ActivityComponentImpl with its own
     * UserStore provider.
     */
    @Override
    public ActivityComponent.Builder activityComponent() {
        return new ActivityComponentBuilder();
    }

    @Override
    public PresenterComponent.Builder presenterComponent() {
        return new PresenterComponentBuilder();
    }

    @Override
    public Context context() {
        return AppModule_ProvideContextFactory.proxyProvideContext(appModule);
    }

    public static final class Builder {
        private AppModule appModule;

        private Builder() {}

        /**
         * Throws IllegalStateException when appModule was never called, since every provider in
         * initialize depends on the module.
         */
        public AppComponent build() {
            if (appModule == null) {
                throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerAppComponent(this);
        }

        public Builder appModule(AppModule appModule) {
            // A null argument is rejected here by checkNotNull, so the check in build only catches
            // a missing call.
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }
    }

    private final class ActivityComponentImpl implements ActivityComponent {
        private Provider<UserStore> userStoreProvider;

        private ActivityComponentImpl(ActivityComponentBuilder builder) {
            initialize(builder);

        }

        /**
         * A fresh SingleCheck per instance: activities injected through different
         * ActivityComponent instances get different UserStore objects, and none of them is the one
         * presenters receive.
         */
        private void initialize(ActivityComponentBuilder builder) {
            this.userStoreProvider = SingleCheck.provider(UserStore_Factory.create(provideContextProvider));
        }

        @Override
        public void inject(TransferActivity2 daggerActivity) {
        }

        @Override
        public void inject(SwitchRoomActivity hashMapActivity) {
            injectSwitchRoomActivity(hashMapActivity);
        }

        /**
         * Returns the same instance it was given, after setting its UserStore field.
         */
        private SwitchRoomActivity injectSwitchRoomActivity(SwitchRoomActivity instance) {
            SwitchRoomActivity_MembersInjector.injectMUserStore(instance, userStoreProvider.get());
            return instance;
        }
    }

    private final class PresenterComponentBuilder implements PresenterComponent.Builder {
        @Override
        public PresenterComponent build() {
            return new PresenterComponentImpl(this);
        }
    }

    /**
     * Holds no state of its own; every injection reads the enclosing component's providers, so all
     * presenters from one parent share one Retrofit and one UserStore.
     */
    private final class PresenterComponentImpl implements PresenterComponent {
        private PresenterComponentImpl(PresenterComponentBuilder builder) {}

        @Override
        public void inject(UserPresenter userPresenter) {
            injectUserPresenter(userPresenter);
        }

        @Override
        public void inject(SmsPresenter smsPresenter) {
            injectSmsPresenter(smsPresenter);
        }

        @Override
        public void inject(FilePresenter filePresenter) {
            injectFilePresenter(filePresenter);
        }

        @Override
        public void inject(BackupPresenter backupPresenter) {
            injectBackupPresenter(backupPresenter);
        }

        @Override
        public void inject(DevicePresenter devicePresenter) {
            injectDevicePresenter(devicePresenter);
        }

        @Override
        public void inject(WarnPresenter warnPresenter) {
            injectWarnPresenter(warnPresenter);
        }

        private UserPresenter injectUserPresenter(UserPresenter instance) {
            // The first get here may build the whole Retrofit chain set up in initialize.
            UserPresenter_MembersInjector.injectMService(instance, provideRetrofitProvider.get());
            UserPresenter_MembersInjector.injectMUserStore(instance, userStoreProvider.get());
            return instance;
        }

        private SmsPresenter injectSmsPresenter(SmsPresenter instance) {
            SmsPresenter_MembersInjector.injectMService(instance, provideRetrofitProvider.get());
            SmsPresenter_MembersInjector.injectMUserStore(instance, userStoreProvider.get());
            return instance;
        }

        /**
         * This presenter receives only the Retrofit, with no UserStore.
         */
        private FilePresenter injectFilePresenter(FilePresenter instance) {
            FilePresenter_MembersInjector.injectMService(instance, provideRetrofitProvider.get());
            return instance;
        }

        private BackupPresenter injectBackupPresenter(BackupPresenter instance) {
            BackupPresenter_MembersInjector.injectMService(instance, provideRetrofitProvider.get());
            BackupPresenter_MembersInjector.injectMUserStore(instance, userStoreProvider.get());
            return instance;
        }

        private DevicePresenter injectDevicePresenter(DevicePresenter instance) {
            DevicePresenter_MembersInjector.injectMService(instance, provideRetrofitProvider.get());
            DevicePresenter_MembersInjector.injectMUserStore(instance, userStoreProvider.get());
            return instance;
        }

        private WarnPresenter injectWarnPresenter(WarnPresenter instance) {
            WarnPresenter_MembersInjector.injectMService(instance, provideRetrofitProvider.get());
            WarnPresenter_MembersInjector.injectMUserStore(instance, userStoreProvider.get());
            return instance;
        }
    }

    private final class ActivityComponentBuilder implements ActivityComponent.Builder {
        @Override
        public ActivityComponent build() {
            return new ActivityComponentImpl(this);
        }
    }

    /**
     * Hands the application this component itself, so later code can reach the subcomponent
     * builders and context through it.
     */
    private MingouApplication injectMingouApplication(MingouApplication instance) {
        MingouApplication_MembersInjector.injectMAppComponent(instance, this);
        return instance;
    }
}
