/*
 * Applies a chosen RGB dimming mode to a scene item. It sets the command byte, then either opens
 * SceneDimmingRgbActivity for choice 4 or writes five default parameters, and finally relabels the
 * row's switch button. All state is read through the click listener that built it.
 */
package com.rensara.sky.adapter

import android.content.DialogInterface
import android.widget.Button

import com.rensara.sky.R
import com.rensara.sky.activity.SceneDimmingRgbActivity
import com.rensara.sky.activity.SceneEditListActivity2

internal class DimmingRgbDialogListener(private val outer: DimmingRgbClickListener, private val names: Array<String>) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // An index outside 0..4 leaves cmd as it was.
        when (which) {
            //长亮
            0 -> outer.data.cmd = 0x01
            //长灭
            1 -> outer.data.cmd = 0x02
            //闪烁
            2 -> {
                outer.data.cmd = 0x04
            }
            //渐变
            3 -> outer.data.cmd = 0x1F
            //流动
            4 -> outer.data.cmd = 0x07
        }

        when (which) {
            4 -> {
                // The cast throws if the row is not hosted by SceneEditListActivity2; the result
                // comes back under REQUEST_CODE_DIMMING_RGB.
                SceneDimmingRgbActivity.start(outer.itemView.context as SceneEditListActivity2, outer.provider.REQUEST_CODE_DIMMING_RGB, outer.position, outer.data)
            }
            else -> {
                outer.data.apply {
                    length = 5
                    params[0  ] = 0x00
                    params[1  ] = 0x00
                    params[2  ] = 0x00
                    params[3  ] = 0x00
                    // Speed byte is (light_Speed + 1) * 0x10 cut to a byte, e.g. light_Speed 2
                    // gives 0x30.
                    params[4  ] = ((outer.provider.myApp.allDatas.light_Speed + 1) * 0x10).toByte()
                }
            }
        }

        val button: Button = outer.itemView.findViewById(R.id.btn_switch)
        button.text = names[which]
    }
}
