/*
 * Lets the user edit a scene item's RGB color and speed, then hands the changed item back to the
 * caller. start() passes the item and its list position as intent extras; onContentChanged reads
 * the stored color bytes and splits them into a brightness percent (mLight) and full-strength base
 * channels (mRed, mGreen, mBlue). The color picker, the brightness seek bar and the typed hex
 * value each update part of that state, and setBackground joins the parts again into mColorTeal
 * for the preview. The save menu item writes mColorTeal and the chosen speed code back into params
 * and finishes with RESULT_OK.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.larswerkman.holocolorpicker.ColorPicker
import com.makeramen.roundedimageview.RoundedImageView
import com.rensara.sky.R
import com.rensara.sky.socket.parse.SceneItemModel
import com.rensara.sky.util.SoftKeyBoardListener
import com.rensara.sky.utils.RGBUtils
import com.rensara.sky.utils.Toasts
import com.rensara.sky.widget.CustomSeekBar
import com.rensara.sky.widget.FixedEditText

/**
 * desc: 情景调光-RGB
 */
class SceneDimmingRgbActivity : BaseActivity() {

    /**
     * Read lazily under the same "data" key that start() writes; if the extra is missing, the cast
     * of null to the non-null type fails on first access.
     */
    private val mSceneModel by lazy { intent.getParcelableExtra("data") as SceneItemModel }
    /**
     * Returned unchanged in the result so the caller can tell which list entry was edited;
     * defaults to 0 when absent.
     */
    private val mPosition by lazy { intent.getIntExtra("position", 0) }
    /**
     * Brightness percent taken from the seek bar; it scales the base channels in setBackground.
     */
    private var mLight = 100
    /**
     * Despite its name, this holds the speed code saved to params[4]; 80 is 0x50, the code for
     * speed index 0.
     */
    private var brightness = 80// 默认速度
    private val speeds: ArrayList<View> by lazy { ArrayList<View>() }
    private var mRed: Int = 0
    private var mGreen: Int = 0
    private var mBlue: Int = 0
    /**
     * The color shown in the preview views and written to params on save.
     */
    private var mColorTeal: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scene_dimming_rgb)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<TextView>(R.id.tv_toolbar_title).text = "RGB调光"
        //关闭键盘
        findViewById<TextView>(R.id.tv_toolbar_title).post(Runnable { closeKeyInput() })
        speeds.add(findViewById<ImageView>(R.id.img_btn_01))
        speeds.add(findViewById<ImageView>(R.id.img_btn_02))
        speeds.add(findViewById<ImageView>(R.id.img_btn_03))
        speeds.add(findViewById<ImageView>(R.id.img_btn_04))
        speeds.add(findViewById<ImageView>(R.id.img_btn_05))
        findViewById<FixedEditText>(R.id.et_input_color).setFixText("#", R.color.gray_line_color)
        // Bytes are signed in Kotlin, so masking with 0xFF maps a stored 0xC8 (-56) back to 200.
        val red = mSceneModel.params[0].toInt() and 0xFF
        val green = mSceneModel.params[1].toInt() and 0xFF
        val blue = mSceneModel.params[2].toInt() and 0xFF// and 0xFF 防止出现负数
        // Brightness is half the largest channel, e.g. channels 200, 100, 0 give light 100, and
        // 100, 50, 0 give 50.
        val light = Math.max(red, Math.max(green, blue)) / 2
        findViewById<CustomSeekBar>(R.id.seek_bar_light).progress = light
        findViewById<TextView>(R.id.tv_percentage).text = "$light%"
        // A code outside these five leaves every speed button unhighlighted, and brightness keeps
        // its default 0x50.
        when (mSceneModel.params[4].toInt() and 0xFF) {
            0x50 -> switchSpeed(0)
            0x40 -> switchSpeed(1)
            0x30 -> switchSpeed(2)
            0x20 -> switchSpeed(3)
            0x10 -> switchSpeed(4)
        }

        mLight = light
        // All-zero stored channels give light 0; base channels fall back to pure red, which also
        // avoids dividing by zero below.
        if (mLight == 0) {
            mRed = 0xFF
            mGreen = 0
            mBlue = 0
        } else {
            // Undoes the scaling in setBackground: with red 100 and light 50, 100*255*100/200/50 =
            // 255, and setBackground turns 255 at 50% back into 100.
            mRed = red * 255 * 100 / 200 / mLight
            mGreen = green * 255 * 100 / 200 / mLight
            mBlue = blue * 255 * 100 / 200 / mLight
        }
        mColorTeal = Color.rgb(red, green, blue)
        findViewById<RoundedImageView>(R.id.iv_color).setColorFilter(mColorTeal)
        findViewById<TextView>(R.id.tv_color_name).text = RGBUtils.int2Hex(mColorTeal)
        findViewById<ImageView>(R.id.iv_select_color).setColorFilter(mColorTeal)

        val colorPicker = findViewById<com.rensara.sky.widget.ColorPicker>(R.id.color_picker)
        findViewById<CustomSeekBar>(R.id.seek_bar_light).progress = mLight

        // Picker changes replace only the base channels; the current mLight still scales them in
        // setBackground.
        colorPicker.setOnColorSelectedListener(object : ColorPicker.OnColorSelectedListener {
            override fun onColorSelected(i: Int) {
                mRed = Color.red(i)
                mGreen = Color.green(i)
                mBlue = Color.blue(i)
                setBackground()
            }
        })
        colorPicker.setOnColorChangedListener(object : ColorPicker.OnColorChangedListener {
            override fun onColorChanged(i: Int) {
                mRed = Color.red(i)
                mGreen = Color.green(i)
                mBlue = Color.blue(i)
                setBackground()
            }
        })
        // All three callbacks keep mLight, the percent label and the preview in step with the seek
        // bar.
        findViewById<CustomSeekBar>(R.id.seek_bar_light).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                mLight = seekBar.progress
                findViewById<TextView>(R.id.tv_percentage).text = "${seekBar.progress}%"
                setBackground()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                mLight = seekBar.progress
                findViewById<TextView>(R.id.tv_percentage).text = "${seekBar.progress}%"
                setBackground()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                findViewById<TextView>(R.id.tv_percentage).text = "${seekBar.progress}%"
                mLight = seekBar.progress
                setBackground()
            }
        })

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // Spaces are removed so that a value such as "#FF 00 00" still parses.
            val colorEdit = findViewById<FixedEditText>(R.id.et_input_color).text.toString().replace(" ", "")
            var color: Int
            try {
                // parseColor throws on text it cannot read; the catch turns that into 0, which the
                // check below rejects, and an 8-digit value with every digit zero parses to 0 as
                // well, so it is rejected too.
                color = Color.parseColor(colorEdit)
            } catch (e: Exception) {
                e.printStackTrace()
                color = 0
            }
            if (color != 0) {
                val rgb = RGBUtils.int2Rgb(color)
                val mRound = Color.rgb(rgb[0], rgb[1], rgb[2])
                findViewById<RoundedImageView>(R.id.iv_color).setColorFilter(mRound)
                // The typed color goes straight into mColorTeal and the preview, without passing
                // through setBackground, so it is saved exactly until the picker or seek bar
                // changes it.
                mColorTeal = color
                findViewById<TextView>(R.id.tv_color_name).text = RGBUtils.int2Hex(mRound)
                findViewById<ImageView>(R.id.iv_select_color).setColorFilter(mRound)
                // Base channels are derived from the current brightness in the same way as in
                // onContentChanged, but here each one is capped at 255.
                if (mLight == 0) {
                    mRed = 0xFF
                    mGreen = 0
                    mBlue = 0
                } else {
                    mRed = minOf(255, rgb[0] * 255 * 100 / 200 / mLight)
                    mGreen = minOf(255, rgb[1] * 255 * 100 / 200 / mLight)
                    mBlue = minOf(255, rgb[2] * 255 * 100 / 200 / mLight)
                }
                // The shown hex value changed, so the copy button's "已复制" state is reset.
                findViewById<Button>(R.id.btn_copy).text = "复制"
            } else {
                Toasts.show("颜色值转换错误")
            }
        }
        SoftKeyBoardListener.setListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {}

            // Dropping focus when the keyboard closes takes the cursor out of the hex field.
            override fun keyBoardHide(height: Int) {
                findViewById<FixedEditText>(R.id.et_input_color).clearFocus()
            }
        })

        findViewById<RelativeLayout>(R.id.rl_speed_01).setOnClickListener { switchSpeed(0) }
        findViewById<RelativeLayout>(R.id.rl_speed_02).setOnClickListener { switchSpeed(1) }
        findViewById<RelativeLayout>(R.id.rl_speed_03).setOnClickListener { switchSpeed(2) }
        findViewById<RelativeLayout>(R.id.rl_speed_04).setOnClickListener { switchSpeed(3) }
        findViewById<RelativeLayout>(R.id.rl_speed_05).setOnClickListener { switchSpeed(4) }
        findViewById<Button>(R.id.btn_copy).setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val textStr = findViewById<TextView>(R.id.tv_color_name).text.toString()
            //创建普通字符型ClipData
            val clipData = ClipData.newPlainText(null, textStr.replace("#", "").trim())
            clipboard.setPrimaryClip(clipData)
            findViewById<Button>(R.id.btn_copy).text = "已复制"
        }
    }

    private fun setBackground() {
        // Each base channel is first scaled to 0..200 and then by the percent; integer division
        // truncates at each step, e.g. 255*200/255*50/100 = 100.
        val mRound = Color.rgb(mRed * 200 / 255 * mLight / 100, mGreen * 200 / 255 * mLight / 100, mBlue * 200 / 255 * mLight / 100)
        findViewById<RoundedImageView>(R.id.iv_color).setColorFilter(mRound)
        mColorTeal = mRound
        findViewById<TextView>(R.id.tv_color_name).text = RGBUtils.int2Hex(mColorTeal)
        findViewById<ImageView>(R.id.iv_select_color).setColorFilter(mColorTeal)
        // Any change to the color makes an earlier copy stale, so the button label returns to
        // "复制".
        findViewById<Button>(R.id.btn_copy).text = "复制"
    }

    /**
     * Needs speeds filled in first; onContentChanged adds the five views before its first call.
     */
    private fun switchSpeed(position: Int) {
        for (i in speeds.indices) {
            if (i == position) {
                // Only the button at position gets the highlight drawable; the others lose their
                // background.
                speeds[i].setBackgroundResource(R.drawable.dimming_rectangle)
            } else {
                speeds[i].background = null
            }
        }
        // Mirrors the decoding in onContentChanged, so a code that is read in is saved back
        // unchanged; any position above 3 maps to 0x10.
        brightness = when (position) {
            0 -> 0x50
            1 -> 0x40
            2 -> 0x30
            3 -> 0x20
            else -> 0x10
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action, menu)
        val item = menu.findItem(R.id.action)
        item.title = "保存"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action -> {
                val rgb = RGBUtils.int2Rgb(mColorTeal)
                // The params array is changed in place, and the same array is assigned back to the
                // model.
                val array = mSceneModel.params
                array[0] = rgb[0].toByte()
                array[1] = rgb[1].toByte()
                array[2] = rgb[2].toByte()
                // Byte 3 is always cleared on save.
                array[3] = 0
                array[4] = brightness.toByte()
                mSceneModel.params = array
                val intent = Intent()
                // The result extras use the same keys as start(), so the caller reads the edited
                // model and its position back.
                intent.putExtra("position", mPosition)
                intent.putExtra("data", mSceneModel as Parcelable)
                setResult(RESULT_OK, intent)
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    companion object {
        /**
         * The caller gets the edited item through onActivityResult with requestCode, and only when
         * the user saves.
         */
        fun start(activity: Activity, requestCode: Int, position: Int, data: SceneItemModel) {
            val intent = Intent(activity, SceneDimmingRgbActivity::class.java)
            intent.putExtra("data", data as Parcelable)
            intent.putExtra("position", position)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
