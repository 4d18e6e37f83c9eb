/*
 * Exposes the app's device endpoints as Observables for the screens that use them. Injection first
 * fills the Retrofit instance and UserStore, and then init builds the DeviceAPI proxy from them.
 * Most write calls gather their arguments into a string-keyed map, often adding the signed-in
 * user's id from UserStore, and turn it into a request body through getBody. Every call is passed
 * through applySchedulers. Some methods then unwrap the response's value, while others hand back
 * the whole Response.
 */
package com.rensara.sky.presenter

import android.content.Context

import com.rensara.sky.api.DeviceAPI
import com.rensara.sky.model.HomeModel
import com.rensara.sky.model.MessageModel
import com.rensara.sky.model.PickPhotoModel
import com.rensara.sky.model.TemplateModel
import com.rensara.sky.model.response.DownloadResonse
import com.rensara.sky.response.Response
import com.rensara.sky.store.preference.UserStore

import io.reactivex.Observable

import javax.inject.Inject

import retrofit2.Retrofit

class DevicePresenter(context: Context) : BasePresenter(context) {
    @Inject
    lateinit var mService: Retrofit
    @Inject
    lateinit var mUserStore: UserStore

    private var mPage = 1
    private val mPageSize: Int
    private val mDeviceAPI: DeviceAPI

    /**
     * Injection must run before mService.create, because reading the lateinit mService before it
     * is set throws UninitializedPropertyAccessException.
     */
    init {
        component().inject(this)
        mPageSize = 20
        mDeviceAPI = mService.create(DeviceAPI::class.java)
    }

    /**
     * Lets a map or list call itself .getBody() while forwarding to the one-argument getBody. The
     * call inside does not recurse, since this extension takes no arguments. The JVM name bodyOf
     * keeps it apart from that inherited method's name.
     */
    @JvmName("bodyOf") private fun Any.getBody() = getBody(this)

    fun deviceDownload(deviceId: String): Observable<Response<DownloadResonse>> {
        return mDeviceAPI.deviceDownload(deviceId)
                .compose(applySchedulers())
    }

    /**
     * Sends the user id as a string and emits only the response's value, so callers never see the
     * Response wrapper.
     */
    fun deviceList(): Observable<List<HomeModel>> {
        return mDeviceAPI.deviceList(
                mUserStore.user.id.toString()
        ).compose(applySchedulers())
                .map { it.value }
    }

    fun getActiveStatus(deviceId: String,
                        password: String): Observable<Response<Any>> {
        return mDeviceAPI.getActiveStatus(deviceId, password)
                .compose(applySchedulers())
    }

    /**
     * The userId goes into the body as its own type, unlike deviceList, which converts it to a
     * string.
     */
    fun deviceAdd(name: String,
                  deviceId: String,
                  devicePwd: String): Observable<Any> {
        val userId = mUserStore.user.id
        val futureParams = hashMapOf<String, Any>()
        futureParams["name"] = name
        futureParams["deviceId"] = deviceId
        futureParams["devicePwd"] = devicePwd
        futureParams["userId"] = userId

        return mDeviceAPI.deviceAdd(
                futureParams.getBody()
        ).compose(applySchedulers())
    }

    fun deviceSwitch(deviceId: String): Observable<Any> {
        val userId = mUserStore.user.id
        val futureParams = hashMapOf<String, Any>()
        futureParams["deviceId"] = deviceId
        futureParams["userId"] = userId

        return mDeviceAPI.deviceSwitch(
                futureParams.getBody()
        ).compose(applySchedulers())
    }

