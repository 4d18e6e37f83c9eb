/*
 * Lets the user set a curtain-style percentage by dragging, on two image panels that always share
 * one width, and returns the edited scene item to the caller. The stored byte in params[0] is
 * turned into panel widths when the content is set; touch-down takes a base width, each move
 * recomputes the width and the percentage from the finger's offset, and the confirm menu item
 * writes the percentage back. The activity must be opened through start with
 * startActivityForResult, so the result reaches the caller.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.socket.parse.SceneItemModel
import com.rensara.sky.widget.MyRelativeLayout

class ChuangLianActivity : BaseActivity() {

    /**
     * Read lazily on first use in onContentChanged; this same object is later edited and sent back
     * in the result intent.
     */
    private val mSceneModel: SceneItemModel by lazy { intent.getParcelableExtra("data") as SceneItemModel }
    /**
     * Returned unchanged in the result so the caller can match it to the item it sent; defaults to
     * 0 when absent.
     */
    private val mPosition: Int by lazy { intent.getIntExtra("position", 0) }

    /**
     * 0 means both panels are at full half-screen width, 100 means they are at minWidth.
     */
    private var percentage: Int = 0

    /**
     * Screen X of the last touch-down; it is both the drag origin and, compared with mWidth, the
     * half of the screen the drag began in.
     */
    private var rawX: Float = 0f

    private var mWidth: Int = 0
    private var changeWidth: Int = 0
    private var minWidth: Int = 0

    /**
     * This is 0.0 at construction because mWidth is still 0; onContentChanged and each touch-down
     * or touch-up set the real base width that a drag is measured from.
     */
    private var oldWidth = mWidth.toDouble()

    companion object {
        fun start(activity: Activity, requestCode: Int, position: Int, data: SceneItemModel) {
            val intent = Intent(activity, ChuangLianActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("position", position)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chuanglian)
    }

    /**
     * Runs during setContentView, so the views found below already exist.
     */
    override fun onContentChanged() {
        super.onContentChanged()

        findViewById<TextView>(R.id.tv_toolbar_title).text = "窗帘"

        // The mask turns the signed byte into 0..255; for example, a stored byte of -1 reads as
        // 255.
        percentage = mSceneModel.params[0].toInt() and 0xFF
        findViewById<TextView>(R.id.tv_data).text = "$percentage%"

        // Returning true consumes ACTION_DOWN, which is needed for the later MOVE and UP events of
        // the same gesture to reach this listener.
        findViewById<MyRelativeLayout>(R.id.view_image).setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    rawX = event.rawX
                    oldWidth = findViewById<ImageView>(R.id.iv_left).layoutParams.width.toDouble()
                }
                MotionEvent.ACTION_MOVE -> {
                    change(event.rawX)
                }
                MotionEvent.ACTION_UP -> {
                    oldWidth = findViewById<ImageView>(R.id.iv_left).layoutParams.width.toDouble()
                }
            }
            return@setOnTouchListener true
        }

        // On a 1080-pixel-wide screen, mWidth is 540 and minWidth is 135, so the panels range from
        // 540 down to 135.
        mWidth = resources.displayMetrics.widthPixels / 2
        oldWidth = mWidth.toDouble()
        minWidth = 1 * mWidth / 4

        if (percentage == 0) {
            val iv_left = findViewById<ImageView>(R.id.iv_left)
            iv_left.layoutParams.width = oldWidth.toInt()
            val iv_right = findViewById<ImageView>(R.id.iv_right)
            iv_right.layoutParams.width = oldWidth.toInt()
            findViewById<TextView>(R.id.tv_data).text = "$percentage%"
        } else {
            // share of the half-width each curtain panel keeps
            val ratio = 1 - percentage * (mWidth - minWidth) / (100.0 * mWidth)
            val iv_left = findViewById<ImageView>(R.id.iv_left)
            // With mWidth 540 and a percentage of 50, ratio = 1 - 50*405/54000 = 0.625, so each
            // panel becomes 337 pixels.
            iv_left.layoutParams.width = (oldWidth * ratio).toInt()
            val iv_right = findViewById<ImageView>(R.id.iv_right)
            iv_right.layoutParams.width = (oldWidth * ratio).toInt()
            findViewById<TextView>(R.id.tv_data).text = "$percentage%"
        }
    }

    /**
     * Works from the touch-down origin and oldWidth, not from the previous move, so the width
     * follows the whole drag offset. In the left half, moving right widens the panels; in the
     * right half, moving right narrows them. The width is clamped to minWidth..mWidth.
     */
    private fun change(aWidth: Float) {
        if (rawX <= mWidth) {
            if (aWidth > rawX) {
                changeWidth = (oldWidth + (aWidth - rawX)).toInt()
                if (changeWidth > mWidth) {
                    changeWidth = mWidth
                }
            } else {
                changeWidth = (oldWidth - (rawX - aWidth)).toInt()
                if (changeWidth < minWidth) {
                    changeWidth = minWidth
                }
            }
        } else {
            if (aWidth > rawX) {
                changeWidth = (oldWidth - (aWidth - rawX)).toInt()
                if (changeWidth < minWidth) {
                    changeWidth = minWidth
                }
            } else {
                changeWidth = (oldWidth + (rawX - aWidth)).toInt()
                if (changeWidth > mWidth) {
                    changeWidth = mWidth
                }
            }
        }

        // Reassigning the layout params makes the view lay itself out again with the new width.
        val iv_left = findViewById<ImageView>(R.id.iv_left)
        val layoutParams = iv_left.layoutParams
        layoutParams.width = changeWidth
        iv_left.layoutParams = layoutParams
        val iv_right = findViewById<ImageView>(R.id.iv_right)
        val rightLayoutParams = iv_right.layoutParams
        rightLayoutParams.width = changeWidth
        iv_right.layoutParams = rightLayoutParams

        // Reverses the ratio used in onContentChanged: a width of 337 with mWidth 540 gives
        // (203*100)/405 = 50 by integer division.
        val percent = (mWidth - changeWidth) * 100 / (mWidth - minWidth)

        findViewById<TextView>(R.id.tv_data).text = "$percent%"
        percentage = percent
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action, menu)
        menu.findItem(R.id.action).title = "确定"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action) {
            val params = mSceneModel.params
            // The percentage is at most 100 here, so it fits in a byte without changing sign.
            params[0] = percentage.toByte()
            mSceneModel.params = params
            val intent = Intent()
            intent.putExtra("position", mPosition)
            intent.putExtra("data", mSceneModel)
            setResult(Activity.RESULT_OK, intent)
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

}
