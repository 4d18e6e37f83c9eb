/*
 * Shows a dimming slider for one device, chosen by the room and device indices in the fragment
 * arguments, and keeps it in step with that device over a socket connection. The receiver is
 * registered on attach and removed on destroy, each time on the connection opened for the stored
 * ip and port. Every reply is parsed, and those the dimming protocol claims as its own set the
 * slider from the value at the device's channel. When the view is created, the protocol gets the
 * device's address and channel and a status read is sent. Releasing the slider sends the doubled
 * progress.
 */
package com.rensara.sky.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.device
import com.rensara.sky.protocol.DimmingProtocol
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.widget.CustomSeekBar
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter

class Light2Fragment: DefaultDeviceFragment() {
    private val mUserStore: UserStore by lazy {
        UserStore(context!!)
    }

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

    private val mDimmingProtocol: DimmingProtocol by lazy {
        DimmingProtocol(context!!)
    }

    /**
     * Runs for every read on the shared connection, so replies meant for other devices are
     * filtered out by isSelf before the view is touched.
     */
    private val mSocketActionAdapter = object : SocketActionAdapter() {
        override fun onSocketReadResponse(info: ConnectionInfo?, action: String?, data: OriginalData) {
            super.onSocketReadResponse(info, action, data)
            val model = DeviceParse.format(data.headBytes, data.bodyBytes)
            if (mDimmingProtocol.isSelf(model)) {
                // The device's channel is used as the index into the parsed params, and that entry
                // is cast to Int.
                val integer: Int = model.params[mDevice.channel] as Int
                // Returns without effect once the view is gone, because the fragment's view can be
                // destroyed before onDestroy unregisters this receiver.
                val bar = getView()?.findViewById<CustomSeekBar>(R.id.seek_bar_light) ?: return
                // The seek bar covers half of the device's dimming range
                bar.progress = integer / 2
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Because registration happens in onAttach, replies may arrive before the view exists,
        // which the null check in the receiver covers.
        OkSocket.open(mUserStore.ip, mUserStore.port).registerReceiver(mSocketActionAdapter)
    }

    override fun onDestroy() {
        OkSocket.open(mUserStore.ip, mUserStore.port).unRegisterReceiver(mSocketActionAdapter)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Address and channel are set first so that readStatus and later adjust calls act on this
        // device.
        mDimmingProtocol.mAddress = mDevice.addr
        mDimmingProtocol.mChannel = mDevice.channel
        mDimmingProtocol.readStatus()
        getView()!!.findViewById<CustomSeekBar>(R.id.seek_bar_light).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {

            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            // Only the release sends a command, one per drag; progress 50 sends 100, the inverse
            // of the halving in the receiver, though an odd device value such as 201 comes back as
            // 200.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val progress = seekBar!!.getProgress()
                mDimmingProtocol.adjust(progress * 2)
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_light_2, container, false)
    }
}
