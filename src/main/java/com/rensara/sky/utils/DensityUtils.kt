/*
 * Converts dp to whole pixels, rounding by adding 0.5 before truncation.
 */
package com.rensara.sky.utils

import android.content.Context

object DensityUtils {

    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int {
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
