/*
 * Applies a two-channel dimming pick. Indices 0 to 7 write a command code into the shared item
 * data, and the button shows the picked name. Index 7 then opens the two-channel dimming screen,
 * while every other index resets the parameters to defaults.
 */
package com.rensara.sky.adapter

import android.content.DialogInterface
import android.widget.Button
import com.rensara.sky.R
import com.rensara.sky.activity.SceneDimmingDoubleActivity
import com.rensara.sky.activity.SceneEditListActivity2

class DimmingDoubleDialogListener(private val outer: DimmingDoubleClickListener, private val names: Array<String>) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        when (i) {
            0 -> {
                /// 开灯
                outer.data.cmd = 1
            }
            1 -> {
                /// 关灯
                outer.data.cmd = 2
            }
            2 -> {
                outer.data.cmd = 4
            }
            3 -> {
                outer.data.cmd = 17
            }
            4 -> {
                outer.data.cmd = 18
            }
            5 -> {
                outer.data.cmd = 19
            }
            6 -> {
                outer.data.cmd = 31
            }
            7 -> {
                /// 可调亮
                outer.data.cmd = 7
            }
            else -> {}
        }
        /// 设置内容
        outer.itemView.findViewById<Button>(R.id.btn_switch).text = names[i]

        // The context must be a SceneEditListActivity2, or the cast throws.
        if (i == 7){
            /// 可调亮
            SceneDimmingDoubleActivity.start(
                outer.itemView.context as SceneEditListActivity2,
                outer.provider.REQUEST_CODE_DIMMING_DOUBLE,
                outer.position,
                outer.data
            )
        } else {
            /// 没有参数
            outer.data.length = 3
            // Three parameter bytes are written: two zeros, then the speed byte (light_Speed + 1)
            // * 16, so a light_Speed of 0 gives 16. Indices outside 0 to 7 also reach this branch,
            // with cmd unchanged.
            outer.data.params[0] = 0
            outer.data.params[1] = 0
            outer.data.params[2] = ((outer.provider.myApp.allDatas.light_Speed + 1) * 16).toByte()
        }
    }
}
