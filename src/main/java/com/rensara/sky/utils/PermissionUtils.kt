package com.rensara.sky.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Runtime permissions; the answer to a request arrives in the activity's
 * onRequestPermissionsResult.
 */
object PermissionUtils {

    @JvmStatic
    fun checkPermission(activity: Activity, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Runs onDenied first when the user has already refused once (Android advises explaining
     * why), then asks.
     */
    @JvmStatic
    fun requestPermission(activity: Activity, permissions: Array<String>, requestCode: Int, onDenied: Runnable?) {
        if (permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
            onDenied?.run()
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }
}
