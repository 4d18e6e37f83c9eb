/*
 * Shows a heater control panel for one device, found through the application by the room and
 * device indexes passed in the fragment arguments. onCreateView inflates the layout, and
 * onViewCreated attaches this fragment as the click listener of five controls, but only if the
 * device is an irDevice. Each click vibrates, then sends heatInstruction with a code from 1 to 5
 * chosen by which control was tapped.
 */
package com.rensara.sky.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.device
import com.rensara.sky.devices.irDevice
import com.rensara.sky.utils.VibrateUtils

class RedHeatFragment : DefaultDeviceFragment(), View.OnClickListener {

    /**
     * The first access sets the context, so it must happen while the fragment is attached, or
     * context!! throws.
     */
    private val myApp by lazy {
        MingouApplication.getInstance().setContext(context!!)
    }
    /**
     * Throws if no arguments were set; a missing key yields 0.
     */
    private val mRoomIndex: Int by lazy { arguments!!.getInt("roomIndex") }
    private val mDeviceIndex: Int by lazy { arguments!!.getInt("deviceIndex") }
    private val mDevice: device? by lazy { myApp.getRoomDevice(mRoomIndex, mDeviceIndex) }

    override fun onClick(v: View?) {
        VibrateUtils.vibrate(activity!!)
        // Listeners exist only after onViewCreated confirmed an irDevice, so this cast holds for
        // these clicks.
        val device =  mDevice as irDevice
        //  开/关
        if (v == getView()!!.findViewById<Button>(R.id.btn_on)) {
            device.heatInstruction(1)
        }
        //  加热
        else if (v == getView()!!.findViewById<ImageView>(R.id.iv_add)) {
            device.heatInstruction(2)
        }
        else if (v == getView()!!.findViewById<ImageView>(R.id.iv_sub)) {
            device.heatInstruction(3)
        }
        else if (v== getView()!!.findViewById<Button>(R.id.btn_zhongbao)) {
            device.heatInstruction(4)
        }
        //  预约
        else if (v== getView()!!.findViewById<Button>(R.id.btn_yuyue)) {
            device.heatInstruction(5)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null device or one of another type leaves every control without a listener.
        if (mDevice !is irDevice) {
            return
        }
        getView()!!.findViewById<Button>(R.id.btn_on).setOnClickListener(this)
        getView()!!.findViewById<ImageView>(R.id.iv_add).setOnClickListener(this)
        getView()!!.findViewById<ImageView>(R.id.iv_sub).setOnClickListener(this)
        getView()!!.findViewById<Button>(R.id.btn_zhongbao).setOnClickListener(this)
        getView()!!.findViewById<Button>(R.id.btn_yuyue).setOnClickListener(this)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passes false for attachToRoot because the fragment's view is added to the container by
        // the system.
        return inflater.inflate(R.layout.fragment_red_heat_dlg , container, false)
    }
}
