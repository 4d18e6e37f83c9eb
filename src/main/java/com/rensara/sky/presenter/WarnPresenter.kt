/*
 * Wraps WarnAPI's alarm endpoints as Observables: a paged alarm list, plus add and delete requests
 * whose fields go into a map passed to getBody. init injects the Retrofit instance and builds
 * mWarnAPI from it once, and mPage carries the paging position between getWarnList calls.
 */
package com.rensara.sky.presenter

import android.content.Context
import com.rensara.sky.api.WarnAPI
import com.rensara.sky.model.AlarmModel
import com.rensara.sky.response.ListData
import com.rensara.sky.store.preference.UserStore
import io.reactivex.Observable
import retrofit2.Retrofit
import javax.inject.Inject

class WarnPresenter(context: Context) : BasePresenter(context) {

    @Inject
    lateinit var mService: Retrofit
    @Inject
    lateinit var mUserStore: UserStore

    /**
     * Next page to request; it is reset to 1 on refresh and advanced only after a response reports
     * more pages.
     */
    private var mPage: Int = 1
    private val mPageSize: Int = 20

    private val mWarnAPI: WarnAPI

    init {
        component().inject(this)
        mWarnAPI = mService.create(WarnAPI::class.java)
    }

    /**
     * 获取告警列表
     */
    fun getWarnList(isRefresh: Boolean, deviceId: String): Observable<ListData<AlarmModel>> {
        if (isRefresh) {
            mPage = 1
        }
        // mPage is read when the call is built, so calls made before a response arrives request
        // the same page.
        return mWarnAPI.getWarnList(mPage, mPageSize, deviceId)
                .map { it.value }
                .doOnNext {
                    if (it.isNext) {
                        mPage++
                    }
                }
                .compose(applySchedulers())
    }

    /**
     * 添加告警
     */
    fun addWarn(deviceId: String, name: String, warnTime: Long): Observable<Any> {
        return mWarnAPI.addWarn(getBody(hashMapOf(Pair("deviceId", deviceId)
                , Pair("name", name), Pair("warnTime", warnTime))))
                .compose(applySchedulers())
                .compose(applySchedulers())
    }

    /**
     * 删除告警
     */
    fun deleteWarn(deviceId: String): Observable<Any> {
        return mWarnAPI.deleteWarn(getBody(hashMapOf(Pair("deviceId", deviceId))))
                .compose(applySchedulers())
                .compose(applySchedulers())
    }
}
