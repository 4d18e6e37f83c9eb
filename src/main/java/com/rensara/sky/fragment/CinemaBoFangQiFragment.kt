/*
 * Drives a cinema player device from a remote-control screen by turning each button tap into an
 * integer instruction code and sending it through the device looked up from the fragment's room
 * and device arguments. Taps go through onClick. Four buttons also support press-and-hold: a long
 * click stores the code in mCode and starts a main-thread Handler that re-sends it, and a shared
 * touch listener clears mCode and the pending message when the finger lifts. Listeners are wired
 * only after the device is confirmed to be a cinemaPlayer.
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
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.cinemaPlayer
import com.rensara.sky.utils.VibrateUtils

class CinemaBoFangQiFragment : DefaultDeviceFragment(), View.OnClickListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bofangqi, container, false)
    }

    override fun onClick(v: View?) {
        // Every click vibrates first, even one that matches no branch below, and activity!! throws
        // if the fragment is detached.
        VibrateUtils.vibrate(activity!!)

        // Each branch looks up its view by id again and compares by identity, so no view
        // references are stored, and the first match wins.
        if (v === requireView().findViewById<View>(R.id.btn_open)) {
            sendInstruction(1)

        } else if (v === requireView().findViewById<View>(R.id.btn_close)) {
            sendInstruction(2)

        } else if (v === requireView().findViewById<View>(R.id.btn_shengyin)) {
            sendInstruction(3)

            // The mute flag is flipped locally on each tap and never read back from the device, so
            // the icon follows tap parity: starting from false, the first tap shows
            // btn_tv_shengyin_2 and the second restores btn_tv_shengyin.
            isMute = !isMute
            if (isMute)
                requireView().findViewById<Button>(R.id.btn_shengyin)
                    .setBackgroundResource(R.drawable.btn_tv_shengyin_2)
            else
                requireView().findViewById<Button>(R.id.btn_shengyin)
                    .setBackgroundResource(R.drawable.btn_tv_shengyin)
        } else if (v === requireView().findViewById<View>(R.id.layout_top)) {
            sendInstruction(5)

        } else if (v === requireView().findViewById<View>(R.id.layout_bottom)) {
            sendInstruction(6)

        } else if (v === requireView().findViewById<View>(R.id.layout_left)) {
            sendInstruction(7)

        } else if (v === requireView().findViewById<View>(R.id.layout_right)) {
            sendInstruction(8)

        } else if (v === requireView().findViewById<View>(R.id.layout_ok)) {
            sendInstruction(9)

        } else if (v === requireView().findViewById<View>(R.id.btn_back)) {
            sendInstruction(10)

        } else if (v === requireView().findViewById<View>(R.id.btn_sub)) {
            sendInstruction(12)

        } else if (v === requireView().findViewById<View>(R.id.btn_add)) {
            sendInstruction(11)

        } else if (v === requireView().findViewById<View>(R.id.btn_menu)) {
            sendInstruction(13)

        } else if (v === requireView().findViewById<View>(R.id.btn_zimu)) {
            sendInstruction(14)

        } else if (v === requireView().findViewById<View>(R.id.btn_yingui)) {
            sendInstruction(15)

        } else if (v === requireView().findViewById<View>(R.id.btn_chucang)) {
            sendInstruction(16)
        } else if (v === requireView().findViewById<View>(R.id.btn_home)) {
            sendInstruction(18)
        } else if (v === requireView().findViewById<View>(R.id.btn_yingpan)) {
            sendInstruction(26)
        } else if (v === requireView().findViewById<View>(R.id.btn_play)) {
            sendInstruction(20)
        } else if (v === requireView().findViewById<View>(R.id.btn_xianshi)) {
            sendInstruction(21)
        } else if (v === requireView().findViewById<View>(R.id.btn_kuaitui)) {
            sendInstruction(22)
        } else if (v === requireView().findViewById<View>(R.id.btn_kuaijin)) {
            sendInstruction(23)
        } else if (v === requireView().findViewById<View>(R.id.btn_shangyishou)) {
            sendInstruction(24)
        } else if (v === requireView().findViewById<View>(R.id.btn_xiayishou)) {
            sendInstruction(25)
        }
    }

    /**
     * Lazy, so the context is first read in onViewCreated while the fragment is attached;
     * context!! throws if this is first touched without a context.
     */
    private val myApp by lazy {
        MingouApplication.getInstance().setContext(context!!)
    }

    /**
     * A missing argument bundle throws on first use, while a missing key yields 0 from getInt.
     */
    private val mRoomIndex by lazy {
        arguments!!.getInt("roomIndex")
    }
    private val mDeviceIndex by lazy {
        arguments!!.getInt("deviceIndex")
    }

    /**
     * Looked up once and then cached, so this screen keeps the device it found on first access.
     */
    private val mDevice by lazy {
        myApp.getRoomDevice(mRoomIndex, mDeviceIndex)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returning here leaves every button without listeners, so the cast in sendInstruction is
        // reached only for a cinemaPlayer, because only these listeners call it.
        if (mDevice !is cinemaPlayer) return

        requireView().findViewById<View>(R.id.btn_open).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_close).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_shengyin).setOnClickListener(this)
        requireView().findViewById<View>(R.id.layout_top).setOnClickListener(this)
        requireView().findViewById<View>(R.id.layout_bottom).setOnClickListener(this)
        requireView().findViewById<View>(R.id.layout_left).setOnClickListener(this)
        requireView().findViewById<View>(R.id.layout_right).setOnClickListener(this)
        requireView().findViewById<View>(R.id.layout_ok).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_back).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_add).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_sub).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_menu).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_zimu).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_yingui).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_chucang).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_xianshi).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_home).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_yingpan).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_stop).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_play).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_kuaitui).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_kuaijin).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_shangyishou).setOnClickListener(this)
        requireView().findViewById<View>(R.id.btn_xiayishou).setOnClickListener(this)
        // Returning true consumes the long press, so onClick does not also fire on release; the
        // first message is sent with no delay, so code 22 goes out at once and then repeats.
        requireView().findViewById<View>(R.id.btn_kuaitui).setOnLongClickListener(object :
            View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                mCode = 22
                mHandler.sendEmptyMessage(MESSAGE_START)
                return true
            }
        })
        requireView().findViewById<View>(R.id.btn_kuaijin).setOnLongClickListener(object :
            View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                mCode = 23
                mHandler.sendEmptyMessage(MESSAGE_START)
                return true
            }
        })
        requireView().findViewById<View>(R.id.btn_sub).setOnLongClickListener(object :
            View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                mCode = 12
                mHandler.sendEmptyMessage(MESSAGE_START)
                return true
            }
        })
        requireView().findViewById<View>(R.id.btn_add).setOnLongClickListener(object :
            View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                mCode = 11
                mHandler.sendEmptyMessage(MESSAGE_START)
                return true
            }
        })
        // This listener only watches for the release and returns false, so the view still gets the
        // same events for its own click and long-click handling.
        requireView().findViewById<View>(R.id.btn_kuaitui).setOnTouchListener(onTouchListener)
        requireView().findViewById<View>(R.id.btn_kuaijin).setOnTouchListener(onTouchListener)
        requireView().findViewById<View>(R.id.btn_sub).setOnTouchListener(onTouchListener)
        requireView().findViewById<View>(R.id.btn_add).setOnTouchListener(onTouchListener)
    }

    private fun sendInstruction(code: Int) {
        (mDevice as cinemaPlayer).send(code)
    }

    private var isMute = false
    /**
     * Code of the button being held, where 0 means none is held and stops the repeat loop; it is
     * written by the long-click and touch listeners and read by mHandler, all on the main thread.
     */
    private var mCode = 0

    private val onTouchListener = object : View.OnTouchListener {
        override fun onTouch(
            v: View?,
            event: MotionEvent
        ): Boolean {
            // ACTION_CANCEL covers an interrupted gesture, which would otherwise leave the repeat
            // running with no up event.
            if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                mCode = 0
                // Dropping the queued message stops the loop, and the cleared mCode also stops any
                // message already being handled.
                mHandler.removeMessages(MESSAGE_START)
            }
            return false
        }
    }

    private val MESSAGE_START = 1

    // Repeats the held button's instruction every 300 ms until it is released
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGE_START) {
                // Example: with btn_add held for one second after the long press is recognised, 11
                // is sent at 0, 300, 600 and 900 ms, four sends in all, and then the up event
                // drops the message due at 1200 ms.
                if (mCode == 0) return

                sendInstruction(mCode)
                // Each handled message schedules one follow-up, which keeps a 300 ms gap after
                // every send.
                sendMessageDelayed(obtainMessage(MESSAGE_START), 300)
            }
        }
    }
}
