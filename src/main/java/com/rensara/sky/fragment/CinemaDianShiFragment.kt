/*
 * Acts as a remote control page for a cinema TV device: each control on the inflated layout maps
 * to a fixed integer code that is passed to the device's send method. onViewCreated sets listeners
 * only when the device found from the room and device indices in the arguments is a cinemaTV, so
 * onClick and the repeat handler run only for such devices. Holding rewind, fast-forward, add or
 * sub repeats a code through a main-looper Handler, which shares mCode with the touch listener
 * that stops it. The number-key button opens a KeyFragment in the child fragment manager, and its
 * key codes are translated before sending.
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
import com.rensara.sky.devices.cinemaTV
import com.rensara.sky.devices.device
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.utils.VibrateUtils

//影院：电视机
class CinemaDianShiFragment: DefaultDeviceFragment(),View.OnClickListener {

    /**
     * Created on first use, which happens from onViewCreated through mDevice, so the context is
     * attached by then; context!! throws if it is not.
     */
    private val myApp by lazy { MingouApplication.getInstance().setContext(context!!) }

    /**
     * Both indices come from the fragment arguments; arguments!! throws when no bundle was set,
     * and a missing key reads as 0.
     */
    private val mRoomIndex by lazy {
        arguments!!.getInt("roomIndex")
    }
    private val mDeviceIndex by lazy {
        arguments!!.getInt("deviceIndex")
    }
    /**
     * Looked up once on first access, and the same reference is then kept for the fragment's
     * lifetime.
     */
    private val mDevice: device by lazy {
        myApp.getRoomDevice(mRoomIndex,mDeviceIndex)
    }

    //静音 按钮
    private var isMute = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dianshi,container,false)
    }

    /**
     * Finds the source by comparing it against each view looked up again from the root, then sends
     * that view's code; every tap vibrates first, including the key pad button, which sends
     * nothing itself.
     */
    override fun onClick(v: View?) {
        VibrateUtils.vibrate(activity!!)

        if (v == view!!.findViewById<Button>(R.id.btn_open)) {
            sendInstruction(1)
        } else if (v == view!!.findViewById<Button>(R.id.btn_close)) {
            sendInstruction(2)
        } else if (v == view!!.findViewById<Button>(R.id.btn_tv_shengyin)) {
            sendInstruction(3)
            // The mute flag flips locally after code 3 is sent; it is not read back from the
            // device and starts false for each new fragment instance.
            isMute = !isMute
            if (isMute) {
                view!!.findViewById<Button>(R.id.btn_tv_shengyin).setBackgroundResource(R.drawable.btn_tv_shengyin_2)
            } else {
                view!!.findViewById<Button>(R.id.btn_tv_shengyin).setBackgroundResource(R.drawable.btn_tv_shengyin)
            }
        } else if (v == view!!.findViewById<ImageView>(R.id.layout_top)) {
            sendInstruction(5)
        } else if (v == view!!.findViewById<ImageView>(R.id.layout_bottom)) {
            sendInstruction(6)
        } else if (v == view!!.findViewById<ImageView>(R.id.layout_left)) {
            sendInstruction(7)
        } else if (v == view!!.findViewById<ImageView>(R.id.layout_right)) {
            sendInstruction(8)
        } else if (v == view!!.findViewById<ImageView>(R.id.layout_ok)) {
            sendInstruction(9)
        } else if (v == view!!.findViewById<Button>(R.id.btn_back)) {
            sendInstruction(10)
        } else if (v == view!!.findViewById<Button>(R.id.btn_add)) {
            sendInstruction(11)
        } else if (v == view!!.findViewById<Button>(R.id.btn_sub)) {
            sendInstruction(12)
        } else if (v == view!!.findViewById<Button>(R.id.btn_home)) {
            sendInstruction(18)
        } else if (v == view!!.findViewById<Button>(R.id.btn_play)) {
            sendInstruction(20)
        } else if (v == view!!.findViewById<Button>(R.id.btn_stop)) {
            sendInstruction(21)
        } else if (v == view!!.findViewById<Button>(R.id.btn_kuaitui)) {
            sendInstruction(22)
        } else if (v == view!!.findViewById<Button>(R.id.btn_kuaijin)) {
            sendInstruction(23)
        } else if (v == view!!.findViewById<Button>(R.id.btn_pingdao_add)) {
            sendInstruction(26)
        } else if (v == view!!.findViewById<Button>(R.id.btn_pingdao_sub)) {
            sendInstruction(27)
        } else if (v == view!!.findViewById<Button>(R.id.btn_huifang)) {
            sendInstruction(28)
        } else if (v == view!!.findViewById<Button>(R.id.btn_tuijian)) {
            sendInstruction(29)
        } else if (v == view!!.findViewById<Button>(R.id.btn_key)) {
            //数字键
            val fm = childFragmentManager.beginTransaction()
            //转场动画
            fm.setTransition(4099)
            // The fade animations and the back-stack entry let Back pop the key pad off this
            // page's child manager instead of leaving the page.
            fm.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            fm.addToBackStack(null)
            val keyFragment = KeyFragment()
            keyFragment.setOnActionListener(object :OnActionListener{
                override fun onAction(model: String?, action: Any?) {
                    // The key pad reports its key as an Int, and the cast throws if another type
                    // arrives. Example: key 17 is sent as 33 and key 25 as 41, while 14 and 15
                    // reuse codes 29 and 28, the same as the tuijian and huifang buttons.
                    val code = action as Int
                    //未列出的按键统一发送 32
                    var realCode = 32
                    if (code == 14) realCode = 29
                    if (code == 15) realCode = 28
                    if (code == 17) realCode = 33
                    if (code == 18) realCode = 34
                    if (code == 19) realCode = 35
                    if (code == 20) realCode = 36
                    if (code == 21) realCode = 37
                    if (code == 22) realCode = 38
                    if (code == 23) realCode = 39
                    if (code == 24) realCode = 40
                    if (code == 25) realCode = 41
                    sendInstruction(realCode)
                }
            })
            // Because this is the child manager, the container id is looked up inside this
            // fragment's own view.
            fm.add(R.id.content, keyFragment)
            fm.commit()
            // Back reaches the key pad in this page's own manager while the page is the primary one
            requireFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit()
        }
    }

    /**
     * Holds the code that mHandler is repeating; 0 means no repeat is active, and the handler
     * stops rescheduling when it sees 0.
     */
    private  var mCode = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // For any other device type no listener is set, so the controls do nothing and the cast in
        // sendInstruction is never reached.
        if (mDevice !is cinemaTV){
            return
        }

        view.findViewById<Button>(R.id.btn_open).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_close).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_tv_shengyin).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.layout_top).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.layout_bottom).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.layout_left).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.layout_right).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.layout_ok).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_back).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_add).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_sub).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_home).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_play).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_stop).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_kuaitui).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_kuaijin).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_pingdao_add).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_pingdao_sub).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_huifang).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_tuijian).setOnClickListener(this)
        view.findViewById<Button>(R.id.btn_key).setOnClickListener(this)
        // A long press sets the repeat code and posts the first message at once; returning true
        // consumes the long click, so no extra single click fires on release. Example: holding add
        // for one second after the long press sends 11 at once and then about every 300 ms, four
        // sends in all.
        view.findViewById<Button>(R.id.btn_kuaitui).setOnLongClickListener {
            mCode = 22
            mHandler.sendEmptyMessage(MESSAGE_START)
            return@setOnLongClickListener true
        }
        view.findViewById<Button>(R.id.btn_kuaijin).setOnLongClickListener {
            mCode = 23
            mHandler.sendEmptyMessage(MESSAGE_START)
            return@setOnLongClickListener true
        }
        view.findViewById<Button>(R.id.btn_sub).setOnLongClickListener {
            mCode = 12
            mHandler.sendEmptyMessage(MESSAGE_START)
            return@setOnLongClickListener true
        }
        view.findViewById<Button>(R.id.btn_add).setOnLongClickListener {
            mCode = 11
            mHandler.sendEmptyMessage(MESSAGE_START)
            return@setOnLongClickListener true
        }
        // These touch listeners stop a repeat started by the long-click handlers above.
        view.findViewById<Button>(R.id.btn_kuaitui).setOnTouchListener(onTouchListener)
        view.findViewById<Button>(R.id.btn_kuaijin).setOnTouchListener(onTouchListener)
        view.findViewById<Button>(R.id.btn_sub).setOnTouchListener(onTouchListener)
        view.findViewById<Button>(R.id.btn_add).setOnTouchListener(onTouchListener)
    }

    /**
     * On release or cancel it clears mCode and drops the pending message, so the next tick neither
     * sends nor reschedules. Returning false lets the button still receive the event for click and
     * long-click detection. mHandler is read only when a touch arrives, so declaring it further
     * down causes no problem.
     */
    private val onTouchListener = View.OnTouchListener { v, event ->
        if (event.action == MotionEvent.ACTION_UP||event.action == MotionEvent.ACTION_CANCEL) {
            mCode = 0
            mHandler.removeMessages(MESSAGE_START)
        }
        return@OnTouchListener false
    }

    private val MESSAGE_START = 1
    /**
     * Runs on the main looper, so sending and rescheduling happen on the UI thread, the same
     * thread as the listeners that change mCode.
     */
    private val mHandler = object :Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGE_START) {
                if (mCode != 0) {
                    sendInstruction(mCode)
                    // Each tick reschedules itself 300 ms later while mCode is non-zero, which
                    // keeps the repeat loop going until the touch listener removes the message.
                    sendMessageDelayed(obtainMessage(MESSAGE_START), 300)
                }
            }
        }
    }

    /**
     * Every code is sent through here; the cast relies on the cinemaTV check in onViewCreated.
     */
    private fun sendInstruction(code: Int){
        (mDevice as cinemaTV).send(code)
    }
}
