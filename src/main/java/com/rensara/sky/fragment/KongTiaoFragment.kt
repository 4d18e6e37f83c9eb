/*
 * Shows and controls one air-conditioner device in a room. The room and device indexes in the
 * fragment arguments select the device from the application, and an AirProtocol is built from its
 * type, address and channel. A socket receiver is registered in onAttach and removed in onDestroy.
 * Each packet it receives is parsed, and when the packet belongs to this device it updates the
 * power state, wind, mode and temperature on screen. Clicks go through onClick, which calls the
 * device's setting methods, the protocol's open and close, or setWind and setModel. Those two
 * share mWind and mCurMode with the packet handler, and their silent flag lets received or initial
 * state redraw the view without being sent back to the device.
 */
package com.rensara.sky.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.airCondition
import com.rensara.sky.devices.device
import com.rensara.sky.devices.deviceDef
import com.rensara.sky.protocol.AirProtocol
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.utils.StringUtils
import com.rensara.sky.utils.VibrateUtils
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter
import kotlinx.android.synthetic.main.fragment_kongtiao.view.*

class KongTiaoFragment : DefaultDeviceFragment(), View.OnClickListener {
    // Lazy because it needs a non-null context, so it must not be read before the fragment is
    // attached.
    private val myApp: MingouApplication by lazy { MingouApplication.getInstance().setContext(context!!) }
    private val mRoomIndex: Int by lazy { this.arguments!!.getInt("roomIndex") }
    private val mDeviceIndex: Int by lazy { this.arguments!!.getInt("deviceIndex") }
    // Looked up once on first use, and both indexes must be present in the arguments, otherwise
    // their lazy getters throw on the first read.
    private val mDevice: device by lazy { myApp.getRoomDevice(mRoomIndex, mDeviceIndex) }
    private val mUserStore: UserStore by lazy { UserStore(this.context!!) }
    // Built from the device's type, address and channel on first use; isSelf, readStatus, open and
    // close all go through this one instance.
    private val mAirProtocol: AirProtocol by lazy {
        AirProtocol(context!!, mDevice.type, mDevice.addr, mDevice.channelType, mDevice.channel)
    }
    // Mirrors the last known power state; the socket handler and the status button both set the
    // tv_status icon and text to match it.
    private var isOn: Boolean = false
    // The default of 18 is only shown until onViewCreated copies the device's own temperature.
    private var mTemperature = 18
    // -1 means nothing has been drawn yet: setWind and setModel never send a command while their
    // field still holds -1, so the first call only redraws.
    private var mWind: Int = -1
    private var mCurMode: Int = -1

