/*
 * Inflates a panel of buttons and looks up its device through the application, using the room and
 * device indices from the fragment arguments. Click listeners are attached only when that device
 * is a cinemaPlayer2. Each click vibrates, then maps the pressed button to one integer code and
 * passes it to the device's send. btn_play alternates between two codes, tracked by isPlay.
 */
package com.rensara.sky.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.cinemaPlayer2
import com.rensara.sky.devices.device
import com.rensara.sky.utils.VibrateUtils
import kotlinx.android.synthetic.main.fragment_diangeji.*

class CinemaDianGeJiFragment : DefaultDeviceFragment(), View.OnClickListener {

    // Lazy, so context is read on first use; context!! throws if the fragment is not attached at
    // that moment.
    private val myApp by lazy {
        MingouApplication.getInstance().setContext(context!!)
    }

    // arguments!! throws when the fragment has no arguments, and a missing key yields 0.
    private val mRoomIndex: Int by lazy {
        arguments!!.getInt("roomIndex")
    }

    private val mDeviceIndex: Int by lazy {
        arguments!!.getInt("deviceIndex")
    }

    // May be null or another device type; onViewCreated checks which before wiring buttons.
    private val mDevice: device? by lazy {
        myApp.getRoomDevice(mRoomIndex, mDeviceIndex)
    }

    // Starts false for each new fragment instance, so the first play press always sends 0x05.
    private var isPlay = false

    override fun onClick(view: View?) {
        VibrateUtils.vibrate(activity!!)
        when (view) {
            btn_open -> {
                sendInstruction(0x01)
            }
            btn_close -> {
                sendInstruction(0x02)
            }
            btn_jingyin -> {
                sendInstruction(0x03)
            }
            btn_play -> {
                // Flipped before sending, so presses alternate: true sends 0x05, then false sends
                // 0x06.
                isPlay = !isPlay
                if (isPlay) {
                    sendInstruction(0x05)
                } else {
                    sendInstruction(0x06)
                }
            }
            btn_qiege -> {
                sendInstruction(0x07)
            }
            btn_ban -> {
                sendInstruction(0x08)
            }
            btn_chongfang -> {
                sendInstruction(0x0A)
            }
            btn_yinliang_1 -> {
                sendInstruction(0x0B)
            }
            btn_yinliang_2 -> {
                sendInstruction(0x0C)
            }
            btn_maikefeng_1 -> {
                sendInstruction(0x0D)
            }
            btn_maikefeng_2 -> {
                sendInstruction(0x0E)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning here leaves every button without a listener, so onClick and the cast in
        // sendInstruction run only for a cinemaPlayer2.
        if (mDevice !is cinemaPlayer2) return
        btn_open.setOnClickListener(this)
        btn_close.setOnClickListener(this)
        btn_jingyin.setOnClickListener(this)
        btn_play.setOnClickListener(this)
        btn_qiege.setOnClickListener(this)
        btn_ban.setOnClickListener(this)
        btn_chongfang.setOnClickListener(this)
        btn_yinliang_1.setOnClickListener(this)
        btn_yinliang_2.setOnClickListener(this)
        btn_maikefeng_1.setOnClickListener(this)
        btn_maikefeng_2.setOnClickListener(this)
    }

    private fun sendInstruction(i: Int) {
        (mDevice as cinemaPlayer2).send(i)
    }

    // attachToRoot is false because the fragment manager adds the returned view itself.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_diangeji, container, false)
    }
}
