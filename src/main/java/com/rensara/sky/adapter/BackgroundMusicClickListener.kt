/*
 * Lets the user pick a background-music action for a scene item from a list dialog. The chosen
 * index selects a command code and, for some entries, two parameter bytes. These are written
 * straight into the shared item data, and then the item's button shows the picked name.
 */
package com.rensara.sky.adapter

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import com.rensara.sky.R
import com.rensara.sky.socket.parse.SceneItemModel

/// 背景音乐
class BackgroundMusicClickListener(private val itemView: View, private val names: Array<String>, private val data: SceneItemModel): View.OnClickListener {
    override fun onClick(v: View) {
        /// 创建弹出式列表对话框
        AlertDialog.Builder(itemView.context)
            .setItems(this.names, object: DialogInterface.OnClickListener{
                override fun onClick(di: DialogInterface, i: Int) {
                    // Indices 0 to 3 only change cmd and leave params and length untouched, so
                    // bytes from an earlier pick stay in place.
                    when(i){
                        0 -> {
                            data.cmd = 1
                        }
                        1 -> {
                            data.cmd = 2
                        }
                        2 -> {
                            data.cmd = 34
                        }
                        3 -> {
                            data.cmd = 35
                        }
                        // Indices 4 to 7 all use cmd 20 and differ only in params[1], which runs
                        // from 0 to 3. For example, index 6 gives params of 0 and 2.
                        4 -> {
                            /// 选择1
                            data.cmd = 20
                            // params must hold at least two entries, or these writes fail.
                            data.params[0] = 0
                            data.params[1] = 0
                        }
                        5 -> {
                            /// 选择2
                            data.cmd = 20
                            data.params[0] = 0
                            data.params[1] = 1
                        }
                        6 -> {
                            /// 选择3
                            data.cmd = 20
                            data.params[0] = 0
                            data.params[1] = 2
                        }
                        7 -> {
                            /// 选择4
                            data.cmd = 20
                            data.params[0] = 0
                            data.params[1] = 3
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
