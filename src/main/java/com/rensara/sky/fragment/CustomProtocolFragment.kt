/*
 * Shows one device's custom protocol as a single tappable label. The device is found from the room
 * and device indexes in the fragment arguments. Each tap sends that device's custom protocol
 * through a ProtocolProtocol bound to the device's address, channel type and channel.
 */
package com.rensara.sky.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.protocol.ProtocolProtocol

import kotlinx.android.synthetic.main.fragment_custom_protocol.*

class CustomProtocolFragment : DefaultDeviceFragment() {

    private val myApp: MingouApplication by lazy {
        MingouApplication.getInstance().setContext(context!!)
    }
    // A missing arguments bundle throws, and a missing key reads as 0.
    private val mRoomIndex by lazy { arguments!!.getInt("roomIndex") }
    private val mDeviceIndex by lazy { arguments!!.getInt("deviceIndex") }
    private val mDevice by lazy { myApp.getRoomDevice(mRoomIndex, mDeviceIndex) }
    // Built on the first tap, so it keeps the address and channel the device had at that moment.
    private val mProtocolProtocol by lazy { ProtocolProtocol(context!!, mDevice.addr, mDevice.channelType, mDevice.channel)}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_custom_pro.text = mDevice.bean.xyzdyName
        tv_custom_pro.setOnClickListener { mProtocolProtocol.sendCustomProtocol() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_custom_protocol, container, false)
    }
}
