/*
 * Wraps the SMS send and check endpoints of a Retrofit-built API, returning Observables with the
 * base presenter's schedulers applied.
 */
package com.rensara.sky.presenter

import android.content.Context

import com.rensara.sky.api.SmsAPI
import com.rensara.sky.store.preference.UserStore

import io.reactivex.Observable

import javax.inject.Inject

import retrofit2.Retrofit

class SmsPresenter(context: Context) : BasePresenter(context) {

    @Inject
    lateinit var mService: Retrofit
    @Inject
    lateinit var mUserStore: UserStore

    private val mSmsAPI: SmsAPI

    init {
        component().inject(this)

        // Must come after inject, because mService is lateinit and unset before it.
        mSmsAPI = mService.create(SmsAPI::class.java)
    }

    fun smsSend(mobile: String): Observable<Any> {
        return mSmsAPI.smsSend(mobile).compose(applySchedulers())
    }

    fun smsCheck(mobile: String, code: String): Observable<Any> {
        return mSmsAPI.smsCheck(mobile, code).compose(applySchedulers())
    }

}
