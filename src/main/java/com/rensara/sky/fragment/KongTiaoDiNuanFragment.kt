/*
 * Shows and controls one air-conditioning and floor-heating unit, picked from the application by
 * the roomIndex and deviceIndex arguments. onViewCreated loads the device's stored power, wind,
 * mode and temperature into the views and connects the buttons to onClick. onClick updates the
 * views and sends commands through a lazily built AirProtocol. Device reports arrive as
 * OriginalData events on the main thread in cmdResponse, which parses them, drops those for other
 * devices and redraws the state. setModel and setWind serve both paths, and their isDeviceNotify
 * flag decides whether a change is sent or only shown.
 */
package com.rensara.sky.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.orhanobut.logger.Logger
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.airCondition
import com.rensara.sky.devices.device
import com.rensara.sky.devices.deviceDef
import com.rensara.sky.protocol.AirProtocol
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.utils.StringUtils
import com.rensara.sky.utils.VibrateUtils
import com.xuhao.didi.core.pojo.OriginalData
import kotlinx.android.synthetic.main.fragment_kongtiao_dinuan.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * tv_zhileng：制冷
 * tv_zhire：制热
 * tv_dinuan：地暖
 * tv_moshi：模式
 * tv_fengsu：风速
 */
class KongTiaoDiNuanFragment : DefaultDeviceFragment() , View.OnClickListener {

    /**
     * Registers only when not yet registered, because EventBus throws if the same subscriber
     * registers twice, and a fragment can be attached again after being detached.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Resolved on first use, so context must be non-null by then; mDevice and mAirProtocol chain
     * from it, so their first read must also come after attach.
     */
    private val myApp: MingouApplication by lazy {
        MingouApplication.getInstance().setContext(context!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_kongtiao_dinuan, container, false)
    }

    /**
     * Holds the power state the status button acts on; it is set from the stored device, flipped
     * on each tv_status tap and overwritten by reports.
     */
    private var isOn = false


    /**
     * Both indices come from the fragment arguments; a missing key yields 0 from Bundle.getInt,
     * and missing arguments throw.
     */
    private val mRoomIndex: Int by lazy { arguments!!.getInt("roomIndex") }
    private val mDeviceIndex: Int by lazy { arguments!!.getInt("deviceIndex") }
    private val mDevice: device by lazy { myApp.getRoomDevice(mRoomIndex, mDeviceIndex) }


    /**
     * Bound to the device's type, addr, channelType and channel; cmdResponse also uses it to tell
     * whether a report belongs to this device.
     */
    private val mAirProtocol: AirProtocol by lazy {
        AirProtocol(
            context!!,
            mDevice.type,
            mDevice.addr,
            mDevice.channelType,
            mDevice.channel
        )
    }

    /**
     * A value of -1 in mWind or mCurMode means nothing has been applied yet, and setWind and
     * setModel send no command while it holds.
     */
    private var mTemperature = 18
    private var mWind = -1
    private var mCurMode = -1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (mDevice !is airCondition) {
            return
        }
        val curCondition = mDevice as airCondition
        // For type 56 the module is forced to 72 before any setting is shown or sent. onClick and
        // setWind repeat this before they send.
        if (curCondition.type == 56) {
            curCondition.module = 72
        }
        mTemperature = curCondition.temperature
        isOn = curCondition.onOff == 1
        setWind(curCondition.wind, true)
        setModel(curCondition.mode, true)
        // Clamps the stored temperature to the range iv_add and iv_sub allow, from
        // KONGTIAO_CHUSHI_WENDU up to that value plus KONGTIAO_PROGRESS_MAX.
        if (mTemperature < deviceDef.KONGTIAO_CHUSHI_WENDU) {
            mTemperature = deviceDef.KONGTIAO_CHUSHI_WENDU
        } else if (mTemperature > deviceDef.KONGTIAO_CHUSHI_WENDU + deviceDef.KONGTIAO_PROGRESS_MAX) {
            mTemperature = deviceDef.KONGTIAO_CHUSHI_WENDU + deviceDef.KONGTIAO_PROGRESS_MAX
        }
        tv_temperature.text = "${mTemperature}℃"


