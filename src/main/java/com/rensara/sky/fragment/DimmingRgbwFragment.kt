/*
 * Drives one RGBW dimmer channel from a colour picker, a brightness seek bar and an RGB/white
 * switch, and mirrors the device's reported levels back into those controls. The device comes from
 * the room and device indices in the fragment arguments, and DimmingRgbProtocol both sends levels
 * and requests status. Outgoing levels combine the stored 0–255 colour components with the 0–100
 * brightness into a 0–200 device range, and cmdResponse reverses that scaling to recover colour
 * and brightness from a report. Reports arrive over EventBus, registered from attach until
 * destroy, and changeRgbw is the shared step that syncs the switch, picker visibility and preview
 * swatch.
 */
package com.rensara.sky.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView

import com.larswerkman.holocolorpicker.ColorPicker
import com.makeramen.roundedimageview.RoundedImageView
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.device
import com.rensara.sky.protocol.DimmingRgbProtocol
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.widget.CustomSeekBar
import com.xuhao.didi.core.pojo.OriginalData

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.math.max

class DimmingRgbwFragment : DefaultDeviceFragment() {
    //application
    private val myApp by lazy { MingouApplication.getInstance().setContext(context!!) }
    /**
     * The indices are read on first use of mDevice; with no arguments bundle the !! throws, while
     * a missing key reads as 0.
     */
    private val mRoomIndex: Int by lazy { arguments!!.getInt("roomIndex") }
    private val mDeviceIndex: Int by lazy { arguments!!.getInt("deviceIndex") }
    private val mDevice: device by lazy { myApp.getRoomDevice(mRoomIndex, mDeviceIndex) }
    private val mDimmingRgbProtocol: DimmingRgbProtocol by lazy { DimmingRgbProtocol(context!!, mDevice.addr, mDevice.channel) }

    /**
     * Colour is kept on a 0–255 scale and brightness as a 0–100 percentage; mWhite is never
     * reassigned, so white output depends only on mLight. Brightness starts at 0, so any level
     * sent before a status report is 0.
     */
    private var isRgb = true
    private var mRed = 255
    private var mGreen: Int = 0
    private var mBlue: Int = 0
    private var mWhite = 255
    private var mLight: Int = 0

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The guard keeps a repeated attach from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dimming_rgbw, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<com.rensara.sky.widget.ColorPicker>(R.id.color_picker)
            .setOnColorSelectedListener(object : ColorPicker.OnColorSelectedListener {
                // The picked colour is scaled by brightness into the device range: with mLight 50,
                // a red of 255 gives 255*200*50/255/100 = 100, and at 100% it gives 200.
                override fun onColorSelected(color: Int) {
                    mRed = Color.red(color)
                    mGreen = Color.green(color)
                    mBlue = Color.blue(color)
                    val max = 200
                    val r = mRed * max * mLight / 255 / 100
                    val g = mGreen * max * mLight / 255 / 100
                    val b = mBlue * max * mLight / 255 / 100
                    mDimmingRgbProtocol.adjustRgbw(r, g, b)
                    requireView().findViewById<RoundedImageView>(R.id.iv_color)
                        .setColorFilter(Color.rgb(r, g, b))
                }
            })

