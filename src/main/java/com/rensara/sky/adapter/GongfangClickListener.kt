/*
 * Opens a dialog of the caller's names on click, handing the provider, row view, names and
 * position to GongfangDialogListener; no scene item is involved.
 */
package com.rensara.sky.adapter

import android.app.AlertDialog
import android.view.View

internal class GongfangClickListener(
    val provider: ScenarioConfigurationProvider,
    val itemView: View,
    val names: Array<String>,
    val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        AlertDialog.Builder(itemView.context)
            .setItems(
                names, GongfangDialogListener(this)
            )
            .show()
    }
}
