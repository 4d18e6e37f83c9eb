/*
 * Edits the floor-heating temperature stored in a scene item's params and hands the item back to
 * the caller. start passes the item and its list position. onContentChanged decodes params into
 * whole degrees and wires the plus and minus buttons. Confirming from the menu encodes the value
 * back into params and returns the item and position with RESULT_OK.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.socket.parse.SceneItemModel
import com.rensara.sky.utils.StringUtils

/**
 * Function：设置地暖界面
 */
class SettingTemperatureActivity : BaseActivity() {

    private val mSceneModel: SceneItemModel by lazy {
        intent.getParcelableExtra<SceneItemModel>("data")
    }

    private val mPosition: Int by lazy { intent.getIntExtra("position", 0) }

    /**
     * Holds whole degrees and is replaced in onContentChanged before it is shown.
     */
    private var mTemperature = 18

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_temperature)
    }


    override fun onContentChanged() {
        super.onContentChanged()

        findViewById<TextView>(R.id.tv_toolbar_title).text = "地暖"

        // params holds tenths of a degree, so an encoded 250 gives 25. Any value from -9 to 9
        // gives 0 and falls back to 18. The decoded value is not clamped, so it can start outside
        // the button range.
        mTemperature =
                if (StringUtils.byteArrayToInt(mSceneModel.params) / 10 == 0) 18
                else StringUtils.byteArrayToInt(mSceneModel.params) / 10
        findViewById<TextView>(R.id.tv_temperature).text = "$mTemperature ℃"
        findViewById<ImageView>(R.id.iv_add).setOnClickListener {
            // Steps stop at 33 going up and at 16 going down, and the label is rewritten after
            // each change.
            if (mTemperature < 33) {
                mTemperature++
                findViewById<TextView>(R.id.tv_temperature).text = "$mTemperature ℃"
            }
        }
        findViewById<ImageView>(R.id.iv_sub).setOnClickListener {
            if (mTemperature > 16) {
                mTemperature--
                findViewById<TextView>(R.id.tv_temperature).text = "$mTemperature ℃"
            }
        }
    }

    companion object {
        fun start(
            activity: Activity,
            requestCode: Int,
            position: Int,
            data: SceneItemModel
        ) {
            val intent = Intent(activity, SettingTemperatureActivity::class.java)
            intent.putExtra("data", data)
            intent.putExtra("position", position)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action -> {
                // The value is scaled back to tenths, so 25 becomes 250, and it overwrites params
                // on the same model that is returned.
                mSceneModel.params = StringUtils.intToBytes(mTemperature * 10)
                val intent = Intent()
                // The position is echoed back unchanged so the caller can match the result to the
                // item it sent.
                intent.putExtra("position", mPosition)
                intent.putExtra("data", mSceneModel)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action, menu)
        menu.findItem(R.id.action).title = "确定"
        return true
    }
}
