/*
 * Shared base for presenters that holds the Context, a lazily built PresenterComponent, a
 * CompositeDisposable of subscriptions, and one scheduler transformer. Subclasses register each
 * Disposable they start and later call unSubscribe, which disposes all of them and leaves the
 * container open for new ones. getBody turns any object into a JSON request body.
 */
package com.rensara.sky.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.inject.component.PresenterComponent;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class BasePresenter {


    private Context                mContext;
    private PresenterComponent     mPresenterComponent;
    private CompositeDisposable    mCompositeDisposable;
    /**
     * Subscribes and unsubscribes on the io scheduler and delivers items on the Android main
     * thread; one instance serves every type because only threading changes.
     */
    private ObservableTransformer<?, ?> mTransformer =
            (ObservableTransformer<Object, Object>) objectObservable -> objectObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io());

    public BasePresenter(Context context) {
        mContext = context;
        mCompositeDisposable = new CompositeDisposable();
    }


    public PresenterComponent component() {
        // Built once on first call; the application Context must be a MingouApplication, otherwise
        // the cast throws.
        if (mPresenterComponent == null) {
            mPresenterComponent = ((MingouApplication) mContext.getApplicationContext()).getAppComponent().presenterComponent().build();
        }
        return mPresenterComponent;
    }

    <T> ObservableTransformer<T, T> applySchedulers() {
        return (ObservableTransformer<T, T>) mTransformer;
    }

    RequestBody getBody(Object object) {
        // HTML escaping is off, so characters such as < or = are sent literally rather than as
        // unicode escapes.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String json = gson.toJson(object);
        return RequestBody.create(MediaType.parse("application/json"), json);
    }

    public void unSubscribe() {
        mCompositeDisposable.clear();
    }

    public void register(Disposable disposable) {
        mCompositeDisposable.add(disposable);
    }

}
