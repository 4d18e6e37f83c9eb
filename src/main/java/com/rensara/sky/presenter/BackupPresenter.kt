/*
 * Wraps the BackupAPI endpoints, reading and storing backup data either for the logged-in user or
 * for a given device. Construction injects Retrofit and UserStore, then builds the API from
 * Retrofit. Each call runs through applySchedulers, and the two downloads reduce the response to
 * its value.data string.
 */
package com.rensara.sky.presenter

import android.content.Context
import com.rensara.sky.api.BackupAPI
import com.rensara.sky.store.preference.UserStore
import io.reactivex.Observable
import javax.inject.Inject
import retrofit2.Retrofit

class BackupPresenter(context: Context) : BasePresenter(context) {
    @Inject
    lateinit var mService: Retrofit
    @Inject
    lateinit var mUserStore: UserStore
    private val mBackupAPI: BackupAPI
    init {
        // Injection must run before the next line, because reading mService before it is set
        // throws UninitializedPropertyAccessException.
        component().inject(this)
        mBackupAPI = mService.create(BackupAPI::class.java)
    }

    fun download(): Observable<String> {
        // The id is read from the stored user at call time, so it follows whoever is logged in
        // when the call is made.
        val userId = mUserStore.user.id.toString()
        return mBackupAPI.download(userId)
                .compose(applySchedulers())
                .map {
                    it.value.data
                }
    }

    fun deviceDownload(deviceId: String): Observable<String> {
        return mBackupAPI.deviceDownload(deviceId)
                .compose(applySchedulers())
                .map {
                    it.value.data
                }
    }

    fun upload(data: String): Observable<Any> {
        val userId = mUserStore.user.id.toString()
        val datas = HashMap<String, String>()
        // The body carries the keys userId and data, which getBody turns into the request.
        datas["userId"] = userId
        datas["data"] = data
        return mBackupAPI.upload(getBody(datas))
                .compose(applySchedulers())
                .map {
                    it.value
                }
    }

    fun deviceUpload(deviceId: String, data: String): Observable<Any> {
        val datas = HashMap<String, String>()
        datas["deviceId"] = deviceId
        datas["data"] = data
        // Unlike upload, this returns the response as is, without mapping it to its value.
        return mBackupAPI.deviceUpload(getBody(datas))
                .compose(applySchedulers())
    }
}
