/*
 * Edits the light level and speed of one scene item passed in through the intent, then hands the
 * changed item back to the caller. start launches the screen for a result with the item and its
 * list position. onContentChanged loads params[0] into the seek bar and params[1] into one of five
 * speed buttons. switchSpeed highlights a button and stores its speed code in the brightness
 * field. The confirm menu item writes the seek bar value and that code back into params and
 * returns both extras with RESULT_OK.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.socket.parse.SceneItemModel
import com.rensara.sky.widget.CustomSeekBar

class DimmingActivity : BaseActivity() {

    companion object {
        /**
         * Both extras are read lazily below, and position is sent back unchanged in the result
         * intent.
         */
        fun start(activity: Activity, requestCode: Int, position: Int, data: SceneItemModel) {
            val intent = Intent(activity, DimmingActivity::class.java)
            intent.putExtra("position", position)
            intent.putExtra("data", data)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Holds the five speed buttons in display order, so list index i matches switchSpeed(i); it is
     * filled in onContentChanged.
     */
    private val speeds: ArrayList<View> by lazy {
        ArrayList<View>()
    }

    private val mSceneModel: SceneItemModel by lazy {
        intent.getParcelableExtra<SceneItemModel>("data")
    }

    private val mPosition: Int by lazy {
        intent.getIntExtra("position", 0)
    }

    /**
     * After switchSpeed runs, this holds the speed code (80, 64, 48, 32 or 16) that the confirm
     * action writes to params[1]; it stays 50 if no speed is ever selected.
     */
    private var brightness = 50

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dimming)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<TextView>(R.id.tv_toolbar_title).text = "调光"

        speeds.add(findViewById<ImageView>(R.id.img_btn_01))
        speeds.add(findViewById<ImageView>(R.id.img_btn_02))
        speeds.add(findViewById<ImageView>(R.id.img_btn_03))
        speeds.add(findViewById<ImageView>(R.id.img_btn_04))
        speeds.add(findViewById<ImageView>(R.id.img_btn_05))

        // params[0] holds the light level (twice the percentage), params[1] the speed code
        var params = mSceneModel.params
        with(params) {
            // Masking with 0xFF turns the signed byte into the range 0..255, so a stored 200 (byte
            // -56) reads back as 200.
            val level = get(0).toInt().and(0xFF)
            val speed = get(1).toInt().and(0xFF)
            // Codes map onto buttons in reverse: 80 selects the first button and 16 the fifth. Any
            // other code highlights no button and leaves the field at its default.
            when (speed) {
                16 -> switchSpeed(4)
                32 -> switchSpeed(3)
                48 -> switchSpeed(2)
                64 -> switchSpeed(1)
                80 -> switchSpeed(0)
            }

            // Halving the level gives the percentage, e.g. 200 becomes 100 and 101 becomes 50 by
            // integer division; this local value only feeds the seek bar and the label.
            var brightness = level / 2

            findViewById<CustomSeekBar>(R.id.seek_bar_light).progress = brightness
            findViewById<TextView>(R.id.tv_percentage).text = "${brightness}%"
        }

        // All three callbacks refresh the label from the seek bar's current progress; nothing is
        // written to params until confirm.
        findViewById<CustomSeekBar>(R.id.seek_bar_light).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                findViewById<TextView>(R.id.tv_percentage).text = "${seekBar!!.progress}%"
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                findViewById<TextView>(R.id.tv_percentage).text = "${seekBar!!.progress}%"
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.tv_percentage).text = "${seekBar!!.progress}%"
            }

        })

        findViewById<RelativeLayout>(R.id.rl_speed_01).setOnClickListener {
            switchSpeed(0)
        }

        findViewById<RelativeLayout>(R.id.rl_speed_02).setOnClickListener {
            switchSpeed(1)
        }

        findViewById<RelativeLayout>(R.id.rl_speed_03).setOnClickListener {
            switchSpeed(2)
        }

        findViewById<RelativeLayout>(R.id.rl_speed_04).setOnClickListener {
            switchSpeed(3)
        }

        findViewById<RelativeLayout>(R.id.rl_speed_05).setOnClickListener {
            switchSpeed(4)
        }
    }

    /**
     * Clears the background of every button except the chosen one, then stores the code for that
     * index: 0 gives 80, 1 gives 64, and so on down by 16, with 4 or any other index giving 16.
     */
    private fun switchSpeed(index: Int) {
        for (i in 0 until speeds.size) {
            if (i == index) {
                speeds[i].setBackgroundResource(R.drawable.dimming_rectangle)
            } else {
                speeds[i].background = null
            }
        }
        brightness = when (index) {
            0 -> 80
            1 -> 64
            2 -> 48
            3 -> 32
            else -> 16
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.action -> {
                var params = mSceneModel.params
                // Doubling undoes the halving done on load: 100% becomes 200, which is stored as
                // byte -56 and read back as 200 by the 0xFF mask.
                params[0] = (findViewById<CustomSeekBar>(R.id.seek_bar_light).progress * 2).toByte()
                params[1] = brightness.toByte()
                mSceneModel.params = params

                val intent = Intent()
                // The position received at launch goes back with the edited item.
                intent.putExtra("position", mPosition)
                intent.putExtra("data", mSceneModel)
                setResult(Activity.RESULT_OK, intent)
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action, menu)
        menu.findItem(R.id.action).title = "确定"
        return true
    }
}
