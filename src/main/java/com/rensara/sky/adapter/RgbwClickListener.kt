/*
 * Opens a dialog listing the caller's RGBW mode names on click, passing this row's provider, view,
 * names, scene item and position to RgbwDialogListener.
 */
package com.rensara.sky.adapter

import android.app.AlertDialog
import android.view.View

import com.rensara.sky.socket.parse.SceneItemModel

internal class RgbwClickListener(
        val provider: ScenarioConfigurationProvider,
        val itemView: View,
        val names: Array<String>,
        val data: SceneItemModel,
        val position: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        AlertDialog.Builder(itemView.context)
                .setItems(names, RgbwDialogListener(this))
                .show()
    }
}