        requireView().findViewById<CustomSeekBar>(R.id.seek_bar_light)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                }

                // Only the final thumb position is acted on, so a drag sends one command. In white
                // mode the level works out to twice the percentage, so 40% sends white 80.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    mLight = seekBar.progress
                    val max = 200
                    requireView().findViewById<TextView>(R.id.tv_progress).text = "${seekBar.progress}%"
                    if (isRgb) {
                        val r = mRed * max * mLight / 255 / 100
                        val g = mGreen * max * mLight / 255 / 100
                        val b = mBlue * max * mLight / 255 / 100
                        mDimmingRgbProtocol.adjustRgbw(r, g, b)
                        requireView().findViewById<RoundedImageView>(R.id.iv_color)
                            .setColorFilter(Color.rgb(r, g, b))
                    } else {
                        val w = mWhite * max * mLight / 255 / 100
                        mDimmingRgbProtocol.adjustRgbw(0, 0, 0, w)
                    }
                }

            })
        // Requests the current levels once the listeners exist; the reply lands in cmdResponse and
        // fills the controls.
        mDimmingRgbProtocol.readStatus()

        // Each mode button flips isRgb and immediately sends the level for the new mode at the
        // current brightness.
        requireView().findViewById<RadioButton>(R.id.rb_rgb)
            .setOnClickListener {
                isRgb = true
                changeRgbw(true)
            }
        requireView().findViewById<RadioButton>(R.id.rb_w)
            .setOnClickListener {
                isRgb = false
                changeRgbw(true)
            }
    }

    /**
     * Recomputes the level with the same scaling as the listeners; isData decides whether it is
     * also sent. cmdResponse passes false, so displaying a report never echoes a command back. In
     * white mode the preview is painted black.
     */
    private fun changeRgbw(isData: Boolean) {
        requireView().findViewById<RadioButton>(R.id.rb_rgb).isChecked = isRgb
        requireView().findViewById<RadioButton>(R.id.rb_w).isChecked = !isRgb
        if (isRgb) {
            requireView().findViewById<com.rensara.sky.widget.ColorPicker>(R.id.color_picker).visibility = View.VISIBLE

            val max = 200
            val r = mRed * max * mLight / 255 / 100
            val g = mGreen * max * mLight / 255 / 100
            val b = mBlue * max * mLight / 255 / 100
            requireView().findViewById<RoundedImageView>(R.id.iv_color)
                .setColorFilter(Color.rgb(r, g, b))
            if (isData)
                mDimmingRgbProtocol.adjustRgbw(r, g, b)
        } else {
            requireView().findViewById<com.rensara.sky.widget.ColorPicker>(R.id.color_picker).visibility = View.GONE

            val max = 200
            val w = mWhite * max * mLight / 255 / 100
            requireView().findViewById<RoundedImageView>(R.id.iv_color)
                .setColorFilter(Color.rgb(0, 0, 0))
            if (isData)
                mDimmingRgbProtocol.adjustRgbw(0, 0, 0, w)
        }
    }

    /**
     * Lets the shared refresh path from the base fragment also poll this device.
     */
    override fun readStatus() {
        super.readStatus()
        mDimmingRgbProtocol.readStatus()
    }

    /**
     * 接收处理设备返回的数据
     */
    @SuppressLint("SetTextI18n", "CheckResult")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cmdResponse(data: OriginalData) {
        // Registration outlives the view, so reports can arrive before onViewCreated or after the
        // view is gone, when requireView would throw.
        if (view == null) return
        val deviceModel = DeviceParse.format(data.headBytes, data.bodyBytes)
        // Frames are applied only when the protocol accepts them and they carry this device's
        // address and channel.
        if (mDimmingRgbProtocol.isSelf(deviceModel))
            if (deviceModel.address == mDevice.addr && deviceModel.channel == mDevice.channel) {
                // Halving turns the 0–200 device levels into percentages; brightness becomes the
                // larger of the brightest colour channel and the white level.
                val max = max(
                    (deviceModel.params[0] as Number).toInt(),
                    max((deviceModel.params[1] as Number).toInt(), (deviceModel.params[2] as Number).toInt())
                ) / 2
                val w = (deviceModel.params[3] as Number).toInt() / 2
                mLight = max(max, w)
                requireView().findViewById<CustomSeekBar>(R.id.seek_bar_light)
                    .setProgress(mLight)
                requireView().findViewById<TextView>(R.id.tv_progress).text = "${mLight}%"
                // A nonzero white level switches the fragment into white mode; RGB alone switches it back.
                if (w > 0) isRgb = false else if (max > 0) isRgb = true
                // Here mLight is at least max, so the divisor is never zero. Example: params 100,
                // 40, 0, 0 give max 50 and mLight 50, so mRed = 100*255*100/200/50 = 255 and
                // mGreen = 102, which changeRgbw scales back to 100 and 40. Integer division can
                // drop a unit.
                if (max > 0) {
                    mRed = (deviceModel.params[0] as Number).toInt() * 255 * 100 / 200 / mLight
                    mGreen = (deviceModel.params[1] as Number).toInt() * 255 * 100 / 200 / mLight
                    mBlue = (deviceModel.params[2] as Number).toInt() * 255 * 100 / 200 / mLight
                } else {
                    // With no colour reported, the picker colour falls back to pure red.
                    mRed = 255
                    mGreen = 0
                    mBlue = 0
                }
                changeRgbw(false)
            }
    }

    override fun onDestroy() {
        // Matches the registration made in onAttach, so events stop only once the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
