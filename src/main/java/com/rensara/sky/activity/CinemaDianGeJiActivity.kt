/*
 * A screen of buttons where each press sends a fixed integer instruction through cinemaPlayer2,
 * along with the learn radio button's checked state and the address from the launching intent.
 * start puts the xieyi and addr extras into the intent, and the lazy fields read them back, so
 * opening the activity any other way leaves both at 1. setContentView in onCreate triggers
 * onContentChanged, which sets this activity as the listener for every button; onClick then turns
 * the pressed view into an instruction number for sendInstruction.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.rensara.sky.R
import com.rensara.sky.devices.cinemaPlayer2
import com.rensara.sky.utils.VibrateUtils
import kotlinx.android.synthetic.main.activity_cinema_diangeji.*

class CinemaDianGeJiActivity : BaseActivity(), View.OnClickListener {

	// Both fields are read on first use, inside onContentChanged or a click, and fall back to 1
	// when the extra is absent.
	private val mXieyi by lazy { intent.getIntExtra("xieyi", 1) }
	private val mAddr by lazy { intent.getIntExtra("addr", 1) }

	companion object {
		fun start(context: Context, xieyi: Int, addr: Int) {
			val intent = Intent(context, CinemaDianGeJiActivity::class.java)
			intent.putExtra("xieyi", xieyi)
			intent.putExtra("addr", addr)
			context.startActivity(intent)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_cinema_diangeji)
	}

	override fun onContentChanged() {
		super.onContentChanged()

		tv_toolbar_title.text = "按键设置"

		// Only xieyi 2 hides the connect radio group; any other value, including the default 1,
		// leaves it visible.
		if (mXieyi == 2) {
			rg_connect.visibility = View.GONE
		}

		btn_open.setOnClickListener(this)
		btn_close.setOnClickListener(this)
		btn_jingyin.setOnClickListener(this)
		btn_play.setOnClickListener(this)
		btn_qiege.setOnClickListener(this)
		btn_ban.setOnClickListener(this)
		btn_chongfang.setOnClickListener(this)
		btn_yinliang_1.setOnClickListener(this)
		btn_yinliang_2.setOnClickListener(this)
		btn_maikefeng_1.setOnClickListener(this)
		btn_maikefeng_2.setOnClickListener(this)
	}

	override fun onClick(view: View?) {
		// Vibration runs before the when, so it happens on every click, even for a view the when
		// does not match.
		VibrateUtils.vibrate(this)

		when (view) {
			btn_open ->
				sendInstruction(1)
			btn_close ->
				sendInstruction(2)
			btn_jingyin ->
				sendInstruction(3)

			btn_play ->
				sendInstruction(5)

			//切歌
			btn_qiege ->
				sendInstruction(7)

			//伴
			btn_ban ->
				sendInstruction(8)

			//重放
			btn_chongfang ->
				sendInstruction(10)

			btn_yinliang_1 ->
				sendInstruction(11)
			btn_yinliang_2 ->
				sendInstruction(12)

			btn_maikefeng_1 ->
				sendInstruction(13)
			btn_maikefeng_2 ->
				sendInstruction(14)
		}
	}


	// The radio button is read on each call, so changing it affects the next press; cinemaPlayer2
	// is called again every time with the same address.
	private fun sendInstruction(cmd: Int) {
		val isStudy = rb_learn.isChecked
		cinemaPlayer2(isStudy, mAddr).send(cmd)
	}

}
