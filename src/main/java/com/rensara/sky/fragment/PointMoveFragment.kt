/*
 * Presents stop, close and open buttons for one room device, found through the application by the
 * room and device indices in the fragment arguments. onViewCreated makes the fragment the listener
 * of all three buttons, and onClick vibrates and then sends the matching command.
 */
package com.rensara.sky.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.device
import com.rensara.sky.ui.OpenCloseStopAction
import com.rensara.sky.utils.VibrateUtils

class PointMoveFragment : DefaultDeviceFragment(), View.OnClickListener {

    private val myApp: MingouApplication by lazy{
        MingouApplication.getInstance().setContext(context!!)
    }

    private val mRoomIndex: Int by lazy{
        arguments!!.getInt("roomIndex")
    }

    private val mDeviceIndex: Int by lazy {
        arguments!!.getInt("deviceIndex")
    }

    private val mDevice: device? by lazy {
        // Resolved on the first click and cached for the fragment's life.
        myApp.getRoomDevice(mRoomIndex, mDeviceIndex)
    }

    override fun onClick(v: View?) {
        VibrateUtils.vibrate(activity!!)
        // Throws if the device is null or does not implement OpenCloseStopAction.
        val r = mDevice as OpenCloseStopAction
        // Each branch looks its button up again and compares it with the clicked view.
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

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_point_move, container, false)
    }
}
