/*
 * Shows a remote-control key pad for a cinema player and sends each tapped key as an integer code.
 * The protocol and address come from the launching intent through start. A tap first vibrates.
 * Then the tapped view is matched to its code, and the code is passed to cinemaPlayer together
 * with the current state of the learn radio button and the address.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.devices.cinemaPlayer
import com.rensara.sky.utils.VibrateUtils

class CinemaBoFangQiActivity : BaseActivity(), View.OnClickListener {

    companion object {
        fun start(context: Context, xieyi: Int, addr: Int) {
            val intent = Intent(context, CinemaBoFangQiActivity::class.java)
            intent.putExtra("xieyi", xieyi)
            intent.putExtra("addr", addr)
            context.startActivity(intent)
        }
    }

    /**
     * Both extras default to 1 when the intent does not carry them.
     */
    private val mXieyi: Int by lazy { intent.getIntExtra("xieyi", 1) }
    private val mAddr: Int by lazy { intent.getIntExtra("addr", 1) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cinema_bofangqi)
    }

    override fun onContentChanged() {
        super.onContentChanged()

        findViewById<TextView>(R.id.tv_toolbar_title).text = "按键设置"

        // With protocol 2, the connect/learn radio group is hidden. The rb_learn button inside it
        // is still read on every key press, so its existing checked state still reaches
        // cinemaPlayer.
        if (mXieyi == 2) {
            findViewById<RadioGroup>(R.id.rg_connect).visibility = View.GONE
        }

        findViewById<Button>(R.id.btn_open).setOnClickListener(this)
        findViewById<Button>(R.id.btn_close).setOnClickListener(this)
        findViewById<Button>(R.id.btn_shengyin).setOnClickListener(this)
        findViewById<ImageView>(R.id.layout_top).setOnClickListener(this)
        findViewById<ImageView>(R.id.layout_bottom).setOnClickListener(this)
        findViewById<ImageView>(R.id.layout_left).setOnClickListener(this)
        findViewById<ImageView>(R.id.layout_right).setOnClickListener(this)
        findViewById<ImageView>(R.id.layout_ok).setOnClickListener(this)
        findViewById<Button>(R.id.btn_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_add).setOnClickListener(this)
        findViewById<Button>(R.id.btn_sub).setOnClickListener(this)
        findViewById<Button>(R.id.btn_menu).setOnClickListener(this)
        findViewById<Button>(R.id.btn_zimu).setOnClickListener(this)
        findViewById<Button>(R.id.btn_yingui).setOnClickListener(this)
        findViewById<Button>(R.id.btn_chucang).setOnClickListener(this)
        findViewById<Button>(R.id.btn_xianshi).setOnClickListener(this)
        findViewById<Button>(R.id.btn_home).setOnClickListener(this)
        findViewById<Button>(R.id.btn_yingpan).setOnClickListener(this)
        findViewById<Button>(R.id.btn_stop).setOnClickListener(this)
        findViewById<Button>(R.id.btn_play).setOnClickListener(this)
        findViewById<Button>(R.id.btn_kuaitui).setOnClickListener(this)
        findViewById<Button>(R.id.btn_kuaijin).setOnClickListener(this)
        findViewById<Button>(R.id.btn_shangyishou).setOnClickListener(this)
        findViewById<Button>(R.id.btn_xiayishou).setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        VibrateUtils.vibrate(this)

        // Each branch compares the clicked view with a fresh lookup by id. A click on a view that
        // no branch matches still vibrates but sends nothing. Codes 4, 17 and 19 are sent by no
        // key here.
        when (v) {
            findViewById<Button>(R.id.btn_open) -> sendInstruction(1)
            findViewById<Button>(R.id.btn_close) -> sendInstruction(2)
            findViewById<Button>(R.id.btn_shengyin) -> sendInstruction(3)
            findViewById<ImageView>(R.id.layout_top) -> sendInstruction(5)
            findViewById<ImageView>(R.id.layout_bottom) -> sendInstruction(6)
            findViewById<ImageView>(R.id.layout_left) -> sendInstruction(7)
            findViewById<ImageView>(R.id.layout_right) -> sendInstruction(8)
            findViewById<ImageView>(R.id.layout_ok) -> sendInstruction(9)
            findViewById<Button>(R.id.btn_back) -> sendInstruction(10)
            findViewById<Button>(R.id.btn_sub) -> sendInstruction(12)
            findViewById<Button>(R.id.btn_add) -> sendInstruction(11)
            findViewById<Button>(R.id.btn_menu) -> sendInstruction(13)
            findViewById<Button>(R.id.btn_zimu) -> sendInstruction(14)
            findViewById<Button>(R.id.btn_yingui) -> sendInstruction(15)
            findViewById<Button>(R.id.btn_chucang) -> sendInstruction(16)
            findViewById<Button>(R.id.btn_home) -> sendInstruction(18)
            findViewById<Button>(R.id.btn_yingpan) -> sendInstruction(26)
            findViewById<Button>(R.id.btn_play) -> sendInstruction(20)
            findViewById<Button>(R.id.btn_xianshi) -> sendInstruction(21)
            findViewById<Button>(R.id.btn_kuaitui) -> sendInstruction(22)
            findViewById<Button>(R.id.btn_kuaijin) -> sendInstruction(23)
            findViewById<Button>(R.id.btn_shangyishou) -> sendInstruction(24)
            findViewById<Button>(R.id.btn_xiayishou) -> sendInstruction(25)
        }
    }

    /**
     * The learn state is read at every press, so switching the radio button takes effect on the
     * next key without any other step.
     */
    private fun sendInstruction(keyCode: Int) {
        val isLearn = findViewById<RadioButton>(R.id.rb_learn).isChecked
        cinemaPlayer(isLearn, mAddr).send(keyCode)
    }
}
