/*
 * Opens a dialog of the caller's projector option names on click, handing provider, row view,
 * names and position to ProjectorDialogListener.
 */
package com.rensara.sky.adapter

import android.app.AlertDialog
import android.view.View

internal class ProjectorClickListener(
    val provider: ScenarioConfigurationProvider,
    val itemView: View,
    val names: Array<String>,
    val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        AlertDialog.Builder(itemView.context)
            .setItems(names, ProjectorDialogListener(this))
            .show()
    }
}
