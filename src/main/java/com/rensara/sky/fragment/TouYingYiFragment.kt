/*
 * Shows a control screen for one device, picked by room and device index from the fragment
 * arguments, and turns button taps into commands on that device. The device is looked up lazily
 * through the application instance. onViewCreated wires the five buttons only when the device is a
 * protocolDevice. onClick vibrates, matches the tapped view against those same buttons, and calls
 * close, open, esc, or qiehuan with 1 or 2.
 */
package com.rensara.sky.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.device
import com.rensara.sky.devices.protocolDevice
import com.rensara.sky.utils.VibrateUtils

class TouYingYiFragment : DefaultDeviceFragment(), View.OnClickListener {
    /**
     * These lazies need the fragment attached: the first read throws if context or arguments is
     * null.
     */
    private val myApp: MingouApplication by lazy { MingouApplication.getInstance().setContext(context!!) }
    private val mRoomIndex: Int by lazy { arguments!!.getInt("roomIndex", 0) }
    private val mDeviceIndex: Int by lazy { arguments!!.getInt("deviceIndex", 0) }
    /**
     * May be null, as its type allows; both indices fall back to 0 when the argument is absent.
     */
    private val mDevice: device? by lazy { myApp.getRoomDevice(mRoomIndex, mDeviceIndex) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_touyingyi, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null device or one of another type leaves the buttons without listeners, so the cast
        // in onClick only runs for a protocolDevice.
        if (mDevice !is protocolDevice) {
            return
        }
        view.findViewById<TextView>(R.id.btn_close).setOnClickListener(this)
        view.findViewById<TextView>(R.id.btn_open).setOnClickListener(this)
        view.findViewById<TextView>(R.id.layout_esc).setOnClickListener(this)
        view.findViewById<TextView>(R.id.layout_hdim1).setOnClickListener(this)
        view.findViewById<TextView>(R.id.layout_hdim2).setOnClickListener(this)

    }

    override fun onClick(view: View?) {
        VibrateUtils.vibrate(activity!!)
        val device = mDevice as protocolDevice
        // Each branch looks its button up again in this fragment's view and compares it with the
        // tapped view; a view matching none still vibrates but sends nothing.
        when (view) {
            this.view!!.findViewById<TextView>(R.id.btn_close) -> {
                device.close()
            }
            this.view!!.findViewById<TextView>(R.id.btn_open) -> {
                device.open()
            }
            this.view!!.findViewById<TextView>(R.id.layout_esc) -> {
                device.esc()
            }
            this.view!!.findViewById<TextView>(R.id.layout_hdim1) -> {
                device.qiehuan(1)
            }
            this.view!!.findViewById<TextView>(R.id.layout_hdim2) -> {
                device.qiehuan(2)
            }
        }
    }
}
