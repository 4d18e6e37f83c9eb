/*
 * Applies a curtain pick. It maps the dialog index to a command code in the shared item data and
 * opens the curtain setup screen for the seventh entry. Finally it labels the item's button with
 * the picked name.
 */
package com.rensara.sky.adapter

import android.content.DialogInterface
import android.widget.Button
import com.rensara.sky.R
import com.rensara.sky.activity.ChuangLianActivity
import com.rensara.sky.activity.SceneEditListActivity2

class CurtainDialogListener(private val outer: CurtainClickListener, private val names: Array<String>): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        when(i){
            0 -> {
                /// 打开窗帘
                outer.data.cmd = 1
            }
            1 -> {
                /// 关闭窗帘
                outer.data.cmd = 2
            }
            2 -> {
                /// 停止窗帘
                outer.data.cmd = 16
            }
            3 -> {
                outer.data.cmd = 5
            }
            4 -> {
                outer.data.cmd = 6
            }
            5 -> {
                outer.data.cmd = 10
            }
            6 -> {
                outer.data.cmd = 7
            }
            else -> {}

        }

        // Index 6 is the only pick that opens ChuangLianActivity, passing the curtain request
        // code, the item position and the data. The context must be a SceneEditListActivity2, or
        // the cast throws.
        if (i == 6 ){
            ChuangLianActivity.start(
                outer.itemView.context as SceneEditListActivity2,
                outer.provider.REQUEST_CODE_DIMMING_CURTAIN,
                outer.position,
                outer.data
            )
        }

        /// 设置内容
        outer.itemView.findViewById<Button>(R.id.btn_switch).text = names[i]
    }
}
