/*
 * Lets the user pick a room and then one of its devices or scenes, and hands the choice back to
 * the launching activity as a result. The caller opens it with start, and onCreate's
 * setContentView triggers onContentChanged, which wires three lists: rooms, devices in a
 * three-column grid, and scenes in a horizontal row. Each provider reports taps through onAction
 * with an event string. A room tap refills the device and scene lists from the application data
 * and records mRoomIndex. A device or scene tap returns that index with RESULT_OK and closes the
 * screen.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.adapter.ElectricSettingElectricProvider
import com.rensara.sky.adapter.ElectricSettingRoomProvider
import com.rensara.sky.adapter.RoomSceneProvider
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.data.RoomBean
import com.rensara.sky.data.SceneBean
import com.rensara.sky.inter.OnActionListListener

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class SelectDeviceSceneActivity : BaseActivity(), OnActionListListener {
    /**
     * Handles the event strings from the three providers and ignores any other type. Both scene
     * events produce the same result.
     */
    override fun onAction(type: String?, obj: Any?, position: Int) {
        when (type) {
            "RoomSceneProvider.CLICK", "RoomSceneProvider.CHEBUFANG" -> {
                // sceneIndex is a position in mScenes, which holds that room's scenes in order, so
                // rooms[roomIndex].scenes[sceneIndex] is the chosen scene.
                val intent = Intent()
                intent.putExtra("roomIndex", mRoomIndex)
                intent.putExtra("sceneIndex", position)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            "ElectricSettingRoomProvider.CLICK" -> {
                // The device and scene lists stay empty until a room is tapped, so a result can
                // only follow a room tap.
                mRoomIndex = position
                mItemsElectric.clear()
                // Devices of type 31 or 17 are excluded, so the device list is a filtered subset
                // of the room's devices.
                val devices = ArrayList<DianqiBean>()
                for (dianqi in myApp.allDatas.rooms[position].devices) {
                    if (dianqi.type != 31 && dianqi.type != 17) {
                        devices.add(dianqi)
                    }
                }
                mItemsElectric.addAll(devices)
                mMultiTypeAdapterElectric.notifyDataSetChanged()
                mScenes.clear()
                val scenes = myApp.allDatas.rooms[position].scenes
                mScenes.addAll(scenes)
                mSceneAdapter.notifyDataSetChanged()
            }
            "ElectricSettingElectricProvider.CLICK"->{
                // dianqiIndex is the position the device provider reports for the filtered device
                // list built on a room tap.
                val intent = Intent()
                intent.putExtra("roomIndex", mRoomIndex)
                intent.putExtra("dianqiIndex", position)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Room items are loaded once in onContentChanged and never refreshed afterwards.
     */
    private val mItemsRoom: Items by lazy {
        Items()
    }
    private val mItemsElectric: Items by lazy {
        Items()
    }
    private val mMultiTypeAdapterRoom: MultiTypeAdapter by lazy {
        MultiTypeAdapter(mItemsRoom)
    }
    private val mMultiTypeAdapterElectric: MultiTypeAdapter by lazy {
        MultiTypeAdapter(mItemsElectric)
    }

    /**
     * Supplies allDatas.rooms, the source for all three lists, with its context set to this
     * activity.
     */
    private val myApp: MingouApplication by lazy {
        MingouApplication.getInstance().setContext(this)
    }

    companion object {
        /**
         * The caller gets this requestCode back in onActivityResult, with roomIndex plus either
         * sceneIndex or dianqiIndex.
         */
        fun start(context: Activity, requestCode: Int) {
            val intent = Intent(context, SelectDeviceSceneActivity::class.java)
            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_electric_setting)
    }


    /**
     * Runs once setContentView has installed the layout, so every findViewById here finds the
     * inflated views. Providers are registered before the adapters receive data.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val tv_toolbar_title = findViewById<TextView>(R.id.tv_toolbar_title)
        tv_toolbar_title.text = "电器选择"
        val layout_switch = findViewById<RelativeLayout>(R.id.layout_switch)
        layout_switch.visibility = View.GONE
        var layoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler_view_electric).layoutManager = layoutManager
        mMultiTypeAdapterRoom.register(RoomBean::class.java, ElectricSettingRoomProvider(this))
        mMultiTypeAdapterElectric.register(
            DianqiBean::class.java,
            ElectricSettingElectricProvider(this)
        )
        findViewById<RecyclerView>(R.id.recycler_view_room).adapter = mMultiTypeAdapterRoom
        findViewById<RecyclerView>(R.id.recycler_view_electric).adapter = mMultiTypeAdapterElectric
        mSceneAdapter.register(SceneBean::class.java, RoomSceneProvider(this))
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.recycler_view_scene).layoutManager = manager
        findViewById<RecyclerView>(R.id.recycler_view_scene).adapter = mSceneAdapter
        // Only rooms are filled at start; devices and scenes wait for a room tap.
        mItemsRoom.addAll(myApp.allDatas.rooms)
        mMultiTypeAdapterRoom.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.recycler_view_scene).visibility = View.VISIBLE
    }

    /**
     * Index into allDatas.rooms of the last tapped room. It stays 0 until the first room tap.
     */
    private var mRoomIndex = 0

    /**
     * Backing list of mSceneAdapter, cleared and refilled on each room tap.
     */
    private val mScenes: ArrayList<SceneBean> by lazy {
        ArrayList<SceneBean>()
    }
    private val mSceneAdapter: MultiTypeAdapter by lazy {
        MultiTypeAdapter(mScenes)
    }
}
