/*
 * Builds request bodies from string maps and calls user endpoints of a Retrofit API, returning
 * Observables with the base presenter's schedulers applied. Injection in init must finish before
 * the API is created from mService. Code and password logins copy the returned token onto the
 * returned user and store that user through mUserStore. Download and upload first log in by name
 * and password, then send the returned userId in a second request.
 */
package com.rensara.sky.presenter

import android.content.Context

import com.rensara.sky.api.UserAPI
import com.rensara.sky.model.LoginDataModel
import com.rensara.sky.model.UserModel
import com.rensara.sky.model.response.LoginResponse
import com.rensara.sky.response.Response
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.util.Base64
import com.rensara.sky.util.StringUtil

import io.reactivex.Observable

import javax.inject.Inject

import retrofit2.Retrofit

class UserPresenter(context: Context) : BasePresenter(context) {
    @Inject
    lateinit var mService: Retrofit
    @Inject
    lateinit var mUserStore: UserStore

    private val mUserAPI: UserAPI

    init {
        component().inject(this)

        mUserAPI = mService.create(UserAPI::class.java)
    }

    fun updateByCode(mobile: String, password: String, code: String): Observable<Any> {
        val requestMap = HashMap<String, String>()
        requestMap.put("mobile", mobile)
        requestMap.put("password", password)
        requestMap.put("code", code)
        return mUserAPI.updateByCode(getBody(requestMap)).compose(applySchedulers())
    }

    fun loginByCode(mobile: String, code: String): Observable<LoginResponse> {
        val requestMap = HashMap<String, String>()
        // The client id comes from the stored preferences, so each login and register request is
        // tied to this install.
        requestMap.put("clientId", mUserStore.getClientId())
        requestMap.put("mobile", mobile)
        requestMap.put("deviceInfo", "android")
        requestMap.put("code", code)

        // Here the store step sits before the scheduler transform, while login2 places it after;
        // each caller still receives only the unwrapped value.
        return mUserAPI.loginByCode(getBody(requestMap))
                .doOnNext { r ->
                    val user = r.value.user
                    // The token arrives beside the user rather than inside it, so it is copied
                    // onto the model before serializing, keeping the stored user usable for later
                    // authenticated calls.
                    user.token = r.value.token
                    mUserStore.serializeModel(user)
                }
                .compose(applySchedulers())
                .map { r -> r.value }
    }

    fun register(mobile: String, password: String): Observable<UserModel> {
        val requestMap = HashMap<String, String>()
        requestMap.put("clientId", mUserStore.getClientId())
        requestMap.put("deviceInfo", "android")
        requestMap.put("mobile", mobile)
        requestMap.put("password", password)
        // Unlike the login calls, registration stores nothing locally; the caller only gets the
        // unwrapped user.
        return mUserAPI.register(getBody(requestMap)).compose(applySchedulers()).map { r -> r.value }
    }

    fun login2(mobile: String, password: String): Observable<LoginResponse> {
        val requestMap = HashMap<String, String>()
        requestMap.put("clientId", mUserStore.getClientId())
        requestMap.put("deviceInfo", "android")
        requestMap.put("mobile", mobile)
        requestMap.put("password", password)
        return mUserAPI.login2(getBody(requestMap))
                .compose(applySchedulers())
                .doOnNext {
                    val user = it.value.user
                    user.token = it.value.token
                    mUserStore.serializeModel(user)
                }.map { r -> r.value }
    }

    fun updateDevice(userId: String, remoteId: String): Observable<Response<UserModel>> {
        // remoteId is turned into UTF-8 bytes and Base64-encoded before it is passed as a
        // parameter.
        return mUserAPI.updateDevice(userId, Base64.encode(remoteId.toByteArray())).compose(applySchedulers())
    }

    fun checkMobile(mobile: String): Observable<Any> {
        return mUserAPI.checkMobile(mobile).compose(applySchedulers())
    }

    fun checkUser(mobile: String): Observable<Any> {
        return mUserAPI.checkUser(mobile).compose(applySchedulers())
    }

    fun login(name: String, password: String): Observable<LoginDataModel> {
        val requestMap = HashMap<String, String>()
        requestMap.put("name", name)
        requestMap.put("password", password)
        // This login result is not saved to mUserStore; download and upload reuse it only to get a
        // userId.
        return mUserAPI.login(getBody(requestMap)).compose(applySchedulers()).map { r -> r.value }
    }

    fun download(name: String, password: String): Observable<String> {
        val requestMap = HashMap<String, String>()
        requestMap.put("name", name)
        requestMap.put("password", password)
        return mUserAPI.login(getBody(requestMap)).compose(applySchedulers())
                .map { r -> r.value }
                .flatMap { mUserAPI.download(it.userId) }.compose(applySchedulers())
                .map { r -> r.value }
    }

    fun upload(name: String, password: String, data: String): Observable<Any> {
        val requestMap = HashMap<String, String>()
        requestMap.put("name", name)
        requestMap.put("password", password)
        return mUserAPI.login(getBody(requestMap))
                .compose(applySchedulers())
                .map { r -> r.value }.flatMap {
            val dataRequestMap = HashMap<String, String>()
            // The data is UTF-8 URL-encoded before going into the body, and userId comes from the
            // preceding login result.
            dataRequestMap.put("data", StringUtil.utf8UrlEncode(data))
            dataRequestMap.put("userId", it.userId)
            mUserAPI.upload(getBody(dataRequestMap))
        }.compose(applySchedulers())
    }

}
