/*
 * Applies an air-conditioner pick. The dialog index selects a command code written into the shared
 * item data, and the item's button then shows the picked name. The third entry also opens the
 * temperature screen.
 */
package com.rensara.sky.adapter

import android.content.DialogInterface
import android.widget.Button
import com.rensara.sky.R
import com.rensara.sky.activity.AirConditioningActivity
import com.rensara.sky.activity.SceneEditListActivity2

class AirCondittionDialogListener(private val outer: AirCondittionClickListener, private val names: Array<String>) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // Indices above 2 leave cmd as it was but still relabel the button.
        if (i == 0){
            /// 打开空调
            outer.data.cmd = 1
        } else if (i == 1){
            /// 关闭空调
            outer.data.cmd = 2
        } else if (i == 2){
            /// 调节温度
            outer.data.cmd = 19
        }
        /// 设置内容
        outer.itemView.findViewById<Button>(R.id.btn_switch).text = names[i]

        // The screen opens only after the label is set. The context must be a
        // SceneEditListActivity2, or the cast throws.
        if (i == 2){
            /// 调节温度
            AirConditioningActivity.start(
                outer.itemView.context as SceneEditListActivity2,
                outer.provider.REQUEST_CODE_DIMMING_KONGTIAO,
                outer.position,
                outer.data
            )
        }
    }
}
