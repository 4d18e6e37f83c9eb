/*
 * Shows a panel with power, mode, wind-speed and temperature controls and sends its state through
 * RedProtocol to the room device chosen by the fragment arguments. A tap changes only one of four
 * state fields. updateView then normalizes those fields and redraws the panel, and sendAir reads
 * the normalized values, so the numbers shown are the numbers sent. The application, device and
 * protocol objects are created lazily, the first time sendAir runs. onViewCreated draws the
 * starting state without sending anything.
 */
package com.rensara.sky.fragment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.protocol.RedProtocol
import com.rensara.sky.utils.VibrateUtils

class RedKongTiaoFragment : DefaultDeviceFragment(), View.OnClickListener {

    /**
     * Lazy, so requireContext runs on first use (inside sendAir via mDevice), when the fragment is
     * attached.
     */
    private val myApp by lazy { MingouApplication.getInstance().setContext(requireContext()) }

    /**
     * arguments!! throws if the fragment was created without a Bundle; getInt returns 0 when the
     * key is absent.
     */
    private val mRoomIndex by lazy { arguments!!.getInt("roomIndex") }

    private val mDeviceIndex by lazy { arguments!!.getInt("deviceIndex") }

    /**
     * lazy caches the looked-up device, so every later send goes to the same device object.
     */
    private val mDevice by lazy { myApp.getRoomDevice(mRoomIndex, mDeviceIndex) }

    private val mRedProtocol by lazy { RedProtocol(requireContext()) }

    /**
     * Starts inside the 16..30 range that updateView enforces.
     */
    private var mTemperature = 26

    private var isOn = false

    /**
     * 0 is only the starting value. updateView lights the mode-1 icon for it, but sendAir sends 0
     * until a mode button is tapped.
     */
    private var modeValue = 0

    /**
     * Starts at 0, which updateView draws with every wind indicator off.
     */
    private var windValue = 0

    /**
     * Every tap follows the same path: vibrate, change one field, normalize and redraw, then send
     * the full state.
     */
    override fun onClick(view: View?) {
        VibrateUtils.vibrate(requireActivity())
        when {
            // The views are matched by identity. Each findViewById returns the same view instance
            // that onViewCreated registered, so === finds the tapped view.
            view === requireView().findViewById<TextView>(R.id.tv_zhileng) -> {
                modeValue = 1
            }
            view === requireView().findViewById<TextView>(R.id.tv_zhire) -> {
                modeValue = 2
            }
            view === requireView().findViewById<TextView>(R.id.tv_zidong) -> {
                modeValue = 5
            }
            // Steps through modes 1..5. updateView wraps 6 back to 1, so from 5 the next tap gives
            // 1, and from the starting 0 it gives 1.
            view === requireView().findViewById<TextView>(R.id.tv_moshi) -> {
                modeValue++
            }
            // Raw increments are corrected in updateView, giving the cycle 0→1→2→3→5→1.
            view === requireView().findViewById<TextView>(R.id.tv_fengsu) -> {
                windValue++
            }
            view === requireView().findViewById<TextView>(R.id.tv_status) -> {
                isOn = !isOn
            }
            view === requireView().findViewById<ImageView>(R.id.iv_add) -> {
                mTemperature++
            }
            view === requireView().findViewById<ImageView>(R.id.iv_sub) -> {
                mTemperature--
            }
        }
        // updateView must run before sendAir. It clamps and wraps the fields, and sendAir sends
        // them as they are, so without it values such as 31 °C or mode 6 would be sent.
        updateView()
        //发送数据
        sendAir()
    }

