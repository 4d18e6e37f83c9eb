/*
 * Remote-control screen that turns button taps into numeric key codes sent through cinemaGongfang,
 * which is built fresh for each action from the learn radio button and the "addr" extra. A caller
 * launches it through start with "xieyi" and "addr"; onContentChanged then wires every button to
 * onClick, which vibrates and dispatches by view. Holding jia or jian outside learn mode repeats
 * code 11 or 12 through a main-looper Handler. mCode is the state shared by the long-click
 * listeners, the touch listener and that handler, and releasing the button clears it. Channel
 * picks come back from TongdaoPopupWindow through onAction, which switches the channel and
 * relabels tv_tongdao.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.content.ContextCompat
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.devices.cinemaGongfang
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.popuwindow.TongdaoPopupWindow
import com.rensara.sky.utils.VibrateUtils

class CinemaGongFangActivity : BaseActivity(), View.OnClickListener, OnActionListener {

    /**
     * Both extras are read once, on first use, and fall back to 1 when the launching Intent lacks
     * them.
     */
    private val mXieyi by lazy {
        intent.getIntExtra("xieyi", 1)
    }
    private val mAddr by lazy {
        intent.getIntExtra("addr", 1)
    }
    /**
     * Flipped by every btn_volume tap, starting from false, so the icon follows the tap count
     * rather than any state reported by the device.
     */
    private var isMute = false

    companion object {
        /**
         * This is the only place shown that fills the "xieyi" and "addr" extras the lazy fields
         * read.
         */
        fun start(context: Context, xieyi: Int, addr: Int) {
            val intent = Intent(context, CinemaGongFangActivity::class.java)
            intent.putExtra("xieyi", xieyi)
            intent.putExtra("addr", addr)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cinema_gongfang)
    }

    /**
     * Runs after setContentView inflates the layout, so every findViewById here resolves. A xieyi
     * of 2 hides the rg_connect group, which leaves rb_learn in whatever state the layout gives
     * it.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<TextView>(R.id.tv_toolbar_title).text = "按键设置"
        if (mXieyi == 2) {
            findViewById<RadioGroup>(R.id.rg_connect).visibility = View.GONE
        }

        findViewById<TextView>(R.id.btn_open).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_close).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_volume).setOnClickListener(this)
        findViewById<ImageView>(R.id.layout_top).setOnClickListener(this)
        findViewById<ImageView>(R.id.layout_bottom).setOnClickListener(this)
        findViewById<ImageView>(R.id.layout_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.layout_right).setOnClickListener(this)
        findViewById<ImageView>(R.id.layout_ok).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_jia).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.btn_jian).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_menu).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_yinxiao).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_tongdao).setOnClickListener(this)


        // Returning true consumes the long press, so the click that would follow is not delivered;
        // in learn mode a long press therefore sends nothing. Outside learn mode the queued
        // message sends code 11 on the next main-loop pass and then every 300 ms.
        findViewById<LinearLayout>(R.id.btn_jia).setOnLongClickListener {
            val isLearn = findViewById<RadioButton>(R.id.rb_learn).isChecked
            if (!isLearn) {
                mCode = 11
                mHandler.sendEmptyMessage(MESSAGE_START)
            }
            return@setOnLongClickListener true
        }

        findViewById<LinearLayout>(R.id.btn_jian).setOnLongClickListener {
            val isLearn = findViewById<RadioButton>(R.id.rb_learn).isChecked
            if (!isLearn) {
                mCode = 12
                mHandler.sendEmptyMessage(MESSAGE_START)
            }
            return@setOnLongClickListener true
        }

        // The touch listener returns false, so click and long-click detection still run; its only
        // job is to end the repeat.
        findViewById<LinearLayout>(R.id.btn_jia).setOnTouchListener(onTouchListener)
        findViewById<LinearLayout>(R.id.btn_jian).setOnTouchListener(onTouchListener)

    }

    /**
     * Holds the key code being repeated; 0 means no hold is in progress and turns any remaining
     * MESSAGE_START into a no-op.
     */
    private var mCode: Int = 0
    private val onTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            // CANCEL is handled as well as UP because a gesture taken away from the button never
            // delivers UP, and without it the repeat would not stop.
            if (event!!.action == MotionEvent.ACTION_UP || event!!.action == MotionEvent.ACTION_CANCEL) {
                mCode = 0
                mHandler.removeMessages(MESSAGE_START)
            }
            return false
        }
    }

    private val MESSAGE_START = 1
    // Resends the held key every 300 ms until the button is released
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGE_START) {
                // Returning without rescheduling is what ends the loop once mCode has been
                // cleared.
                if (mCode == 0) return
                // The learn state is read on every tick rather than captured when the press
                // starts.
                val isLearn = findViewById<RadioButton>(R.id.rb_learn).isChecked
                cinemaGongfang(isLearn,mAddr).send(mCode)
                sendMessageDelayed(obtainMessage(MESSAGE_START), 300)
            }
        }
    }

    /**
     * Callback from TongdaoPopupWindow. obj must be the Int channel number, or the cast throws
     * ClassCastException. For example, choosing 2 calls qiehuan(2) and shows "HDMI2".
     */
    override fun onAction(action: String?, obj: Any?) {
        val isLearn = findViewById<RadioButton>(R.id.rb_learn).isChecked
        val gongfang = cinemaGongfang(isLearn,mAddr)
        val tongdao = obj as Int
        gongfang.qiehuan(tongdao)

        val tv_tongdao = findViewById<TextView>(R.id.tv_tongdao)
        tv_tongdao.text = "HDMI" + tongdao
    }

    /**
     * Each tap sends one fixed code: open 1, close 2, volume 3, top/bottom/left/right 5 to 8, ok
     * 9, back 10, jia 11, jian 12, menu 13 and tv_yinxiao 14. The tapped view is matched by
     * identity against a fresh findViewById on each comparison. tv_tongdao sends nothing and opens
     * the channel popup with this activity as its listener.
     */
    override fun onClick(v: View?) {
        VibrateUtils.vibrate(this)
        val isLearn = findViewById<RadioButton>(R.id.rb_learn).isChecked
        val gongfang = cinemaGongfang(isLearn,mAddr)
        if (v == findViewById<TextView>(R.id.btn_open)) {
            gongfang.send(1)
        } else if (v == findViewById<TextView>(R.id.btn_close)) {
            gongfang.send(2)
        } else if (v == findViewById<TextView>(R.id.btn_volume)) {
            gongfang.send(3)

            isMute = !isMute;
            var shengyinDrawable: Drawable
            if (isMute) {
                shengyinDrawable = ContextCompat.getDrawable(this@CinemaGongFangActivity, R.drawable.btn_jingyin)!!;
            } else {
                shengyinDrawable = ContextCompat.getDrawable(this@CinemaGongFangActivity, R.drawable.btn_shengyin)!!;
            }
            // setCompoundDrawables draws with the drawable's current bounds, so they must be set
            // first or the icon gets no size.
            shengyinDrawable.setBounds(0, 0, shengyinDrawable.minimumWidth, shengyinDrawable.minimumHeight);
            findViewById<TextView>(R.id.btn_volume).setCompoundDrawables(null, shengyinDrawable, null, null);

        } else if (v == findViewById<ImageView>(R.id.layout_top)) {
            gongfang.send(5)
        } else if (v == findViewById<ImageView>(R.id.layout_bottom)) {
            gongfang.send(6)
        } else if (v == findViewById<ImageView>(R.id.layout_left)) {
            gongfang.send(7)
        } else if (v == findViewById<ImageView>(R.id.layout_right)) {
            gongfang.send(8)
        } else if (v == findViewById<ImageView>(R.id.layout_ok)) {
            gongfang.send(9)
        } else if (v == findViewById<ImageView>(R.id.iv_back)) {
            gongfang.send(10)
        } else if (v == findViewById<LinearLayout>(R.id.btn_jia)) {
            gongfang.send(11)
        } else if (v == findViewById<LinearLayout>(R.id.btn_jian)) {
            gongfang.send(12)
        } else if (v == findViewById<ImageView>(R.id.iv_menu)) {
            gongfang.send(13)
        } else if (v == findViewById<TextView>(R.id.tv_yinxiao)) {
            gongfang.send(14)
        } else if (v == findViewById<TextView>(R.id.tv_tongdao)) {
            TongdaoPopupWindow(this, this)
                .showAsDropDown(findViewById<TextView>(R.id.tv_tongdao), 0, 0)
        }

    }
}
