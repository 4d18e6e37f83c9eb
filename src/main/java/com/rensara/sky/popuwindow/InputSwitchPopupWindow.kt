/*
 * Shows a full-screen popup for binding a key to a device, either by picking from a list built
 * from every room's devices or by entering a hexadecimal address and channel in an expert popup.
 * Both paths write address and channel straight into the passed KeyModel. Confirm hands that same
 * KeyModel to the listener with the CONFIRM action, but only once the device label has text.
 * Cancel, or a tap released outside the panel, dismisses without calling the listener.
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
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.model.KeyModel
import com.rensara.sky.utils.Consts
import com.rensara.sky.utils.Toasts

@SuppressLint("InflateParams")
class InputSwitchPopupWindow(view: View, keyModel: KeyModel, val onActionListener: OnActionListener? = null) : PopupWindow() {

    private val mContext: Context by lazy { view.context }
    private val myApp: MingouApplication by lazy {
        MingouApplication.getInstance().setContext(mContext)
    }

    /**
     * Built during construction, so the lazy mContext resolves here; inflating with a null parent
     * is why InflateParams is suppressed.
     */
    private val mMenuView: View =
        (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.pop_input_switch, null)

    companion object {

        private const val CONFIRM = "InputLightPopupWindow.CONFIRM"

        // The window is placed at 0,0 with no gravity, and because width and height are
        // MATCH_PARENT it covers the whole window.
        fun show(view: View, keyModel: KeyModel = KeyModel(), onActionListener: OnActionListener?): InputSwitchPopupWindow {
            val inputSwitchPopupWindow = InputSwitchPopupWindow(view, keyModel, onActionListener)
            //显示窗口
            inputSwitchPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0) //设置layout在PopupWindow中显示的位置
            return inputSwitchPopupWindow
        }
    }

    init {

        //设置PopupWindow的View
        contentView = mMenuView
        //设置PopupWindow弹出窗体的宽
        width = ViewGroup.LayoutParams.MATCH_PARENT
        //设置PopupWindow弹出窗体的高
        height = ViewGroup.LayoutParams.MATCH_PARENT
        //设置PopupWindow弹出窗体可点击
        isFocusable = true
        //设置PopupWindow弹出窗体动画效果
        animationStyle = R.style.AppTheme_PopStyle

        // Both lists grow in the same step, so index i names the same device in each; the
        // list-pick callback relies on this.
        val positionList = ArrayList<DianqiBean>()
        val motorEntryList = ArrayList<String>()
        for (roomBean in myApp.allDatas.rooms) {
            for (equipmentBean in roomBean.devices) {
                // Only devices for which Consts.typeToModule returns 1 are offered.
                if (Consts.typeToModule(equipmentBean.type) == 1) {
                    // The empty-label check means the first device matching the key's address and
                    // channel sets the label, and later matches leave it alone.
                    if (equipmentBean.addr == keyModel.address && equipmentBean.channel == keyModel.channel && mMenuView.findViewById<TextView>(R.id.tv_device).text.toString().isEmpty()) {
                        mMenuView.findViewById<TextView>(R.id.tv_device).text = roomBean.name + "：" + equipmentBean.name
                    }
                    positionList.add(equipmentBean)
                    motorEntryList.add(roomBean.name + "：" + equipmentBean.name)
                }
            }
        }

        mMenuView.findViewById<TextView>(R.id.tv_device).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (motorEntryList.isEmpty()) {
                    Toasts.show("无开关设备")
                    return
                }
                DataPopupWindow.show(view, object : OnActionListener {
                    override fun onAction(action: String?, value: Any?) {
                        // The picked value is cast to Int and used as an index into both parallel
                        // lists; any other type throws.
                        val index = value as Int
                        mMenuView.findViewById<TextView>(R.id.tv_device).text = motorEntryList[index]
                        keyModel.address = positionList[index].addr
                        keyModel.channel = positionList[index].channel
                    }
                }, motorEntryList, v)
            }
        })
        mMenuView.findViewById<TextView>(R.id.btn_expert).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ExpertAddressChannelPopupWindow.show(view, keyModel.address, keyModel.channel, object : OnActionListener {
                    override fun onAction(action: String?, value: Any?) {
                        // Expects "address-channel" in hex, e.g. "1A-03" gives address 26 and
                        // channel 3. This path does not change the device label, so Confirm still
                        // needs a label set by a list pick or a preselected match.
                        val address = (value as String).split("-")
                        keyModel.address = address[0].toInt(16)
                        keyModel.channel = address[1].toInt(16)
                    }
                })
            }
        })

        mMenuView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { dismiss() }
        mMenuView.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            // The label text serves as the only check that a device was chosen.
            if (mMenuView.findViewById<TextView>(R.id.tv_device).text.toString().isEmpty()) {
                Toasts.show("请选择设备")
                return@setOnClickListener
            }
            onActionListener?.onAction(CONFIRM, keyModel)
            dismiss()
        }

        // 点击弹出区域以外时关闭窗口
        mMenuView.setOnTouchListener { v, event ->
            val height = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).top
            // Panel bounds are read on every touch, so they follow the panel's current layout.
            val bottom = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).bottom
            val left = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).left
            val right = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).right
            val x = event.x
            val y = event.y
            if (event.action == MotionEvent.ACTION_UP) {
                if (x < left || x > right || y < height || y > bottom) {
                    dismiss()
                }
            }
            // Returning true consumes every touch reaching the backdrop; only ACTION_UP is tested
            // for dismissal.
            true
        }
    }
}