    private fun sendAir() {
        // Addressing is copied from the device on every send, so the shared protocol object always
        // targets this fragment's device.
        mRedProtocol.mAddress = mDevice.addr
        mRedProtocol.mChannelType = mDevice.channelType
        mRedProtocol.mChannel = mDevice.channel

        // The payload has six values: power flag, mode, wind, temperature, then two zero fields.
        // For example, on, mode 1, wind 2, 26 °C gives [1, 1, 2, 26, 0, 0].
        val pArrayData = ArrayList<Int>()
        val open = if (isOn) 0x01 else 0x00 //开关
        pArrayData.add(open)
        pArrayData.add(modeValue)
        pArrayData.add(windValue)
        pArrayData.add(mTemperature) //设置温度
        pArrayData.add(0x00)
        pArrayData.add(0x00)
        mRedProtocol.sendAir(pArrayData)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_kongtiao, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Draws the starting state (off, 26 °C, mode and wind indicators) before any listener
        // exists. No send happens here.
        updateView()

        requireView().findViewById<TextView>(R.id.tv_zhileng).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_zhire).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_zidong).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_moshi).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_fengsu).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_status).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_add).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_sub).setOnClickListener(this)
    }

    private fun updateView() {
        // When the unit is on, the button shows the btn_close icon and the 关闭 label; when off, it
        // shows btn_open and 开启.
        if (isOn) {
            var drawable = ContextCompat.getDrawable(requireContext(), R.drawable.btn_close)
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            requireView().findViewById<TextView>(R.id.tv_status).setCompoundDrawables(null, drawable, null, null)
            requireView().findViewById<TextView>(R.id.tv_status).text = "关闭"
        } else {
            var drawable = ContextCompat.getDrawable(requireContext(), R.drawable.btn_open)
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            requireView().findViewById<TextView>(R.id.tv_status).setCompoundDrawables(null, drawable, null, null)
            requireView().findViewById<TextView>(R.id.tv_status).text = "开启"
        }

        // keep the temperature within 16..30
        if (mTemperature < 16) {
            // Example: iv_sub tapped at 16 gives 15, which is raised back to 16 here, so 16 is
            // both shown and sent.
            mTemperature = 16
        } else if (mTemperature > 30) {
            mTemperature = 30
        }
        requireView().findViewById<TextView>(R.id.tv_temperature).text = "${mTemperature}℃"

        // All five mode icons are reset to off first, so exactly one of them is lit after the when
        // below.
        requireView().findViewById<ImageView>(R.id.iv_zhileng).setImageResource(R.drawable.ic_kongtiao_zhileng_off)
        requireView().findViewById<ImageView>(R.id.iv_zhire).setImageResource(R.drawable.ic_kongtiao_zhire_off)
        requireView().findViewById<ImageView>(R.id.iv_chushi).setImageResource(R.drawable.ic_kongtiao_chushi_off)
        requireView().findViewById<ImageView>(R.id.iv_chushuang).setImageResource(R.drawable.ic_kongtiao_chushuang_off)
        requireView().findViewById<ImageView>(R.id.iv_zidong).setImageResource(R.drawable.ic_kongtiao_zidong_off)
        // Only the upper bound wraps. Modes only increase through taps, so no lower check is done
        // here.
        if (modeValue > 5) {
            modeValue = 1
        }
        // Mode 3 lights iv_chushuang and mode 4 lights iv_chushi. Neither has a direct button, so
        // they are reached only by cycling with tv_moshi.
        when (modeValue) {
            1 -> {
                requireView().findViewById<ImageView>(R.id.iv_zhileng).setImageResource(R.drawable.ic_kongtiao_zhileng_on)
            }

            2 -> {
                requireView().findViewById<ImageView>(R.id.iv_zhire).setImageResource(R.drawable.ic_kongtiao_zhire_on)
            }

            3 -> {
                requireView().findViewById<ImageView>(R.id.iv_chushuang).setImageResource(R.drawable.ic_kongtiao_chushuang_on)
            }

            4 -> {
                requireView().findViewById<ImageView>(R.id.iv_chushi).setImageResource(R.drawable.ic_kongtiao_chushi_on)
            }

            5 -> {
                requireView().findViewById<ImageView>(R.id.iv_zidong).setImageResource(R.drawable.ic_kongtiao_zidong_on)
            }

            else -> {
                // Reached only for the starting value 0, which is drawn the same as mode 1.
                requireView().findViewById<ImageView>(R.id.iv_zhileng).setImageResource(R.drawable.ic_kongtiao_zhileng_on)
            }
        }

        // wind speed 4 jumps to 5, anything above 5 wraps back to 1
        if (windValue > 5) {
            windValue = 1
        } else if (windValue > 3) {
            windValue = 5
        }
        // After the adjustment above, windValue is 0, 1, 2, 3 or 5. The value 4 is never drawn or
        // sent.
        when (windValue) {
            1 -> {
                requireView().findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_on)
                requireView().findViewById<ImageView>(R.id.iv_fengsu_2).setImageResource(R.drawable.ic_xinfeng_fengsu_2_off)
                requireView().findViewById<ImageView>(R.id.iv_fengsu_3).setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                // iv_fengsu_4 is a TextView. Its background colour, gray here and accent for speed
                // 5, is the indicator for the top speed.
                requireView().findViewById<TextView>(R.id.iv_fengsu_4).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray))
            }

            2 -> {
                requireView().findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_on)
                requireView().findViewById<ImageView>(R.id.iv_fengsu_2).setImageResource(R.drawable.ic_xinfeng_fengsu_2_on)
                requireView().findViewById<ImageView>(R.id.iv_fengsu_3).setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                requireView().findViewById<TextView>(R.id.iv_fengsu_4).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray))
            }

            3 -> {
                requireView().findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_on)
                requireView().findViewById<ImageView>(R.id.iv_fengsu_2).setImageResource(R.drawable.ic_xinfeng_fengsu_2_on)
                requireView().findViewById<ImageView>(R.id.iv_fengsu_3).setImageResource(R.drawable.ic_xinfeng_fengsu_3_on)
                requireView().findViewById<TextView>(R.id.iv_fengsu_4).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray))
            }

            5 -> {
                // Speed 5 turns off the three stepped icons and highlights only the fourth
                // indicator.
                requireView().findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_off)
                requireView().findViewById<ImageView>(R.id.iv_fengsu_2).setImageResource(R.drawable.ic_xinfeng_fengsu_2_off)
                requireView().findViewById<ImageView>(R.id.iv_fengsu_3).setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                requireView().findViewById<TextView>(R.id.iv_fengsu_4).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.accent))
            }
            else -> {
                // Reached only for the starting value 0, so every wind indicator shows as off.
                requireView().findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_off)
                requireView().findViewById<ImageView>(R.id.iv_fengsu_2).setImageResource(R.drawable.ic_xinfeng_fengsu_2_off)
                requireView().findViewById<ImageView>(R.id.iv_fengsu_3).setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                requireView().findViewById<TextView>(R.id.iv_fengsu_4).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.gray))
            }
        }
    }

}
