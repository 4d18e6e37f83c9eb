/*
 * Shows a full-screen popup for editing an address and a channel, each pre-filled as at least two
 * uppercase hex digits. The cancel button closes the popup. The confirm button checks that both
 * fields are non-empty and pass StringUtils.isHexInt; if they do, it sends the raw text to the
 * listener as "address-channel" under the CONFIRM action, then closes. A touch released outside
 * layout_pop also closes it. Callers normally use show(), which builds the popup and displays it
 * at offset 0,0 over the given view.
 */
package com.rensara.sky.popuwindow

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.utils.StringUtils
import com.rensara.sky.utils.Toasts

@SuppressLint("InflateParams")
class ExpertAddressChannelPopupWindow(
    view: View,
    mAddress: Int,
    mChannel: Int,
    private val onActionListener: OnActionListener? = null
) : PopupWindow() {

    companion object {

        private const val CONFIRM = "ExpertAddressChannelPopupWindow.CONFIRM"

        /**
         * Creates and displays the popup in one call and returns it, so the caller can dismiss it
         * later.
         */
        fun show(view: View, address: Int, channel: Int, onActionListener: OnActionListener?): ExpertAddressChannelPopupWindow {
            return ExpertAddressChannelPopupWindow(view, address, channel, onActionListener).also { it.showAtLocation(view, 0, 0, 0) }
        }
    }

    /**
     * Read right away by the mMenuView initializer below, so the lazy value is resolved during
     * construction.
     */
    private val mContext: Context by lazy {
        view.context
    }

    private val mMenuView: View =
        (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.pop_expert_address_channel, null)

    init {
        // 设置弹出窗体的View
        contentView = mMenuView
        // 设置弹出窗体的宽
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // 设置弹出窗体的高
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // 设置弹出窗体可获取焦点
        isFocusable = true
        animationStyle = R.style.AppTheme_PopStyle
        val mEditAddress = mMenuView.findViewById<EditText>(R.id.edit_address)
        // "%02X" pads to two uppercase hex digits, so 10 becomes "0A" and 255 becomes "FF".
        mEditAddress.setText(String.format("%02X", mAddress))
        val mEditChannel = mMenuView.findViewById<EditText>(R.id.edit_channel)
        mEditChannel.setText(String.format("%02X", mChannel))
        mMenuView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
        mMenuView.findViewById<TextView>(R.id.btn_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The fields are looked up again at click time, so any edits the user made are
                // read.
                val address = mMenuView.findViewById<EditText>(R.id.edit_address).text.toString()
                val channel = mMenuView.findViewById<EditText>(R.id.edit_channel).text.toString()
                // Checks run in order and stop at the first failure, so only one toast shows at a
                // time.
                if (address.isEmpty()) {
                    Toasts.show("请填写地址")
                    return
                }
                if (!StringUtils.isHexInt(address)) {
                    Toasts.show("请填写正确的地址")
                    return
                }
                if (channel.isEmpty()) {
                    Toasts.show("请填写通道")
                    return
                }
                if (!StringUtils.isHexInt(channel)) {
                    Toasts.show("请填写正确的通道")
                    return
                }
                // Sends the unparsed text, not numbers, so inputs "0A" and "1F" arrive as the
                // String "0A-1F".
                onActionListener?.onAction(CONFIRM, "$address-$channel")
                dismiss()
            }
        })

        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(object : View.OnTouchListener {
            // Always returns true, so the root view consumes every touch it receives.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Despite its name, height holds the top edge of layout_pop, which is used as the
                // upper bound of the hit box.
                val height = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).top
                val bottom = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).bottom
                val left = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).left
                val right = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).right
                val y = event.y
                val x = event.x
                if (event.action == MotionEvent.ACTION_UP) {
                    // Compares the release point with layout_pop's edges; only an ACTION_UP
                    // outside that box closes the popup.
                    if (x < left || x > right || y < height || y > bottom) {
                        dismiss()
                    }
                }
                return true
            }
        })
    }
}
