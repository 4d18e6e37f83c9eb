/*
 * Shows a remote-control screen for a cinemaGongfang device, looked up from the application by the
 * room and device indexes in the fragment arguments. onViewCreated wires click, long-click and
 * touch listeners only when the resolved device is a cinemaGongfang. onClick then maps the clicked
 * view to a fixed code passed to send. Long presses on btn_jia and btn_jian store their code in
 * mCode and start a main-thread Handler loop that resends it until the touch listener clears mCode
 * on release. The channel view opens a TongdaoPopupWindow whose choice comes back through
 * onAction.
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
import com.rensara.sky.devices.cinemaGongfang
import com.rensara.sky.devices.device
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.popuwindow.TongdaoPopupWindow
import com.rensara.sky.utils.VibrateUtils

class CinemaGongFangFragment : DefaultDeviceFragment(), View.OnClickListener, OnActionListener {

    /**
     * Lazy, so the context is first read on use; context!! throws if that happens before the
     * fragment is attached.
     */
    private val myApp by lazy { MingouApplication.getInstance().setContext(context!!) }

    private val mRoomIndex by lazy { arguments!!.getInt("roomIndex") }
    private val mDeviceIndex by lazy { arguments!!.getInt("deviceIndex") }
    /**
     * Resolved once per fragment instance and may be null; the is-check in onViewCreated rejects
     * both null and a device of another type.
     */
    private val mDevice: device? by lazy { myApp.getRoomDevice(mRoomIndex, mDeviceIndex) }

    /**
     * Kept only in this fragment and starts false for each new instance, so the icon follows taps
     * made here rather than any state read back from the device.
     */
    private var isMute = false

    /**
     * Code being repeated by the long-press loop; 0 means no repeat is active and makes
     * handleMessage stop rescheduling.
     */
    private var mCode = 0

    // Stops the repeated sending when the long-pressed button is released
    private val onTouchListener: View.OnTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                mCode = 0
                MESSAGE_START.let { mHandler.removeMessages(it) }
            }
            // Returning false lets the view keep handling the event, so click and long-click
            // detection still work.
            return false
        }
    }
    private val MESSAGE_START = 1

    // Re-sends the current code every 300 ms while mCode is set
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // The mCode check also stops a message that was already dequeued after release.
            // Holding for about a second after the long press fires sends at 0, 300, 600 and 900
            // ms, then release removes the pending message.
            if (msg.what == MESSAGE_START && mCode != 0) {
                (mDevice as cinemaGongfang).send(mCode)
                sendMessageDelayed(obtainMessage(MESSAGE_START), 300)
            }
        }
    }


    /**
     * Every tap vibrates first, then compares the clicked view by identity with each child looked
     * up again from view, which must still exist. The cast cannot fail because listeners are only
     * attached after onViewCreated confirmed the type.
     */
    override fun onClick(v: View?) {
        VibrateUtils.vibrate(activity!!)
        val gongfang: cinemaGongfang = mDevice as cinemaGongfang
        if (v === view!!.findViewById<TextView?>(R.id.btn_open)) {
            gongfang.send(0x01)
        } else if (v === view!!.findViewById<TextView?>(R.id.btn_close)) {
            gongfang.send(0x02)
        } else if (v === view!!.findViewById<TextView?>(R.id.btn_volume)) {
            gongfang.send(0x03)

            isMute = !isMute
            val drawable: Drawable?
            if (isMute) {
                drawable = ContextCompat.getDrawable(context!!, com.rensara.sky.R.drawable.btn_jingyin)
            } else {
                drawable = ContextCompat.getDrawable(context!!, com.rensara.sky.R.drawable.btn_shengyin)
            }
            // setCompoundDrawables uses the bounds already on the drawable, so they must be set
            // here or the icon draws with no size; it goes in the top slot.
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            view!!.findViewById<TextView>(R.id.btn_volume).setCompoundDrawables(null, drawable, null, null)
        } else if (v === view!!.findViewById<ImageView?>(R.id.layout_top)) {
            gongfang.send(0x05)
        } else if (v === view!!.findViewById<ImageView?>(R.id.layout_bottom)) {
            gongfang.send(0x06)
        } else if (v === view!!.findViewById<ImageView?>(R.id.layout_left)) {
            gongfang.send(0x07)
        } else if (v === view!!.findViewById<ImageView?>(R.id.layout_right)) {
            gongfang.send(0x08)
        } else if (v === view!!.findViewById<ImageView?>(R.id.layout_ok)) {
            gongfang.send(0x09)
        } else if (v === view!!.findViewById<ImageView?>(R.id.iv_back)) {
            gongfang.send(0x0A)
        } else if (v === view!!.findViewById<LinearLayout>(R.id.btn_jia)) {
            gongfang.send(0x0B)
        } else if (v === view!!.findViewById<LinearLayout>(R.id.btn_jian)) {
            gongfang.send(0x0C)
        } else if (v === view!!.findViewById<ImageView?>(R.id.iv_menu)) {
            gongfang.send(0x0D)
        } else if (v === view!!.findViewById<TextView?>(R.id.tv_yinxiao)) {
            gongfang.send(0x0E)
        } else if (v === view!!.findViewById<TextView?>(R.id.tv_tongdao)) {
            // Passes this fragment as the OnActionListener, so the popup's selection arrives in
            // onAction below.
            TongdaoPopupWindow(activity!!, this).showAsDropDown(view!!.findViewById<TextView>(R.id.tv_tongdao), 0, 0)
        }
    }

    /**
     * The action string is ignored and obj must be an Int; for example obj 2 calls qiehuan(2) and
     * relabels the view HDMI2.
     */
    override fun onAction(action: String?, obj: Any?) {
        (mDevice as cinemaGongfang).qiehuan(obj as Int)
        val tvTongdao = view!!.findViewById<TextView>(R.id.tv_tongdao)
        tvTongdao.text = "HDMI" + obj
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (mDevice !is cinemaGongfang) return

        view.findViewById<TextView>(R.id.btn_open).setOnClickListener(this)
        view.findViewById<TextView>(R.id.btn_close).setOnClickListener(this)
        view.findViewById<TextView>(R.id.btn_volume).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.layout_top).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.layout_bottom).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.layout_left).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.layout_right).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.layout_ok).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.btn_jia).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.btn_jian).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.iv_menu).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_yinxiao).setOnClickListener(this)
        view.findViewById<TextView>(R.id.tv_tongdao).setOnClickListener(this)

        // Returning true consumes the long click, so the release does not also fire onClick and
        // send one extra 0x0B. sendEmptyMessage makes the first send run on the next loop pass
        // rather than after 300 ms.
        view.findViewById<LinearLayout>(R.id.btn_jia).setOnLongClickListener {
            mCode = 0x0B
            mHandler.sendEmptyMessage(MESSAGE_START)
            true
        }
        view.findViewById<LinearLayout>(R.id.btn_jian).setOnLongClickListener {
            mCode = 0x0C
            mHandler.sendEmptyMessage(MESSAGE_START)
            true
        }

        view.findViewById<LinearLayout>(R.id.btn_jia).setOnTouchListener(onTouchListener)
        view.findViewById<LinearLayout>(R.id.btn_jian).setOnTouchListener(onTouchListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container.
        return inflater.inflate(R.layout.fragment_gongfang_2, container, false)
    }

}
