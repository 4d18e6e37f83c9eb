/*
 * Drives a device through five fixed on-screen buttons, each tied to one position in the device's
 * saved key list. onViewCreated copies that list and registers the fragment as the click listener
 * of all five views. onClick vibrates, maps the tapped view to a list index and passes it to
 * sendInstruction. sendInstruction looks up that key and sends its addr and channel through
 * irDevice.
 */
package com.rensara.sky.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.YaokongqiBtnBean
import com.rensara.sky.devices.irDevice
import com.rensara.sky.utils.VibrateUtils
import kotlinx.android.synthetic.main.fragment_touyingyi.*

class RedTouYingYiFragment : DefaultDeviceFragment() ,View.OnClickListener{
    // Lazily resolved, so the fragment must be attached when the device is first read.
    private val myApp by lazy { MingouApplication.getInstance().setContext(context!!) }
    private val mRoomIndex by lazy { arguments!!.getInt("roomIndex")}
    private val mDeviceIndex by lazy { arguments!!.getInt("deviceIndex") }
    private val mDevice by lazy { myApp.getRoomDevice(mRoomIndex, mDeviceIndex) }
    private val yktbtns by lazy { ArrayList<YaokongqiBtnBean>() }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_touyingyi, container, false)
    }

    override fun onClick(view: View?) {
        // Vibration happens on every click, even when no key is found for the view.
        VibrateUtils.vibrate(activity!!)
        // each button maps to a fixed index in the device's remote button list
        when(view) {
            btn_close -> sendInstruction(1)
            btn_open -> sendInstruction(0)
            layout_hdim1 -> sendInstruction(2)
            layout_hdim2 -> sendInstruction(3)
            layout_esc -> sendInstruction(4)
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared first so a recreated view does not append the keys a second time.
        yktbtns.clear()
        if (mDevice.bean.yktbtns != null) {
            if (mDevice.bean.yktbtns.size > 0 ) {
                mDevice.bean.yktbtns.forEach {
                    yktbtns.add(it)
                }
            }
        }
        // The listeners are set after the list is filled, so a click always sees the current keys.
        btn_close.setOnClickListener(this)
        btn_open.setOnClickListener(this)
        layout_esc.setOnClickListener(this)
        layout_hdim1.setOnClickListener(this)
        layout_hdim2.setOnClickListener(this)
    }
    private fun sendInstruction(index :Int) {
        // getOrNull skips missing keys: with only 3 saved keys, layout_hdim2 (3) and layout_esc
        // (4) send nothing.
        yktbtns.getOrNull(index)?.apply {
            irDevice().sendInstruction(this.addr,this.channel)
        }
    }
}
