/*
 * Walks the user through building a list of electrical devices. When the layout loads, a dialog
 * asks for a device type and adds it as a row; a second dialog can then open a popup that adds
 * extension-module rows. All rows live in mItems and are shown through one adapter, and every
 * change to mItems is followed by notifyDataSetChanged. Saving builds eight fixed sequencer
 * devices and gives them to the room named "时序电源". It then adds devices made from each extension
 * row, stores everything in the application's guides, writes the data file and opens the list
 * screen.
 */
package com.rensara.sky.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.adapter.GuideProvider2
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.data.RoomBean
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.model.GuideModel
import com.rensara.sky.popuwindow.AddExtendPopupWindow
import com.rensara.sky.utils.GuideUtils
import me.drakeet.multitype.MultiTypeAdapter

/**
 * 时序电器向导
 */
class ElectricGuideActivity2 : BaseActivity() {

    /**
     * Sets this activity as the application's context on first access; save reads and writes the
     * shared data through it.
     */
    private val myApp: MingouApplication by lazy { MingouApplication.getInstance().setContext(this) }
    private val mItems by lazy { ArrayList<GuideModel>() }
    private val mMultiTypeAdapter by lazy { MultiTypeAdapter(mItems) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_electric_guide)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)//添加左侧返回按钮
        (findViewById(R.id.tv_toolbar_title) as TextView).text = "电器列表向导"
        // The provider must be registered before the adapter binds rows, or GuideModel items would
        // have no view to display them.
        mMultiTypeAdapter.register(GuideModel::class.java, GuideProvider2())
        (findViewById(R.id.recycler_view) as RecyclerView).adapter = mMultiTypeAdapter
        (findViewById(R.id.btn_save) as Button).setOnClickListener({ save() })

        // This runs on every content change, so each setContentView call shows the type dialog
        // again and can add another base row.
        guideDialog()
    }

    /**
     * 向导
     */
    private fun guideDialog() {
        val devices = arrayOf("SY1000", "GWL2000", "GWL3000", "GWL4000", "GWL5000", "GWL6000")
        val builder = AlertDialog.Builder(this)
        builder.setTitle("请选择设备类型")
        builder.setItems(devices) { _, i ->
            val model = GuideModel()
            model.name = devices[i].toString()
            // -1 marks a base device row, and save skips these rows, so only rows added through
            // the popup produce devices.
            model.module = -1
            mItems.add(model)
            mMultiTypeAdapter.notifyDataSetChanged()
            choseExtendModule()
        }
        builder.create().show()
    }

    /**
     * 选择是否添加扩展模块
     */
    private fun choseExtendModule() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("提示：")
        builder.setMessage("请选择是否有扩展模块？")
        // The dialog cannot be cancelled, so the user must choose; "否" only closes it.
        builder.setCancelable(false)
        builder.setPositiveButton("是") { _, _ -> addExtend() }
        builder.setNegativeButton("否") { _, _ -> }
        builder.show()
    }

    private fun addExtend() {
        val container = findViewById(R.id.layout_container) as LinearLayout
        AddExtendPopupWindow.show(container, object : OnActionListener {
            override fun onAction(action: String?, any: Any?) {
                // The action string is ignored, and the payload is cast on the assumption that it
                // is a list of GuideModel.
                for (model in any as List<*>) {
                    mItems.add(model as GuideModel)
                }
                mMultiTypeAdapter.notifyDataSetChanged()
            }
        })
    }

    private fun save() {
        val devices = ArrayList<DianqiBean>()

        //时序电源
        val sxNames = arrayOf("硬盘播放器", "影院功放", "点歌机", "效果器", "无线话筒", "KTV功放1", "KTV功放2", "屏幕")
        for (i in sxNames.indices) {
            val device = DianqiBean()
            device.type = 1
            device.addr = 7
            // Channel is the array index, so the eight devices take channels 0 to 7, all at
            // address 7 with type 1.
            device.channel = i
            device.name = sxNames[i]
            device.initDevice()
            val rooms = myApp.allDatas.rooms
            // If several rooms share the name, the last match wins; if none matches, the uuid
            // stays empty.
            var room_uuid = ""
            for (j in rooms.indices) {
                if (rooms[j].name == "时序电源") {
                    room_uuid = myApp.allDatas.rooms[j].uuid
                }
            }
            device.room_uuid = room_uuid
            devices.add(device)
        }
        val rooms = myApp.allDatas.rooms
        for (j in rooms.indices) {
            if (rooms[j].name == "时序电源") {
                // Each room with that name has its devices replaced by the same eight objects that
                // are also put into guides.
                myApp.allDatas.rooms[j].devices.clear()
                myApp.allDatas.rooms[j].devices.addAll(devices)
            }
        }
        for (model: GuideModel in mItems) {
            if (model.module == -1) {
                continue
            }
            // devices already holds the eight sequencer entries, so guides lists them first and
            // the module devices after them.
            devices.addAll(GuideUtils.getDevices(model))
        }
        myApp.allDatas.guides.clear()
        myApp.allDatas.guides.addAll(devices)
        myApp.saveDataFile()
        startActivity(Intent(this, ElectricListActivity2::class.java))
        // Finishing after the launch keeps Back from returning to this guide.
        finish()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar action opens the extension popup directly, without the yes/no prompt.
            R.id.action -> addExtend()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        //加载菜单资源
        menuInflater.inflate(R.menu.menu_action, menu)
        val item = menu.findItem(R.id.action)
        item.title = "添加"
        return true
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ElectricGuideActivity2::class.java))
        }
    }
}
