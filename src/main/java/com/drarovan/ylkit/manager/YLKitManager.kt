/*
 * Keeps the environment setting for the host app. initDebug must run first: it registers the
 * callback and seeds a default, and openDebugActivity and getEnvType throw until that has
 * happened. envChange saves the choice through YLKitStore, then forwards it to the callback.
 */
package com.drarovan.ylkit.manager

import android.content.Context
import com.drarovan.ylkit.activity.AppDebugActivity
import com.drarovan.ylkit.inter.YLKitDebugInterface
import com.drarovan.ylkit.store.YLKitStore
import com.drarovan.ylkit.utils.Toasts
import com.drarovan.ylkit.utils.YLKitConsts.EnvType

object YLKitManager {

    /**
     * Held only in memory, so a new process has null here until initDebug runs again.
     */
    private var mYLKitDebugInterface: YLKitDebugInterface? = null

    @JvmStatic
    fun init(context: Context) {
        Toasts.init(context)
    }

    /**
     * defaultEnv 可以传入开发者默认的环境如：生产环境
     */
    @JvmStatic
    fun initDebug(context: Context, ylKitDebugInterface: YLKitDebugInterface, defaultEnv: EnvType) {
        if (defaultEnv == EnvType.NONE) {
            throw Exception("defaultEnv must not equal YLKitConsts.EnvType.NONE")
        }

        mYLKitDebugInterface = ylKitDebugInterface
        // A previously saved choice wins; the default is written only when nothing is stored yet.
        if (YLKitStore(context).getEnvType() == EnvType.NONE) {
            YLKitStore(context).setEnvType(defaultEnv)
        }
    }

    /**
     * 打开环境切换页面
     */
    @JvmStatic
    fun openDebugActivity(context: Context) {
        if (mYLKitDebugInterface == null) {
            throw Exception(
                "YLKitManager.initDebug not init"
            )
        }
        AppDebugActivity.start(context)
    }

    /**
     *  获取环境类型
     */
    @JvmStatic
    fun getEnvType(context: Context): EnvType {
        // NONE is what the store returns before initDebug has seeded a value.
        if (YLKitStore(context).getEnvType() == EnvType.NONE) {
            throw Exception(
                "YLKitManager.initDebug not init"
            )
        }
        return YLKitStore(context).getEnvType()
    }

    /**
     * 切换环境
     */
    @JvmStatic
    fun envChange(
        context: Context,
        envType: EnvType
    ) {
        YLKitStore(context).setEnvType(envType)
        // Skipped when no callback is registered, but the new value is still saved.
        mYLKitDebugInterface?.envChange(envType)
    }
}
