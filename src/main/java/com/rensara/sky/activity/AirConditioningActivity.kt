/*
 * Edits one air-conditioner scene item. It reads five bytes from the SceneItemModel in the
 * launching intent and shows power, wind level, mode and temperature. Taps on the views change
 * those values. The menu action writes them back into the model's params and returns the model
 * with its position as the result. The state lives in four fields that the click handler and the
 * setters change. setStatus draws the current state and then flips isOn, so the save step inverts
 * that flag again.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.rensara.sky.R
import com.rensara.sky.socket.parse.SceneItemModel
import com.rensara.sky.utils.StringUtils
import com.rensara.sky.utils.VibrateUtils
import kotlinx.android.synthetic.main.activity_kongtiao.*

@Suppress("ProtectedInFinal", "AndroidUnresolvedRestoreCall")
class AirConditioningActivity : BaseActivity(), View.OnClickListener {

    // Read lazily from the "data" extra on first use, which is in onContentChanged. Its params
    // array is both read when the screen opens and written on save.
    private val mSceneModel: SceneItemModel by lazy { intent.getParcelableExtra<SceneItemModel>("data") }
    // Defaults to 0 when the extra is absent. It is only echoed back in the result so the caller
    // can find the item it sent.
    private val mPosition by lazy { intent.getIntExtra("position", 0) }

    // After each setStatus call this holds the opposite of what tv_status shows. The save step
    // relies on that and writes 0x00 when this is true.
    private var isOn = false
    // Mode codes: 1 lights iv_zhire, 2 iv_chushuang, 3 iv_chushi, 4 and 5 both iv_zidong, and 0 or
    // any other value iv_zhileng.
    private var mCurMode = -1
    // Wind levels 1 to 5 are drawn. Any other value lights none of the three icons and leaves the
    // fourth gray.
    private var mWind = -1
    // Whole degrees. The plus and minus buttons keep it within 16..33, but the value loaded from
    // params is not clamped.
    private var mTemperature = 18

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kongtiao)
    }

    // Runs once setContentView has attached the layout, so the synthetic view references are
    // usable here.
    override fun onContentChanged() {
        super.onContentChanged()
        tv_toolbar_title.text = "空调"

        // params: [0] on/off, [1] wind, [2] mode, [3..4] temperature * 10
        val backData = mSceneModel.params

        // Masking with 0xff reads the signed byte as unsigned, and only exactly 1 counts as on.
        isOn = (backData[0].toInt() and 0xff) == 0x01
        // For example, params[0]=1 shows 开启 and leaves isOn false.
        setStatus()

        mWind = backData[1].toInt() and 0xff
        setWind(mWind)
        mCurMode = backData[2].toInt() and 0xff
        setModel(mCurMode)

        // StringUtils combines the two bytes, and the result is divided by ten with integer
        // division, so a combined 255 becomes 25.
        val t = StringUtils.byteArrayToInt(byteArrayOf(backData[3], backData[4])) / 10
        // A stored zero is treated as unset and shown as 18.
        mTemperature = if (t == 0) 18 else t
        tv_temperature.text = "$mTemperature ℃"

        tv_moshi.setOnClickListener(this)
        tv_zhire.setOnClickListener(this)
        tv_zhileng.setOnClickListener(this)
        tv_zidong.setOnClickListener(this)
        tv_fengsu.setOnClickListener(this)
        tv_status.setOnClickListener(this)
        iv_add.setOnClickListener(this)
        iv_sub.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Every tap vibrates before any branch runs, even one that changes nothing, such as iv_add
        // at 33.
        VibrateUtils.vibrate(this@AirConditioningActivity)
        when {
            v == tv_moshi -> {
                // Tapping tv_moshi cycles 0→1→3→2→5→0. A current mode of 4, or any unknown code,
                // jumps to 0.
                when (mCurMode) {
                    0 -> {
                        setModel(1)
                    }

                    1 -> {
                        setModel(3)
                    }

                    2 -> {
                        setModel(5)
                    }

                    3 -> {
                        setModel(2)
                    }
                    else -> {
                        setModel(0)
                    }
                }
            }

            v == tv_zhire -> {
                setModel(1)
            }

            v == tv_zhileng -> {
                setModel(0)
            }

            v == tv_zidong -> {
                setModel(4)
            }

            v == tv_fengsu -> {
                // Steps through 1..5: 5 % 5 + 1 gives 1, and 0 or 255 also give 1.
                setWind(mWind % 5 + 1)
            }

            v == tv_status -> {
                // Uses the same method as the first render: it shows the current isOn and then
                // flips it, which toggles the display.
                setStatus()
            }

            v == iv_add -> {
                // The upper limit of 33 is inclusive, so the last accepted step is 32 to 33.
                if (mTemperature < 33) {
                    mTemperature += 1
                    tv_temperature.text = "$mTemperature ℃"
                }
            }

            v == iv_sub -> {
                if (mTemperature > 16) {
                    mTemperature -= 1
                    tv_temperature.text = "$mTemperature ℃"
                }
            }
        }
    }

    // Shows the icon above the text and the label for isOn as it stands on entry.
    private fun setStatus() {
        if (isOn) {
            val drawable = ContextCompat.getDrawable(this@AirConditioningActivity, R.drawable.btn_open)
            // setCompoundDrawables draws nothing without bounds, so the drawable is sized to its
            // minimum width and height.
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_status.setCompoundDrawables(null, drawable, null, null)
            tv_status.text = "开启"
        } else {
            val drawable = ContextCompat.getDrawable(this@AirConditioningActivity, R.drawable.btn_close)
            drawable!!.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_status.setCompoundDrawables(null, drawable, null, null)
            tv_status.text = "关闭"
        }
        // Flips only after drawing, so the next call draws the other state.
        isOn = !isOn
    }

    private fun setWind(wind: Int) {
        mWind = wind
        when (wind) {
            1 -> {
                iv_fengsu_1.setImageResource(R.drawable.ic_xinfeng_fengsu_1_on)
                iv_fengsu_2.setImageResource(R.drawable.ic_xinfeng_fengsu_2_off)
                iv_fengsu_3.setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                // Levels 1 to 3 light that many of the first three icons and keep the fourth gray.
                // Levels 4 and 5 look the same.
                iv_fengsu_4.setBackgroundColor(ContextCompat .getColor(this@AirConditioningActivity, R.color.gray))
            }

            2 -> {
                iv_fengsu_1.setImageResource(R.drawable.ic_xinfeng_fengsu_1_on)
                iv_fengsu_2.setImageResource(R.drawable.ic_xinfeng_fengsu_2_on)
                iv_fengsu_3.setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                iv_fengsu_4.setBackgroundColor(ContextCompat .getColor(this@AirConditioningActivity, R.color.gray))
            }

            3 -> {
                iv_fengsu_1.setImageResource(R.drawable.ic_xinfeng_fengsu_1_on)
                iv_fengsu_2.setImageResource(R.drawable.ic_xinfeng_fengsu_2_on)
                iv_fengsu_3.setImageResource(R.drawable.ic_xinfeng_fengsu_3_on)
                iv_fengsu_4.setBackgroundColor(ContextCompat .getColor(this@AirConditioningActivity, R.color.gray))
            }

            4 -> {
                iv_fengsu_1.setImageResource(R.drawable.ic_xinfeng_fengsu_1_off)
                iv_fengsu_2.setImageResource(R.drawable.ic_xinfeng_fengsu_2_off)
                iv_fengsu_3.setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                iv_fengsu_4.setBackgroundColor(ContextCompat .getColor(this@AirConditioningActivity, R.color.accent))
            }

            5 -> {
                iv_fengsu_1.setImageResource(R.drawable.ic_xinfeng_fengsu_1_off)
                iv_fengsu_2.setImageResource(R.drawable.ic_xinfeng_fengsu_2_off)
                iv_fengsu_3.setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                iv_fengsu_4.setBackgroundColor(ContextCompat .getColor(this@AirConditioningActivity, R.color.accent))
            }

            else -> {
                iv_fengsu_1.setImageResource(R.drawable.ic_xinfeng_fengsu_1_off)
                iv_fengsu_2.setImageResource(R.drawable.ic_xinfeng_fengsu_2_off)
                iv_fengsu_3.setImageResource(R.drawable.ic_xinfeng_fengsu_3_off)
                iv_fengsu_4.setBackgroundColor(ContextCompat .getColor(this@AirConditioningActivity, R.color.gray))
            }

        }
    }

    private fun setModel(mode: Int) {
        // All five mode icons are reset to off first, so only the one matched below ends up on.
        mCurMode = mode
        iv_zhileng.setImageResource(R.drawable.ic_kongtiao_zhileng_off)
        iv_zhire.setImageResource(R.drawable.ic_kongtiao_zhire_off)
        iv_chushi.setImageResource(R.drawable.ic_kongtiao_chushi_off)
        iv_chushuang.setImageResource(R.drawable.ic_kongtiao_chushuang_off)
        iv_zidong.setImageResource(R.drawable.ic_kongtiao_zidong_off)
        when (mode) {
            1 -> {
                iv_zhire.setImageResource(R.drawable.ic_kongtiao_zhire_on)
            }
            2 -> {
                iv_chushuang.setImageResource(R.drawable.ic_kongtiao_chushuang_on)
            }
            3 -> {
                iv_chushi.setImageResource(R.drawable.ic_kongtiao_chushi_on)
            }
            4 -> {
                iv_zidong.setImageResource(R.drawable.ic_kongtiao_zidong_on)
            }
            5 -> {
                iv_zidong.setImageResource(R.drawable.ic_kongtiao_zidong_on)
            }
            else -> {
                iv_zhileng.setImageResource(R.drawable.ic_kongtiao_zhileng_on)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action -> {
                // Edits the model's params array in place, then assigns it back below before
                // returning the model.
                val backData = mSceneModel.params
                // Temperature times ten, for example 26 becomes 260. Only the first two elements
                // of the returned array are stored.
                val t = StringUtils.intToBytes(mTemperature * 10)
                // Written inverted because isOn was already flipped after the last render.
                backData[0] = if (isOn) 0x00 else 0x01
                // Kept in a byte by toByte truncation. mWind and mCurMode change only through
                // setWind and setModel.
                backData[1] = mWind.toByte()
                backData[2] = mCurMode.toByte()
                backData[3] = t[0]
                backData[4] = t[1]
                mSceneModel.params = backData
                val data = Intent()
                data.putExtra("position", mPosition)
                data.putExtra("data", mSceneModel as Parcelable)
                // Uses the same extra keys as start(), so the caller reads "position" and "data"
                // back the same way.
                setResult(android.app.Activity.RESULT_OK, data)
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action, menu)

        val action = menu.findItem(R.id.action)
        // The title of the inflated action item is set here, in code.
        action.title = "确定"

        return true
    }

    companion object {
        /**
         * The caller gets RESULT_OK with the edited model only when the menu action is tapped.
         * Leaving any other way returns no result data.
         */
        fun start(activity: Activity, requestCode: Int, position: Int, data: SceneItemModel) {
            val intent = Intent(activity,
                AirConditioningActivity::class.java)
            intent.putExtra("data", data as Parcelable)
            intent.putExtra("position", position)
            activity.startActivityForResult(intent, requestCode)
        }
    }

}
