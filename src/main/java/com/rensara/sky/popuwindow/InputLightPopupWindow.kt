/*
 * Builds a full-screen popup for editing a KeyModel that targets a dimmable device: a device
 * picked from a list or entered as a hex address and channel, one of five speed steps, and a
 * brightness value. The constructor inflates the layout, gathers candidate devices from the
 * application's room data, fills each view from the model and wires every listener inside init, so
 * the popup is ready as soon as it is shown. Device, speed and expert picks write into the passed
 * KeyModel at once, while brightness is copied only on confirm. Confirm then hands that same model
 * to the listener with the CONFIRM action. Cancel and outside touches only dismiss, so earlier
 * picks stay in the model.
 */
package com.rensara.sky.popuwindow

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.model.KeyModel
import com.rensara.sky.utils.Consts
import com.rensara.sky.utils.Toasts

@SuppressLint("InflateParams")
class InputLightPopupWindow(
        view: View,
        mKeyModel: KeyModel,
        val onActionListener: OnActionListener? = null
) : PopupWindow() {

    private val mContext: Context by lazy { view.context }
    private val myApp: MingouApplication by lazy {
        MingouApplication.getInstance().setContext(mContext)
    }
    /**
     * Created in the property initializer, which runs before init, so init can look views up in
     * it; reading mContext here triggers the lazy view.context.
     */
    private val mMenuView: View = (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.pop_input_light, null)

    init {
        contentView = mMenuView

        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true

        animationStyle = R.style.AppTheme_PopStyle

        // deviceList and nameList are appended together, so one index names and locates the same
        // device in the picker callback.
        val deviceList = arrayListOf<DianqiBean>()
        val nameList = arrayListOf<String>()
        val ss = arrayOf("最快", "快", "中", "慢", "最慢")

        myApp.allDatas.rooms.forEach {
            it.devices.forEach { device ->
                if (Consts.typeToModule(device.type) == 3) {
                    if (device.addr == mKeyModel.address
                            && device.channel == mKeyModel.channel) {
                        // The empty check keeps the first device matching the model's address and
                        // channel as the label when several match.
                        if (mMenuView.findViewById<TextView>(R.id.tv_device).text.toString().isEmpty())
                            mMenuView.findViewById<TextView>(R.id.tv_device).text = it.name + "：" + device.name
                    }
                    deviceList.add(device)
                    nameList.add(it.name + "：" + device.name)
                }
            }
        }

        mMenuView.findViewById<TextView>(R.id.tv_device).setOnClickListener { v ->
            if (nameList.isEmpty()) {
                Toasts.show("无调光设备")
                return@setOnClickListener
            }
            DataPopupWindow.show(view, object : OnActionListener {
                override fun onAction(action: String?, data: Any?) {
                    // The picker returns the chosen position as an Int, which indexes both lists.
                    val index = data as Int
                    mMenuView.findViewById<TextView>(R.id.tv_device).text = nameList[index]
                    mKeyModel.address = deviceList[index].addr
                    mKeyModel.channel = deviceList[index].channel
                }
            }, nameList, v)
        }
        // Speed is stored in steps of 16: 48 gives 48/16-1 = 2, the middle label; 0 gives -1 and
        // 96 gives 5, both outside 0..4, so the first label is shown instead.
        val index = mKeyModel.speed / 16 - 1
        if (index < 0 || 4 < index) {
            mMenuView.findViewById<TextView>(R.id.tv_speed).text = ss[0]
        } else {
            mMenuView.findViewById<TextView>(R.id.tv_speed).text = ss[index]
        }
        mMenuView.findViewById<TextView>(R.id.tv_speed).setOnClickListener { v ->
            DataPopupWindow.show(view, object : OnActionListener {
                override fun onAction(action: String?, data: Any?) {
                    val index = data as Int
                    mMenuView.findViewById<TextView>(R.id.tv_speed).text = ss[index]
                    // Inverse of the mapping above: position 2 stores 48 and position 4 stores 80.
                    mKeyModel.speed = (index + 1) * 16
                }
            }, ss.toList(), v)
        }

        //专家模式
        mMenuView.findViewById<TextView>(R.id.btn_expert).setOnClickListener {
            ExpertAddressChannelPopupWindow.show(view, mKeyModel.address, mKeyModel.channel, object : OnActionListener {
                override fun onAction(action: String?, data: Any?) {
                    // Expects "address-channel" in hex, so "1A-03" sets address 26 and channel 3.
                    val ss = (data as String).split("-")
                    mKeyModel.address = ss[0].toInt(16)
                    mKeyModel.channel = ss[1].toInt(16)
                }
            })
        }

        // The seek bar starts at the model's light, but moving it only updates the label; the
        // model receives the value in the confirm handler.
        mMenuView.findViewById<SeekBar>(R.id.seek_bar).progress = mKeyModel.light
        mMenuView.findViewById<TextView>(R.id.tv_progress).text = "亮度：${mKeyModel.light}"
        mMenuView.findViewById<SeekBar>(R.id.seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                mMenuView.findViewById<TextView>(R.id.tv_progress).text = "亮度：$progress"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        mMenuView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        mMenuView.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            // An empty device label blocks confirm even when expert mode has already set an
            // address and channel, because that path does not change the label.
            if (mMenuView.findViewById<TextView>(R.id.tv_device).text.toString().isEmpty()) {
                Toasts.show("请选择设备")
                return@setOnClickListener
            }
            mKeyModel.light = mMenuView.findViewById<SeekBar>(R.id.seek_bar).progress
            onActionListener?.onAction(CONFIRM, mKeyModel)
            dismiss()
        }
        // Dismiss when a touch is released outside the popup's content layout
        mMenuView.setOnTouchListener { _, event ->
            val height = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).top
            val height2 = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).bottom
            val width1 = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).left
            val width2 = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).right
            val x = event.x
            val y = event.y
            // Returning true consumes every touch on the root; only a release outside layout_pop's
            // left, right, top and bottom bounds dismisses.
            if (event.action == MotionEvent.ACTION_UP) {
                if (x < width1 || x > width2 || y < height || y > height2) {
                    dismiss()
                }
            }
            true
        }
    }

    companion object {
        private const val CONFIRM = "InputLightPopupWindow.CONFIRM"
        /**
         * keyModel defaults to a fresh KeyModel; the popup is placed at 0,0 with no gravity and
         * fills the screen because of its MATCH_PARENT sizes.
         */
        fun show(
                view: View,
                keyModel: KeyModel = KeyModel(),
                callBack: OnActionListener?
        ): InputLightPopupWindow {
            val popupWindow = InputLightPopupWindow(view, keyModel, callBack)
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0)
            return popupWindow
        }
    }
}
