/*
 * Relabels the row's switch button with the chosen name, then forwards the index and row position
 * to the provider's action listener under the SELECT tag; no command byte is set here.
 */
package com.rensara.sky.adapter

import android.content.DialogInterface
import android.widget.Button

import com.rensara.sky.R

internal class ProjectorDialogListener(private val outer: ProjectorClickListener) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val button: Button = outer.itemView.findViewById(R.id.btn_switch)
        button.text = outer.names[which]

        outer.provider.onActionListListener.onAction( "ScenarioConfigurationProvider.SELECT", which, outer.position)
    }
}
