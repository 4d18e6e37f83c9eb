package com.rensara.sky.adapter

import android.app.AlertDialog
import android.view.View
import com.rensara.sky.R
import com.rensara.sky.socket.parse.SceneItemModel

/// 双路调光
class DimmingDoubleClickListener(val provider: ScenarioConfigurationProvider, val itemView: View, val data: SceneItemModel, val position :Int) : View.OnClickListener {
    /**
     * The double_color_temperature array order must match DimmingDoubleDialogListener, where index
     * 7 opens the brightness screen.
     */
    override fun onClick(v: View) {
        /// 获取双路调光
        val names = itemView.context.resources.getStringArray(R.array.double_color_temperature)

        /// 创建弹出式列表对话框
        AlertDialog.Builder(itemView.context)
            .setItems(names, DimmingDoubleDialogListener(this, names))
            .show()
    }

}
