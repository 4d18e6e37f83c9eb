/*
 * Shows controls for a cinemaDevice looked up from the application by the room and device indexes
 * in the fragment arguments. onViewCreated attaches this fragment as click listener to five views
 * only when the resolved device is a cinemaDevice. onClick then vibrates, finds which view was
 * tapped by identity and calls the matching device method.
 */
package com.rensara.sky.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.cinemaDevice
import com.rensara.sky.devices.device
import com.rensara.sky.utils.VibrateUtils

class CinemaTouYingYiFragment : DefaultDeviceFragment(), View.OnClickListener {

    private val myApp by lazy { MingouApplication.getInstance().setContext(context!!) }

    private val mRoomIndex by lazy { arguments!!.getInt("roomIndex") }
    private val mDeviceIndex by lazy { arguments!!.getInt("deviceIndex") }
    /**
     * Lazy and nullable; the is-check in onViewCreated rejects both null and devices of another
     * type.
     */
    private val mDevice: device? by lazy { myApp.getRoomDevice(mRoomIndex, mDeviceIndex) }


    override fun onClick(v: View?) {
        VibrateUtils.vibrate(activity!!)
        // This cast holds because onClick is only registered after that type check.
        val cinema = mDevice as cinemaDevice
        if (v === view!!.findViewById<TextView?>(R.id.btn_close)) {
            cinema.close()
        } else if (v === view!!.findViewById<TextView?>(R.id.btn_open)) {
            cinema.open()
        } else if (v === view!!.findViewById<TextView?>(R.id.layout_esc)) {
            cinema.esc()
        } else if (v === view!!.findViewById<TextView?>(R.id.layout_hdim1)) {
            cinema.qiehuan(1)
        } else if (v === view!!.findViewById<TextView?>(R.id.layout_hdim2)) {
            cinema.qiehuan(2)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the type does not match, the views stay without listeners and taps do nothing.
        if (mDevice !is cinemaDevice) return

        view.findViewById<TextView>(R.id.btn_close).setOnClickListener(this)
        view.findViewById<TextView>(R.id.btn_open).setOnClickListener(this)
        view.findViewById<TextView>(R.id.layout_esc).setOnClickListener(this)
        view.findViewById<TextView>(R.id.layout_hdim1).setOnClickListener(this)
        view.findViewById<TextView>(R.id.layout_hdim2).setOnClickListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_touyingyi, container, false)
    }
}
