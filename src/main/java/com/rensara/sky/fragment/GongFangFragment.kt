/*
 * Shows a remote-control screen for one device picked by room and device index from the fragment
 * arguments, and turns each button press into a numeric code sent to that device. Wiring happens
 * in onViewCreated, and only when the device is a protocolGongfang. Taps go through onClick, and
 * the channel button opens TongdaoPopupWindow, whose choice comes back through onAction. The plus
 * and minus buttons also repeat their code while held: a long click starts a main-thread Handler
 * loop, and a touch listener ends it through the shared mCode field.
 */
package com.rensara.sky.fragment

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.device
import com.rensara.sky.devices.protocolGongfang
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.popuwindow.TongdaoPopupWindow
import com.rensara.sky.utils.VibrateUtils

class GongFangFragment : DefaultDeviceFragment(), View.OnClickListener, OnActionListener {

    /**
     * Lazy and uses context!!, so first access must happen while the fragment is attached.
     */
    private val myApp by lazy { MingouApplication.getInstance().setContext(context!!) }
    private val mRoomIndex by lazy { arguments!!.getInt("roomIndex") }
    private val mDeviceIndex by lazy { arguments!!.getInt("deviceIndex") }
    /**
     * Resolved once on first access and may be null or a different device type; every cast below
     * is reached only after onViewCreated has confirmed the type.
     */
    private val mDevice: device? by lazy { myApp.getRoomDevice(mRoomIndex, mDeviceIndex) }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gongfang_2, container, false)
    }

    /**
     * Local toggle that starts false on each new fragment instance; it is never read back from the
     * device.
     */
    private var isMute = false

    /**
     * Finds which control was tapped by comparing the clicked view with each findViewById result,
     * then sends that control's fixed code.
     */
    override fun onClick(view: View?) {
        VibrateUtils.vibrate(activity!!)
        val gongfang = mDevice as protocolGongfang
        if (view == requireView().findViewById<TextView>(R.id.btn_open)) { // 开机
            gongfang.send(1)
        } else if (view == requireView().findViewById<TextView>(R.id.btn_close)) { // 关机
            gongfang.send(2)
        } else if (view == requireView().findViewById<TextView>(R.id.btn_volume)) { // 静音
            // Example: the first tap makes isMute true, sends 3 and shows btn_jingyin; the next
            // tap sends 4 and restores btn_shengyin.
            isMute = !isMute
            if (isMute) {
                gongfang.send(3)
            } else {
                gongfang.send(4)
            }

            val drawableTop: Drawable?
            if (isMute) {
                drawableTop = ContextCompat.getDrawable(context!!, R.drawable.btn_jingyin)
            } else {
                drawableTop = ContextCompat.getDrawable(context!!, R.drawable.btn_shengyin)
            }

            // setCompoundDrawables draws using the drawable's own bounds, so without this call the
            // icon would have empty bounds and not appear.
            drawableTop!!.setBounds(0, 0, drawableTop.getMinimumWidth(), drawableTop.getMinimumHeight())
            requireView().findViewById<TextView>(R.id.btn_volume).setCompoundDrawables(null, drawableTop, null, null)

        } else if (view == requireView().findViewById<ImageView>(R.id.layout_top)) { // 上
            gongfang.send(5)
        } else if (view == requireView().findViewById<ImageView>(R.id.layout_bottom)) { // 下
            gongfang.send(6)
        } else if (view == requireView().findViewById<ImageView>(R.id.layout_left)) { // 左
            gongfang.send(7)
        } else if (view == requireView().findViewById<ImageView>(R.id.layout_right)) { // 右
            gongfang.send(8)
        } else if (view == requireView().findViewById<ImageView>(R.id.layout_ok)) { // OK
            gongfang.send(9)
        } else if (view == requireView().findViewById<ImageView>(R.id.iv_back)) { // 返回
            gongfang.send(10)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.btn_jia)) { // 加
            gongfang.send(11)
        } else if (view == requireView().findViewById<LinearLayout>(R.id.btn_jian)) { // 减
            gongfang.send(12)
        } else if (view == requireView().findViewById<ImageView>(R.id.iv_menu)) { // MENU
            gongfang.send(13)
        } else if (view == requireView().findViewById<TextView>(R.id.tv_yinxiao)) { // 音效
            gongfang.send(14)
        } else if (view == requireView().findViewById<TextView>(R.id.tv_tongdao)) { // 通道
            // Passing this as the listener makes the popup's selection arrive in onAction.
            TongdaoPopupWindow(activity!!, this).showAsDropDown(requireView().findViewById<TextView>(R.id.tv_tongdao), 0, 0)
        }
    }

    /**
     * Expects object to be an Int channel index; any other type makes the cast throw.
     */
    override fun onAction(action: String?, `object`: Any?) {
        val gongfang = mDevice as protocolGongfang
        val channelIndex = `object` as Int
        gongfang.qiehuan(channelIndex)

        val tv_tongdao = requireView().findViewById<TextView>(R.id.tv_tongdao)
        // Example: index 2 makes the label read "HDMI2".
        tv_tongdao.text = "HDMI$channelIndex"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With any other device type, or null, no listener is set, so none of the casts to
        // protocolGongfang run.
        if (mDevice !is protocolGongfang) {
            return
        }

        requireView().findViewById<TextView>(R.id.btn_open).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_close).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_volume).setOnClickListener(this)

        requireView().findViewById<ImageView>(R.id.layout_top).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.layout_bottom).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.layout_left).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.layout_right).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.layout_ok).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)

        requireView().findViewById<LinearLayout>(R.id.btn_jia).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.btn_jian).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.iv_menu).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_yinxiao).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tv_tongdao).setOnClickListener(this)

        // Long press sends the code at once and keeps repeating it through mHandler; returning
        // true consumes the gesture, so the later release does not also fire onClick.
        requireView().findViewById<LinearLayout>(R.id.btn_jia).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                mCode = 11
                mHandler.sendEmptyMessage(MESSAGE_START)
                return true
            }
        })

        requireView().findViewById<LinearLayout>(R.id.btn_jian).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                mCode = 12
                mHandler.sendEmptyMessage(MESSAGE_START)
                return true
            }
        })

        // Needed so that lifting the finger stops the repeat started by the long click.
        requireView().findViewById<LinearLayout>(R.id.btn_jia).setOnTouchListener(onTouchListener)
        requireView().findViewById<LinearLayout>(R.id.btn_jian).setOnTouchListener(onTouchListener)
    }

    private var mCode: Int = 0
    /**
     * Returning false leaves the event to the view, so normal click and long-click detection still
     * run.
     */
    private val onTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                mCode = 0
                mHandler.removeMessages(MESSAGE_START)
            }
            return false
        }
    }

    private val MESSAGE_START = 1
    /**
     * Runs on the main looper, so mCode is read and written on one thread. Example: holding plus
     * sends 11 at once and again every 300 ms until release sets mCode to 0.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGE_START) {
                if (mCode != 0) { // 用户没有手动松开
                    (mDevice as protocolGongfang).send(mCode)
                    // Schedules the next repeat; this loop ends only when mCode is 0 or the touch
                    // listener removes the pending message.
                    sendMessageDelayed(obtainMessage(MESSAGE_START), 300)
                }
            }
        }
    }

}
