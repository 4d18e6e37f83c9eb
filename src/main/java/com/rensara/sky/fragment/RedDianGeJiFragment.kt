/*
 * Shows an infrared remote-control screen for one device. It reads room and device indexes from
 * the fragment arguments, looks the device up through the application object, and copies that
 * device's stored button entries into a local list when the view is created. All eleven controls
 * share one click handler, which vibrates, maps the pressed view to a fixed position from 0 to 10,
 * and sends the entry at that position through irDevice. The lazy properties need the fragment to
 * be attached, with arguments set, before they are first read.
 */
package com.rensara.sky.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.YaokongqiBtnBean
import com.rensara.sky.devices.device
import com.rensara.sky.devices.irDevice
import com.rensara.sky.utils.VibrateUtils

class RedDianGeJiFragment : DefaultDeviceFragment(), View.OnClickListener {
    /**
     * Reading this before the fragment is attached throws, because context is null then.
     */
    private val myApp: MingouApplication by lazy { MingouApplication.getInstance().setContext(context!!) }
    /**
     * Throws if no arguments bundle was set. A missing key yields 0 rather than an error.
     */
    private val mRoomIndex: Int by lazy { arguments!!.getInt("roomIndex") }
    private val mDeviceIndex: Int by lazy { arguments!!.getInt("deviceIndex") }
    /**
     * Resolved on first use and cached for the fragment's lifetime, so later changes to the room's
     * device list are not reflected here.
     */
    private val mDevice: device by lazy { myApp.getRoomDevice(mRoomIndex, mDeviceIndex)  }
    private val yktbtns: ArrayList<YaokongqiBtnBean> by lazy { ArrayList<YaokongqiBtnBean>() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_diangeji, container, false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clearing first keeps a recreated view from appending a second copy of the entries after
        // the first.
        yktbtns.clear()
        // A null or empty list leaves yktbtns empty, so every press then sends nothing.
        if (mDevice.bean.yktbtns != null && mDevice.bean.yktbtns.size > 0)
            for (ykt in mDevice.bean.yktbtns)
                yktbtns.add(ykt)

        //红外电隔机遥控器
        requireView().findViewById<TextView>(R.id.btn_open).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_close).setOnClickListener(this)

        requireView().findViewById<Button>(R.id.btn_jingyin).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.btn_play).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_qiege).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_ban).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_chongfang).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_yinliang_1).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_yinliang_2).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_maikefeng_1).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_maikefeng_2).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        VibrateUtils.vibrate(activity!!)
        // Matches the clicked view by looking each control up again. For example, tapping btn_play
        // reaches sendInstruction(3) and uses the fourth stored entry. A view not listed here only
        // vibrates.
        if (view == requireView().findViewById<TextView>(R.id.btn_open)) {
            sendInstruction(0)
        } else if (view == requireView().findViewById<TextView>(R.id.btn_close)) {
            sendInstruction(1)
        } else if (view == requireView().findViewById<Button>(R.id.btn_jingyin)) {
            sendInstruction(2)
        } else if (view == requireView().findViewById<ImageView>(R.id.btn_play)) {
            sendInstruction(3)
        } else if (view == requireView().findViewById<Button>(R.id.btn_qiege)) {
            sendInstruction(4)
        } else if (view == requireView().findViewById<Button>(R.id.btn_ban)) {
            sendInstruction(5)
        } else if (view == requireView().findViewById<Button>(R.id.btn_chongfang)) {
            sendInstruction(6)
        } else if (view == requireView().findViewById<Button>(R.id.btn_yinliang_1)) {
            sendInstruction(7)
        } else if (view == requireView().findViewById<Button>(R.id.btn_yinliang_2)) {
            sendInstruction(8)
        } else if (view == requireView().findViewById<Button>(R.id.btn_maikefeng_1)) {
            sendInstruction(9)
        } else if (view == requireView().findViewById<Button>(R.id.btn_maikefeng_2)) {
            sendInstruction(10)
        }
    }

    private fun sendInstruction(index: Int) {
        // Buttons map to entries by position only, so the list must hold at least index + 1
        // entries in button order. Otherwise the press sends nothing.
        val ktrl = yktbtns.getOrNull(index) ?: return
        // Only the entry's addr and channel are passed on to the IR sender.
        irDevice().sendInstruction(ktrl.addr, ktrl.channel)
    }
}
