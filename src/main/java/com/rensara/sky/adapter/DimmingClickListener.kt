/*
 * On click, loads the choices from the dimming string array and shows them in a list dialog.
 * DimmingDialogListener applies the pick using this listener's provider, itemView, data and
 * position.
 */
package com.rensara.sky.adapter

import android.app.AlertDialog
import android.view.View
import com.rensara.sky.R
import com.rensara.sky.socket.parse.SceneItemModel

/// 单路调光
class DimmingClickListener(val provider: ScenarioConfigurationProvider, val itemView: View, val data: SceneItemModel, val position :Int) : View.OnClickListener {
    override fun onClick(v: View) {
        /// 获取调光模式
        val names = itemView.context.resources.getStringArray(R.array.dimming)

        /// 创建弹出式列表对话框
        AlertDialog.Builder(itemView.context)
            .setItems(names, DimmingDialogListener(this,names))
            .show()
    }

}
