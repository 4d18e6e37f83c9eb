/*
 * Lets the user edit one scene item's five-byte light setting (an RGB color with a level, or a
 * white level, plus a speed byte) and returns the edited item to the caller. start() launches it
 * for a result with the item and its list position. onContentChanged decodes params into the base
 * channels or mRGBW, mLight and the selected speed, then wires the controls. Each control updates
 * these fields and calls setBackground, which dims the base color by mLight for the preview. The
 * menu action encodes the fields back into params[0..4] and returns them with the same position.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.larswerkman.holocolorpicker.ColorPicker
import com.makeramen.roundedimageview.RoundedImageView
import com.rensara.sky.R
import com.rensara.sky.socket.parse.SceneItemModel
import com.rensara.sky.utils.RGBUtils
import com.rensara.sky.utils.Toasts
import com.rensara.sky.widget.CustomSeekBar
import com.rensara.sky.widget.FixedEditText

import java.util.ArrayList

class RgbwActivity : BaseActivity() {
    /**
     * Item being edited; its params array is read during setup and overwritten by the menu action
     * before being returned.
     */
    private val mSceneModel: SceneItemModel by lazy {
        intent.getParcelableExtra<SceneItemModel>("data")
    }
    /**
     * List position passed in by start() and handed back unchanged in the result, so the caller
     * can tell which item was edited.
     */
    private val mPosition: Int by lazy {
        intent.getIntExtra("position", 0)
    }

    companion object {
        /**
         * The extra keys must match those read by the lazy fields above and written into the
         * result.
         */
        fun start(activity: Activity, requestCode: Int, position: Int, data: SceneItemModel) {
            val i = Intent(activity, RgbwActivity::class.java)
            i.putExtra("data", data)
            i.putExtra("position", position)
            activity.startActivityForResult(i, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rgbw)
    }

    /**
     * All setup lives here, so it runs once setContentView has attached the layout and every
     * findViewById below can resolve.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        val tv_toolbar_title = findViewById<TextView>(R.id.tv_toolbar_title)
        tv_toolbar_title.text = "RGBW调光"

        // Posting runs closeKeyInput on a later main-thread pass, after the views have been
        // attached.
        findViewById<TextView>(R.id.tv_toolbar_title).post(object : Runnable {
            override fun run() {
                closeKeyInput()
            }
        })

        findViewById<FixedEditText>(R.id.et_input_color).setFixText("#", R.color.gray_line_color)

        val params = mSceneModel.params
        if (params[3].toUByte() > 0.toUByte()) {
            this.mLight = params[3].toUByte().toInt() / 2
            val seek_bar_light = findViewById<CustomSeekBar>(R.id.seek_bar_light)
            seek_bar_light.progress = this.mLight
            val tv_progress = findViewById<TextView>(R.id.tv_progress)
            tv_progress.text = "${this.mLight}%"
            this.isRgb = false
            // setBackground2 only syncs the radio buttons and panels, so mRGBW is computed here by
            // hand; mColorTeal stays 0 in this branch.
            setBackground2()
            this.mRGBW = mWhite * 200 * this.mLight / 255 / 100
            val teal = Color.rgb(0, 0, 0)
            findViewById<RoundedImageView>(R.id.iv_color).setColorFilter(teal)
        } else {
            val r = params[0].toUByte().toInt()
            val g = params[1].toUByte().toInt()
            val b = params[2].toUByte().toInt()
            // The brightest channel sets the level, and each channel is scaled so that the
            // brightest one becomes about 255. Example: bytes 200, 100, 0 give mLight 100, mRed
            // 255, mGreen 127, mBlue 0, and setBackground later maps these to 200, 99, 0.
            this.mLight = maxOf(r, g, b) / 2
            if (this.mLight == 0) {
                // All-zero channels give level 0, which the divisions below cannot use, so the
                // base color falls back to pure red.
                this.mRed = 255
                this.mGreen = 0
                this.mBlue = 0
            } else {
                this.mRed = r.toInt() * 255
                mRed = mRed * 100 / 200 / this.mLight
                this.mGreen = g.toInt() * 255
                mGreen = mGreen * 100 / 200 / this.mLight
                this.mBlue = b.toInt() * 255
                mBlue = mBlue * 100 / 200 / this.mLight
            }
            val seek_bar_light = findViewById<CustomSeekBar>(R.id.seek_bar_light)
            seek_bar_light.progress = this.mLight
            val tv_progress = findViewById<TextView>(R.id.tv_progress)
            tv_progress.text = "${this.mLight}%"
            this.isRgb = true
            // The preview is drawn from the raw bytes here instead of through setBackground, so
            // the saved color equals the stored bytes until a control is touched.
            setBackground2()
            val teal = Color.rgb(r.toInt(), g.toInt(), b.toInt())

            this.mColorTeal = Color.rgb(r.toInt(), g.toInt(), b.toInt())
            findViewById<RoundedImageView>(R.id.iv_color).setColorFilter(teal)
            val tv_color_name = findViewById<TextView>(R.id.tv_color_name)
            tv_color_name.text = RGBUtils.int2Hex(teal)
            findViewById<ImageView>(R.id.iv_select_color).setColorFilter(teal)
        }


        findViewById<RadioButton>(R.id.rb_rgb).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                isRgb = true
                setBackground()
            }
        })

        findViewById<RadioButton>(R.id.rb_w).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                isRgb = false
                setBackground()
            }
        })

        // List index is the pos that switchSpeed takes, and the trailing comments give the byte
        // each index maps to.
        speeds.add(findViewById(R.id.img_btn_01))// 80
        speeds.add(findViewById(R.id.img_btn_02))// 64
        speeds.add(findViewById(R.id.img_btn_03))// 48
        speeds.add(findViewById(R.id.img_btn_04))// 32
        speeds.add(findViewById(R.id.img_btn_05))// 16
        // A byte outside these five values selects nothing, so no row is highlighted and
        // brightness keeps its default of 80.
        when (params[4].toUByte()) {
            80.toUByte() -> switchSpeed(0)
            64.toUByte() -> switchSpeed(1)
            48.toUByte() -> switchSpeed(2)
            32.toUByte() -> switchSpeed(3)
            16.toUByte() -> switchSpeed(4)
        }

        // A picked color becomes the new base color; setBackground then dims it by mLight for the
        // preview.
        findViewById<com.rensara.sky.widget.ColorPicker>(R.id.color_picker)
            .setOnColorSelectedListener(object : ColorPicker.OnColorSelectedListener {
                override fun onColorSelected(color: Int) {
                    mRed = Color.red(color)
                    mGreen = Color.green(color)
                    mBlue = Color.blue(color)
                    setBackground()
                }
            })

        findViewById<com.rensara.sky.widget.ColorPicker>(R.id.color_picker)
            .setOnColorChangedListener(object : ColorPicker.OnColorChangedListener {
                override fun onColorChanged(color: Int) {
                    mRed = Color.red(color)
                    mGreen = Color.green(color)
                    mBlue = Color.blue(color)
                    setBackground()
                }
            })

        // Every callback reads progress back and refreshes, so mLight, the percent label and the
        // preview stay in step whether the bar is tapped or dragged.
        findViewById<CustomSeekBar>(R.id.seek_bar_light)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    mLight = seekBar.progress
                    findViewById<TextView>(R.id.tv_progress).text = "${seekBar.progress}%"
                    setBackground()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    mLight = seekBar.progress
                    findViewById<TextView>(R.id.tv_progress).text = "${seekBar.progress}%"
                    setBackground()
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    mLight = seekBar.progress
                    findViewById<TextView>(R.id.tv_progress).text = "${seekBar.progress}%"
                    setBackground()
                }
            })

        // Copies the shown hex without its '#', and switches the button label to its copied text;
        // the confirm button sets the label back.
        findViewById<Button>(R.id.btn_copy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val clipboard = getSystemService(Activity.CLIPBOARD_SERVICE) as ClipboardManager
                val text = findViewById<TextView>(R.id.tv_color_name).text.toString()
                val temp = text.replace("#", "")
                val clip = ClipData.newPlainText(null, temp.trim())
                clipboard.setPrimaryClip(clip)
                findViewById<Button>(R.id.btn_copy).text = "已复制"
            }
        })

        findViewById<Button>(R.id.btn_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var input =
                    findViewById<FixedEditText>(R.id.et_input_color).text.toString().replace(" ", "")
                // A parse failure is caught and leaves color at 0. A value that parses to exactly
                // 0 (fully transparent black) is rejected the same way, while opaque black passes
                // because its alpha is set.
                var color = 0
                try{
                    color = Color.parseColor(input)
                }catch (e: Exception){
                    e.printStackTrace()
                }

                if (color != 0) {
                    val rgb = RGBUtils.int2Rgb(color)
                    // The typed color is taken as already dimmed. It is divided by the current
                    // level as during setup, then clamped to 255. Example: at mLight 50, a channel
                    // of 100 becomes 100*255*100/200/50 = 255.
                    if (mLight == 0) {
                        mRed = 255
                        mGreen = 0
                        mBlue = 0
                    } else {
                        mRed = rgb[0].toInt() * 255
                        mRed = minOf(255, mRed * 100 / 200 / mLight)
                        mGreen = rgb[1].toInt() * 255
                        mGreen = minOf(255, mGreen * 100 / 200 / mLight)
                        mBlue = rgb[2].toInt() * 255
                        mBlue = minOf(255, mBlue * 100 / 200 / mLight)
                    }

                    // The preview and the color saved in RGB mode are the typed color itself, not
                    // the rescaled base.
                    val teal = Color.rgb(rgb[0].toInt(), rgb[1].toInt(), rgb[2].toInt())
                    mColorTeal = teal
                    findViewById<RoundedImageView>(R.id.iv_color).setColorFilter(teal)
                    val tv_color_name = findViewById<TextView>(R.id.tv_color_name)
                    tv_color_name.text = RGBUtils.int2Hex(teal)
                    findViewById<ImageView>(R.id.iv_select_color).setColorFilter(teal)
                    findViewById<Button>(R.id.btn_copy).text = "复制"
                } else {
                    Toasts.show("颜色值转换错误")
                }
            }
        })

        // Rows 01 to 05 map to speed indexes 0 to 4, in the same order as speeds.
        findViewById<RelativeLayout>(R.id.rl_speed_01)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    switchSpeed(0)
                }
            })
        findViewById<RelativeLayout>(R.id.rl_speed_02)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    switchSpeed(1)
                }
            })
        findViewById<RelativeLayout>(R.id.rl_speed_03)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    switchSpeed(2)
                }
            })
        findViewById<RelativeLayout>(R.id.rl_speed_04)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    switchSpeed(3)
                }
            })
        findViewById<RelativeLayout>(R.id.rl_speed_05)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    switchSpeed(4)
                }
            })
    }

    /**
     * Current mode: true shows the picker and saves RGB bytes, false saves the white byte.
     */
    private var isRgb = true
    /**
     * Syncs both radio buttons and the RGB panels with isRgb. The picker is removed from layout,
     * while the header and footer only turn invisible and so keep their space.
     */
    private fun setBackground2() {
        findViewById<RadioButton>(R.id.rb_rgb).isChecked = isRgb
        findViewById<RadioButton>(R.id.rb_w).isChecked = !isRgb

        if (isRgb) {
            findViewById<com.rensara.sky.widget.ColorPicker>(R.id.color_picker).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_rgb_header).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layout_rgb_footer).visibility = View.VISIBLE
        } else {
            findViewById<com.rensara.sky.widget.ColorPicker>(R.id.color_picker).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layout_rgb_header).visibility = View.INVISIBLE
            findViewById<RelativeLayout>(R.id.layout_rgb_footer).visibility = View.INVISIBLE
        }
    }

    /**
     * Base color, with the brightest channel near 255; the shown color is these values dimmed by
     * mLight.
     */
    private var mRed = 255
    private var mGreen = 0
    private var mBlue = 0
    /**
     * Full white value that mRGBW is scaled from.
     */
    private var mWhite = 255
    /**
     * Last previewed RGB color; its channels are written to params[0..2] on save.
     */
    private var mColorTeal = 0
    /**
     * White byte written to params[3] on save; it only changes in white mode.
     */
    private var mRGBW = 0
    /**
     * Level on the seek bar and percent label; both formulas in setBackground map a channel of 255
     * to 2 * mLight.
     */
    private var mLight = 0
    /**
     * Byte written to params[4]; only switchSpeed changes it.
     */
    private var brightness = 80
    /**
     * Recomputes the preview after any change. Multiplying before dividing keeps integer
     * precision: red 255 at mLight 40 gives 255*200*40/255/100 = 80. In white mode the preview is
     * black and only mRGBW changes.
     */
    private fun setBackground() {
        setBackground2()
        if (isRgb) {
            val teal = Color.rgb(
                mRed * 200 * mLight / 255 / 100,
                mGreen * 200 * mLight / 255 / 100,
                mBlue * 200 * mLight / 255 / 100
            )
            mColorTeal = Color.rgb(
                mRed * 200 * mLight / 255 / 100,
                mGreen * 200 * mLight / 255 / 100,
                mBlue * 200 * mLight / 255 / 100
            )
            findViewById<RoundedImageView>(R.id.iv_color).setColorFilter(teal)
            val tv_color_name = findViewById<TextView>(R.id.tv_color_name)
            tv_color_name.text = RGBUtils.int2Hex(teal)
            findViewById<ImageView>(R.id.iv_select_color).setColorFilter(teal)
        } else {
            mRGBW = mWhite * 200 * mLight / 255 / 100
            val teal = Color.rgb(0, 0, 0)
            findViewById<RoundedImageView>(R.id.iv_color).setColorFilter(teal)
        }
    }

    /**
     * Speed rows in index order; setup fills them before any switchSpeed call, which would
     * otherwise highlight nothing.
     */
    private val speeds: ArrayList<View> by lazy {
        ArrayList()
    }

    /**
     * Highlights only the row at pos, clears the others and records the matching byte; any pos
     * other than 0 to 3 maps to 16.
     */
    private fun switchSpeed(pos: Int) {
        var i = 0
        while (i < speeds.size) {
            if (i == pos) {
                speeds.get(i).setBackgroundResource(R.drawable.dimming_rectangle)
            } else {
                speeds.get(i).background = null
            }
            i++
        }
        when (pos) {
            0 -> brightness = 80
            1 -> brightness = 64
            2 -> brightness = 48
            3 -> brightness = 32
            else -> brightness = 16
        }
    }

    /**
     * On the confirm action, RGB mode writes the preview color and clears the white byte, while
     * white mode clears RGB and writes mRGBW. Both write the speed byte, then return the item with
     * its position and close.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action -> {
                val params = mSceneModel.params
                if (isRgb) {
                    val rgb = RGBUtils.int2Rgb(mColorTeal)
                    // toByte keeps the low eight bits, so values from 128 to 255 are stored as
                    // negative bytes; setup reads them back with toUByte.
                    params[0] = rgb[0].toByte()
                    params[1] = rgb[1].toByte()
                    params[2] = rgb[2].toByte()
                    params[3] = 0
                    params[4] = brightness.toByte()
                } else {
                    params[0] = 0
                    params[1] = 0
                    params[2] = 0
                    params[3] = mRGBW.toByte()
                    params[4] = brightness.toByte()
                }
                mSceneModel.params = params

                val i = Intent()
                i.putExtra("position", mPosition)
                i.putExtra("data", mSceneModel)
                setResult(Activity.RESULT_OK, i)
                finish()
                true
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /**
     * Supplies the menu item that onOptionsItemSelected handles, retitled as the confirm action.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action, menu)
        val action = menu.findItem(R.id.action)
        action.title = "确定"
        return true
    }
}
