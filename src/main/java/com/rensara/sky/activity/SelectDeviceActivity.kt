/*
 * Lets the user pick devices across several rooms and returns them as an ElectricModel result.
 * Rooms from the application's shared data fill one list, and the current room's devices fill a
 * three-column grid. The device provider's mSelect only holds the current room's selection.
 * Switching rooms saves mSelect into mMap under the old room index and restores the new room's
 * saved selection. The confirm menu item saves the current room the same way, turns mMap into
 * ElectricAppModel entries and finishes with the last viewed room index.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.adapter.ElectricSettingElectricProvider
import com.rensara.sky.adapter.ElectricSettingRoomProvider
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.data.RoomBean
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.model.ElectricAppModel
import com.rensara.sky.model.ElectricModel

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class SelectDeviceActivity : BaseActivity(), OnActionListListener {


    private val mItemsRoom by lazy { Items() }
    private val mItemsElectric by lazy { Items() }
    private val mMultiTypeAdapterRoom by lazy { MultiTypeAdapter(mItemsRoom) }
    private val mMultiTypeAdapterElectric by lazy { MultiTypeAdapter(mItemsElectric) }
    private val myApp by lazy { MingouApplication.getInstance().setContext(this) }
    private val mElectricSettingRoomProvider by lazy {ElectricSettingRoomProvider(this)  }
    private val mElectricProvider by lazy { ElectricSettingElectricProvider(this) }
    /**
     * The key is a room index and the value is a copy of mSelect as it stood when the user left
     * that room or confirmed.
     */
    private val mMap by lazy { SparseArray<ArrayList<Int>>() }
    private var mRoomIndex = 0

    companion object {
        @JvmOverloads
        fun start(context: Activity, requestCode: Int,roomIndex: Int = 0) {
            val intent = Intent(context, SelectDeviceActivity::class.java)
            intent.putExtra("roomIndex",roomIndex)
            context.startActivityForResult(intent,
                requestCode)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to the first room when the caller passes no index.
        mRoomIndex =  intent.getIntExtra("roomIndex",0)
        setContentView(R.layout.activity_electric_setting)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.tv_toolbar_title).text = "电器选择"
        val mLayoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler_view_electric).layoutManager = mLayoutManager
        mMultiTypeAdapterRoom.register(RoomBean::class.java,mElectricSettingRoomProvider)
        mMultiTypeAdapterElectric.register(DianqiBean::class.java,mElectricProvider)

        findViewById<RecyclerView>(R.id.recycler_view_room).adapter = mMultiTypeAdapterRoom
        findViewById<RecyclerView>(R.id.recycler_view_electric).adapter = mMultiTypeAdapterElectric

        mElectricProvider.isEdit = true

        findViewById<RelativeLayout>(R.id.layout_switch).visibility = View.GONE

        mItemsRoom.addAll(myApp.allDatas.rooms)
        mMultiTypeAdapterRoom.notifyDataSetChanged()

        // The highlighted room and the shown devices both start at the requested room; an index
        // past the end of the room list throws in changeRoom.
        mElectricSettingRoomProvider.mSelectIndex = mRoomIndex
        changeRoom(mRoomIndex)
        findViewById<RecyclerView>(R.id.recycler_view_room).scrollToPosition(mRoomIndex)
    }

    private fun changeRoom(position: Int) {
        mRoomIndex = position
        mItemsElectric.clear()
        val devices = mutableListOf<DianqiBean>()
        // Devices of type 31 and 17 are skipped, so grid positions count only the remaining
        // devices.
        for (device in myApp.allDatas.rooms[position].devices){
            if (device.type == 31 || device.type == 17){
                continue
            }
            devices.add(device)
        }

        mItemsElectric.addAll(devices)
        mMultiTypeAdapterElectric.notifyDataSetChanged()
    }

    override fun onAction(type: String?, `object`: Any?, position: Int) {
        if (type == "ElectricSettingRoomProvider.CLICK"){
            // The outgoing selection is copied rather than stored directly, because mSelect is
            // cleared and refilled next and would otherwise wipe the saved list.
            val array = ArrayList<Int>()
            array.addAll(mElectricProvider.mSelect)
            mMap.put(mRoomIndex,array)
            mElectricProvider.mSelect.clear()
            // A room not visited before gets an empty list, so its devices start unselected.
            mElectricProvider.mSelect.addAll(mMap.get(position,ArrayList()))
            changeRoom(position)

        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {


        return when (item.itemId) {
            R.id.action -> {

//                mMap：key 是房间位置，value 是每个房间选中的位置
                val array = ArrayList<Int>()
                array.addAll(mElectricProvider.mSelect)
                mMap.put(mRoomIndex,array)

                //选中的设备，包含房间位置、设备位置和房间名
                val models = ArrayList<ElectricAppModel>()
                // For example, mMap {0:[1,3], 2:[0]} yields three models: room 0 device 1, room 0
                // device 3 and room 2 device 0, each carrying its room's name.
                for (i in 0 until mMap.size()){
                    val subArray = mMap.valueAt(i)
                    for (j in subArray.indices){
                        val model = ElectricAppModel()
                        model.setRoomIndex(mMap.keyAt(i))
                        model.setDianqiIndex(mMap.valueAt(i)[j])
                        // The room name is read by index from mItemsRoom, which was filled in the
                        // same order as the application's room list.
                        model.setRoomName((mItemsRoom[mMap.keyAt(i)] as RoomBean).name)
                        models.add(model)

                    }
                }

                val model = ElectricModel()
                model.setModels(models)

                val intent = Intent()
                intent.putExtra("model",model as Parcelable)
                // Returns the room that was on screen at confirm time, not necessarily the one the
                // screen opened with.
                intent.putExtra("roomIndex",mRoomIndex)
                setResult(Activity.RESULT_OK,intent)
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu_action, menu)
        // The shared menu item gets this screen's confirm label here.
        menu.findItem(R.id.action).title = "确定"

        return true
    }

}
