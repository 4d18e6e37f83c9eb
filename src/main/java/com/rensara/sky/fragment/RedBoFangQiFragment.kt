/*
 * Shows a remote-control panel for one player device and turns each tapped control into an index
 * into that device's stored button list, sending the chosen entry's addr and channel through
 * irDevice. The room and device are read lazily from the fragment arguments through the
 * application object. onViewCreated copies the device's button beans into a local list and wires
 * the listeners, and onClick picks the index for the tapped view. Rewind, fast-forward, volume
 * down and volume up also repeat while held: a long press stores the code in mCode and starts a
 * handler loop, and a touch listener ends it when the finger lifts or the gesture is cancelled.
 */
package com.rensara.sky.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.YaokongqiBtnBean
import com.rensara.sky.devices.device
import com.rensara.sky.devices.irDevice
import com.rensara.sky.utils.VibrateUtils

class RedBoFangQiFragment : DefaultDeviceFragment(),View.OnClickListener{
    /**
     * Resolved on first use, so the fragment must already be attached; context!! throws otherwise.
     */
    private val myApp: MingouApplication by lazy {
       MingouApplication.getInstance().setContext(context!!)
    }

    /**
     * arguments!! throws if the fragment was created without a bundle; a missing key gives 0 from
     * getInt.
     */
    private val mRoomIndex: Int by lazy {
        arguments!!.getInt("roomIndex")
    }

    private val mDeviceIndex: Int by lazy {
        arguments!!.getInt("deviceIndex")
    }

    /**
     * Looked up once and cached, so the same device is used for the life of this fragment
     * instance.
     */
    private val mDevice: device by lazy {
        myApp.getRoomDevice(mRoomIndex, mDeviceIndex)
    }

    /**
     * Position in this list is the instruction code: index 11 is the stored entry sent by the
     * volume-up button.
     */
    private val yktbtns: ArrayList<YaokongqiBtnBean> by lazy {
        ArrayList<YaokongqiBtnBean>()
    }

