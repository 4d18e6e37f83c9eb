package com.rensara.sky.adapter

import android.content.DialogInterface
import android.widget.Button

import com.rensara.sky.R
import com.rensara.sky.activity.FreshairActivity
import com.rensara.sky.activity.SceneEditListActivity2

/**
 * Sets the fresh air scene item's command from the chosen index, and for choice 2 (cmd 0x13) opens
 * FreshairActivity before relabelling the row's switch button with the chosen name.
 */
internal class FreshAirDialogListener(private val outer: FreshAirClickListener) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (which) {
            //开启
            0 -> outer.data.cmd = 0x01
            //关闭
            1 -> outer.data.cmd = 0x02
            //其他
            2 -> {
                outer.data.cmd = 0x13
            }
        }

        when(which){
            // The activity result returns under REQUEST_CODE_DIMMING_FRESHAIR; the cast needs a
            // SceneEditListActivity2 host.
            2 -> FreshairActivity.start(outer.itemView.context as SceneEditListActivity2,
                    outer.provider.REQUEST_CODE_DIMMING_FRESHAIR, outer.position, outer.data)
        }

        val button: Button = outer.itemView.findViewById(R.id.btn_switch)
        button.text = outer.names[which]
    }
}
