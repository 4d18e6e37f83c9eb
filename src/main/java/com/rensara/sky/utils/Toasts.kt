package com.rensara.sky.utils

import android.annotation.SuppressLint
import android.content.Context
import android.widget.Toast

/**
 * App-wide short toasts; the application calls init once with its context.
 */
@SuppressLint("StaticFieldLeak")
object Toasts {
    private lateinit var mContext: Context

    @JvmStatic
    fun init(context: Context) {
        mContext = context.applicationContext
    }

    @JvmStatic
    fun show(message: String?) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
    }
}
