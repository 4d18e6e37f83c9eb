/*
 * Remote-control screen for a player device: each tapped control vibrates and sends one fixed
 * integer instruction to the device picked by the roomIndex and deviceIndex arguments. Controls
 * are wired only once onViewCreated confirms the device is a protocolPlayer. btn_kuaitui,
 * btn_kuaijin, btn_sub and btn_add also repeat while held. A long press stores the instruction in
 * mCode and posts MESSAGE_START to a main-looper Handler, which resends every 300 ms. The shared
 * touch listener clears mCode and drops pending messages on release or cancel.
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
import com.rensara.sky.devices.device
import com.rensara.sky.devices.protocolPlayer
import com.rensara.sky.utils.VibrateUtils

class BoFangQiFragment : DefaultDeviceFragment(), View.OnClickListener {

    /**
     * Evaluated on first use, so context must be attached by then; context!! throws otherwise.
     */
    private val myApp by lazy { MingouApplication.getInstance().setContext(context!!) }

    /**
     * arguments!! throws if the fragment was created without a Bundle; a Bundle lacking roomIndex
     * yields 0 from getInt.
     */
    private val mRoomIndex: Int by lazy { arguments!!.getInt("roomIndex") }

    private val mDeviceIndex: Int by lazy { arguments!!.getInt("deviceIndex") }

    /**
     * Looked up once and cached for the fragment's life; a null result fails the protocolPlayer
     * check in onViewCreated, so no control gets a listener.
     */
    private val mDevice: device? by lazy { myApp.getRoomDevice(mRoomIndex, mDeviceIndex) }

    /**
     * Local toggle only, never read back from the device; starting false means the first
     * btn_shengyin tap shows btn_tv_shengyin_2.
     */
    private var isMute = false

    /**
     * Matches the clicked view by reference against each control in turn, so every control wired
     * in onViewCreated lands in exactly one branch. The codes are not in layout order, e.g.
     * btn_play sends 20 while btn_xianshi sends 21.
     */
    override fun onClick(view: View?) {
        // Runs before the branch match, so every click vibrates.
        VibrateUtils.vibrate(activity!!)

        if (view == requireView().findViewById<Button>(R.id.btn_open)) {
            sendInstruction(1)
        } else if (view == requireView().findViewById<Button>(R.id.btn_close)) {
            sendInstruction(2)
        } else if (view == requireView().findViewById<Button>(R.id.btn_shengyin)) {
            // The instruction is sent first and the icon then follows the local isMute flag, not
            // any reply from the device.
            sendInstruction(3)

            isMute = !isMute

            if (isMute) {
                requireView().findViewById<Button>(R.id.btn_shengyin)
                    .setBackgroundResource(R.drawable.btn_tv_shengyin_2)
            } else {
                requireView().findViewById<Button>(R.id.btn_shengyin)
                    .setBackgroundResource(R.drawable.btn_tv_shengyin)
            }

        } else if (view == requireView().findViewById<ImageView>(R.id.layout_top)) {
            sendInstruction(5)
        } else if (view == requireView().findViewById<ImageView>(R.id.layout_bottom)) {
            sendInstruction(6)
        } else if (view == requireView().findViewById<ImageView>(R.id.layout_left)) {
            sendInstruction(7)
        } else if (view == requireView().findViewById<ImageView>(R.id.layout_right)) {
            sendInstruction(8)
        } else if (view == requireView().findViewById<ImageView>(R.id.layout_ok)) {
            sendInstruction(9)
        } else if (view == requireView().findViewById<Button>(R.id.btn_back)) {
            sendInstruction(10)
        } else if (view == requireView().findViewById<Button>(R.id.btn_sub)) {
            sendInstruction(11)
        } else if (view == requireView().findViewById<Button>(R.id.btn_add)) {
            sendInstruction(12)
        } else if (view == requireView().findViewById<Button>(R.id.btn_menu)) {
            sendInstruction(13)
        } else if (view == requireView().findViewById<Button>(R.id.btn_zimu)) {
            sendInstruction(14)
        } else if (view == requireView().findViewById<Button>(R.id.btn_yingui)) {
            sendInstruction(15)
        } else if (view == requireView().findViewById<Button>(R.id.btn_chucang)) {
            sendInstruction(16)
        } else if (view == requireView().findViewById<Button>(R.id.btn_home)) {
            sendInstruction(18)
        } else if (view == requireView().findViewById<Button>(R.id.btn_yingpan)) {
            sendInstruction(26)
        } else if (view == requireView().findViewById<Button>(R.id.btn_xianshi)) {
            sendInstruction(21)
        } else if (view == requireView().findViewById<Button>(R.id.btn_play)) {
            sendInstruction(20)
        } else if (view == requireView().findViewById<Button>(R.id.btn_kuaitui)) {
            sendInstruction(22)
        } else if (view == requireView().findViewById<Button>(R.id.btn_kuaijin)) {
            sendInstruction(23)
        } else if (view == requireView().findViewById<Button>(R.id.btn_shangyishou)) {
            sendInstruction(24)
        } else if (view == requireView().findViewById<Button>(R.id.btn_xiayishou)) {
            sendInstruction(25)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // with is inline, so this return leaves onViewCreated itself; a null or non-player device
        // leaves the whole screen without listeners.
        with(mDevice) {
            if (this !is protocolPlayer)
                return
        }

        requireView().findViewById<Button>(R.id.btn_open).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_close).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_shengyin).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.layout_top).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.layout_bottom).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.layout_left).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.layout_right).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.layout_ok).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_back).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_sub).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_add).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_menu).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_zimu).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_yingui).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_chucang).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_xianshi).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_home).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_yingpan).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_play).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_kuaitui).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_kuaijin).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_shangyishou).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btn_xiayishou).setOnClickListener(this)
        // Returning true consumes the long press, so releasing afterwards does not also fire
        // onClick and send one extra instruction.
        requireView().findViewById<Button>(R.id.btn_kuaitui).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                mCode = 22
                // No delay on the first message, so the instruction goes out at once and then
                // every 300 ms.
                mHandler.sendEmptyMessage(MESSAGE_START)
                return true
            }
        })
        requireView().findViewById<Button>(R.id.btn_kuaijin).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                mCode = 23
                mHandler.sendEmptyMessage(MESSAGE_START)
                return true
            }
        })
        requireView().findViewById<Button>(R.id.btn_sub).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                mCode = 11
                mHandler.sendEmptyMessage(MESSAGE_START)
                return true
            }
        })
        requireView().findViewById<Button>(R.id.btn_add).setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                mCode = 12
                mHandler.sendEmptyMessage(MESSAGE_START)
                return true
            }
        })
        // These four buttons share one touch listener, which is what ends the repeat started by
        // their long-click handlers.
        requireView().findViewById<Button>(R.id.btn_kuaitui).setOnTouchListener(onTouchListener)
        requireView().findViewById<Button>(R.id.btn_kuaijin).setOnTouchListener(onTouchListener)
        requireView().findViewById<Button>(R.id.btn_sub).setOnTouchListener(onTouchListener)
        requireView().findViewById<Button>(R.id.btn_add).setOnTouchListener(onTouchListener)
    }

    /**
     * Unchecked cast; it holds because listeners that reach here are only attached after
     * onViewCreated has confirmed a protocolPlayer.
     */
    private fun sendInstruction(index: Int) {
        (mDevice as protocolPlayer).send(index)
    }

    /**
     * Declared above the init block because Kotlin runs property initializers and init blocks in
     * textual order.
     */
    private lateinit var onTouchListener: View.OnTouchListener
    private var mCode: Int = 0
    /**
     * Only message code the handler acts on; removeMessages uses it to cancel a pending repeat.
     */
    private val MESSAGE_START = 1
    private lateinit var mHandler: Handler

    /**
     * Runs at construction, before any view exists; both objects only capture fields and touch
     * them later on the main thread.
     */
    init {
        // Releasing a held button stops the repeated instruction
        onTouchListener = object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                // Treats the event as non-null; ACTION_CANCEL is included so a gesture taken over
                // by a parent also stops the repeat.
                if ((event!!.action == MotionEvent.ACTION_UP) || (event.action == MotionEvent.ACTION_CANCEL)) {
                    // Clearing mCode also stops a repeat whose message is already being handled,
                    // because handleMessage checks it before rescheduling.
                    mCode = 0
                    mHandler.removeMessages(MESSAGE_START)
                }
                // Returns false so normal click and long-click detection still runs on the same
                // touch.
                return false
            }
        }
        // Resends the held button's instruction every 300 ms while mCode is set
        mHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                val code = msg.what
                if (code == MESSAGE_START) {
                    // Zero means idle. Example: holding btn_add sends 12 at 0, 300, 600 ms and so
                    // on until release sets mCode back to 0.
                    if (mCode != 0) {
                        sendInstruction(mCode)
                        // Reschedules itself rather than looping, so removeMessages(MESSAGE_START)
                        // can cancel the next send.
                        sendMessageDelayed(obtainMessage(MESSAGE_START), 300)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_bofangqi, container, false)
    }

}
