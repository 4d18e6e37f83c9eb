/*
 * Shows a full-screen popup for editing a device's custom protocol settings: address, channel,
 * baud, verify mode and a hex data string. The constructor registers the window on EventBus,
 * builds the view, fills in starting values and then calls readCustomProtocol. Device replies
 * arrive in cmdResponse on the main thread. A 0xbd reply fills the fields, and a 0xbf reply with
 * mark 0 notifies the listener and closes the window. writeCustomProtocol packs the edited values
 * into one parameter list, and dismiss unregisters from EventBus so a closed window stops handling
 * replies.
 */
package com.rensara.sky.popuwindow

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.view.Gravity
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
import com.rensara.sky.protocol.ProtocolProtocol
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.utils.StringUtils
import com.rensara.sky.utils.Toasts
import com.xuhao.didi.core.pojo.OriginalData
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("InflateParams")
class CustomProtocolPopupWindow(view: View, private var address: Int, private var channel: Int, private val onActionListener: OnActionListener? = null): PopupWindow() {
    private val mContext by lazy { view.context }
    internal val channels by lazy { mContext.resources.getStringArray(R.array.custom_channels).toList() }
    internal val bauds by lazy { mContext.resources.getStringArray(R.array.custom_bauds).toList() }
    internal val verifys by lazy { mContext.resources.getStringArray(R.array.custom_verifys).toList() }
    /**
     * Built lazily with the starting address and channel and channel type 0xff;
     * writeCustomProtocol pushes the edited values into it through its setters before each write.
     */
    private val mProtocolProtocol by lazy { ProtocolProtocol(mContext, address, 0xff, channel) }
    internal val mMenuView: View

