/*
 * Lets a scene row pick a plain dimming mode from the scene_dimming string list. The choice sets
 * the item's command byte and relabels the row's switch button with the chosen name. Unlike the
 * RGB listeners, it opens no activity and writes no parameters.
 */
package com.rensara.sky.adapter

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button

import com.rensara.sky.R
import com.rensara.sky.socket.parse.SceneItemModel

internal class SceneDimmingClickListener(
    private val itemView: View,
    private val data: SceneItemModel
) : View.OnClickListener {

    override fun onClick(v: View) {
        // The names are read on each click, so the labels follow the current resources.
        val names = itemView.context.resources.getStringArray(R.array.scene_dimming)
        AlertDialog.Builder(itemView.context)
            .setItems(names, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // Index 0 sets 0x01, 1 sets 0x02, 2 sets 0x04 and 3 sets 0x1F; any other index
                    // keeps the old cmd but still relabels the button.
                    when (which) {
                        //开启
                        0 -> {
                            data.cmd = 0x01
                        }
                        //关闭
                        1 -> data.cmd = 0x02
                        //闪烁
                        2 -> {
                            data.cmd = 0x04
                        }
                        //渐变
                        3 -> data.cmd = 0x1F;
                    }
                    val button: Button = itemView.findViewById(R.id.btn_switch)
                    button.text = names[which]
                }
            })
            .show()
    }
}
