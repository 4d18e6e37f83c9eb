/*
 * Lets the user manage the devices of each room: a room list on top switches which room's devices
 * fill a three-column grid, and edit mode enables drag reordering plus copy, paste and delete of
 * selected devices across rooms. Room and device data live in the application's allDatas, and each
 * change is applied there and then mirrored into mItemsElectric, which always ends with a
 * SpaceModel tile for adding a device. Selections are kept per room in mSelectMap and flushed from
 * the electric provider before any room switch, copy or delete. Device edits happen in
 * RoomAddDianqiActivity, whose result is merged back in onActivityResult.
 */
package com.rensara.sky.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.support.v7.widget.helper.ItemTouchHelper
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.adapter.ElectricSceneAddProvider
import com.rensara.sky.adapter.ElectricSettingElectricProvider
import com.rensara.sky.adapter.ElectricSettingRoomProvider
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.data.RoomBean
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.model.SpaceModel
import com.rensara.sky.protocol.CommonProtocol
import com.rensara.sky.utils.Consts
import com.rensara.sky.utils.Toasts

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

import java.util.Collections

class ElectricSettingActivity : BaseActivity(), OnActionListListener {
    private val REQUEST_CODE_EDIT = 1
    private val REQUEST_CODE_ADD = 2
    private val mItemsRoom:ArrayList<RoomBean> by lazy { ArrayList<RoomBean>()  }
    private val mItemsElectric: Items by lazy { Items() }
    private val mMultiTypeAdapterRoom: MultiTypeAdapter by lazy {  MultiTypeAdapter(mItemsRoom)  }
    private val mMultiTypeAdapterElectric: MultiTypeAdapter by lazy { MultiTypeAdapter(mItemsElectric) }
    private val myApp: MingouApplication by lazy { MingouApplication.getInstance().setContext(this@ElectricSettingActivity)  }
    private val mElectricSettingRoomProvider : ElectricSettingRoomProvider by lazy { ElectricSettingRoomProvider(this@ElectricSettingActivity) }
    private val mElectricSettingElectricProvider : ElectricSettingElectricProvider by lazy { ElectricSettingElectricProvider(this@ElectricSettingActivity) }
    /**
     * Maps a room index to the device positions selected in that room, so selections survive
     * switching rooms; the current room's entry is refreshed from the provider's mSelect before it
     * is read.
     */
    private val mSelectMap: SparseArray<ArrayList<Int>> by lazy { SparseArray<ArrayList<Int>>() }
    private var isEdit = false
    /**
     * Index into allDatas.rooms of the room whose devices are shown; it is both the key for
     * mSelectMap and the target room for paste, drag and add.
     */
    private var mRoomIndex = 0
    /**
     * Snapshot of mSelectMap taken by copy; null or empty means paste has nothing to do, and it is
     * reset to null by delete, single-device delete and toggling edit mode.
     */
    private var mCopyMap: SparseArray<ArrayList<Int>>? = null
    private val mCommonProtocol: CommonProtocol by lazy {  CommonProtocol(this@ElectricSettingActivity) }
    private var mAction = 0

