/*
 * Shows and controls one floor-heating device, picked by the room and device indices in the
 * fragment arguments. onViewCreated fills the power and temperature views from the stored device
 * object. Clicks either change the set temperature within 16 to 33 or flip the power, and send the
 * change through the device. readStatus asks the device for its state through the protocol object.
 * Replies arrive on the shared socket, where the adapter registered in onAttach and removed in
 * onDestroy updates isOn, mTemperature and the views, so both clicks and replies write that state.
 */
package com.rensara.sky.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.device
import com.rensara.sky.devices.floorHeating
import com.rensara.sky.protocol.LandProtocol
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.utils.StringUtils
import com.rensara.sky.utils.VibrateUtils
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter

class DiNuanFragment : DefaultDeviceFragment(), View.OnClickListener {
    /**
     * Needs the fragment to be attached on first access, because context!! throws otherwise.
     */
    private val myApp by lazy {
        MingouApplication.getInstance().setContext(context!!)
    }
    //房间index
    private val mRoomIndex by lazy {
        arguments!!.getInt("roomIndex")
    }
    //设备index
    private val mDeviceIndex by lazy {
        arguments!!.getInt("deviceIndex")
    }
    /**
     * The device is looked up once and is then reused by the protocol and the click handlers.
     */
    private val mDevice: device by lazy {
        myApp.getRoomDevice(mRoomIndex, mDeviceIndex)
    }

    private val mUserStore by lazy {
        UserStore(context!!)
    }

    //地暖开关，默认是关的
    private var isOn = false

    //当前设定温度
    private var mTemperature = 18
    /**
     * Bound to this device's type, address, channel type and channel. It is created lazily, so the
     * fragment must be attached when it is first used.
     */
    private val mLandProtocol by lazy {
        LandProtocol(context!!, mDevice.type, mDevice.addr, mDevice.channelType, mDevice.channel)
    }

    /**
     * Receives every frame read on the shared socket, but acts only on frames the protocol accepts
     * as this device's.
     */
    private val mSocketActionAdapter = object : SocketActionAdapter() {
        override fun onSocketReadResponse(
            info: ConnectionInfo?,
            action: String?,
            data: OriginalData
        ) {
            super.onSocketReadResponse(info, action, data)
            val model = DeviceParse.format(data.headBytes,data.bodyBytes)
            if (mLandProtocol.isSelf(model) ){
                Logger.i("接收数据成功 IP : ${info?.ip}  Port : ${info?.port} \nHead : ${StringUtils.getByte(data.headBytes)}" +
                        "\nBody : ${StringUtils.getByte(data.bodyBytes)}")
                // params[0] holds the power state: 0x01 is on, and any other value except 0xFF is
                // off. The button then shows the opposite action, as in onViewCreated and onClick.
                if (model.params[0] != 0xFF){
                    isOn =  model.params[0]==0x01
                    if (!isOn) {
                        view?.findViewById<Button>(R.id.btn_kaiguan)?.setBackgroundResource(R.drawable.btn_open)
                        view?.findViewById<TextView>(R.id.tv_status)?.text = "开启"
                    } else {
                        view?.findViewById<Button>(R.id.btn_kaiguan)?.setBackgroundResource(R.drawable.btn_close)
                        view?.findViewById<TextView>(R.id.tv_status)?.text = "关闭"
                    }
                }
                // 0xFF 表示该字段无效
                if (model.params[3] != 0xFF){
                    if (model.params[4] != 0xFF){
                        // The temperature comes as two bytes, high then low, in tenths of a
                        // degree. Integer division drops the fraction: 0x01 and 0x04 give 260,
                        // shown as 26 ℃.
                        mTemperature = ((model.params[3].toInt()*256 +  model.params[4].toInt())/10 )
                        view?.findViewById<TextView>(R.id.tv_temperature)?.text =
                                "${mTemperature.toString()} ℃"
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dinuan, container, false)
    }


    // 设备状态初始化
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Other device kinds return before any listener is attached, so onClick, which casts
        // without a check, runs only for floorHeating.
        if (mDevice !is floorHeating) {
            return
        }
        val fr = mDevice as floorHeating
        // For type 0x49 the module field is set to the same value. onClick repeats this before
        // sending commands.
        if (fr.type == 0x49) {
            fr.module = 0x49
        }
        // The initial state comes from the cached device object, and readStatus refreshes it from
        // the device.
        isOn = fr.onOff==1
        mTemperature = fr.temperature

        this.view!!.findViewById<TextView>(R.id.tv_temperature).text =
            "${mTemperature.toString()} ℃"

        this.view!!.findViewById<ImageView>(R.id.iv_add).setOnClickListener(this)
        this.view!!.findViewById<ImageView>(R.id.iv_sub).setOnClickListener(this)

        if (!isOn) {
            this.view!!.findViewById<Button>(R.id.btn_kaiguan).setBackgroundResource(R.drawable.btn_open)
            this.view!!.findViewById<TextView>(R.id.tv_status).text = "开启"
        } else {
            this.view!!.findViewById<Button>(R.id.btn_kaiguan).setBackgroundResource(R.drawable.btn_close)
            this.view!!.findViewById<TextView>(R.id.tv_status).text = "关闭"
        }
        this.view!!.findViewById<Button>(R.id.btn_kaiguan).setOnClickListener(this)
        this.view!!.findViewById<TextView>(R.id.tv_temperature).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
            }
        })
    }
    //读取状态
    override fun readStatus() {
        super.readStatus()
        // Only sends the request. The reply is applied later by mSocketActionAdapter.
        mLandProtocol.readStatus()
    }

    override fun onAttach(context: Context?) {
        // super.onAttach runs first so that context exists for the lazy UserStore that supplies
        // the socket address.
        super.onAttach(context)
        //消息监听绑定
        OkSocket.open(mUserStore.ip, mUserStore.port).registerReceiver(mSocketActionAdapter)
    }
    //解除消息监听绑定
    override fun onDestroy() {
        // Uses the same ip and port as onAttach, so the adapter stops updating views once the
        // fragment is destroyed.
        OkSocket.open(mUserStore.ip, mUserStore.port).unRegisterReceiver(mSocketActionAdapter)
        super.onDestroy()
    }

    override fun onClick(v: View?) {
        VibrateUtils.vibrate(activity!!)
        val fr = mDevice as floorHeating
        if (fr.type == 0x49) {
            fr.module = 0x49
        }
        // Tells clicks apart by comparing against the views in the current layout.
        if (v == view!!.findViewById<ImageView>(R.id.iv_add) ) {
            if (mTemperature < 33) {
                mTemperature++
            }
            // Sent even when the bound blocks the change, so pressing plus at 33 resends 33.
            fr.settingTemperature(mTemperature)
        } else if (v == view!!.findViewById<ImageView>(R.id.iv_sub)) {
            if (mTemperature > 16){
                mTemperature--
            }
            fr.settingTemperature(mTemperature)
        } else if (v == view!!.findViewById<Button>(R.id.btn_kaiguan)) {

            // The state flips locally before the command is sent, and a later socket reply may
            // overwrite it.
            isOn = !isOn

            if (!isOn) {
                view!!.findViewById<Button>(R.id.btn_kaiguan).setBackgroundResource(R.drawable.btn_open)
                view!!.findViewById<TextView>(R.id.tv_status).text = "开启"
            } else {
                view!!.findViewById<Button>(R.id.btn_kaiguan).setBackgroundResource(R.drawable.btn_close)
                view!!.findViewById<TextView>(R.id.tv_status).text = "关闭"
            }
            fr.settingOnOff(if(isOn) 0x01 else 0x00)
        }
    }
}
