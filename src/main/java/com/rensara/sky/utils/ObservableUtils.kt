package com.rensara.sky.utils

import android.content.Context
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Runs a block of work off the main thread; the returned Observable completes on the main thread.
 */
class ObservableUtils(context: Context) {

    fun interface ObservableListener {
        fun onMethod()
    }

    /**
     * Nothing runs until the result is subscribed.
     */
    fun getBasic(listener: ObservableListener): Observable<Any> {
        return Observable.create<Any> {
            listener.onMethod()
            it.onComplete()
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
