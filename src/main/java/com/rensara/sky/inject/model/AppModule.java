/*
 * Supplies the application context and the HTTP stack to the Dagger graph and registers the
 * activity and presenter subcomponents. The OkHttpClient comes from an OkHttpInstance and is
 * placed in a Retrofit.Builder configured for RxJava2 and two converters. That builder is then
 * finished into a Retrofit with a base URL.
 */
package com.rensara.sky.inject.model;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.rensara.sky.inject.component.ActivityComponent;
import com.rensara.sky.inject.component.PresenterComponent;
import com.rensara.sky.net.OkHttpInstance;
import com.rensara.sky.response.Response;
import com.rensara.sky.retrofit.ResponseAdapter;
import com.rensara.sky.retrofit.StringConverterFactory;

import dagger.Provides;

import io.reactivex.schedulers.Schedulers;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@dagger.Module(subcomponents = {ActivityComponent.class, PresenterComponent.class})
public class AppModule {

    // Returned as is by provideContext for every request of Context in the graph.
    private Context mApplicationContext;

    public AppModule(Context applicationContext) {
        mApplicationContext = applicationContext;
    }

    @Provides
    public Context provideContext() {
        return mApplicationContext;
    }

    @Provides
    @Singleton
    public OkHttpClient provideHttpClient(OkHttpInstance okHttpInstance) {
       return okHttpInstance.getOkHttpClient();
    }

    // Retrofit consults converter factories in the order added, so StringConverterFactory is asked
    // before the Gson one, which only handles the types the first passes on.
    @Provides
    @Singleton
    public Retrofit.Builder provideRetrofitBuilder(OkHttpClient client) {
        final GsonBuilder builder = new GsonBuilder();
        // Response bodies are parsed through ResponseAdapter instead of Gson's default reflection.
        builder.registerTypeAdapter(Response.class, new ResponseAdapter());
        return new Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(new StringConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(builder.create()));
    }

    @Provides
    @Singleton
    public Retrofit provideRetrofit(Retrofit.Builder builder) {
        // A system property named sky.api.base overrides the build-time API_BASE value; baseUrl is
        // set on the shared singleton builder itself before build.
        return builder.baseUrl(System.getProperty("sky.api.base", com.rensara.sky.BuildConfig.API_BASE))
                .build();
    }

}
