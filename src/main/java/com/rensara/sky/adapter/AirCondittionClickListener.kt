/*
 * Shows the given names in a list dialog on click; AirCondittionDialogListener applies the pick
 * using this listener's provider, itemView, data and position.
 */
package com.rensara.sky.adapter

import android.app.AlertDialog
import android.view.View
import com.rensara.sky.socket.parse.SceneItemModel

/// 空调
class AirCondittionClickListener (val provider: ScenarioConfigurationProvider, val itemView: View, val names: Array<String>, val data: SceneItemModel, val position :Int) : View.OnClickListener {
    override fun onClick(v: View) {
        /// 创建弹出式列表对话框
        AlertDialog.Builder(itemView.context)
            .setItems(names, AirCondittionDialogListener(this,names))
            .show()
    }
}