    /**
     * Enables drag reordering of the device grid only while the electric provider is in edit mode;
     * the trailing SpaceModel tile is never dragged or used as a drop target.
     */
    var helper: ItemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // The last adapter position is the SpaceModel tile, e.g. with 4 devices the size is 5
            // and position 4 gets no movement flags.
            if (viewHolder.adapterPosition + 1 >= mItemsElectric.size) {
                return 0
            }
            //允许上下左右的拖动
            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            return makeMovementFlags(dragFlags, 0)
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition
            if (fromPosition + 1 >= mItemsElectric.size) {
                return false
            }
            if (toPosition + 1 >= mItemsElectric.size) {
                return false
            }
            // Moves by adjacent swaps so the local list and the stored room devices stay in the
            // same order; e.g. dragging 0 to 2 swaps (0,1) then (1,2), and dragging 2 to 0 swaps
            // (2,1) then (1,0).
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    Collections.swap(mItemsElectric, i, i + 1)
                    myApp.allDatas.changeIndexDianqi(mRoomIndex, i, i + 1)
                }

            } else if (fromPosition >= toPosition) {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(mItemsElectric, i, i - 1)
                    myApp.allDatas.changeIndexDianqi(mRoomIndex, i, i - 1)
                }
            }
            mMultiTypeAdapterElectric.notifyItemMoved(fromPosition, toPosition)

            return false

        }

        override fun isLongPressDragEnabled(): Boolean {
            return mElectricSettingElectricProvider.isEdit
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return false
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }
    })

    /**
     * Only sets the layout; view wiring happens in onContentChanged, which setContentView
     * triggers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_electric_setting)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        val toolbar: Toolbar = findViewById(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        val tv = findViewById(R.id.tv_toolbar_title) as TextView
        tv.setText("电器设置")
        val manager = GridLayoutManager(this@ElectricSettingActivity, 3)
        val recyclerViewElectric = findViewById(R.id.recycler_view_electric) as RecyclerView
        recyclerViewElectric.layoutManager = manager
        // DianqiBean items and the SpaceModel tile share one adapter but use different providers,
        // so the add tile gets its own click action.
        mMultiTypeAdapterRoom.register(RoomBean::class.java, mElectricSettingRoomProvider)
        mMultiTypeAdapterElectric.register(DianqiBean::class.java, mElectricSettingElectricProvider)
        mMultiTypeAdapterElectric.register(SpaceModel::class.java, ElectricSceneAddProvider(this@ElectricSettingActivity))
        val recyclerViewRoom = findViewById(R.id.recycler_view_room) as RecyclerView
        recyclerViewRoom.adapter = mMultiTypeAdapterRoom
        recyclerViewElectric.adapter = mMultiTypeAdapterElectric
        // Only rooms are loaded here; the device grid stays empty until a room is clicked in
        // onAction.
        mItemsRoom.addAll(myApp.allDatas.rooms)
        mMultiTypeAdapterRoom.notifyDataSetChanged()
        helper.attachToRecyclerView(findViewById(R.id.recycler_view_electric) as RecyclerView?)
        val btnCopy = findViewById(R.id.btn_copy)as TextView
        // Copy first stores the current room's selection, then refuses if every room's selection
        // is empty, otherwise snapshots all rooms' selections.
        btnCopy.setOnClickListener {
            val noSelect = ArrayList<Int>()
            noSelect.addAll(mElectricSettingElectricProvider.mSelect)
            mSelectMap.put(mRoomIndex, noSelect)
            var flag = true
            for (index in 0 until mSelectMap.size()) {
                if (mSelectMap.valueAt(index).isNotEmpty()) {
                    flag = false
                }
            }
            if (flag) {
                Toasts.show("请选择电器")
                return@setOnClickListener
            }
            mAction = 1
            mCopyMap = mSelectMap.clone()
            Toasts.show("复制成功")
        }
        val btnPaste = findViewById(R.id.btn_paste)as TextView
        // Paste appends a clone of every copied device to the current room, then rebuilds the grid
        // from the stored devices and saves.
        btnPaste.setOnClickListener {
            if (mCopyMap == null || mCopyMap!!.size() == 0) {
                Toasts.show("暂无复制电器")
                return@setOnClickListener
            }
            mAction = 0
            var i = 0
            val size = mCopyMap!!.size()
            // Each key is a source room index and each value lists device positions in that room.
            // A copy of every referenced device is appended to the current room.
            while (i < size) {
                var j = 0
                val s = mCopyMap!!.valueAt(i).size
                // keyAt(i) is the source room and valueAt(i)[j] a device position in it, so a
                // device copied from room 2 at position 1 becomes rooms[2].devices[1].clone()
                // added to the current room.
                while (j < s) {
                    myApp.allDatas.addRoomNewDianqi(mRoomIndex,
                            myApp.allDatas.rooms[mCopyMap!!.keyAt(i)].devices[mCopyMap!!.valueAt(i)[j]].clone())
                    j++
                }
                i++
            }
            // The grid is rebuilt from storage and the SpaceModel tile re-added at the end, which
            // the drag callback relies on.
            mItemsElectric.clear()
            mItemsElectric.addAll(myApp.allDatas.rooms[mRoomIndex].devices)
            mItemsElectric.add(SpaceModel(1))
            mMultiTypeAdapterElectric.notifyDataSetChanged()
            myApp.saveDataFile()
        }

        val btnDelete = findViewById(R.id.btn_delete) as TextView
        // Delete removes the selected devices from every room, not only the shown one, then clears
        // all selection and copy state, since the stored positions no longer match.
        btnDelete.setOnClickListener {
            val noSelect = ArrayList<Int>()
            noSelect.addAll(mElectricSettingElectricProvider.mSelect)
            mSelectMap.put(mRoomIndex, noSelect)
            val roomBeens = myApp.allDatas.rooms
            roomBeens.forEachIndexed { pos, dianqiBeen ->
                val selectedIndexs = mSelectMap.get(pos, ArrayList())
                if (selectedIndexs.isNotEmpty()) {
                    var deleted = 0
                    // Each removal shifts later devices down by one, so the index is reduced by
                    // the count already removed; e.g. selecting 1 and 3 removes index 1, then
                    // index 3-1=2.
                    for (i in 0 until dianqiBeen.devices.size) {
                        if (selectedIndexs.contains(i)) {
                            myApp.allDatas.rooms[pos].devices.removeAt(i - deleted)
                            deleted++
                        }
                    }
                }
            }
            mCopyMap = null
            mSelectMap.clear()
            mElectricSettingElectricProvider.mSelect.clear()
            mItemsElectric.clear()
            mItemsElectric.addAll(myApp.allDatas.rooms[mRoomIndex].devices)
            mItemsElectric.add(SpaceModel(1))
            mMultiTypeAdapterElectric.notifyDataSetChanged()
            myApp.saveDataFile()
        }

        val switch = findViewById(R.id.layout_switch) as RelativeLayout
        // Tapping the row flips the switch and sends open or close to every shown device whose
        // module type is in the listed set.
        switch.setOnClickListener {
            (findViewById(R.id.switch_light) as Switch).isChecked = !(findViewById(R.id.switch_light) as Switch).isChecked
            val deviceBeans = mItemsElectric.filter {
                it is DianqiBean && Consts.typeToModule(it.type) in arrayOf(1,3,70,71)
            }
            deviceBeans.forEach {
                it as DianqiBean
                // One shared protocol object is reused, so address and channel fields must be set
                // for each device right before open or close is called.
                mCommonProtocol.mType = Consts.typeToModule(it.type)
                mCommonProtocol.mAddress =  it.addr
                mCommonProtocol.mChannelType = it.chlType
                mCommonProtocol.mChannel = it.channel
                if ((findViewById(R.id.switch_light) as Switch).isChecked) {
                    mCommonProtocol.open()
                } else {
                    mCommonProtocol.close()
                }
            }
        }
    }

    /**
     * Asks for confirmation, then removes the device at position from the current room's stored
     * list, clears selection and copy state and saves.
     */
    private fun deleteDevice(position: Int) {
        val builder = AlertDialog.Builder(this@ElectricSettingActivity)
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setTitle("提醒")
        builder.setMessage("请确认是否要删除此电器")
        builder.setPositiveButton(R.string.str_ok) { dialog: DialogInterface?, which: Int ->
            val roomBean = myApp.allDatas.getRoomDianqiBeans(mRoomIndex)
            val roomIndex =position
            // The bounds check keeps a position outside the stored list, such as the SpaceModel
            // tile's, from removing anything from storage.
            if (roomIndex < roomBean!!.size) {
                roomBean.removeAt(roomIndex)
            }
            mCopyMap = null
            mSelectMap.clear()
            mElectricSettingElectricProvider.mSelect.clear()
            // The grid item is removed in a posted message, after the dialog callback returns,
            // while the stored list is updated and saved immediately.
            Handler().post {
                mItemsElectric.removeAt(position)
                mMultiTypeAdapterElectric.notifyItemRemoved(roomIndex)
            }
            myApp.saveDataFile()
        }
        builder.setNegativeButton(R.string.str_cancel, null)
        builder.show()
    }

    /**
     * Dispatches clicks reported by the room, device and add-tile providers, keyed by action
     * strings.
     */
    override fun onAction(type: String?, obj: Any?, position: Int) {
        when(type){
            "ElectricSettingElectricProvider.CLICK" ->{
                RoomAddDianqiActivity.start(this@ElectricSettingActivity, position, mRoomIndex, REQUEST_CODE_EDIT)
            }
            "ElectricSettingElectricProvider.DELETE" ->{
                deleteDevice(position)
            }
            "ElectricSettingRoomProvider.CLICK" ->{
                (findViewById(R.id.switch_light) as Switch).isChecked = false
                // The old room's selection must be stored before mRoomIndex changes, because it is
                // saved under the current index; then the new room's saved selection, or an empty
                // list, is restored into the provider.
                val noSelect = ArrayList<Int>()
                noSelect.addAll(mElectricSettingElectricProvider.mSelect)
                mSelectMap.put(mRoomIndex, noSelect)
                mElectricSettingElectricProvider.mSelect.clear()
                mElectricSettingElectricProvider.mSelect.addAll(mSelectMap.get(position, ArrayList()))
                mRoomIndex = position
                mItemsElectric.clear()
                mItemsElectric.addAll(myApp.allDatas.rooms[position].devices)
                mItemsElectric.add(SpaceModel(1))
                mMultiTypeAdapterElectric.notifyDataSetChanged()
            }
            "ElectricSceneAddProvider.CLICK" ->{
                // A device index of -1 opens the add screen with no existing device.
                RoomAddDianqiActivity.start(this@ElectricSettingActivity, -1, mRoomIndex, REQUEST_CODE_ADD)
            }
        }
    }

    /**
     * Merges the result of RoomAddDianqiActivity into the grid using the room and device indices
     * it returns, both defaulting to 0 when missing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && resultCode == RESULT_OK) {
            val roomIndex = data.getIntExtra("ROOMINDEX", 0)
            val dIndex = data.getIntExtra("DEVICEINDEX", 0)
            if (requestCode == REQUEST_CODE_ADD) {
                // For an add, the device is read back from storage and inserted at dIndex; a
                // negative index skips the grid update but the data is still saved.
                if (dIndex >= 0) {
                    val dianqiBeenList = myApp.getRoomDianqiBean(roomIndex, dIndex)
                    mItemsElectric.add(dIndex, dianqiBeenList)
                    mMultiTypeAdapterElectric.notifyDataSetChanged()
                }
            } else if (requestCode == REQUEST_CODE_EDIT) {
                if (dIndex >= 0) {
                    val dianqiBeenList = myApp.getRoomDianqiBean(roomIndex, dIndex)
                    // For an edit, the stored device replaces the item at the same grid position.
                    mItemsElectric.set(dIndex, dianqiBeenList)
                    mMultiTypeAdapterElectric.notifyDataSetChanged()
                }
            }
            myApp.saveDataFile()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Toggles edit mode, dropping any selection and copy state; leaving edit mode saves
            // data and hides the bottom copy/paste/delete bar.
            R.id.action -> {
                mCopyMap = null
                mSelectMap.clear()
                mElectricSettingElectricProvider.mSelect.clear()
                isEdit = !isEdit
                if (!isEdit) {
                    myApp.saveDataFile()
                    (findViewById(R.id.layout_bottom) as LinearLayout).visibility=View.GONE
                } else {
                    (findViewById(R.id.layout_bottom) as LinearLayout).visibility=View.VISIBLE
                }
                mElectricSettingElectricProvider.isEdit = isEdit
                mMultiTypeAdapterElectric.notifyDataSetChanged()
                // Rebuilds the options menu so onCreateOptionsMenu sets the title for the new
                // isEdit value.
                invalidateOptionsMenu()
                return true
            }
            android.R.id.home -> {
                // Data is saved before leaving so drag reorders made in edit mode are kept.
                myApp.saveDataFile()
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // inflate menu, this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_action, menu)
        // The action item's title follows isEdit, and it is refreshed through
        // invalidateOptionsMenu.
        if (isEdit) {
            menu.findItem(R.id.action).title="完成"
        } else {
            menu.findItem(R.id.action).title="编辑"
        }
        return true
    }
    companion object {
        /**
         * Opens this screen; it needs no extras because all data comes from the application
         * object.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ElectricSettingActivity::class.java))
        }
    }
}
