/*
 * Remote-control page for one appliance of a room, found through the roomIndex and deviceIndex
 * arguments. Clicks go through mCodes to the device, and the mute key toggles between codes 3 and
 * 4. The keypad opens as a child KeyFragment whose actions are turned into codes. Volume keys
 * repeat while held: a main-thread handler loop sends each tick, and the touch listener stops it.
 * The lazy properties mean the arguments and the application data are first read when the view is
 * created.
 */
package com.rensara.sky.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.device
import com.rensara.sky.devices.protocolTV
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.utils.VibrateUtils

/**
 * Protocol TV (device type 28). Each button sends its code through protocolTV.send; the codes are
 * those of TVPanelActivity.
 */
class DianShiFragment : DefaultDeviceFragment(), View.OnClickListener {

    /**
     * context!! requires the fragment to be attached when this is first used; setContext passes
     * that context to SystemSettings and returns the application.
     */
    private val myApp: MingouApplication by lazy { MingouApplication.getInstance().setContext(context!!) }
    private val mRoomIndex: Int by lazy { arguments!!.getInt("roomIndex") }
    private val mDeviceIndex: Int by lazy { arguments!!.getInt("deviceIndex") }
    /**
     * Resolved once on first use and then kept for the life of the page.
     */
    private val mDevice: device by lazy { myApp.getRoomDevice(mRoomIndex, mDeviceIndex) }

    private var isMute = false
    /** The AV key steps through the inputs 38 to 41. */
    private var mAvCode = 38

    /** Code sent on click for each button; mute, AV and the keypad are handled apart. */
    private val mCodes = mapOf(
            R.id.btn_open to 1, R.id.btn_close to 2,
            R.id.layout_top to 48, R.id.layout_bottom to 49, R.id.layout_left to 50,
            R.id.layout_right to 51, R.id.layout_ok to 52,
            R.id.btn_back to 32, R.id.btn_home to 54,
            R.id.btn_add to 34, R.id.btn_sub to 35,
            R.id.btn_pingdao_add to 36, R.id.btn_pingdao_sub to 37)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dianshi, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a protocol TV gets listeners, so the cast in sendInstruction always holds.
        if (mDevice !is protocolTV) {
            return
        }
        for (id in mCodes.keys) {
            view.findViewById<View>(id)!!.setOnClickListener(this)
        }
        view.findViewById<View>(R.id.btn_tv_shengyin)!!.setOnClickListener(this)
        view.findViewById<View>(R.id.btn_key)!!.setOnClickListener(this)
        // Holding volume + or - repeats it every 300 ms until the finger is lifted.
        for (id in listOf(R.id.btn_add, R.id.btn_sub)) {
            view.findViewById<View>(id)!!.setOnLongClickListener {
                // mCode is set before the first tick so that the handler's check passes.
                mCode = mCodes.getValue(id)
                mHandler.sendEmptyMessage(MESSAGE_START)
                // Returning true consumes the long press, so lifting the finger does not also fire
                // a click.
                true
            }
            view.findViewById<View>(id)!!.setOnTouchListener(onTouchListener)
        }
    }

    override fun onClick(v: View) {
        VibrateUtils.vibrate(activity!!)
        when (v.id) {
            R.id.btn_tv_shengyin -> {
                isMute = !isMute
                // Muted sends 4 and unmuted sends 3. The icon follows the same flag, which starts
                // unmuted on each new page.
                sendInstruction(if (isMute) 4 else 3)
                v.setBackgroundResource(if (isMute) R.drawable.btn_tv_shengyin_2 else R.drawable.btn_tv_shengyin)
            }
            R.id.btn_key -> showKeys()
            else -> sendInstruction(mCodes.getValue(v.id))
        }
    }

    /** Digits come from KeyFragment as 16 to 25, which are also the TV's codes. */
    private fun showKeys() {
        val transaction = childFragmentManager.beginTransaction()
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
        transaction.addToBackStack(null)
        val keyFragment = KeyFragment()
        keyFragment.onActionListener = object : OnActionListener {
            override fun onAction(action: String?, obj: Any?) {
                // Value 14 is the AV key and 15 becomes code 33; any other keypad value is sent
                // unchanged.
                when (val code = obj as Int) {
                    14 -> {
                        sendInstruction(mAvCode)
                        // The code is sent before the step, so presses send 38, 39, 40, 41, then
                        // 38 again.
                        mAvCode = if (mAvCode == 41) 38 else mAvCode + 1
                    }
                    15 -> sendInstruction(33)
                    else -> sendInstruction(code)
                }
            }
        }
        transaction.add(R.id.content, keyFragment)
        transaction.commit()
        // Back reaches the key pad in this page's own manager while the page is the primary one
        requireFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit()
    }

    /**
     * The code the repeat loop sends; 0 stops the loop at its next tick even if a message is still
     * queued.
     */
    private var mCode = 0
    private val MESSAGE_START = 1
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGE_START && mCode != 0) {
                sendInstruction(mCode)
                // Each tick sends first and then schedules the next one. A hold therefore sends at
                // once and then every 300 ms: a one-second hold sends at 0, 300, 600 and 900 ms,
                // four times.
                sendMessageDelayed(obtainMessage(MESSAGE_START), 300)
            }
        }
    }

    private val onTouchListener = View.OnTouchListener { _, event ->
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            mCode = 0
            // Both steps stop the loop: the queued tick is removed, and any tick already running
            // sees mCode as 0.
            mHandler.removeMessages(MESSAGE_START)
        }
        // Returning false leaves the event to the view, so click and long-click detection still
        // work.
        false
    }

    private fun sendInstruction(code: Int) {
        (mDevice as protocolTV).send(code)
    }
}
