/*
 * Creates or edits one scene in a room. It reads a room index, an optional scene index and a
 * SceneBean from the launching Intent, then fills in the name field, small icon, address and
 * channel. The user can change these through a type list, a name list, a hex address/channel
 * dialog and an icon picker started for a result. The type dialog and the settings dialog both
 * overwrite mAddress and mChannel, so the last one used wins. The menu action writes everything
 * back into the bean, stores it in the application's room data, saves the data file and closes the
 * screen.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.SceneBean
import com.rensara.sky.utils.GlideApp
import com.rensara.sky.utils.StringUtils
import com.rensara.sky.utils.Toasts

class AddSceneActivity : BaseActivity() {

    private val myApp: MingouApplication by lazy {
        MingouApplication.getInstance().setContext(this@AddSceneActivity)
    }
    /**
     * The value -1 marks a new scene; any other value edits rooms[mRoomIndex].scenes[mSceneIndex].
     */
    private val mSceneIndex: Int by lazy {
        intent.getIntExtra("sceneIndex", -1)
    }
    private val mRoomIndex: Int by lazy {
        intent.getIntExtra("roomIndex", -1)
    }
    /**
     * start always puts "data" into the Intent, defaulting to a fresh SceneBean when none is
     * passed.
     */
    private val mSceneModel: SceneBean by lazy {
        intent.getParcelableExtra("data")
    }
    private val REQUEST_CODE_ICON = 1
    /**
     * Zero-based index into scene_type_icon; the bean stores it one-based as a string, so index 0
     * is saved as "1".
     */
    private var mIconSmallIndex: Int = 0
    /**
     * A new scene keeps address 3 and channel 0 until the user picks a type or enters hex values.
     */
    private var mAddress: Int = 3
    private var mChannel: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_scene)
    }

    /**
     * setContentView in onCreate triggers this callback, so the views exist here and can be looked
     * up and wired.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        val title = findViewById<TextView>(R.id.tv_toolbar_title)
        title.text = "情景设置"
        findViewById<RelativeLayout>(R.id.layout_type).setOnClickListener { showTypeDialog() }
        findViewById<ImageView>(R.id.btn_scene_name).setOnClickListener { showNameDialog() }
        findViewById<RelativeLayout>(R.id.layout_icon).setOnClickListener {
            SceneIconSmallActivity.start(this@AddSceneActivity, REQUEST_CODE_ICON)
        }
        findViewById<TextView>(R.id.layout_setting).setOnClickListener { showSettingDialog() }
        findViewById<TextView>(R.id.layout_scene_setting).setOnClickListener {
            SceneEditListActivity2.start(this@AddSceneActivity, mAddress, mChannel)
        }
        if (mSceneIndex == -1) {
            findViewById<EditText>(R.id.edit_name).setText("新情景")
        } else {
            findViewById<EditText>(R.id.edit_name).setText(mSceneModel.name)
            // Reverses the +1 applied on save to get back the zero-based icon index.
            mIconSmallIndex = mSceneModel.iconname.toInt() - 1
            mAddress = mSceneModel.addr
            mChannel = mSceneModel.channel
        }
        // Must run after mIconSmallIndex is restored, or an edited scene would show the first
        // icon.
        loadData()
    }

    private fun loadData() {
        val arrayIcon = resources.getStringArray(R.array.scene_type_icon)
        GlideApp.with(this@AddSceneActivity).load("file:///android_asset/" + arrayIcon[mIconSmallIndex])
                .centerCrop().into(findViewById<ImageView>(R.id.iv_icon_small))
    }

    private fun showTypeDialog() {
        val types = arrayOf("观影", "KTV", "离开", "电视", "观影2", "KTV2", "离开2", "电视2", "感应", "播放", "暂停", "感应2", "播放2", "暂停2")
        //请求数据量
        var length = 32
        // The list size depends on the input count: 16 inputs give 32 entries, 25 give 24, 49 give
        // 48, and any other count keeps 32.
        if (myApp.allDatas.getInputs().size == 16) {
            length = 32
        } else if (myApp.allDatas.inputs.size == 25) {
            length = 24
        } else if (myApp.allDatas.inputs.size == 49) {
            length = 48
        }
        // The first 14 entries use fixed labels; the rest are "情景" plus a one-based number, so
        // index 20 becomes 情景21.
        val typeData = Array(length) {
            if (it in 0..types.size - 1) {
                types[it]
            } else {
                "情景" + (it + 1)
            }
        }

        AlertDialog.Builder(this@AddSceneActivity).setTitle("类型选择")
                .setItems(typeData) { dialog, which ->
                    var address = (which / 4)
                    // Entries 0–11 map to addresses 7, 8 and 9 in groups of four; from entry 12
                    // on, each block of eight moves one address further. For example, 12 gives
                    // (12-8)/8+9 = 9, and 21 gives 10.
                    address = if (address <= 2) {
                        address + 7
                    } else {
                        (which - 8) / 8 + 9
                    }
                    // Addresses 7 and 8 use channels 0–3, while address 9 and above use 0–7. For
                    // example, entry 5 gives address 8, channel 1; entry 12 gives address 9,
                    // channel 4; entry 21 gives address 10, channel 5.
                    val channel = if (address < 9) {
                        which % 4
                    } else {
                        which % 8
                    }
                    mAddress = address
                    mChannel = channel
                    val textType = findViewById<TextView>(R.id.tv_type)
                    // Only the label and the address/channel change here; the scene name is left
                    // as it is.
                    textType.text = typeData[which]
                }.show()
    }

    private fun showNameDialog() {
        val types = resources.getStringArray(R.array.scene_default_names)
        AlertDialog.Builder(this@AddSceneActivity).setTitle("情景名称")
                .setItems(R.array.scene_default_names) { dialog, which ->
                    findViewById<EditText>(R.id.edit_name).setText(types[which])
                }.show()
    }

    private fun showSettingDialog() {
        val dialogView = LayoutInflater.from(this@AddSceneActivity).inflate(R.layout.layout_add_addr_channel_dialog, null)
        // Current values are shown as two-digit lowercase hex, so address 3 shows as "03" and 10
        // as "0a".
        dialogView.findViewById<EditText>(R.id.addr_text_edit).setText("%02x".format(mAddress))
        dialogView.findViewById<EditText>(R.id.channel_text_edit).setText("%02x".format(mChannel))
        AlertDialog.Builder(this@AddSceneActivity).setTitle("高级设置").setView(dialogView).setNegativeButton("取消", null)
                .setPositiveButton("确定") { _, _ ->
                    val addrStr = dialogView.findViewById<EditText>(R.id.addr_text_edit).text.toString()
                    val chanStr = dialogView.findViewById<EditText>(R.id.channel_text_edit).text.toString()
                    // Invalid input shows a toast and keeps the previous values; the address is
                    // checked first, so only one error appears.
                    if (!StringUtils.isHexInt(addrStr)) {
                        Toasts.show("请输入正确的16进制地址")
                        return@setPositiveButton
                    }
                    if (!StringUtils.isHexInt(chanStr)) {
                        Toasts.show("请输入正确的16进制通道")
                        return@setPositiveButton
                    }
                    mAddress = addrStr.toInt(16)
                    mChannel = chanStr.toInt(16)
                }.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a missing result leaves the current icon unchanged.
        if (requestCode == REQUEST_CODE_ICON && resultCode == Activity.RESULT_OK && data != null) {
            mIconSmallIndex = data.getIntExtra("position", 0)
            loadData()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action -> {
                // Writes the name, the one-based icon string, the address, the channel and 0 into
                // the same bean that came in through the Intent.
                mSceneModel.setData(findViewById<EditText>(R.id.edit_name).text.toString(), (mIconSmallIndex + 1).toString(), mAddress, mChannel, 0)
                // A new scene is appended to the room; an existing one replaces its entry at
                // mSceneIndex.
                if (mSceneIndex < 0) {
                    myApp.allDatas.addRoomNewScene(mRoomIndex, mSceneModel)
                } else {
                    myApp.allDatas.rooms[mRoomIndex].scenes[mSceneIndex] = mSceneModel
                }
                // The data file is saved before finish so the change is kept after this screen
                // closes.
                myApp.saveDataFile()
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

    companion object {
        /**
         * With the default arguments, start(context, roomIndex) opens a blank new scene.
         */
        fun start(context: Activity, roomIndex: Int, sceneModel: SceneBean = SceneBean(), sceneIndex: Int = -1) {
            val intent = Intent(context, AddSceneActivity::class.java)
            intent.putExtra("roomIndex", roomIndex)
            intent.putExtra("data", sceneModel)
            intent.putExtra("sceneIndex", sceneIndex)
            context.startActivity(intent)
        }
    }
}
