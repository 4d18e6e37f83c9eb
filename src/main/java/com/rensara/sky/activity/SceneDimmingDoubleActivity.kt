/*
 * Edits the two-tone dimming of one scene entry. It reads the entry's first three params as a cold
 * value, a hot value and a brightness level, and shows them on two seek bars and five level
 * buttons. It then returns the edited values to the caller. start() launches it for a result with
 * the entry and its list position. onContentChanged wires the views, switchSpeed keeps the
 * highlighted button and the brightness field in step, and the save item packs everything into the
 * result and finishes.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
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

class SceneDimmingDoubleActivity : BaseActivity() {

    /**
     * Read from the launching intent on first use, so it relies on the "data" extra that start()
     * puts in.
     */
    private val mSceneModel : SceneItemModel by lazy {
        intent.getParcelableExtra<Parcelable>("data") as SceneItemModel
    }
    /**
     * Defaults to 0 when absent; it is only echoed back in the result so the caller knows which
     * entry was edited.
     */
    private val mPosition : Int by lazy {
        intent.getIntExtra("position",0)
    }
    /**
     * Holds the five level buttons in the order added in onContentChanged, so a list index is also
     * a switchSpeed index.
     */
    private val speeds : ArrayList<View> by lazy { ArrayList<View>() }
    /**
     * The level sent on save; it stays 80 unless switchSpeed runs.
     */
    private var brightness = 80
    companion object {
        fun start(activity : Activity,requestCode : Int,position : Int, data: SceneItemModel) {
            val intent = Intent(activity,SceneDimmingDoubleActivity::class.java)
            intent.putExtra("data",data)
            intent.putExtra("position",position)
            activity.startActivityForResult(intent,requestCode)
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scene_dimming_double)
    }

    /**
     * Runs after setContentView in onCreate, so the layout's views can be found here.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        val title = findViewById<TextView>(R.id.tv_toolbar_title)
        title.text = "双色调光"
        speeds.add(findViewById(R.id.img_btn_01) as ImageView)
        speeds.add(findViewById(R.id.img_btn_02) as ImageView)
        speeds.add(findViewById(R.id.img_btn_03) as ImageView)
        speeds.add(findViewById(R.id.img_btn_04) as ImageView)
        speeds.add(findViewById(R.id.img_btn_05) as ImageView)
        val params = mSceneModel.params
        // Masking keeps the low 8 bits, so a value whose int form is -56 becomes 200.
        val ct_cold = params[0].toInt() and 0xff
        val ct_hot = params[1].toInt() and 0xff
        // This local shadows the field; only switchSpeed changes the field.
        val brightness = params[2].toInt() and 0xff
        // Any value other than these five leaves no button highlighted and the field at 80.
        when(brightness){
            80 -> switchSpeed(0)
            64 -> switchSpeed(1)
            48 -> switchSpeed(2)
            32 -> switchSpeed(3)
            16 -> switchSpeed(4)
        }
        var seekBar = findViewById<CustomSeekBar>(R.id.seek_bar_cold)
        // Bars show half the stored value: 200 shows 100, and 201 also shows 100, because the
        // division is integer.
        seekBar.progress = ct_cold / 2
        seekBar = findViewById(R.id.seek_bar_hot)
        seekBar.progress = ct_hot / 2
        findViewById<TextView>(R.id.tv_cold_percentage).text = "${findViewById<CustomSeekBar>(R.id.seek_bar_cold).progress}%"
        // The hot bar shows a color temperature from 2700 to 5000
        findViewById<TextView>(R.id.tv_hot_percentage).text = "${2700 + (2300 * findViewById<CustomSeekBar>(R.id.seek_bar_hot).progress /100)}"
        findViewById<CustomSeekBar>(R.id.seek_bar_cold).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar:SeekBar?, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.tv_cold_percentage).text = "${seekBar!!.progress}%"
            }

            override fun onStartTrackingTouch(seekBar:SeekBar?) {
                findViewById<TextView>(R.id.tv_cold_percentage).text = "${seekBar!!.progress}%"
            }

            override fun onStopTrackingTouch(seekBar:SeekBar?) {
                findViewById<TextView>(R.id.tv_cold_percentage).text = "${seekBar!!.progress}%"
            }

        })
        findViewById<CustomSeekBar>(R.id.seek_bar_hot).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar:SeekBar?, progress: Int, fromUser: Boolean) {
                // Integer math: progress 50 gives 2700 + 115000 / 100 = 3850.
                findViewById<TextView>(R.id.tv_hot_percentage).text = "${2700 + (2300 * seekBar!!.progress /100)}"
            }

            override fun onStartTrackingTouch(seekBar:SeekBar?) {
                findViewById<TextView>(R.id.tv_hot_percentage).text = "${2700 + (2300 * seekBar!!.progress /100)}"
            }

            override fun onStopTrackingTouch(seekBar:SeekBar?) {
                findViewById<TextView>(R.id.tv_hot_percentage).text = "${2700 + (2300 * seekBar!!.progress /100)}"
            }

        })
        // The five rows select indices 0 to 4 in order.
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
     * Highlights only the chosen button and sets the level in steps of 16 from 80 down to 16; an
     * index outside 0 to 4 highlights nothing and gives 16.
     */
    private fun switchSpeed(index : Int){
        for (i in 0 until speeds.size) {
            if(i == index){
                speeds[i].setBackgroundResource(R.drawable.dimming_rectangle)
            }else{
                speeds[i].background = null
            }
        }
        brightness = when(index){
            0 -> 80
            1 -> 64
            2 -> 48
            3 -> 32
            4 -> 16
            else -> 16
        }
    }



 	override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.action ->{
                val intent = Intent()
                // Doubling undoes the halving done on load: progress 100 is sent as 200.
                val cold_value = findViewById<CustomSeekBar>(R.id.seek_bar_cold).progress *2
                val hot_value = findViewById<CustomSeekBar>(R.id.seek_bar_hot).progress *2
                intent.putExtra("position",mPosition)
                intent.putExtra("cold",cold_value)
                intent.putExtra("hot",hot_value)
                intent.putExtra("brightness",brightness)
                // The result is only set here, so leaving any other way gives the caller no
                // values.
                setResult(Activity.RESULT_OK,intent)
                finish()
                return true
            }
        }
        // Other items are left to the superclass.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Inflates the shared action menu and retitles its item; returning true shows the menu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action,menu)
        val item = menu.findItem(R.id.action)
        item.title = "保存"
        return true
    }
}
