/*
 * A control screen whose buttons and layout areas each send a fixed integer instruction through
 * cinemaTV, together with the learn radio button's state and the intent's address. start supplies
 * the xieyi and addr extras, which the lazy fields read. onContentChanged runs from setContentView
 * and sets this activity as the listener for every control. onClick maps each view to its
 * instruction, except btn_key. btn_key overlays a KeyFragment, and the key values it reports are
 * translated into more instructions and sent through the same sendInstruction.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.view.View

import com.rensara.sky.R
import com.rensara.sky.devices.cinemaTV
import com.rensara.sky.fragment.KeyFragment
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.utils.VibrateUtils
import kotlinx.android.synthetic.main.activity_cinema_dianshi.*

class CinemaDianShiActivity : BaseActivity(), View.OnClickListener {

	// Read lazily on first use; a missing extra gives 1.
	private val mXieyi by lazy { intent.getIntExtra("xieyi", 1) }
	private val mAddr by lazy { intent.getIntExtra("addr", 1) }

	companion object {
		fun start(context: Context, xieyi: Int, addr: Int) {
			val intent = Intent(context, CinemaDianShiActivity::class.java)
			intent.putExtra("xieyi", xieyi)
			intent.putExtra("addr", addr)
			context.startActivity(intent)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_cinema_dianshi)
	}

	override fun onContentChanged() {
		super.onContentChanged()

		tv_toolbar_title.text = "按键设置"

		// Only xieyi 2 hides the connect group; the default 1 keeps it shown.
		if (mXieyi == 2) {
			rg_connect.visibility = View.GONE
		}

		btn_open.setOnClickListener(this)
		btn_close.setOnClickListener(this)
		btn_tv_shengyin.setOnClickListener(this)
		layout_top.setOnClickListener(this)
		layout_bottom.setOnClickListener(this)
		layout_left.setOnClickListener(this)
		layout_right.setOnClickListener(this)
		layout_ok.setOnClickListener(this)
		btn_back.setOnClickListener(this)

		btn_add.setOnClickListener(this)
		btn_sub.setOnClickListener(this)

		btn_home.setOnClickListener(this)

		btn_play.setOnClickListener(this)
		btn_stop.setOnClickListener(this)
		btn_kuaitui.setOnClickListener(this)
		btn_kuaijin.setOnClickListener(this)

		btn_pingdao_add.setOnClickListener(this)
		btn_pingdao_sub.setOnClickListener(this)

		btn_huifang.setOnClickListener(this)
		btn_tuijian.setOnClickListener(this)

		btn_key.setOnClickListener(this)
	}

	override fun onClick(view: View?) {
		VibrateUtils.vibrate(this)
		// Instruction numbers are not contiguous: 4, 13 to 17, 19, 24, 25, 30 and 31 are never
		// sent from this screen. A view not listed does nothing beyond the vibration.
		when (view) {
			btn_open -> {
				sendInstruction(1)
			}
			btn_close ->
				sendInstruction(2)
			btn_tv_shengyin ->
				sendInstruction(3)

			layout_top ->
				sendInstruction(5)
			layout_bottom ->
				sendInstruction(6)
			layout_left ->
				sendInstruction(7)
			layout_right ->
				sendInstruction(8)
			layout_ok ->
				sendInstruction(9)

			btn_back ->
				sendInstruction(10)

			btn_add ->
				sendInstruction(11)
			btn_sub ->
				sendInstruction(12)

			btn_home ->
				sendInstruction(18)

			btn_play ->
				sendInstruction(20)
			btn_stop ->
				sendInstruction(21)

			//快退
			btn_kuaitui ->
				sendInstruction(22)
			//快进
			btn_kuaijin ->
				sendInstruction(23)

			btn_pingdao_add ->
				sendInstruction(26)
			btn_pingdao_sub ->
				sendInstruction(27)

			btn_huifang ->
				sendInstruction(28)
			btn_tuijian ->
				sendInstruction(29)

			btn_key -> {
				// Every press adds a new KeyFragment over content_2 in a back-stacked transaction,
				// so Back pops it. A second press before that stacks another fragment.
				val beginTransaction = supportFragmentManager!!.beginTransaction()
				beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				beginTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
				beginTransaction.addToBackStack(null)
				val f = KeyFragment()
				f.setOnActionListener(object : OnActionListener {
					// The action string is ignored, and value must be a non-null Int or the cast
					// throws. Keys 17 to 25 map to key plus 16, for example 17 to 33 and 25 to 41.
					// Key 14 gives 29 and 15 gives 28, the same as btn_tuijian and btn_huifang.
					// Any other key, such as 16, gives 32.
					override fun onAction(action: String?, value: Any?) {
						// map the key fragment's key value to an instruction index
						sendInstruction(when (value as Int) {
							14 -> 29
							15 -> 28	//回放
							17 -> 33
							18 -> 34
							19 -> 35
							20 -> 36
							21 -> 37
							22 -> 38
							23 -> 39
							24 -> 40
							25 -> 41
							else ->
								32
						})
					}
				})
				beginTransaction.add(R.id.content_2, f)
				beginTransaction.commit()
			}
		}
	}


	// The learn state is read at send time, so the current radio choice applies to every click and
	// every fragment key; cinemaTV is called on each send with the intent's address.
	private fun sendInstruction(cmd: Int) {
		val isStudy = rb_learn.isChecked
		cinemaTV(isStudy, mAddr).send(cmd)
	}

}
