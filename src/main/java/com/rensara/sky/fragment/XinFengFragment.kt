/*
 * Shows the controls and sensor readings for one device in a room, chosen by the fragment's
 * roomIndex and deviceIndex arguments. Taps on the buttons send power, wind and mode commands
 * through a FreshAirProtocol built from that device's fields. Status replies reach cmdResponse
 * over EventBus and redraw the views. The fields isOn, mModel and mWind are shared by the tap
 * handlers and the reply handler. The fragment registers with EventBus in onAttach and unregisters
 * in onDestroy, and its lazy fields must first be read while it is attached and holds arguments.
 */
package com.rensara.sky.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.device
import com.rensara.sky.protocol.FreshAirProtocol
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.utils.VibrateUtils
import com.xuhao.didi.core.pojo.OriginalData

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class XinFengFragment : DefaultDeviceFragment(), View.OnClickListener {

    /**
     * Only status replies change this value, and taps never flip it, so the power button sends
     * whichever command is the opposite of the last reported state.
     */
    private var isOn = false

    /**
     * This is created on first access, which must happen while the fragment is attached, because
     * getContext()!! throws otherwise.
     */
    private val myApp: MingouApplication by lazy { MingouApplication.getInstance().setContext(getContext()!!) }

    /**
     * Bundle.getInt returns 0 when the key is absent, so missing arguments quietly select index 0,
     * but arguments!! throws if no bundle was set at all.
     */
    private val mRoomIndex: Int by lazy {
        arguments!!.getInt("roomIndex")
    }
    private val mDeviceIndex: Int by lazy {
        arguments!!.getInt("deviceIndex")
    }

    /**
     * The device is looked up once and cached, so later changes to the application's room list do
     * not reach this fragment.
     */
    private val mDevice: device by lazy {
        myApp.getRoomDevice(mRoomIndex, mDeviceIndex)
    }

    /**
     * The protocol is bound to the device's type, address and channel fields as they are at first
     * use.
     */
    private val mFreshAirProtocol: FreshAirProtocol by lazy {
        FreshAirProtocol(getContext()!!, mDevice.type, mDevice.addr, mDevice.channelType, mDevice.channel)
    }

    /**
     * Both start at 1 until a tap or a reply changes them.
     */
    private var mModel = 1
    private var mWind = 1

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The guard is needed because EventBus throws if the same subscriber registers twice, and
        // onAttach can run again for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onClick(v: View?) {
        VibrateUtils.vibrate(activity!!)
        // Each branch matches the clicked view against the button found by id, so a click on a
        // view with no matching button does nothing beyond the vibration.
        if (v == view!!.findViewById<TextView>(R.id.btn_open)) {
            if (isOn) {
                mFreshAirProtocol.close()
            } else {
                mFreshAirProtocol.open()
            }
        } else if (v == view!!.findViewById<TextView>(R.id.btn_fengsu)) {
            // The speed cycles through 1, 2, 3, 4 and back to 1, so a tap at 4 gives 1. The bars
            // are redrawn before the command is sent, without waiting for a reply.
            mWind = if (mWind < 4) ++mWind else 1
            windStatus()
            mFreshAirProtocol.wind(mWind)
        } else if (v == view!!.findViewById<TextView>(R.id.btn_moshi)) {
            // The mode cycles through 1, 2, 3 and back to 1, and the icons are redrawn before the
            // command is sent.
            mModel = if (mModel < 3) ++mModel else 1
            modelStatus()
            mFreshAirProtocol.model(mModel)
        } else if (v == view!!.findViewById<TextView>(R.id.btn_zidong)) {
            // This button always jumps straight to mode 1 instead of advancing the cycle.
            mModel = 1
            modelStatus()
            mFreshAirProtocol.model(mModel)
        }
    }

    override fun readStatus() {
        super.readStatus()
        // Only the request is sent here, and the answer is drawn later, when cmdResponse receives
        // it.
        mFreshAirProtocol.readStatus()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // For type 0x4A, the module field is set to the same value before the listeners are
        // attached.
        if (mDevice.type.toInt() == 0x4A) {
            mDevice.module = 0x4A
        }
        view.findViewById<TextView>(R.id.btn_open).setOnClickListener(this)
        view.findViewById<TextView>(R.id.btn_fengsu).setOnClickListener(this)
        view.findViewById<TextView>(R.id.btn_moshi).setOnClickListener(this)
        view.findViewById<TextView>(R.id.btn_zidong).setOnClickListener(this)
    }

    /**
     * The label and icon show the action the next tap will perform, so a device reported as on
     * shows the close button.
     */
    private fun openStatus() {
        if (isOn) {
            view!!.findViewById<TextView>(R.id.btn_open).text = "关闭"
            view!!.findViewById<TextView>(R.id.btn_open).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_close, 0, 0)
        } else {
            view!!.findViewById<TextView>(R.id.btn_open).text = "开启"
            view!!.findViewById<TextView>(R.id.btn_open).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_open, 0, 0)
        }
    }

    /**
     * All three icons are reset to off first, so exactly one lights for modes 1 to 3. Any other
     * value leaves all of them off.
     */
    private fun modelStatus() {
        view!!.findViewById<ImageView>(R.id.iv_zidong).setImageResource(R.drawable.ic_xinfeng_zidong_off)
        view!!.findViewById<ImageView>(R.id.iv_shoudong).setImageResource(R.drawable.ic_xinfeng_shoudong_off)
        view!!.findViewById<ImageView>(R.id.iv_dingshi).setImageResource(R.drawable.ic_xinfeng_dingshi_off)
        when (mModel) {
            1 -> view!!.findViewById<ImageView>(R.id.iv_zidong).setImageResource(R.drawable.ic_xinfeng_zidong_on)
            2 -> view!!.findViewById<ImageView>(R.id.iv_shoudong).setImageResource(R.drawable.ic_xinfeng_shoudong_on)
            3 -> view!!.findViewById<ImageView>(R.id.iv_dingshi).setImageResource(R.drawable.ic_xinfeng_dingshi_on)
        }
    }

    /**
     * Speeds 1 to 3 light that many bars, so speed 3 lights bars 1, 2 and 3. Speed 4 lights no
     * bars and only colours the fourth view, which is a TextView.
     */
    private fun windStatus() {
        view!!.findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_off)
        view!!.findViewById<ImageView>(R.id.iv_fengsu_2).setImageResource(R.drawable.ic_xinfeng_fengsu_2_off)
        view!!.findViewById<ImageView>(R.id.iv_fengsu_3).setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
        view!!.findViewById<TextView>(R.id.iv_fengsu_4).setBackgroundColor(ContextCompat.getColor(getContext()!!, R.color.gray))
        when (mWind) {
            1 -> view!!.findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_on)
            2 -> {
                view!!.findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_on)
                view!!.findViewById<ImageView>(R.id.iv_fengsu_2).setImageResource(R.drawable.ic_xinfeng_fengsu_2_on)
            }
            3 -> {
                view!!.findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_on)
                view!!.findViewById<ImageView>(R.id.iv_fengsu_2).setImageResource(R.drawable.ic_xinfeng_fengsu_2_on)
                view!!.findViewById<ImageView>(R.id.iv_fengsu_3).setImageResource(R.drawable.ic_xinfeng_fengsu_3_on)
            }
            4 -> {
                view!!.findViewById<TextView>(R.id.iv_fengsu_4).setBackgroundColor(ContextCompat.getColor(getContext()!!, R.color.accent))
            }
        }
    }

    private fun timeStatus(time: Int) {
        // This row and the shared content area are made visible on the first reading, and nothing
        // in this class hides them again.
        view!!.findViewById<LinearLayout>(R.id.layout_content).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.layout_time).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_time).text = time.toString()
    }

    private fun vocStatus(voc: String, unit: String) {
        view!!.findViewById<LinearLayout>(R.id.layout_content).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.layout_voc).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_voc).text = voc
        view!!.findViewById<TextView>(R.id.tv_voc_unit).text = unit
    }

    private fun pmStatus(pm: String, unit: String) {
        view!!.findViewById<LinearLayout>(R.id.layout_content).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.layout_pm).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_pm).text = pm
        view!!.findViewById<TextView>(R.id.tv_pm_unit).text = unit
    }

    private fun rankStatus(rank: Int) {
        view!!.findViewById<LinearLayout>(R.id.layout_content).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.layout_rank).visibility = View.VISIBLE
        // Ranks 0 to 5 map to fixed labels, and any other value gets the fallback label. The
        // number itself is shown as well.
        view!!.findViewById<TextView>(R.id.tv_rank_unit).text = when (rank) {
            0 -> "很好"
            1 -> "良好"
            2 -> "一般"
            3 -> "及格"
            4 -> "差"
            5 -> "很差"
            else -> "未知"
        }
        view!!.findViewById<TextView>(R.id.tv_rank).text = rank.toString()
    }

    private fun tempStatus(temp: Int) {
        view!!.findViewById<LinearLayout>(R.id.layout_content).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.layout_temp).visibility = View.VISIBLE
        // Integer division drops the tenths, so a raw value of 253 displays as 25.
        view!!.findViewById<TextView>(R.id.tv_temp).text = (temp / 10).toString()
    }

    private fun wetnessStatus(wetness: Int) {
        view!!.findViewById<LinearLayout>(R.id.layout_content).visibility = View.VISIBLE
        view!!.findViewById<RelativeLayout>(R.id.layout_wetness).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_wetness).text = wetness.toString()
    }

    /**
     * Runs on the main thread because every branch writes to views, and an event that arrives
     * while there is no view is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cmdResponse(originalData: OriginalData) {
        // Events that arrive before the view exists or after it is destroyed are dropped, because
        // every update below uses view!!.
        if (view == null) return
        val deviceModel = DeviceParse.format(originalData)
        // Replies addressed to other devices are ignored.
        if (mFreshAirProtocol.isSelf(deviceModel)) {
            if (deviceModel.length > 0) {
                // Each field is applied only if the reply is long enough to contain it, and a byte
                // of 0xFF leaves that field and its views unchanged.
                if (deviceModel.params[0] == null || deviceModel.params[0] != 0xFF) {
                    // Power counts as on only when the byte is exactly 1, and any other value
                    // counts as off.
                    isOn = deviceModel.params[0] != null && deviceModel.params[0] == 1
                    openStatus()
                }
            }
            if (deviceModel.length > 1) {
                if (deviceModel.params[1] == null || deviceModel.params[1] != 0xFF) {
                    mModel = deviceModel.params[1]!!.toInt()
                    modelStatus()
                }
            }
            if (deviceModel.length > 2) {
                if (deviceModel.params[2] == null || deviceModel.params[2] != 0xFF) {
                    mWind = deviceModel.params[2]!!.toInt()
                    windStatus()
                }
            }
            // Time is two bytes with the high byte first. With params[3] equal to 1 and params[4]
            // equal to 44, it shows 1*256+44 = 300.
            if (deviceModel.length > 4) {
                if (deviceModel.params[3] == null || deviceModel.params[3] != 0xFF) {
                    if (deviceModel.params[4] == null || deviceModel.params[4] != 0xFF) {
                        timeStatus(deviceModel.params[3]!!.toInt() * 256 + deviceModel.params[4]!!.toInt())
                    }
                }
            }
            // The high bit of the first byte selects the unit, the remaining bits are the high byte of the value
            if (deviceModel.length > 6) {
                if (deviceModel.params[5] == null || deviceModel.params[5] != 0xFF) {
                    if (deviceModel.params[6] == null || deviceModel.params[6] != 0xFF) {
                        // For example, 0x81 and 0x10 give (0x01*256)+16 = 272, with the unit ug/m3
                        // because the top bit is set. If the top bit is clear, the unit is ppm.
                        vocStatus((((deviceModel.params[5]!!.toInt() and 0x7F) * 256) + deviceModel.params[6]!!.toInt()).toString(), if ((deviceModel.params[5]!!.toInt() ushr 7) == 1) "ug/m3" else "ppm")
                    }
                }
            }
            if (deviceModel.length > 8) {
                if (deviceModel.params[7] == null || deviceModel.params[7] != 0xFF) {
                    if (deviceModel.params[8] == null || deviceModel.params[8] != 0xFF) {
                        // The PM reading in bytes 7 and 8 uses the same layout as VOC, with the
                        // unit flag in the top bit of byte 7.
                        pmStatus((((deviceModel.params[7]!!.toInt() and 0x7F) * 256) + deviceModel.params[8]!!.toInt()).toString(), if ((deviceModel.params[7]!!.toInt() ushr 7) == 1) "ug/m3" else "ppm")
                    }
                }
            }
            if (deviceModel.length > 9) {
                if (deviceModel.params[9] == null || deviceModel.params[9] != 0xFF) {
                    rankStatus(deviceModel.params[9]!!.toInt())
                }
            }
            if (deviceModel.length > 11) {
                if (deviceModel.params[10] == null || deviceModel.params[10] != 0xFF) {
                    if (deviceModel.params[11] == null || deviceModel.params[11] != 0xFF) {
                        // Temperature is a big-endian pair in bytes 10 and 11 that tempStatus
                        // divides by ten, so 0x01 and 0x04 give 260, which displays as 26.
                        tempStatus(deviceModel.params[10]!!.toInt() * 256 + deviceModel.params[11]!!.toInt())
                    }
                }
            }
            if (deviceModel.length > 12) {
                if (deviceModel.params[12] == null || deviceModel.params[12] != 0xFF) {
                    // Humidity is the single byte 12, shown without scaling.
                    wetnessStatus(deviceModel.params[12]!!.toInt())
                }
            }
        }
    }

    override fun onDestroy() {
        // This pairs with the registration in onAttach. Without it, EventBus would keep delivering
        // replies to the destroyed fragment.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is not attached to the container here, because the fragment manager
        // adds it.
        return inflater.inflate(R.layout.fragment_xinfeng, container, false)
    }
}
