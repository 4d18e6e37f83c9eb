/*
 * Reports whether the device's current connection is Wi-Fi.
 */
package com.rensara.sky.utils

import android.content.Context
import android.net.ConnectivityManager

object WifiUtils {

    /**
     * True when the active network is Wi-Fi.
     */
    @JvmStatic
    fun isWifi(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the ?. chain gives null, which differs from TYPE_WIFI, so the
        // result is false.
        return manager.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
    }
}
