/*
 * On click, loads the choices from the curtain string array and shows them in a list dialog.
 * CurtainDialogListener applies the pick using this listener's provider, itemView, data and
 * position.
 */
package com.rensara.sky.adapter

import android.app.AlertDialog
import android.view.View
import com.rensara.sky.R
import com.rensara.sky.socket.parse.SceneItemModel

class CurtainClickListener (val provider: ScenarioConfigurationProvider, val itemView: View, val data: SceneItemModel, val position :Int) : View.OnClickListener {
    override fun onClick(v: View) {
        /// 获取窗帘模式
        val names = itemView.context.resources.getStringArray(R.array.curtain)

        AlertDialog.Builder(itemView.context)
            .setItems(names, CurtainDialogListener(this,names))
            .show()


    }
}
