/*
 * Parses an HTML string into styled text. From Android N (API 24) it uses the fromHtml that takes
 * a flag; below that it uses the older single-argument form.
 */
package com.rensara.sky.utils

import android.os.Build
import android.text.Html
import android.text.Spanned

object HtmlUtils {

    @JvmStatic
    @Suppress("DEPRECATION")
    fun fromHtml(html: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }
}