        // The button offers the opposite action: a device that is on gets the close drawable and
        // label, and one that is off gets the open ones.
        if (isOn) {
            val drawable = ContextCompat.getDrawable(context!!, R.drawable.btn_close)
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_status.setCompoundDrawables(null, drawable, null, null)
            tv_status.text = "关闭"
        } else {
            val drawable = ContextCompat.getDrawable(context!!, R.drawable.btn_open)
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_status.setCompoundDrawables(null, drawable, null, null)
            tv_status.text = "开启"
        }

        // Listeners are attached only after the airCondition check above, so onClick can cast
        // mDevice without failing; for any other device type the buttons stay inert.
        tv_zhileng.setOnClickListener(this)
        tv_zhire.setOnClickListener(this)
        tv_dinuan.setOnClickListener(this)
        tv_moshi.setOnClickListener(this)
        tv_fengsu.setOnClickListener(this)
        tv_status.setOnClickListener(this)
        iv_add.setOnClickListener(this)
        iv_sub.setOnClickListener(this)

        // Taps on the temperature label are consumed and do nothing.
        tv_temperature.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
            }
        })
    }
    /**
     * Every tap vibrates first and then applies the type 56 module override, so any command below
     * goes out with that module already set.
     */
    override fun onClick(v: View?) {

        VibrateUtils.vibrate(activity!!)
        var mode = 0

        val curCondition = mDevice as airCondition
        if (curCondition.type == 56) {
            curCondition.module = 72
        }


        when (v) {
            tv_zhileng -> {
                setModel(0)
            }
            tv_zhire -> {
                setModel(1)
            }

            tv_dinuan -> {
                setModel(5)
            }
            tv_moshi -> {

                // Cycles modes 0→1→3→2→5→6. Mode 4 also goes to 5, and 6, -1 or any unlisted value
                // leaves mode at its initial 0. For example, from 3 the next tap selects 2.
                when (mCurMode) {
                    0 -> {
                        mode = 1
                    }
                    1 -> {
                        mode = 3
                    }
                    2, 4 -> {
                        mode = 5
                    }
                    3 -> {
                        mode = 2
                    }
                    5 -> {
                        mode = 6
                    }
                }

                setModel(mode)
            }
            tv_fengsu -> {
                // Steps wind 1→2→3→4→5→1. While mWind is still -1, Kotlin's remainder gives -1 % 5
                // = -1, so the first tap sets 0 without sending, and the next tap sends 1.
                setWind((mWind % 5) + 1)
            }
            tv_status -> {
                // The branch is chosen by the state before the tap. The drawable and label are
                // swapped before the command is sent, and isOn is flipped only after it.
                if (isOn) {
                    val drawable = ContextCompat.getDrawable(context!!, R.drawable.btn_open)
                    drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    tv_status.setCompoundDrawables(null, drawable, null, null)
                    tv_status.text = "开启"

                    mAirProtocol.close()
                } else {
                    val drawable = ContextCompat.getDrawable(context!!, R.drawable.btn_close)
                    drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    tv_status.setCompoundDrawables(null, drawable, null, null)
                    tv_status.text = "关闭"

                    mAirProtocol.open()
                }
                isOn = !isOn
            }
            iv_add -> {
                // The value changes and is sent only inside the range; at the limit the tap just
                // redraws the current value.
                if (mTemperature < deviceDef.KONGTIAO_CHUSHI_WENDU + deviceDef.KONGTIAO_PROGRESS_MAX) {
                    mTemperature++
                    curCondition.settingTemperature(mTemperature)
                }


                tv_temperature.text = "${mTemperature}℃"
            }
            iv_sub -> {
                if (mTemperature > deviceDef.KONGTIAO_CHUSHI_WENDU) {
                    mTemperature--
                    curCondition.settingTemperature(mTemperature)
                }
                tv_temperature.text = "${mTemperature}℃"
            }
            else -> {

            }
        }
    }


    /**
     * After the base class's own handling, asks the device for its state through the protocol;
     * replies that reach cmdResponse then update the views.
     */
    override fun readStatus() {
        super.readStatus()
        mAirProtocol.readStatus()

        Logger.i("----${mDevice.bean.name}")
    }

    /**
     * Sends a mode only for a user action with a known previous mode, so the first call and every
     * call driven by a report only redraw.
     */
    private fun setModel(model: Int, isDeviceNotify: Boolean = false) {
        if (mCurMode != -1 && !isDeviceNotify) {
            mAirProtocol.model(model)
        }
        mCurMode = model
        // All mode icons are reset before one is lit; a mode with no branch below, such as 4,
        // leaves every icon off.
        iv_zhileng.setImageResource(R.drawable.ic_kongtiao_zhileng_off)
        iv_zhire.setImageResource(R.drawable.ic_kongtiao_zhire_off)
        iv_chushi.setImageResource(R.drawable.ic_kongtiao_chushi_off)
        iv_chushuang.setImageResource(R.drawable.ic_kongtiao_chushuang_off)
        iv_dinuan.setImageResource(R.drawable.ic_kongtiao_dinuan_off)
        iv_dinuan_kongtiao.setImageResource(R.drawable.ic_kongtiao_dinuan_kongtiao_off)
        when (model) {
            0 -> iv_zhileng.setImageResource(R.drawable.ic_kongtiao_zhileng_on)
            1 -> iv_zhire.setImageResource(R.drawable.ic_kongtiao_zhire_on)
            2 -> iv_chushuang.setImageResource(R.drawable.ic_kongtiao_chushuang_on)
            3 -> iv_chushi.setImageResource(R.drawable.ic_kongtiao_chushi_on)
            5 -> iv_dinuan.setImageResource(R.drawable.ic_kongtiao_dinuan_on)
            6 -> iv_dinuan_kongtiao.setImageResource(R.drawable.ic_kongtiao_dinuan_kongtiao_on)
        }
    }

    /**
     * @param isDeviceNotify true:设备通知，false：手机端主动操作
     */
    private fun setWind(wind: Int, isDeviceNotify: Boolean = false) {

        // Uses the same sending rule as setModel: nothing goes out while mWind is -1 or when the
        // change came from the device. The type 56 override is applied again before settingWind.
        if (mWind != -1 && !isDeviceNotify) {
            val curCondition = mDevice as airCondition
            if (curCondition.type == 56) {
                curCondition.module = 72
            }
            curCondition.settingWind(wind)
        }
        mWind = wind

        // Levels 1 to 3 light that many of the first three icons. Levels 4 and 5 turn those three
        // off and give iv_fengsu_4 the accent color. Any other value, including 0, shows all three
        // off and iv_fengsu_4 gray.
        when (wind) {
            1 -> {
                iv_fengsu_1.setImageResource(R.drawable.ic_xinfeng_fengsu_1_on)
                iv_fengsu_2.setImageResource(R.drawable.ic_xinfeng_fengsu_2_off)
                iv_fengsu_3.setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                iv_fengsu_4.setBackgroundColor(ContextCompat.getColor(context!!, R.color.gray))
            }

            2 -> {
                iv_fengsu_1.setImageResource(R.drawable.ic_xinfeng_fengsu_1_on)
                iv_fengsu_2.setImageResource(R.drawable.ic_xinfeng_fengsu_2_on)
                iv_fengsu_3.setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                iv_fengsu_4.setBackgroundColor(ContextCompat.getColor(context!!, R.color.gray))
            }
            3 -> {
                iv_fengsu_1.setImageResource(R.drawable.ic_xinfeng_fengsu_1_on)
                iv_fengsu_2.setImageResource(R.drawable.ic_xinfeng_fengsu_2_on)
                iv_fengsu_3.setImageResource(R.drawable.ic_xinfeng_fengsu_3_on)
                iv_fengsu_4.setBackgroundColor(ContextCompat.getColor(context!!, R.color.gray))
            }
            4 -> {
                iv_fengsu_1.setImageResource(R.drawable.ic_xinfeng_fengsu_1_off)
                iv_fengsu_2.setImageResource(R.drawable.ic_xinfeng_fengsu_2_off)
                iv_fengsu_3.setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                iv_fengsu_4.setBackgroundColor(ContextCompat.getColor(context!!, R.color.accent))
            }
            5 -> {
                iv_fengsu_1.setImageResource(R.drawable.ic_xinfeng_fengsu_1_off)
                iv_fengsu_2.setImageResource(R.drawable.ic_xinfeng_fengsu_2_off)
                iv_fengsu_3.setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                iv_fengsu_4.setBackgroundColor(ContextCompat.getColor(context!!, R.color.accent))
            }
            else -> {
                iv_fengsu_1.setImageResource(R.drawable.ic_xinfeng_fengsu_1_off)
                iv_fengsu_2.setImageResource(R.drawable.ic_xinfeng_fengsu_2_off)
                iv_fengsu_3.setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                iv_fengsu_4.setBackgroundColor(ContextCompat.getColor(context!!, R.color.gray))
            }
        }
    }

    /**
     * Runs on the main thread, so views can be touched directly. Only reports that pass
     * mAirProtocol.isSelf and whose address equals the device's addr are used. Values are drawn
     * with isDeviceNotify true, so nothing is sent back to the device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cmdResponse(data: OriginalData) {
        // Reports that arrive while the fragment has no view are ignored.
        if (view == null) {
            return
        }
        val deviceModel = DeviceParse.format(data.headBytes, data.bodyBytes)
        if (!mAirProtocol.isSelf(deviceModel)) {
            return
        }
        if (mDevice.addr != deviceModel.getAddress()) {
            return
        }


        Logger.i("接收数据成功 :\nHead : ${StringUtils.getByte(data.headBytes)}\nBody : ${StringUtils.getByte(data.bodyBytes)}")
        // params[0] is power: 0xFF leaves isOn and the button unchanged, 1 means on, and any other
        // value, including a non-Int, means off.
        when {
            deviceModel.getParams()[0] as? Int == 0xFF -> {
                //开关状态未知

            }

            deviceModel.getParams()[0] as? Int == 1 -> {
                //on
                isOn = true
                val drawable = ContextCompat.getDrawable(context!!, R.drawable.btn_close)
                drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                tv_status.setCompoundDrawables(null, drawable, null, null)
                tv_status.text = "关闭"
            }
            else -> {
                //off
                isOn = false
                val drawable = ContextCompat.getDrawable(context!!, R.drawable.btn_open)
                drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                tv_status.setCompoundDrawables(null, drawable, null, null)
                tv_status.text = "开启"
            }
        }



        // A value of 0xFF in params[1] or params[2] keeps the current wind or mode; any other
        // value is applied as it is.
        when (deviceModel.getParams()[1] as? Int) {
            0xFF -> {
                //wind 未知
            }
            else -> {
                setWind(deviceModel.getParams()[1] as Int, true)
            }
        }
        when (deviceModel.getParams()[2] as? Int) {
            0xFF -> {
                //mode 未知
            }
            else -> {

                setModel(deviceModel.getParams()[2] as Int, true)
            }
        }
        when {
            // Temperature spans params[3] as the high byte and params[4] as the low byte; if
            // either one is 0xFF, the shown value is kept.
            deviceModel.getParams()[3] as? Int == 0xFF || deviceModel.getParams()[4] as? Int == 0xFF -> {
                //temp 未知
            }
            else -> {
                // For example, 1 and 4 give 1*256+4 = 260, which is divided by 10 and shown as
                // 26℃; integer division drops the remainder, so 265 also shows 26. Unlike in
                // onViewCreated, this value is not clamped, and iv_add or iv_sub step it only
                // while it lies inside their range.
                val wd1 = ((deviceModel.getParams()[3] as Int) * 256) + (deviceModel.getParams()[4] as Int)
                mTemperature = wd1 / 10
                tv_temperature.text = "${mTemperature}℃"
            }
        }
    }

    /**
     * Unregisters in onDestroy rather than when the view is destroyed, which is why cmdResponse
     * has to check view for null.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

}
