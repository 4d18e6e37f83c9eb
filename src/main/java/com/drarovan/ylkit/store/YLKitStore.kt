/*
 * Persists the selected environment by its enum name in private SharedPreferences and reads it
 * back as an EnvType.
 */
package com.drarovan.ylkit.store

import android.content.Context
import android.content.SharedPreferences
import com.drarovan.ylkit.utils.YLKitConsts.EnvType

class YLKitStore constructor(private val context: Context) {

    /**
     * Lazy, so the preferences file is opened only on the first get or set.
     */
    private val mSharedPreferences: SharedPreferences by lazy {
        context.getSharedPreferences(
            SP_LIBRARY_STORE_NAME,
            Context.MODE_PRIVATE
        )
    }

    companion object {

        private const val SP_LIBRARY_STORE_NAME = "com.drarovan.ylkit.store"

        private const val ENV_TYPE = "ENV_TYPE"
    }

    /**
     * 获取切换环境
     */
    fun getEnvType(): EnvType {
        // With no saved key the default NONE.name is used, so this yields NONE.
        return EnvType.valueOf(mSharedPreferences.getString(ENV_TYPE, EnvType.NONE.name)!!)
    }

    /**
     * 保存切换环境
     */
    fun setEnvType(envType: EnvType) {
        val editor = mSharedPreferences.edit()
        editor.putString(ENV_TYPE, envType.name)
        // apply writes to disk in the background, but the next read sees the new value at once.
        editor.apply()
    }

}
