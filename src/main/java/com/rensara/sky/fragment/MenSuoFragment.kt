/*
 * Shows a lock-style on/off control for one device, chosen by the room and device indices in the
 * fragment arguments. It works only when that device is a protocolDevice. The starting state is
 * read once from onOff and picks the open or closed icon and background. Each tap vibrates, sends
 * close or open depending on the current state, swaps both images and then flips the local flag.
 * Device replies never update the flag here.
 */
package com.rensara.sky.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.device
import com.rensara.sky.devices.protocolDevice
import com.rensara.sky.utils.VibrateUtils

class MenSuoFragment: DefaultDeviceFragment() {
    private val myApp: MingouApplication by lazy {
        MingouApplication.getInstance().setContext(context!!)
    }

    private val mRoomIndex: Int by lazy {
        arguments!!.getInt("roomIndex")
    }

    private val mDeviceIndex: Int by lazy {
        arguments!!.getInt("deviceIndex")
    }

    private val mDevice: device by lazy {
        myApp.getRoomDevice(mRoomIndex, mDeviceIndex)
    }

    /**
     * Local copy of the lock state, seeded from the device when the view is created and flipped on
     * each tap without waiting for the device.
     */
    private var isOn: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // For any other device type the images keep the layout's defaults and no click listener is
        // set.
        if (mDevice !is protocolDevice) {
            return;
        }

        val dev = mDevice as protocolDevice

        // Any onOff value other than 1, such as 0 or 2, counts as closed.
        isOn = dev.onOff == 1

        if (isOn) {
            getView()!!.findViewById<ImageView>(R.id.iv_mensuo).setImageResource(R.drawable.ic_mensuo_open)
            getView()!!.findViewById<ImageView>(R.id.bg_mensuo).setImageResource(R.drawable.bg_mensuo_open)
        } else {
            getView()!!.findViewById<ImageView>(R.id.iv_mensuo).setImageResource(R.drawable.ic_mensuo_close)
            getView()!!.findViewById<ImageView>(R.id.bg_mensuo).setImageResource(R.drawable.bg_mensuo_close)
        }

        getView()!!.findViewById<ImageView>(R.id.iv_mensuo).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                VibrateUtils.vibrate(activity!! as Activity)
                // Branches on the state before the tap: when open, it sends close and shows the
                // closed images, and the reverse when closed.
                if (isOn) {
                    dev.close()
                    getView()!!.findViewById<ImageView>(R.id.iv_mensuo).setImageResource(R.drawable.ic_mensuo_close)
                    getView()!!.findViewById<ImageView>(R.id.bg_mensuo).setImageResource(R.drawable.bg_mensuo_close)
                } else {
                    dev.open()
                    getView()!!.findViewById<ImageView>(R.id.iv_mensuo).setImageResource(R.drawable.ic_mensuo_open)
                    getView()!!.findViewById<ImageView>(R.id.bg_mensuo).setImageResource(R.drawable.bg_mensuo_open)
                }
                // The flag flips after the command is sent, whatever the device does with it.
                isOn = !isOn
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mensuo, container, false)
    }
}
