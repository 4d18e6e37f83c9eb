/*
 * Splits an ARGB colour int into a hex string or separate RGB channels.
 */
package com.rensara.sky.utils

import android.graphics.Color

object RGBUtils {

    /**
     * "#RRGGBB", alpha dropped.
     */
    @JvmStatic
    fun int2Hex(color: Int): String {
        // Masking keeps the low 24 bits, and %06X zero-pads: 0xFF336699 gives "#336699" and
        // 0xFF0000FF gives "#0000FF".
        return String.format("#%06X", color and 0xFFFFFF)
    }

    /**
     * [red, green, blue], each 0..255.
     */
    @JvmStatic
    fun int2Rgb(color: Int): IntArray {
        return intArrayOf(Color.red(color), Color.green(color), Color.blue(color))
    }
}