    // Stops the repeat loop once the long-pressed button is released
    private val onTouchListener = object : View.OnTouchListener {
        // Returning false lets the button still run its click and long-click handling for the same
        // gesture.
        override fun onTouch(v: View, event: MotionEvent): Boolean {

            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                // Clearing mCode also stops a message that was already dispatched, because
                // handleMessage checks it before resending.
                mCode = 0
                mHandler.removeMessages(1)
            }
            return false
        }

    }
    /**
     * Code being repeated by the handler loop; 0 means no repeat, so index 0 (open/close) can
     * never be repeated.
     */
    private var mCode: Int = 0
    private val MESSAGE_START = 1
    // Resends the current code every 300 ms while a button is held
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGE_START) {
                // Each message sends once and posts the next one 300 ms later. Holding volume up
                // sends index 11 at 0, 300, 600 ms and so on until mCode is reset.
                if (mCode != 0) {
                    sendInstruction(mCode)
                    this.sendMessageDelayed(obtainMessage(MESSAGE_START), 300)
                }
            }
        }
    }
    /**
     * Each branch compares the clicked view by identity with a fresh lookup; the first match wins,
     * and an unmatched view sends nothing.
     */
    override fun onClick(v: View?) {
        // Vibrates on every click, even when no bean exists for the resulting index.
        VibrateUtils.vibrate(activity!!)
        when {
            // Open and close both send index 0, so they send the same stored entry.
            v === view!!.findViewById<Button>(R.id.btn_open) -> sendInstruction(0)
            v === view!!.findViewById<Button>(R.id.btn_close) -> sendInstruction(0)
            v === view!!.findViewById<Button>(R.id.btn_shengyin) -> {
                sendInstruction(1)
                // Only this local flag and the button image change; the device's real mute state
                // is not read, so the icon can drift from it.
                isMute = !isMute
                if (isMute) {
                    view!!.findViewById<Button>(R.id.btn_shengyin).setBackgroundResource(R.drawable.btn_tv_shengyin_2)
                } else {
                    view!!.findViewById<Button>(R.id.btn_shengyin).setBackgroundResource(R.drawable.btn_tv_shengyin)
                }

            }
            v === view!!.findViewById<ImageView>(R.id.layout_top) -> sendInstruction(2)
            v === view!!.findViewById<ImageView>(R.id.layout_bottom) -> sendInstruction(3)
            v === view!!.findViewById<ImageView>(R.id.layout_left) -> sendInstruction(4)
            v === view!!.findViewById<ImageView>(R.id.layout_right) -> sendInstruction(5)
            v === view!!.findViewById<ImageView>(R.id.layout_ok) -> sendInstruction(6)
            v === view!!.findViewById<Button>(R.id.btn_back) -> sendInstruction(7)
            v === view!!.findViewById<Button>(R.id.btn_home) -> sendInstruction(8)
            v === view!!.findViewById<Button>(R.id.btn_menu) -> sendInstruction(9)
            v === view!!.findViewById<Button>(R.id.btn_sub) -> sendInstruction(10)
            v === view!!.findViewById<Button>(R.id.btn_add) -> sendInstruction(11)
            v === view!!.findViewById<Button>(R.id.btn_play) -> sendInstruction(12)
            v === view!!.findViewById<Button>(R.id.btn_stop) -> sendInstruction(13)
            v === view!!.findViewById<Button>(R.id.btn_zimu) -> sendInstruction(14)
            v === view!!.findViewById<Button>(R.id.btn_yingui) -> sendInstruction(15)
            v === view!!.findViewById<Button>(R.id.btn_chucang) -> sendInstruction(16)
            v === view!!.findViewById<Button>(R.id.btn_xianshi) -> sendInstruction(17)
            v === view!!.findViewById<Button>(R.id.btn_yingpan) -> sendInstruction(18)
            v === view!!.findViewById<Button>(R.id.btn_shangyishou) -> sendInstruction(19)
            v === view!!.findViewById<Button>(R.id.btn_xiayishou) -> sendInstruction(20)
            v === view!!.findViewById<Button>(R.id.btn_kuaitui) -> sendInstruction(21)
            v === view!!.findViewById<Button>(R.id.btn_kuaijin) -> sendInstruction(22)


        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clearing first keeps the list from growing with duplicates if the view is created again
        // for the same fragment.
        yktbtns.clear()
        // A null list leaves yktbtns empty, so every sendInstruction call then returns without
        // sending.
        if (mDevice.bean.yktbtns != null) {
            if (mDevice.bean.yktbtns.size > 0) {
                for (bean in mDevice.bean.yktbtns) {
                    yktbtns.add(bean)
                }
            }
        }
        this.view!!.findViewById<Button>(R.id.btn_open).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_close).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_shengyin).setOnClickListener(this)
        this.view!!.findViewById<ImageView>(R.id.layout_top).setOnClickListener(this)
        this.view!!.findViewById<ImageView>(R.id.layout_bottom).setOnClickListener(this)
        this.view!!.findViewById<ImageView>(R.id.layout_left).setOnClickListener(this)
        this.view!!.findViewById<ImageView>(R.id.layout_right).setOnClickListener(this)
        this.view!!.findViewById<ImageView>(R.id.layout_ok).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_back).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_home).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_menu).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_sub).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_add).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_play).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_stop).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_zimu).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_yingui).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_chucang).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_xianshi).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_yingpan).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_shangyishou).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_xiayishou).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_kuaitui).setOnClickListener(this)
        this.view!!.findViewById<Button>(R.id.btn_kuaijin).setOnClickListener(this)
        //长按快退
        this.view!!.findViewById<Button>(R.id.btn_kuaitui).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                // Uses the same index as the tap branch in onClick, so a held key and a tap send
                // the same entry. Returning true means Android does not also deliver a click when
                // the finger lifts.
                mCode = 21
                mHandler.sendEmptyMessage(MESSAGE_START)
                return true
            }
        })
        //长按快进
        this.view!!.findViewById<Button>(R.id.btn_kuaijin).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                mCode = 22
                mHandler.sendEmptyMessage(MESSAGE_START)
                return true
            }
        })
        //音量减键
        this.view!!.findViewById<Button>(R.id.btn_sub).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                mCode = 10
                mHandler.sendEmptyMessage(MESSAGE_START)
                return true
            }
        })
        //音量加键
        this.view!!.findViewById<Button>(R.id.btn_add).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                mCode = 11
                mHandler.sendEmptyMessage(MESSAGE_START)
                return true
            }
        })
        // The touch listener goes only on the four buttons that start the repeat loop, because
        // only they can set mCode to a nonzero value.
        this.view!!.findViewById<Button>(R.id.btn_kuaitui).setOnTouchListener(onTouchListener)
        this.view!!.findViewById<Button>(R.id.btn_kuaijin).setOnTouchListener(onTouchListener)
        this.view!!.findViewById<Button>(R.id.btn_sub).setOnTouchListener(onTouchListener)
        this.view!!.findViewById<Button>(R.id.btn_add).setOnTouchListener(onTouchListener)
    }

    private fun sendInstruction(index: Int) {
        // index must be below the number of stored buttons. A device with null or too few yktbtns
        // sends nothing.
        val bean = yktbtns.getOrNull(index) ?: return
        // Sends the stored addr and channel of the chosen entry; the index itself is not sent.
        irDevice().sendInstruction(bean.addr, bean.channel)
    }

    /**
     * Starts false for each new fragment instance and is flipped on every mute tap.
     */
    private var isMute = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is not attached here (attachToRoot is false), because the fragment manager adds
        // it to the container.
        return inflater.inflate(R.layout.fragment_bofangqi, container, false)
    }
}
