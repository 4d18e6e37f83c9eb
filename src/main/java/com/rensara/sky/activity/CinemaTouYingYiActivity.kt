/*
 * Projector key screen. Each tap vibrates, builds a cinemaDevice from the rb_learn state and the
 * "addr" extra, and calls the method matching the tapped view. It is launched through start, which
 * fills the "xieyi" and "addr" extras. A xieyi of 2 hides the rg_connect group once the layout is
 * inflated.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.devices.cinemaDevice
import com.rensara.sky.utils.VibrateUtils

class CinemaTouYingYiActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read lazily from the launching Intent; both default to 1 when missing.
     */
    private val mXieyi by lazy {
        intent.getIntExtra("xieyi", 1)
    }
    private val mAddr by lazy {
        intent.getIntExtra("addr", 1)
    }

    companion object {
        fun start(context: Context, xieyi: Int, addr: Int) {
            val intent = Intent(context, CinemaTouYingYiActivity::class.java)
            intent.putExtra("xieyi", xieyi)
            intent.putExtra("addr", addr)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cinema_touyingyi)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<TextView>(R.id.tv_toolbar_title).text = "按键设置"
        if (mXieyi == 2) {
            findViewById<RadioGroup>(R.id.rg_connect).visibility = View.GONE
        }
        findViewById<TextView>(R.id.btn_close).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_open).setOnClickListener(this)
        findViewById<TextView>(R.id.layout_esc).setOnClickListener(this)
        findViewById<TextView>(R.id.layout_hdim1).setOnClickListener(this)
        findViewById<TextView>(R.id.layout_hdim2).setOnClickListener(this)
    }

    /**
     * Because a new device is built on every tap, a change to rb_learn takes effect on the next
     * press. layout_hdim1 and layout_hdim2 map to qiehuan(1) and qiehuan(2), and any view outside
     * the five wired ones does nothing.
     */
    override fun onClick(v: View?) {
        VibrateUtils.vibrate(this)
        val isLearn = findViewById<RadioButton>(R.id.rb_learn).isChecked
        val device = cinemaDevice(isLearn, mAddr)
        if (v == findViewById<TextView>(R.id.btn_close)) {
            device.close()
        } else if (v == findViewById<TextView>(R.id.btn_open)) {
            device.open()
        } else if (v == findViewById<TextView>(R.id.layout_esc)) {
            device.esc()
        } else if (v == findViewById<TextView>(R.id.layout_hdim1)) {
            device.qiehuan(1)
        } else if (v == findViewById<TextView>(R.id.layout_hdim2)) {
            device.qiehuan(2)
        }

    }
}