    init {
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mMenuView = inflater.inflate(R.layout.pop_custom_protocol, null)
        contentView = mMenuView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        animationStyle = R.style.AppTheme_PopStyle
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(mContext, R.color.black_tran)))
        // Dismiss when a touch is released outside the popup's content layout
        mMenuView.setOnTouchListener { _, event ->
            val layout_pop = mMenuView.findViewById<LinearLayout>(R.id.layout_pop)
            // The content layout's edges are in mMenuView's coordinates, the same space as
            // event.x/event.y, so a release outside these bounds counts as a touch on the dimmed
            // background.
            val height = layout_pop.top
            val height1 = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).bottom
            val width = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).left
            val width1 = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).right
            val x = event.x
            val y = event.y
            if (event.action == MotionEvent.ACTION_UP) {
                if (x < width || x > width1 || y < height || y > height1) {
                    dismiss()
                }
            }
            true
        }
        mMenuView.findViewById<TextView>(R.id.tv_channel).setOnClickListener {
            // The listener's second argument is cast to Int and used as an index into channels to
            // set the label.
            DataPopupWindow.show(view, OnActionListener { _, any ->
                val index = any as Int
                mMenuView.findViewById<TextView>(R.id.tv_channel).text = channels[index]
            }, channels, it)
        }
        mMenuView.findViewById<TextView>(R.id.tv_baud).setOnClickListener {
            DataPopupWindow.show(view, OnActionListener { _, any ->
                val index = any as Int
                mMenuView.findViewById<TextView>(R.id.tv_baud).text = bauds[index]
            }, bauds, it)
        }
        mMenuView.findViewById<TextView>(R.id.tv_verify).setOnClickListener {
            DataPopupWindow.show(view, OnActionListener { _, any ->
                val index = any as Int
                mMenuView.findViewById<TextView>(R.id.tv_verify).text = verifys[index]
            }, verifys, it)
        }

        // Shown as at least two uppercase hex digits, e.g. address 10 becomes "0A".
        mMenuView.findViewById<EditText>(R.id.et_address).setText(String.format("%02X", address))
        // channel is 1-based: channel 1 selects channels[0], and channel 0 would fail with an
        // index error.
        mMenuView.findViewById<TextView>(R.id.tv_channel).text = channels[channel-1]
        // Baud and verify start at their first entries until a 0xbd reply replaces them.
        mMenuView.findViewById<TextView>(R.id.tv_baud).text = bauds[0]
        mMenuView.findViewById<TextView>(R.id.tv_verify).text = verifys[0]
        mMenuView.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            writeCustomProtocol()
        }
        mMenuView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        // Called last, after every field exists, so a reply handled by cmdResponse can update
        // them.
        mProtocolProtocol.readCustomProtocol()
    }

    private fun writeCustomProtocol() {
        if (!StringUtils.isHexInt(mMenuView.findViewById<EditText>(R.id.et_address).text.toString())) {
            Toasts.show("请输入正确的地址")
            return
        }

        // The address is parsed as hex, but the channel is parsed as decimal from the label text,
        // so custom_channels entries must be decimal numbers.
        address = mMenuView.findViewById<EditText>(R.id.et_address).text.toString().toInt(16)
        channel = mMenuView.findViewById<TextView>(R.id.tv_channel).text.toString().toInt()
        mProtocolProtocol.setMAddress(address)
        mProtocolProtocol.setMChannelType(0xff)
        mProtocolProtocol.setMChannel(channel)

        val params = arrayListOf<Int>()
        // params is ordered as baud index, verify index, then the data bytes.
        params.add(bauds.indexOf(mMenuView.findViewById<TextView>(R.id.tv_baud).text.toString()))
        params.add(verifys.indexOf(mMenuView.findViewById<TextView>(R.id.tv_verify).text.toString()))
        // Each space-separated token must pass isHexInt. forEachIndexed is inline, so the return
        // exits writeCustomProtocol and nothing is written.
        mMenuView.findViewById<EditText>(R.id.et_data).text.toString().split(" ").forEachIndexed { index, s ->
            if (!StringUtils.isHexInt(s)) {
                Toasts.show("请输入正确的数据")
                return
            }
            // Only the first 62 tokens are kept, so params holds at most 64 entries; later tokens
            // are still validated.
            if (index < 62) {
                params.add(s.toInt(16))
            }
        }

        mProtocolProtocol.writeCustomProtocol(params)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cmdResponse(data: OriginalData) {
        val model = DeviceParse.format(data.headBytes, data.bodyBytes)
        if (mProtocolProtocol.isCustomProtocol(model)) {
            // In a 0xbd reply, params[0] indexes bauds, params[1] indexes verifys, and the rest
            // are data bytes.
            if (model.cmd == 0xbd) {
                mMenuView.findViewById<TextView>(R.id.tv_baud).text = bauds[model.params[0]]
                mMenuView.findViewById<TextView>(R.id.tv_verify).text = verifys[model.params[1]]
                var data = ""
                model.params.forEachIndexed { index, i ->
                    when {
                        // The bytes are joined as space-separated two-digit hex, e.g. params [1,
                        // 0, 10, 255] give data "0A FF".
                        index == 2 -> data = String.format("%02X", i)
                        index > 2 -> data = "$data ${String.format("%02X", i)}"
                    }
                }
                mMenuView.findViewById<EditText>(R.id.et_data).setText(data)
            }
            if (model.cmd == 0xbf) {
                // mark 0 is treated as success: the listener gets CONFIRM and "address-channel" in
                // decimal (e.g. "5-3"), then the window closes.
                if (model.mark == 0) {
                    onActionListener?.onAction(CONFIRM, "${model.address}-${model.channel}")
                    dismiss()
                } else {
                    Toasts.show("保存失败")
                }
            }
        }
    }

    override fun dismiss() {
        // Unregistering first means no further replies reach a dismissed window.
        EventBus.getDefault().unregister(this)
        super.dismiss()
    }

    /**
     * Returns true only for one hex token, or for two hex tokens whose first value is lower than
     * the second: "0A 0F" passes, while "0F 0A" and three tokens fail.
     */
    private fun formatData(data: String): Boolean {
        val times = data.split(" ".toRegex())
        if (times.isEmpty())
            return false
        if (times.size > 2)
            return false
        else if (times.size == 2) {
            if (StringUtils.isHexInt(times[0]) && StringUtils.isHexInt(times[1])) {
                if (times[0].toInt(16) >= times[1].toInt(16))
                    return false
            } else {
                return false
            }
        } else if (!StringUtils.isHexInt(times[0]))
            return false
        return true
    }

    companion object {
        const val CONFIRM = "CustomProtocolPopupWindow.CONFIRM"

        /**
         * Builds the popup and shows it over the parent window with no offset; the MATCH_PARENT
         * size makes it cover the screen.
         */
        fun show(view: View, address: Int, channel: Int, onActionListener: OnActionListener?): CustomProtocolPopupWindow {
            return CustomProtocolPopupWindow(view, address, channel, onActionListener).apply {
                showAtLocation(view,Gravity.NO_GRAVITY, 0,0)
            }
        }
    }
}
