package com.rensara.sky.utils

import android.content.Context

object UIUtils {

    /**
     * The system status bar height in px, 0 when the system defines none.
     */
    @JvmStatic
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
