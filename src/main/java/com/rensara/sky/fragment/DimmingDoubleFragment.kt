/*
 * Lets the user set two levels, cold and hot, for one channel of a two-channel dimmer, and keeps
 * two seek bars in step with frames read from the socket. mCold and mHot are shared: the seek bar
 * listeners send both through DimmingDoubleProtocol.adjust when the user lets go, and the socket
 * adapter overwrites them from parsed frames. The adapter is registered in onAttach and removed in
 * onDestroy, and readStatus forwards to the protocol's readStatus.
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
import com.rensara.sky.protocol.DimmingDoubleProtocol
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.widget.CustomSeekBar
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter

class DimmingDoubleFragment : DefaultDeviceFragment() {

    private val mUserStore: UserStore by lazy { UserStore(context!!) }//用户信息缓存类

    private val myApp: MingouApplication by lazy {
        MingouApplication.getInstance().setContext(context!!)
    }


    private val mRoomIndex: Int by lazy { arguments!!.getInt("roomIndex") }//房间id
    private val mDeviceIndex: Int by lazy { arguments!!.getInt("deviceIndex") }//设备id
    private val mDevice: device by lazy { myApp.getRoomDevice(mRoomIndex,mDeviceIndex) }
    /**
     * Built on first use with the device's address and channel.
     */
    private val mDimmingDoubleProtocol: DimmingDoubleProtocol by lazy { DimmingDoubleProtocol(context!!,mDevice.addr,mDevice.channel) }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dimming_double, container, false)
    }

    /**
     * Last known levels, starting at 0 and written both by the user's seek bar changes and by
     * incoming frames.
     */
    private var mCold: Int = 0
    private var mHot: Int = 0

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Registering here happens before the view exists, so frames can arrive while view is
        // null, which is why the adapter uses safe calls.
        OkSocket.open(mUserStore.ip, mUserStore.port).registerReceiver(mSocketActionAdapter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.view!!.findViewById<CustomSeekBar>(R.id.seek_bar_cold).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Commands go out only when the user lets go, and not at all if the level did not
                // change; the hot level sent alongside is the last known one.
                if (mCold == seekBar.progress) return
                mCold = seekBar.progress
                mDimmingDoubleProtocol.adjust(mCold, mHot)
            }
        })

        this.view!!.findViewById<CustomSeekBar>(R.id.seek_bar_hot).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {

            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }
            override fun onStopTrackingTouch(seekBar: SeekBar) {

                if (mHot == seekBar.progress) return
                mHot = seekBar.progress
                mDimmingDoubleProtocol.adjust(mCold, mHot)
            }
        })
    }

    override fun readStatus() {
        super.readStatus()
        mDimmingDoubleProtocol.readStatus()
    }

    override fun onDestroy() {
        // Uses the same ip and port as onAttach so the adapter is removed from the connection it
        // was added to.
        OkSocket.open(mUserStore.ip, mUserStore.port).unRegisterReceiver(mSocketActionAdapter)
        super.onDestroy()
    }


    /**
     * Property initializers run when the fragment is constructed, so this adapter exists before
     * onAttach registers it.
     */
    private val mSocketActionAdapter: SocketActionAdapter = object : SocketActionAdapter() {
        override fun onSocketReadResponse(
            info: ConnectionInfo?,
            action: String?,
            data: OriginalData
        ) {
            super.onSocketReadResponse(info, action, data)
            val headBytes = data.headBytes
            val bodyBytes = data.bodyBytes
            val format = DeviceParse.format(headBytes, bodyBytes)

            // Frames are filtered by protocol type and address only, and the channel then chooses
            // which pair of parameters to read.
            if (mDimmingDoubleProtocol.isDimmingDouble(format) && mDevice.addr == format.address) {
                // Channel 1 reads parameters 2 and 3 and any other channel reads 0 and 1; with
                // parameters 10, 20, 30, 40 channel 1 gives cold 30 and hot 40.
                if (mDevice.channel == 1){
                    mCold = (format.getParams()[2] as Number).toInt()
                    mHot = (format.getParams()[3] as Number).toInt()
                }else{
                    mCold = (format.getParams()[0] as Number).toInt()
                    mHot = (format.getParams()[1] as Number).toInt()
                }

                // Setting progress from code does not call onStopTrackingTouch, so updating the
                // bars from a frame sends no adjust command back.
                this@DimmingDoubleFragment.view?.findViewById<CustomSeekBar>(R.id.seek_bar_cold)?.progress = mCold

                this@DimmingDoubleFragment.view?.findViewById<CustomSeekBar>(R.id.seek_bar_hot)?.progress = mHot
            }
        }
    }
}
