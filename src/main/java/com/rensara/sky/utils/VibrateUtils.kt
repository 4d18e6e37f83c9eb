package com.rensara.sky.utils

import android.app.Activity
import android.content.Context
import android.os.Vibrator

/**
 * Short buzz as feedback for a control button.
 */
object VibrateUtils {

    @JvmStatic
    fun vibrate(activity: Activity) {
        val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(50)
    }
}
