/*
 * Sets the floor heating scene item's command from the chosen index, relabels the row's switch
 * button with the chosen name, and for choice 2 opens SettingTemperatureActivity to finish the
 * setup.
 */
package com.rensara.sky.adapter

import android.content.DialogInterface
import android.widget.Button

import com.rensara.sky.R
import com.rensara.sky.activity.SceneEditListActivity2
import com.rensara.sky.activity.SettingTemperatureActivity

internal class FloorHeatingDialogListener(private val outer : FloorHeatingClickListener) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Indexes other than 0..2 leave cmd unchanged.
        when (which) {
            //开启
            0 -> outer.data.cmd = 0x01
            //关闭
            1 -> outer.data.cmd = 0x02
            //分段模式
            2 -> {
                outer.data.cmd = 0x10
            }
        }

        val button: Button = outer.itemView.findViewById(R.id.btn_switch)
        button.text = outer.names[which]

        when(which){
            // The cast needs a SceneEditListActivity2 host; the result returns under
            // REQUEST_CODE_DIMMING_DINUAN with this row's position.
            2 -> SettingTemperatureActivity.start(outer.itemView.context as SceneEditListActivity2, outer.provider.REQUEST_CODE_DIMMING_DINUAN, outer.position, outer.data)
        }
    }
}
