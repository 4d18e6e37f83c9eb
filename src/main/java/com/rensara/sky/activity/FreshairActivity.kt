/*
 * Edits the three settings of one fresh-air scene entry (power, wind level and mode) and hands the
 * changed model back to the caller. The caller launches it through start with a model and a list
 * position. onContentChanged then decodes the model's first three param bytes into isOn, mWind and
 * mCurMode, draws them, and wires the three tap targets. Taps change only fields and images;
 * nothing is written back until the menu action encodes the fields into the same params, sets
 * RESULT_OK with the position and model, and finishes.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.socket.parse.SceneItemModel

class FreshairActivity : BaseActivity() {

    companion object {

        /**
         * Both extras are read back under the same keys by the lazy fields below and echoed in the
         * result, so the keys must stay in step; requestCode is what the caller's onActivityResult
         * receives.
         */
        fun start(activity: Activity, requestCode: Int, position: Int, data: SceneItemModel) {
            val intent = Intent(activity, FreshairActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("position", position)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_freshair)
    }

    /**
     * Lazy so the intent is first read in onContentChanged, right after setContentView; the
     * position falls back to 0 when absent.
     */
    private val mSceneModel: SceneItemModel by lazy { intent.getParcelableExtra<SceneItemModel>("data") }
    private val mPosition: Int by lazy { intent.getIntExtra("position", 0) }

    /**
     * After each setStatus call this holds the opposite of the state on screen, because setStatus
     * draws from it and then flips it; saving inverts it back.
     */
    private var isOn: Boolean = false
    /**
     * These -1 defaults are overwritten in onContentChanged before any tap can happen.
     */
    private var mWind: Int = -1
    private var mCurMode: Int = -1


    /**
     * Runs when setContentView installs the layout, so the views exist here; params needs at least
     * three entries or the indexing below throws.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<TextView>(R.id.tv_toolbar_title).text = "新风"

        val params = mSceneModel.params
        // Masking with 0xff reads each byte as 0..255, so a stored -1 byte becomes 255 rather than
        // -1.
        isOn = params[0].toInt() and 0xff == 1
        setStatus()
        mWind = params[1].toInt() and 0xff
        setWind(mWind)
        // Device codes map to UI modes: 3 to 0, 2 to 1, anything else to 2. Saving maps 0 to 3, 1
        // to 2 and 2 to 1, so an unknown code such as 0 comes back as 1.
        mCurMode = when (params[2].toInt() and 0xff) {
            3 -> 0
            2 -> 1
            else -> 2
        }
        setModel(mCurMode)

        // Cycles through 1 to 5: level 5 gives 5 % 5 + 1 = 1, and an out-of-range stored level
        // such as 0 or 7 jumps to 1 or 3.
        findViewById<TextView>(R.id.tv_fengsu).setOnClickListener { setWind(mWind % 5 + 1) }
        findViewById<TextView>(R.id.tv_moshi).setOnClickListener { setModel(when (mCurMode) {
            0 -> 1
            1 -> 2
            else -> 0
        }) }
        // Each tap redraws from isOn and flips it, toggling the shown power state.
        findViewById<TextView>(R.id.tv_status).setOnClickListener { setStatus() }
    }

    private fun setModel(mode: Int) {
        mCurMode = mode
        // All three icons are reset first, so exactly one shows as on for modes 0 to 2, and any
        // other mode leaves all of them off.
        findViewById<ImageView>(R.id.iv_naozhong).setImageResource(R.drawable.ic_timing_off)
        findViewById<ImageView>(R.id.iv_shoudong).setImageResource(R.drawable.ic_manual_off)
        findViewById<ImageView>(R.id.iv_zidong).setImageResource(R.drawable.ic_kongtiao_zidong_off)
        when (mode) {
            0 -> findViewById<ImageView>(R.id.iv_naozhong).setImageResource(R.drawable.ic_timing_on)
            1 -> findViewById<ImageView>(R.id.iv_shoudong).setImageResource(R.drawable.ic_manual_on)
            2 -> findViewById<ImageView>(R.id.iv_zidong).setImageResource(R.drawable.ic_kongtiao_zidong_on)
        }
    }

    private fun setWind(wind: Int) {
        mWind = wind
        // Levels 1-3 light up that many bars; 4 and 5 highlight the fourth option instead
        when (wind) {
            1 -> {
                findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_on)
                findViewById<ImageView>(R.id.iv_fengsu_2).setImageResource(R.drawable.ic_xinfeng_fengsu_2_off)
                findViewById<ImageView>(R.id.iv_fengsu_3).setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                findViewById<TextView>(R.id.iv_fengsu_4).setBackgroundColor(ContextCompat.getColor(this, R.color.gray))
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_on)
                findViewById<ImageView>(R.id.iv_fengsu_2).setImageResource(R.drawable.ic_xinfeng_fengsu_2_on)
                findViewById<ImageView>(R.id.iv_fengsu_3).setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                findViewById<TextView>(R.id.iv_fengsu_4).setBackgroundColor(ContextCompat.getColor(this, R.color.gray))
            }
            3 -> {
                findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_on)
                findViewById<ImageView>(R.id.iv_fengsu_2).setImageResource(R.drawable.ic_xinfeng_fengsu_2_on)
                findViewById<ImageView>(R.id.iv_fengsu_3).setImageResource(R.drawable.ic_xinfeng_fengsu_3_on)
                findViewById<TextView>(R.id.iv_fengsu_4).setBackgroundColor(ContextCompat.getColor(this, R.color.gray))
            }
            4 -> {
                findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_off)
                findViewById<ImageView>(R.id.iv_fengsu_2).setImageResource(R.drawable.ic_xinfeng_fengsu_2_off)
                findViewById<ImageView>(R.id.iv_fengsu_3).setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                findViewById<TextView>(R.id.iv_fengsu_4).setBackgroundColor(ContextCompat.getColor(this, R.color.accent))
            }
            5 -> {
                findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_off)
                findViewById<ImageView>(R.id.iv_fengsu_2).setImageResource(R.drawable.ic_xinfeng_fengsu_2_off)
                findViewById<ImageView>(R.id.iv_fengsu_3).setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                findViewById<TextView>(R.id.iv_fengsu_4).setBackgroundColor(ContextCompat.getColor(this, R.color.accent))
            }
            else -> {
                // Levels outside 1 to 5, such as a stored 0, show every option unlit.
                findViewById<ImageView>(R.id.iv_fengsu_1).setImageResource(R.drawable.ic_xinfeng_fengsu_1_off)
                findViewById<ImageView>(R.id.iv_fengsu_2).setImageResource(R.drawable.ic_xinfeng_fengsu_2_off)
                findViewById<ImageView>(R.id.iv_fengsu_3).setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                findViewById<TextView>(R.id.iv_fengsu_4).setBackgroundColor(ContextCompat.getColor(this, R.color.gray))
            }
        }
    }

    private fun setStatus() {
        if (isOn) {
            val drawable = ContextCompat.getDrawable(this, R.drawable.btn_open)
            // setCompoundDrawables draws nothing unless bounds were set, unlike the
            // WithIntrinsicBounds variant.
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tv_status).setCompoundDrawables(null, drawable, null, null)
            findViewById<TextView>(R.id.tv_status).text = "开启"
        } else {
            val drawable = ContextCompat.getDrawable(this, R.drawable.btn_close)
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            findViewById<TextView>(R.id.tv_status).setCompoundDrawables(null, drawable, null, null)
            findViewById<TextView>(R.id.tv_status).text = "关闭"
        }

        // Example: params[0] = 1 sets isOn true, shows the on label and leaves isOn false; saving
        // then writes 1, because isOn is false.
        isOn = !isOn
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action -> {
                val params = mSceneModel.params
                val m = when (mCurMode) {
                    0 -> 3
                    1 -> 2
                    else -> 1
                }
                // Inverted because isOn is one flip ahead of the screen, so the byte matches the
                // state the user last saw.
                params[0] = if (isOn) 0.toByte() else 1.toByte()
                // Stored unchanged, so levels 1 to 5 round-trip, and an untouched out-of-range
                // level is written back as it was.
                params[1] = mWind.toByte()
                params[2] = m.toByte()
                mSceneModel.params = params
                val intent = Intent()
                // Echoes the position passed to start alongside the edited model.
                intent.putExtra("position", mPosition)
                intent.putExtra("data", mSceneModel)
                setResult(Activity.RESULT_OK, intent)
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action, menu)
        // The inflated action item is retitled to the confirm label; tapping it runs the save
        // branch in onOptionsItemSelected.
        menu.findItem(R.id.action).title = "确定"
        return true
    }
}
