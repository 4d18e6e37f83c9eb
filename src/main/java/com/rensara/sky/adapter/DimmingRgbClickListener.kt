/*
 * Shows the RGB dimming mode names as a dialog list when a scene row is clicked, and hands the
 * pick to DimmingRgbDialogListener with this row's provider, view, item and position.
 */
package com.rensara.sky.adapter

import android.app.AlertDialog
import android.view.View

import com.rensara.sky.R
import com.rensara.sky.socket.parse.SceneItemModel

internal class DimmingRgbClickListener(
    val provider: ScenarioConfigurationProvider,
    val itemView: View,
    val data: SceneItemModel,
    val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val names = itemView.context.resources.getStringArray(R.array.rgb_dimming)
        AlertDialog.Builder(itemView.context)
            .setItems(names, DimmingRgbDialogListener(this, names))
            .show()
    }
}
