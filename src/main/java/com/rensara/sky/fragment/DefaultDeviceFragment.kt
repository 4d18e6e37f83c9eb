/*
 * Base page for a single device. It looks the device up from the "roomIndex" and "deviceIndex"
 * arguments through the application, shows its name, and calls readStatus each time the fragment
 * starts so that subclasses can refresh its state.
 */
package com.rensara.sky.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication

import kotlinx.android.synthetic.main.fragment_default_device.*

open class DefaultDeviceFragment : BaseFragment() {
    private val myApp: MingouApplication by lazy {
        MingouApplication.getInstance().setContext(context!!)
    }
    private val mRoomIndex by lazy { arguments!!.getInt("roomIndex") }
    private val mDeviceIndex by lazy { arguments!!.getInt("deviceIndex") }
    // The indexes are read on first use, so both arguments must be set before onViewCreated runs.
    private val mDevice by lazy { myApp.getRoomDevice(mRoomIndex, mDeviceIndex) }
    private var isFirst = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // subclasses may inflate layouts without a name view
        tv_name?.text = mDevice.bean.name
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_default_device, container, false)
    }

    // Empty here; because onStart calls it, an override runs on every start and not only the
    // first.
    open fun readStatus() {
    }

    override fun onStart() {
        super.onStart()
        readStatus()
    }
}
