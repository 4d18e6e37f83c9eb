package com.rensara.sky.adapter

import android.content.DialogInterface
import android.widget.Button

import com.rensara.sky.R
import com.rensara.sky.activity.RgbwActivity
import com.rensara.sky.activity.SceneEditListActivity2

/**
 * Applies a chosen RGBW mode to a scene item. It sets the command byte and relabels the switch
 * button, then for choice 4 opens RgbwActivity to collect parameters. Every other choice gets five
 * fixed parameters.
 */
internal class RgbwDialogListener(private val outer: RgbwClickListener) : DialogInterface.OnClickListener {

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


        val button: Button = outer.itemView.findViewById(R.id.btn_switch)
        button.text = outer.names[which]

        when(which){
            4 -> {
                // The cast needs a SceneEditListActivity2 host; the result returns under
                // REQUEST_CODE_DIMMING_RGBW.
                RgbwActivity.start(outer.itemView.context as SceneEditListActivity2, outer.provider.REQUEST_CODE_DIMMING_RGBW, outer.position, outer.data)
            }
            else -> {
                outer.data.apply {
                    length = 5
                    params[0  ] = 0x00
                    params[1  ] = 0x00
                    params[2  ] = 0x00
                    params[3  ] = 0x00
                    // Speed byte is (light_Speed + 1) * 0x10 cut to a byte, e.g. light_Speed 0
                    // gives 0x10.
                    params[4  ] = ((outer.provider.myApp.allDatas.light_Speed + 1) * 0x10).toByte()
                }
            }
        }
    }
}