    fun modifyPsw(code: String,
                  devicePwd: String,
                  deviceNewPwd: String): Observable<Any> {

        // Which device is changed comes from UserStore, not from a parameter, so it acts on
        // whatever device id the store currently holds.
        val deviceId = mUserStore.deviceId
        val userId = mUserStore.user.id
        val futureParams = hashMapOf<String, Any>()
        futureParams["deviceId"] = deviceId
        futureParams["userId"] = userId
        futureParams["code"] = code
        futureParams["devicePwd"] = devicePwd
        futureParams["deviceNewPwd"] = deviceNewPwd

        // doOnNext saves the new password only when the server emits a result. If the request
        // fails, the stored password is left unchanged.
        return mDeviceAPI.modifyPsw(futureParams.getBody())
                .doOnNext { mUserStore.devicePass = deviceNewPwd }
                .compose(applySchedulers())
    }

    /**
     * The body is a list holding one map. The device goes under the key "id" rather than
     * "deviceId", so the server must accept that list shape.
     */
    fun deviceDeleteAll(deviceId: String): Observable<Any> {
        val userId = mUserStore.user.id

        val params = arrayListOf<HashMap<String, Any>>()
        val one = hashMapOf<String, Any>()

        one["userId"] = userId
        one["id"] = deviceId
        params.add(one)

        return mDeviceAPI.deviceDeleteAll(
                params.getBody()
        ).compose(applySchedulers())
    }

    /**
     * Besides the user and device, this body carries a mobile number and code. The device again
     * goes under "id".
     */
    fun deviceDelete(deviceId: String,
                     phone: String,
                     code: String): Observable<Any> {
        val userId = mUserStore.user.id
        val futureParams = hashMapOf<String, Any>()
        futureParams["mobile"] = phone
        futureParams["code"] = code
        futureParams["userId"] = userId
        futureParams["id"] = deviceId

        return mDeviceAPI.deviceDelete(
                futureParams.getBody()
        ).compose(applySchedulers())
    }

    fun deviceUpdate(name: String,
                     deviceId: String): Observable<Any> {
        val userId = mUserStore.user.id
        val futureParams = hashMapOf<String, Any>()
        futureParams["name"] = name
        futureParams["id"] = deviceId
        futureParams["userId"] = userId

        return mDeviceAPI.deviceUpdate(
                futureParams.getBody()
        ).compose(applySchedulers())
    }

    /**
     * The body has no userId, so the call relies only on the device id and device password.
     */
    fun cmd(deviceId: String,
            devicePwd: String,
            cmd: String): Observable<Any> {
        val futureParams = hashMapOf<String, Any>()
        futureParams["deviceId"] = deviceId
        futureParams["devicePwd"] = devicePwd
        futureParams["cmd"] = cmd

        return mDeviceAPI.cmd(
                futureParams.getBody()
        ).compose(applySchedulers())
    }

    fun transfer(deviceId: String,
                 mobile: String,
                 code: String,
                 transferUserMobile: String): Observable<Any> {
        val userId = mUserStore.user.id
        val futureParams = hashMapOf<String, Any>()
        futureParams["deviceId"] = deviceId
        futureParams["userId"] = userId
        futureParams["transferUserMobile"] = transferUserMobile
        futureParams["code"] = code
        futureParams["mobile"] = mobile

        return mDeviceAPI.transfer(
                futureParams.getBody()
        ).compose(applySchedulers())
    }

    fun photoListAll(): Observable<List<PickPhotoModel>> {
        return mDeviceAPI.photoListAll()
                .compose(applySchedulers())
                .map { it.value }
    }

    /**
     * Unlike the other list calls, this returns the full Response, so callers must read its value
     * themselves.
     */
    fun notifyList(): Observable<Response<List<MessageModel>>> {
        return mDeviceAPI.notifyList(
                mUserStore.user.id.toString()
        ).compose(applySchedulers())
    }

    fun templateList(): Observable<List<TemplateModel>> {
        return mDeviceAPI.templateList(
                1,
                999
        )
                .compose(applySchedulers())
                .map { it.value }
    }

    fun templateDetail(templateId: String): Observable<TemplateModel> {
        return mDeviceAPI.templateDetail(templateId)
                .compose(applySchedulers())
                .map { it.value }
    }
}
