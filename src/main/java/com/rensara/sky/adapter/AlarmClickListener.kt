/*
 * Opens a list dialog on click. Picking the first entry writes cmd 1 into the shared item data and
 * the second writes cmd 2. The picked name becomes the label of the item's button.
 */
package com.rensara.sky.adapter

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import com.rensara.sky.R
import com.rensara.sky.socket.parse.SceneItemModel

/// 报警器控制
class AlarmClickListener(private val itemView: View, private val names: Array<String>, private val data: SceneItemModel): View.OnClickListener {
    override fun onClick(v: View) {
        /// 创建弹出式列表对话框
        AlertDialog.Builder(itemView.context)
            .setItems(this.names, object: DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface, i: Int) {
                    // Any later entry in names leaves cmd as it was but still relabels the button,
                    // because the label line runs for every index.
                    if (i == 0){
                        /// 开启
                        data.cmd = 1
                    } else if (i == 1){
                        /// 关闭
                        data.cmd = 2
                    }
                    /// 设置内容
                    itemView.findViewById<Button>(R.id.btn_switch).text = names[i]

                }
            })
            .show()
    }
}
