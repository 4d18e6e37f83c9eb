/*
 * Opens a list dialog on click and applies the pick to the shared item data. Indices 0 to 4 write
 * command codes 1, 2, 3, 5 and 6 in turn, and the picked name becomes the button label.
 */
package com.rensara.sky.adapter

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import com.rensara.sky.R
import com.rensara.sky.socket.parse.SceneItemModel

class DianDongClickListener(private val itemView: View, private val names: Array<String>, private val data: SceneItemModel):View.OnClickListener{


    override fun onClick(v: View) {
        /// 创建弹出式列表对话框
        AlertDialog.Builder(itemView.context)
            .setItems(this.names, object: DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface, i: Int) {
                    // Other indices leave cmd as it was. params and length are never touched here,
                    // so a pick changes only the command.
                    when(i){
                        0 -> {
                            data.cmd = 1
                        }
                        1 -> {
                            data.cmd = 2
                        }
                        2 -> {
                            data.cmd = 3
                        }
                        3 -> {
                            data.cmd = 5
                        }
                        4 -> {
                            data.cmd = 6
                        }
                        else -> {}
                    }
                    /// 设置内容
                    itemView.findViewById<Button>(R.id.btn_switch).text = names[i]

                }
            })
            .show()
    }
}
