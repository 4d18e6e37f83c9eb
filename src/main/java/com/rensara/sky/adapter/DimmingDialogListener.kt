/*
 * Applies a single-channel dimming pick to the shared item data. The index selects a command code
 * and the button shows the picked name. Then either the brightness screen opens or default
 * parameters are written.
 */
package com.rensara.sky.adapter

import android.content.DialogInterface
import android.widget.Button
import com.rensara.sky.R
import com.rensara.sky.activity.DimmingActivity
import com.rensara.sky.activity.SceneEditListActivity2

class DimmingDialogListener(private val outer: DimmingClickListener, private val names: Array<String>): DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        if (i == 0){
            outer.data.cmd = 1
        } else if (i == 1){
            outer.data.cmd = 2
        } else if (i == 2){
            outer.data.cmd = 4
        } else if (i == 3){
            outer.data.cmd = 31
        } else if (i == 4){
            /// 可调亮
            outer.data.cmd = 7
        }
        /// 设置内容
        outer.itemView.findViewById<Button>(R.id.btn_switch).text = names[i]

        if (i == 4){
            /// 可调亮
            DimmingActivity.start(
                outer.itemView.context as SceneEditListActivity2,
                outer.provider.REQUEST_CODE_DIMMING_BRIGHT,
                outer.position,
                outer.data
            )
        } else {
            /// 没有参数
            outer.data.length = 2
            // Every pick other than index 4 gets two parameter bytes. params[1] is (light_Speed +
            // 1) * 16, so a light_Speed of 2 gives 48, and 7 gives 128, which toByte turns into
            // -128.
            outer.data.params[0] = 0
            outer.data.params[1] = ((outer.provider.myApp.allDatas.light_Speed + 1) * 16).toByte()
        }
    }
}
