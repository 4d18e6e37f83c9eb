/*
 * Shows a full-screen popup that renames a panel and can change its hex address, writing both into
 * the given PanelModel. An empty address only renames. Otherwise an address-change command is sent
 * through AddressProtocol, and the window waits behind a progress bar for a reply that EventBus
 * delivers to cmdResponse.
 */
package com.rensara.sky.popuwindow

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.model.PanelModel
import com.rensara.sky.protocol.AddressProtocol
import com.rensara.sky.utils.CountDownTimerUtils
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.utils.StringUtils
import com.rensara.sky.utils.Toasts
import com.xuhao.didi.core.pojo.OriginalData

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("InflateParams")
class ModifyPanelPopupWindow(
        view: View,
        val panelModel: PanelModel,
        val onActionListener: OnActionListener? = null
) : BasePopupWindow() {


    private val mContext by lazy { view.context }
    private val mCountDownTimerUtils: CountDownTimerUtils by lazy { CountDownTimerUtils() }
    private val mAddressProtocol by lazy { AddressProtocol(mContext) }

    private val mMenuView: View =
            (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.pop_modify_panel, null)


    init {
        contentView = mMenuView

        // Because the window fills the screen, taps outside layout_pop land on mMenuView, where
        // the touch listener below can see them.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        animationStyle = R.style.AppTheme_PopStyle


        mMenuView.findViewById<EditText>(R.id.edit_name).setText(panelModel.name)
        // The stored address is shown as two-digit uppercase hex, so 10 becomes 0A and 255 becomes
        // FF.
        mMenuView.findViewById<TextView>(R.id.tv_address).text = String.format("%02X", panelModel.address)

        mMenuView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { dismiss() }
        mMenuView.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            val name = mMenuView.findViewById<EditText>(R.id.edit_name).text.toString()
            if (name.isEmpty()) {
                Toasts.show("请输入名称")
                return@setOnClickListener
            }
            // The name is written into panelModel before the address is checked, so the model
            // keeps the new name even when the address step returns early.
            panelModel.name = name

            val address = mMenuView.findViewById<EditText>(R.id.edit_address).text.toString()
            if (address.isNotEmpty()) {
                // A non-empty address must pass the hex check and is then parsed in base 16, so 1F
                // gives 31.
                if (!StringUtils.isHexInt(address)) {
                    Toasts.show("请输入正确的地址")
                    return@setOnClickListener
                }
                modifyAddress(address.toInt(16))
            } else {
                // With no new address, the rename is reported at once with an empty action string,
                // and no command is sent.
                onActionListener?.onAction("", panelModel)
                dismiss()
            }
        }

        mMenuView.setOnTouchListener { _, event ->
            //获取pop_layout布局的顶部，底部，左侧和右侧的坐标
            val top = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).top
            val bottom = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).bottom
            val left = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).left
            val right = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).right
            //获取手指按下的坐标
            val x = event.x
            val y = event.y

            if (event.action == MotionEvent.ACTION_UP) {
                // Only a finger lifted outside layout_pop's bounds dismisses the window. The
                // listener returns true, so it consumes every touch on the backdrop.
                if (x < left || x > right || y < top || y > bottom) {
                    dismiss()
                }
            }
            return@setOnTouchListener true
        }

        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

    }


    companion object {
        fun show(view: View, panelModel: PanelModel, onActionListener: OnActionListener?): ModifyPanelPopupWindow {
            val popupWindow = ModifyPanelPopupWindow(view, panelModel, onActionListener)
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0)
            return popupWindow
        }
    }


    private fun modifyAddress(address: Int) {
        addSubscribe(mCountDownTimerUtils.interval(3)
                .doOnSubscribe {
                    // This runs when the timer stream is subscribed. It points the protocol at the
                    // panel's current address, sends the change to the new address and shows the
                    // progress bar.
                    mAddressProtocol.mAddress = panelModel.address
                    mAddressProtocol.modifyAddress(address)
                    mMenuView.findViewById<RelativeLayout>(R.id.progressbar).visibility = View.VISIBLE
                }
                .doOnTerminate {
                    mMenuView.findViewById<RelativeLayout>(R.id.progressbar).visibility = View.GONE
                    Toasts.show("修改失败")
                }
                .subscribe({}, {}))
    }


    /**
     * Delivered on the main thread because it updates views. Replies that isModifyAddress rejects
     * are ignored, and the wait keeps running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cmdResponse(data: OriginalData) {
        val deviceModel = DeviceParse.format(data)
        if (!mAddressProtocol.isModifyAddress(deviceModel)) {
            return
        }

        clearSubscribe()

        mMenuView.findViewById<RelativeLayout>(R.id.progressbar).visibility = View.GONE

        // A non-zero mark or a length under 2 counts as failure. Otherwise the new address is
        // params[1], so params of 00,1F store 0x1F.
        if (deviceModel.mark != 0 || deviceModel.length < 2) {
            Toasts.show("修改失败")
            return
        }
        Toasts.show("修改成功")
        panelModel.address = deviceModel.params[1]
        onActionListener?.onAction("", panelModel)
        dismiss()
    }


    /**
     * Unregistering here pairs with the guarded registration in init, so a dismissed window stops
     * receiving replies.
     */
    override fun dismiss() {
        super.dismiss()
        EventBus.getDefault().unregister(this)
    }
}
