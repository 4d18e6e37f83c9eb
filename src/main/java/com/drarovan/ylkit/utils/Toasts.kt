package com.drarovan.ylkit.utils

import android.annotation.SuppressLint
import android.content.Context

/**
 * Holds the application context the library's toasts use; YLKitManager.init sets it.
 */
@SuppressLint("StaticFieldLeak")
object Toasts {
    private lateinit var mContext: Context

    @JvmStatic
    fun init(context: Context) {
        mContext = context.applicationContext
    }
}