    /**
     * onAttach为第一个生命周期
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Must come after super.onAttach because mUserStore reads context!!, which is null until
        // the fragment is attached.
        OkSocket.open(mUserStore.ip, mUserStore.port).registerReceiver(mSocketActionAdapter)
    }

    // Created with the fragment, so the same object is passed to registerReceiver in onAttach and
    // to unRegisterReceiver in onDestroy.
    private val mSocketActionAdapter = object : SocketActionAdapter() {
        override fun onSocketReadResponse(info: ConnectionInfo?, action: String?, data: OriginalData) {
            super.onSocketReadResponse(info, action, data)
            val model = DeviceParse.format(data.headBytes, data.bodyBytes)
            // view is checked because packets can arrive while no view exists, and the address
            // check below further limits updates to this one device.
            if (mAirProtocol.isSelf(model) && view != null) {
                if (mDevice.addr == model.address) {
                    Logger.i(
                        "接收数据成功 IP : " + info?.ip + "  Port : " + info?.port + " \nHead : " + StringUtils.getByte(data.headBytes)
                                + "\nBody : " + StringUtils.getByte(data.bodyBytes)
                    )
                    // A value of 0xff in a param means no value for that field and leaves it
                    // unchanged; a null first param still enters the block and sets isOn to false.
                    if (model.params[0] == null || model.params[0] != 0xff) {
                        isOn = model.params[0] != null && model.params[0] == 1
                        if (isOn) {
                            val drawable = ContextCompat.getDrawable(context!!, R.drawable.btn_close)
                            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight) // 这一步必须要做,否则不会显示.
                            view!!.tv_status.setCompoundDrawables(null, drawable, null, null)
                            view!!.tv_status.text = "关闭"
                        } else {
                            val drawable = ContextCompat.getDrawable(context!!, R.drawable.btn_open)
                            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight) // 这一步必须要做,否则不会显示.
                            view!!.tv_status.setCompoundDrawables(null, drawable, null, null)
                            view!!.tv_status.text = "开启"
                        }
                    }
                    if (model.params[1] == null || model.params[1] != 0xff) {
                        // silent = true redraws the controls without sending the received wind
                        // back to the device.
                        setWind((model.params[1] as Number).toInt(), true)
                    }
                    if (model.params[2] == null || model.params[2] != 0xff) {
                        setModel((model.params[2] as Number).toInt(), true)
                    }
                    if ((model.params[3] == null || model.params[3] != 0xff) &&
                        (model.params[4] == null || model.params[4] != 0xff)
                    ) {
                        // Params 3 and 4 are the high and low bytes of tenths of a degree: 0x01
                        // and 0x04 give (1*256+4)/10 = 26, and integer division drops the
                        // remainder. Unlike onViewCreated, this path does not clamp the value to
                        // the limits.
                        mTemperature = ((model.params[3] as Number).toInt() * 256 + (model.params[4] as Number).toInt()) / 10
                        view!!.tv_temperature.text = "${mTemperature}℃"
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        VibrateUtils.vibrate(activity!!)
        // Cast without a check; the click listeners are only set after onViewCreated has confirmed
        // that mDevice is an airCondition.
        val device: airCondition = mDevice as airCondition
        // Type 72 devices get module 72 before every setting call; setWind and setModel repeat the
        // same step before they send.
        if (device.type == 72) {
            device.module = 72
        }
        if (v == view!!.tv_zhileng) {
            setModel(0)
        } else if (v == view!!.tv_zhire) {
            setModel(1)
        } else if (v == view!!.tv_zidong) {
            setModel(4)
        } else if (v == view!!.tv_moshi) {
            // Steps through modes in the order 0, 1, 3, 2, 5 and then back to 0; a current mode of
            // 4, -1 or any other value also goes to 0.
            setModel(
                when (mCurMode) {
                    0 -> 1
                    1 -> 3
                    2 -> 5
                    3 -> 2
                    else -> 0
                }
            )
        } else if (v == view!!.tv_fengsu) {
            // Cycles 1 to 5 and then 5 back to 1. From the initial -1, Kotlin's signed remainder
            // gives -1 % 5 + 1 = 0, and setWind does not send that first value.
            setWind(mWind % 5 + 1)
        } else if (v == view!!.tv_status) {
            // The icon and text switch before the device answers, and a later status packet sets
            // them again from params[0]. isOn is flipped after either branch sends open or close.
            if (isOn) {
                val drawable = ContextCompat.getDrawable(context!!, R.drawable.btn_open)
                drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight) // 这一步必须要做,否则不会显示.
                view!!.tv_status.setCompoundDrawables(null, drawable, null, null)
                view!!.tv_status.text = "开启"
                mAirProtocol.close()
            } else {
                val drawable = ContextCompat.getDrawable(context!!, R.drawable.btn_close)
                drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight) // 这一步必须要做,否则不会显示.
                view!!.tv_status.setCompoundDrawables(null, drawable, null, null)
                view!!.tv_status.text = "关闭"
                mAirProtocol.open()
            }
            isOn = !isOn
        } else if (v == view!!.iv_add) {
            // The upper limit is KONGTIAO_PROGRESS_MAX + KONGTIAO_CHUSHI_WENDU; at the limit
            // nothing is sent, but the text is still redrawn.
            if (mTemperature < deviceDef.KONGTIAO_PROGRESS_MAX + deviceDef.KONGTIAO_CHUSHI_WENDU) {
                mTemperature++
                device.settingTemperature(mTemperature)
            }
            view!!.tv_temperature.text = "${mTemperature}℃"
        } else if (v == view!!.iv_sub) {
            // The lower limit is KONGTIAO_CHUSHI_WENDU; at the limit nothing is sent, but the text
            // is still redrawn.
            if (mTemperature > deviceDef.KONGTIAO_CHUSHI_WENDU) {
                mTemperature--
                device.settingTemperature(mTemperature)
            }
            view!!.tv_temperature.text = "${mTemperature}℃"
        }
    }

    // Asks the device for its state; the reply arrives through mSocketActionAdapter, which redraws
    // the controls.
    override fun readStatus() {
        super.readStatus()
        mAirProtocol.readStatus()
        Logger.i("----" + mDevice.bean.name)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_kongtiao, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // For a device that is not an airCondition, the view keeps its layout defaults and no
        // click listeners are set.
        if (mDevice !is airCondition) return
        val m: airCondition = mDevice as airCondition
        if (m.type == 72) {
            m.module = 72
        }
        // Wind and mode are drawn silently here, so opening the screen sends nothing to the
        // device.
        mTemperature = m.temperature
        isOn = m.onOff == 1
        setWind(m.wind, true)
        setModel(m.mode, true)
        // Clamps the stored temperature into the same range that the add and sub buttons keep,
        // before it is shown.
        if (mTemperature < deviceDef.KONGTIAO_CHUSHI_WENDU) {
            mTemperature = deviceDef.KONGTIAO_CHUSHI_WENDU
        } else if (mTemperature > deviceDef.KONGTIAO_PROGRESS_MAX + deviceDef.KONGTIAO_CHUSHI_WENDU) {
            mTemperature = deviceDef.KONGTIAO_PROGRESS_MAX + deviceDef.KONGTIAO_CHUSHI_WENDU
        }
        view.findViewById<TextView>(R.id.tv_temperature).text = "${mTemperature}℃"
        if (isOn) {
            val drawable = ContextCompat.getDrawable(context!!, R.drawable.btn_close)
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight) // 这一步必须要做,否则不会显示.
            view.findViewById<TextView>(R.id.tv_status).setCompoundDrawables(null, drawable, null, null)
            view.findViewById<TextView>(R.id.tv_status).text = "关闭"
        } else {
            val drawable = ContextCompat.getDrawable(context!!, R.drawable.btn_open)
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight) // 这一步必须要做,否则不会显示.
            view.findViewById<TextView>(R.id.tv_status).setCompoundDrawables(null, drawable, null, null)
            view.findViewById<TextView>(R.id.tv_status).text = "开启"
        }
        view.findViewById<TextView>(R.id.tv_zhileng).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_zhire).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_zidong).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_moshi).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_fengsu).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_status).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.iv_add).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.iv_sub).setOnClickListener(this)
        // A listener that does nothing, so a click on the temperature is consumed and has no
        // effect.
        view.findViewById<TextView>(R.id.tv_temperature).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // 点击温度不做处理
            }
        })
    }

    // Sends the wind only when not silent and a previous value exists, then stores it and redraws
    // the speed icons from the new value.
    private fun setWind(wind: Int, silent: Boolean = false) {
        if (mWind != -1 && !silent) {
            val m: airCondition = mDevice as airCondition
            if (m.type == 72) {
                m.module = 72
            }
            m.settingWind(wind)
        }
        mWind = wind
        // Values 1 to 3 light that many of iv_fengsu_1 to iv_fengsu_3; 4 and 5 turn those off and
        // give iv_fengsu_4 the accent color; any other value shows all of them off with gray.
        when (wind) {
            1 -> {
                view!!.findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_on)
                view!!.findViewById<ImageView>(R.id.iv_fengsu_2).setImageResource(R.drawable.ic_xinfeng_fengsu_2_off)
                view!!.findViewById<ImageView>(R.id.iv_fengsu_3).setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                view!!.findViewById<TextView>(R.id.iv_fengsu_4).setBackgroundColor(ContextCompat.getColor(context!!, R.color.gray))
            }
            2 -> {
                view!!.findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_on)
                view!!.findViewById<ImageView>(R.id.iv_fengsu_2).setImageResource(R.drawable.ic_xinfeng_fengsu_2_on)
                view!!.findViewById<ImageView>(R.id.iv_fengsu_3).setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                view!!.findViewById<TextView>(R.id.iv_fengsu_4).setBackgroundColor(ContextCompat.getColor(context!!, R.color.gray))
            }
            3 -> {
                view!!.findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_on)
                view!!.findViewById<ImageView>(R.id.iv_fengsu_2).setImageResource(R.drawable.ic_xinfeng_fengsu_2_on)
                view!!.findViewById<ImageView>(R.id.iv_fengsu_3).setImageResource(R.drawable.ic_xinfeng_fengsu_3_on)
                view!!.findViewById<TextView>(R.id.iv_fengsu_4).setBackgroundColor(ContextCompat.getColor(context!!, R.color.gray))
            }
            4, 5 -> {
                view!!.findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_off)
                view!!.findViewById<ImageView>(R.id.iv_fengsu_2).setImageResource(R.drawable.ic_xinfeng_fengsu_2_off)
                view!!.findViewById<ImageView>(R.id.iv_fengsu_3).setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                view!!.findViewById<TextView>(R.id.iv_fengsu_4).setBackgroundColor(ContextCompat.getColor(context!!, R.color.accent))
            }
            else -> {
                view!!.findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_off)
                view!!.findViewById<ImageView>(R.id.iv_fengsu_2).setImageResource(R.drawable.ic_xinfeng_fengsu_2_off)
                view!!.findViewById<ImageView>(R.id.iv_fengsu_3).setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                view!!.findViewById<TextView>(R.id.iv_fengsu_4).setBackgroundColor(ContextCompat.getColor(context!!, R.color.gray))
            }
        }
    }

    // Uses the same send rule as setWind, but keyed on mCurMode.
    private fun setModel(mode: Int, silent: Boolean = false) {
        if (mCurMode != -1 && !silent) {
            val m: airCondition = mDevice as airCondition
            if (m.type == 72) {
                m.module = 72
            }
            m.settingMode(mode)
        }
        mCurMode = mode
        // All five mode icons are reset first, so that only one is lit after the when below.
        view!!.findViewById<ImageView>(R.id.iv_zhileng).setImageResource(R.drawable.ic_kongtiao_zhileng_off)
        view!!.findViewById<ImageView>(R.id.iv_zhire).setImageResource(R.drawable.ic_kongtiao_zhire_off)
        view!!.findViewById<ImageView>(R.id.iv_chushi).setImageResource(R.drawable.ic_kongtiao_chushi_off)
        view!!.findViewById<ImageView>(R.id.iv_chushuang).setImageResource(R.drawable.ic_kongtiao_chushuang_off)
        view!!.findViewById<ImageView>(R.id.iv_zidong).setImageResource(R.drawable.ic_kongtiao_zidong_off)

        // Modes 4 and 5 share the iv_zidong icon, and mode 0 and any unknown mode both light
        // iv_zhileng.
        when (mode) {
            1 -> view!!.findViewById<ImageView>(R.id.iv_zhire).setImageResource(R.drawable.ic_kongtiao_zhire_on)
            2 -> view!!.findViewById<ImageView>(R.id.iv_chushuang).setImageResource(R.drawable.ic_kongtiao_chushuang_on)
            3 -> view!!.findViewById<ImageView>(R.id.iv_chushi).setImageResource(R.drawable.ic_kongtiao_chushi_on)
            4, 5 -> view!!.findViewById<ImageView>(R.id.iv_zidong).setImageResource(R.drawable.ic_kongtiao_zidong_on)
            0 -> view!!.findViewById<ImageView>(R.id.iv_zhileng).setImageResource(R.drawable.ic_kongtiao_zhileng_on)
            else -> view!!.findViewById<ImageView>(R.id.iv_zhileng).setImageResource(R.drawable.ic_kongtiao_zhileng_on)
        }
    }

    override fun onDestroy() {
        // Uses the same ip and port as onAttach, so the receiver is removed from the connection it
        // was added to. It stays registered until the fragment is destroyed, not just until its
        // view is destroyed.
        OkSocket.open(mUserStore.ip, mUserStore.port).unRegisterReceiver(mSocketActionAdapter)
        super.onDestroy()

    }
}
