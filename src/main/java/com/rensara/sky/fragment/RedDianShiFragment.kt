/*
 * Turns a television remote screen into infrared sends. Each button maps to a fixed position in
 * the device's stored button list, and sendInstruction looks up that entry and passes its addr and
 * channel to irDevice. onViewCreated copies the device's list into yktbtns and wires every button
 * to onClick, so that copy has to exist before any press can send. Holding volume down or up
 * starts a main-thread Handler loop that resends one entry every 300 ms, and a shared touch
 * listener ends the loop by zeroing mCode and removing the pending message. The key button opens
 * KeyFragment as a child, which reports back a list position to send.
 */
package com.rensara.sky.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import com.orhanobut.logger.Logger
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.YaokongqiBtnBean
import com.rensara.sky.devices.device
import com.rensara.sky.devices.irDevice
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.utils.VibrateUtils

class RedDianShiFragment: DefaultDeviceFragment(), android.view.View.OnClickListener {

    /**
     * Resolved on first use, which needs the fragment attached, because context!! throws
     * otherwise.
     */
    private val myApp: MingouApplication by lazy {
        MingouApplication.getInstance().setContext(context!!)
    }

    /**
     * The arguments bundle must be set or arguments!! throws; a missing key reads as 0, which
     * picks the first room.
     */
    private val mRoomIndex: Int by lazy {
        arguments!!.getInt("roomIndex")
    }
    private val mDeviceIndex: Int by lazy {
        arguments!!.getInt("deviceIndex")
    }

    /**
     * Fetched once per fragment instance, so a device replaced in the application later is not
     * seen by this page.
     */
    private val mDevice: device by lazy {
        myApp.getRoomDevice(mRoomIndex, mDeviceIndex)
    }

    /**
     * Each branch finds its view again and compares it with v by reference; the number passed is a
     * yktbtns position, for example up is 2, OK is 6 and volume down is 10.
     */
    override fun onClick(v: View?) {
        // Runs on every click, including one that matches no branch or finds no list entry to
        // send.
        VibrateUtils.vibrate(activity!!)
        if(v == requireView().findViewById<Button>(R.id.btn_open)) {
            sendInstruction(0)
        } else if(v == requireView().findViewById<Button>(R.id.btn_close)) {
            sendInstruction(0)
        } else if(v == requireView().findViewById<Button>(R.id.btn_tv_shengyin)) {
            sendInstruction(1)
            // Flips whether or not an instruction actually went out, so it only tracks presses on
            // this page, not the set's real state.
            isMute = !isMute
            if(isMute) {
                requireView().findViewById<Button>(R.id.btn_tv_shengyin).setBackgroundResource(R.drawable.btn_tv_shengyin_2)
            } else {
                requireView().findViewById<Button>(R.id.btn_tv_shengyin).setBackgroundResource(R.drawable.btn_tv_shengyin)
            }
        } else if(v == requireView().findViewById<ImageView>(R.id.layout_top)) {
            sendInstruction(2)
        } else if(v == requireView().findViewById<ImageView>(R.id.layout_bottom)) {
            sendInstruction(3)
        } else if(v == requireView().findViewById<ImageView>(R.id.layout_left)) {
            sendInstruction(4)
        } else if(v == requireView().findViewById<ImageView>(R.id.layout_right)) {
            sendInstruction(5)
        } else if(v == requireView().findViewById<ImageView>(R.id.layout_ok)) {
            sendInstruction(6)
        } else if(v == requireView().findViewById<Button>(R.id.btn_back)) {
            sendInstruction(7)
        } else if(v == requireView().findViewById<Button>(R.id.btn_home)) {
            sendInstruction(8)
        } else if(v == requireView().findViewById<Button>(R.id.btn_sub)) {
            sendInstruction(10)
        } else if(v == requireView().findViewById<Button>(R.id.btn_add)) {
            sendInstruction(11)
        } else if (v == requireView().findViewById<Button>(R.id.btn_pingdao_add)) {
            sendInstruction(12)
        } else if (v == requireView().findViewById<Button>(R.id.btn_pingdao_sub)) {
            sendInstruction(13)
        } else if (v == requireView().findViewById<Button>(R.id.btn_key)) {
            val fragmentManager: FragmentManager = childFragmentManager
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
            transaction.addToBackStack(null)
            // The listener forwards data as a yktbtns position; a value that is not an Int makes
            // the cast throw.
            val dialogFragment: KeyFragment = KeyFragment()
            dialogFragment.setOnActionListener(object: OnActionListener {
                override fun onAction(actionName: String?, data: Any?) {
                    sendInstruction(data as Int)
                }
            })
            // Added to R.id.content through childFragmentManager, and the back stack entry lets
            // Back remove it again.
            transaction.add(R.id.content, dialogFragment)
            transaction.commit()
            // Back reaches the key pad in this page's own manager while the page is the primary one
            requireFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit()
        }
    }

