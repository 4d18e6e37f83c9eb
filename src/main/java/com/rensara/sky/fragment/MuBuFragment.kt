/*
 * Presents a curtain-style control whose stop, close and open buttons drive one room device, found
 * through the application by the room and device indices in the fragment arguments. onCreateView
 * inflates the layout, onViewCreated makes the fragment the listener of all three buttons, and
 * onClick vibrates before sending the matching command.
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
import com.rensara.sky.ui.OpenCloseStopAction
import com.rensara.sky.utils.DensityUtils
import com.rensara.sky.utils.VibrateUtils

class MuBuFragment : DefaultDeviceFragment(), View.OnClickListener {

    /**
     * Lazy, so the context is read only on first use, after the fragment is attached; lookups go
     * through whatever setContext returns.
     */
    private val myApp: MingouApplication by lazy{
        MingouApplication.getInstance().setContext(context!!)
    }

    private val mRoomIndex: Int by lazy{
        // Throws if the fragment was built without arguments; a missing key gives 0.
        arguments!!.getInt("roomIndex")
    }

    private val mDeviceIndex: Int by lazy {
        arguments!!.getInt("deviceIndex")
    }

    /**
     * Looked up once and cached, so later clicks keep using the device found on the first click.
     */
    private val mDevice: device? by lazy {
        myApp.getRoomDevice(mRoomIndex, mDeviceIndex)
    }

    private var changeY = 0
    private var oldY = 0
    private var rawY = 0f

    override fun onClick(v: View?) {
        VibrateUtils.vibrate(activity!!)
        // Throws if the device is null or does not implement OpenCloseStopAction.
        val r = mDevice as OpenCloseStopAction
        // Compares the clicked view with each button found again on every click; any other view
        // sends no command.
        when (v) {
            requireView().findViewById<Button>(R.id.btn_stop) -> r.stop()
            requireView().findViewById<Button>(R.id.btn_close) -> r.close()
            requireView().findViewById<Button>(R.id.btn_open) -> r.open()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<Button>(R.id.btn_stop).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_close).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_open).setOnClickListener(this)
    }

    private val mHeight: Int by lazy {
        DensityUtils.dp2px(context!!, 300f)
    }

    // Scrolls the curtain image by the drag distance, clamped to [-mHeight, 0]
    private fun change(y: Float) {
        if (rawY <= mHeight) {
            if (y > rawY) {
                changeY = (oldY + (y - rawY)).toInt()
                if (changeY > 0) {
                    changeY = 0
                }
            } else {
                changeY = (oldY - (rawY - y)).toInt()
                if (changeY < -mHeight) {
                    changeY = -mHeight
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_mubu).scrollTo(0, -changeY)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_mubu, container, false)
    }
}
