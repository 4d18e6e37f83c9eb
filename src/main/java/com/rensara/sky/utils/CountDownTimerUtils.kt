package com.rensara.sky.utils

import com.rensara.sky.inter.OnTimerListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Runs one-second countdowns with RxJava: ticks are made on the computation scheduler and
 * delivered on the Android main thread. The action string goes to every listener callback, so one
 * listener can tell several timers apart.
 */
class CountDownTimerUtils(val onTimerListener: OnTimerListener? = null) {

    fun interval(action: String, count: Long): Disposable {
        val subscribe = Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(count)
            .map{
                // interval emits 0, 1, 2 and so on, so a count of 3 yields 2, 1, 0, with the first
                // tick at once; a count of 0 completes with no ticks.
                count - it - 1L
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                onTimerListener?.doOnSubscribe(action)
            }
            .doOnNext {
                onTimerListener?.doOnNext(action)
            }
            .doOnTerminate {
                onTimerListener?.doOnTerminate(action)
            }
            .subscribe({
                // This runs on each tick, not at completion. doOnTerminate fires on completion or
                // error, but not when the returned Disposable is disposed.
                onTimerListener?.doSuccess(action)
            }, {
                onTimerListener?.doError(action)
            })
        return subscribe
    }

    fun interval(count: Long): Observable<Long> {
        return Observable.interval(0, 1, TimeUnit.SECONDS)
            .take(count)
            .map{
                count - it - 1L
            }
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
    }

}