    /**
     * Starts false for each new fragment instance, so after the page is recreated the icon shows
     * unmuted whatever the set is doing.
     */
    private var isMute = false

    private fun sendInstruction(code: Int) {
        // The code is a position in yktbtns, not a key code, so every button needs the device to
        // have at least code+1 entries or the press sends nothing.
        val yktbtn = yktbtns.getOrNull(code) ?: return
        irDevice().sendInstruction(yktbtn.addr, yktbtn.channel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dianshi, container, false)
    }

    private val MESSAGE_START = 1
    /**
     * Position that mHandler repeats; 0 means nothing is held, so a repeat loop can only run for
     * positions above 0, here 10 and 11.
     */
    private var mCode = 0
    // Resends the held button's instruction every 300 ms until mCode is reset
    private val mHandler = object: Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when(msg.what) {
                MESSAGE_START ->{
                    // Checked on every tick, so zeroing mCode stops the loop even if a message was
                    // already queued; holding volume up sends entry 11 at once, then about every
                    // 300 ms until the finger lifts.
                    if(mCode!=0){
                        Logger.i("111")
                        sendInstruction(mCode)
                        sendMessageDelayed(obtainMessage(MESSAGE_START), 300)
                    }
                }
            }
        }
    }
    /**
     * Filled by onViewCreated and kept for the life of the fragment instance rather than its view.
     */
    private val yktbtns: ArrayList<YaokongqiBtnBean> by lazy {
        ArrayList<YaokongqiBtnBean>()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clearing first keeps the list equal to the device's list instead of growing each time
        // the view is recreated while this instance lives on.
        yktbtns.clear()
        // A null or empty list leaves yktbtns empty, and then any button press sends nothing in
        // sendInstruction.
        if(mDevice.bean.yktbtns!=null){
            if(mDevice.bean.yktbtns.size>0){
                for ( yktbtn in mDevice.bean.yktbtns){
                    yktbtns.add(yktbtn)
                }
            }
        }
        requireView().findViewById<Button>(R.id.btn_open).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_close).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_tv_shengyin).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.layout_top).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.layout_bottom).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.layout_left).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.layout_right).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.layout_ok).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_back).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_home).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_sub).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_add).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_pingdao_add).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_pingdao_sub).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_key).setOnClickListener(this)

        // Returning true consumes the long press, so no click follows on release and the repeat
        // loop is the only sender; sendEmptyMessage makes the first send immediate.
        requireView().findViewById<Button>(R.id.btn_sub).setOnLongClickListener(object: View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                mCode = 10
                mHandler.sendEmptyMessage(MESSAGE_START)
                return true
            }

        })
        requireView().findViewById<Button>(R.id.btn_add).setOnLongClickListener(object: View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                mCode = 11
                mHandler.sendEmptyMessage(MESSAGE_START)
                return true
            }

        })
        // One listener serves both buttons; it returns false, so click and long-click handling
        // still run after it.
        requireView().findViewById<Button>(R.id.btn_sub).setOnTouchListener(onTouchListener)
        requireView().findViewById<Button>(R.id.btn_add).setOnTouchListener(onTouchListener)
    }

    // Stops the repeating instruction when the finger is lifted
    private val onTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    mCode = 0
                    // removeMessages drops the queued resend, and the zeroed mCode ends a tick
                    // that is already being handled.
                    mHandler.removeMessages(MESSAGE_START)
                }
            }
            return false
        }
    }

}
