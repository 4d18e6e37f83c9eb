/*
 * Shows the rooms from the application's shared data and the panels of the selected room, and lets
 * the user rename, edit, delete, reorder or locate panel keys through the bottom-bar modes set by
 * bottomStatus. mPanels is a working copy of the current room's panels that is reloaded on room
 * change, on resume and after deletion; savePanel writes it back to myApp.allDatas and saves the
 * data file. Selections for deletion live in the adapter's mSelect for the shown room and in
 * mSelectMap for every room, and select() moves them between the two. Locating sends a command
 * with a countdown running, and the reply arrives through EventBus in cmdResponse, which stops the
 * wait and highlights the matching key.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.adapter.ElectricSettingRoomProvider
import com.rensara.sky.adapter.PanelAdapter
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.RoomBean
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.model.InputModel
import com.rensara.sky.model.PanelModel
import com.rensara.sky.popuwindow.ModifyPanelPopupWindow
import com.rensara.sky.protocol.MainProtocol
import com.rensara.sky.utils.CountDownTimerUtils
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.utils.Toasts
import com.xuhao.didi.core.pojo.OriginalData

import java.util.Collections

import me.drakeet.multitype.MultiTypeAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InputSettingActivity2 : BaseActivity(), OnActionListListener {

    companion object {

        /**
         * Request code for EditInputActivity; onActivityResult matches it before applying the
         * edited input.
         */
        private const val REQUEST_CODE_EDIT_KEY = 0x10

        fun start(context: Context) {
            val intent = Intent(context, InputSettingActivity2::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Index into myApp.allDatas.rooms of the room whose panels are listed; every reload, save and
     * locate call indexes rooms with it, so it starts at the first room.
     */
    private var mRoomIndex = 0
    private val myApp by lazy {
        // The lazy value is whatever setContext returns; the activity uses it for allDatas and
        // saveDataFile.
        MingouApplication.getInstance().setContext(this)
    }
    private val mRooms by lazy {
        ArrayList<RoomBean>()
    }
    private val mRoomProvider by lazy {
        ElectricSettingRoomProvider(this)
    }
    private val mMultiTypeAdapterRoom by lazy {
        MultiTypeAdapter(mRooms)
    }
    /**
     * Working copy of the current room's panels; edits reach allDatas only through savePanel,
     * except reordering, which onMove mirrors at once.
     */
    private val mPanels by lazy {
        ArrayList<PanelModel>()
    }
    private val mPanelAdapter by lazy {
        PanelAdapter(this, mPanels, this)
    }
    /**
     * Selected panel positions keyed by room index, so a selection made in one room survives
     * switching to another room.
     */
    private val mSelectMap by lazy {
        SparseArray<ArrayList<Int>>()
    }
    private val mCountDownTimerUtils by lazy {
        CountDownTimerUtils()
    }
    private val mMainProtocol by lazy {
        MainProtocol(this)
    }
    /**
     * Allows only vertical drags, and only in sort mode, because long-press drag is enabled only
     * when the adapter action is 4.
     */
    private var mItemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            // Rows at or past mPanels.size have no panel and cannot move; with 3 panels, position
            // 3 gives 4 > 3 and returns no flags.
            if (viewHolder.adapterPosition + 1 > mPanels.size)
                return 0
            return makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        }

        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition
            // Both ends must be real panels, or the swaps below would index past the list.
            if (fromPosition + 1 > mPanels.size) {
                return false
            }
            if (toPosition + 1 > mPanels.size) {
                return false
            }
            //将数据集合按照 fromPosition toPosition 交换位置
            if (fromPosition < toPosition) {
                // Moving one step at a time keeps the rows in between in order; dragging from 1 to
                // 3 swaps (1,2) then (2,3), so the dragged panel ends at 3 and the old 2 and 3
                // shift up, and each swap is repeated in allDatas.
                for (i in fromPosition until toPosition) {
                    //向下拖动，同时更新面板的顺序
                    Collections.swap(mPanels, i, i + 1)
                    myApp.allDatas.changeIndexPanel(mRoomIndex, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    //向上拖动，同时更新面板的顺序
                    Collections.swap(mPanels, i, i - 1)
                    myApp.allDatas.changeIndexPanel(mRoomIndex, i, i - 1)
                }
            }
            mPanelAdapter.notifyItemMoved(fromPosition, toPosition)
            return false
        }

        override fun isLongPressDragEnabled(): Boolean {
            // Sort mode is set by bottomStatus(4) or the action_4 menu item.
            return mPanelAdapter.action == 4
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return false
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }
    })


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus throws if the same subscriber registers twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setContentView(R.layout.activity_input_setting)
    }

    /**
     * Runs once setContentView has installed the layout, so the views looked up here exist.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<TextView>(R.id.tv_toolbar_title).text = "按键设置"

        mMultiTypeAdapterRoom.register(RoomBean::class.java, mRoomProvider)
        findViewById<RecyclerView>(R.id.recycler_view_room).adapter = mMultiTypeAdapterRoom
        // Copies the room list once; rooms added to allDatas later are not shown until the
        // activity is recreated.
        mRooms.addAll(myApp.allDatas.rooms)
        mMultiTypeAdapterRoom.notifyDataSetChanged()

        findViewById<RecyclerView>(R.id.recycler_view_input).adapter = mPanelAdapter
        //把ItemTouchHelper和itemTouchHelperCallback绑定
        mItemTouchHelper.attachToRecyclerView(findViewById(R.id.recycler_view_input))


        // Confirm serves modify, locate and sort modes alike: it stores mPanels for the current
        // room and returns to normal mode.
        findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            savePanel()
            bottomStatus(0)
        }
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            bottomStatus(0)
        }
        //删除所有已选择的面板
        findViewById<TextView>(R.id.btn_delete).setOnClickListener {
            // Saves the shown room's selection into mSelectMap first, so the loop below sees
            // selections from every room, including the current one.
            select()
            val rooms = myApp.allDatas.rooms
            rooms.forEachIndexed { roomIndex, room ->
                val selects = mSelectMap.get(roomIndex, ArrayList<Int>())
                if (selects.isNotEmpty()) {
                    val size = room.panels.size
                    // Each removal shifts later panels down by one, so offset corrects the index;
                    // with 5 panels and {1,3} selected, position 1 removes index 1, then position
                    // 3 removes index 2, which held the original panel 3.
                    var offset = 0
                    for (position in 0 until size) {
                        if (selects.contains(position)) {
                            myApp.allDatas.rooms[roomIndex].panels.removeAt(position - offset)
                            offset++
                        }
                    }
                }
            }
            // Saves once after all rooms are processed, then clears every selection and reloads
            // the current room, since its indices have changed.
            myApp.saveDataFile()
            mSelectMap.clear()
            mPanelAdapter.mSelect.clear()
            mPanels.clear()
            mPanels.addAll(myApp.allDatas.rooms[mRoomIndex].panels)
            mPanelAdapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.btn_location).setOnClickListener {
            locationKey()
        }
    }

    /**
     * Hides every bottom control and resets the confirm label, then shows the set for the mode: 1
     * modify, 2 locate, 3 delete, 4 sort; 0 also clears the located key and all selections. The
     * mode is stored in the adapter's action.
     */
    private fun bottomStatus(status: Int) {
        findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.GONE
        findViewById<TextView>(R.id.btn_confirm).visibility = View.GONE//修改
        findViewById<TextView>(R.id.btn_cancel).visibility = View.GONE//取消
        findViewById<TextView>(R.id.btn_delete).visibility = View.GONE//删除
        findViewById<TextView>(R.id.btn_location).visibility = View.GONE//定位
        findViewById<TextView>(R.id.btn_confirm).text = "完成"
        when (status) {
            1 -> {
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_confirm).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_confirm).text = "完成修改"
            }
            2 -> {
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_confirm).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_location).visibility = View.VISIBLE
            }
            3 -> {
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_cancel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_delete).visibility = View.VISIBLE
            }
            4 -> {
                findViewById<LinearLayout>(R.id.layout_bottom).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_confirm).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_confirm).text = "完成排序"
            }
            0 -> {
                // -1 clears the panel and channel that cmdResponse marked as located.
                mPanelAdapter.localChannel = -1
                mPanelAdapter.localPosition = -1
                mSelectMap.clear()
                mPanelAdapter.mSelect.clear()
            }
        }
        mPanelAdapter.action = status
        mPanelAdapter.notifyDataSetChanged()
    }


    private fun locationKey() {
        // Subscribing sends the locate command with argument 5 and shows the progress overlay; if
        // the countdown stream ends, the overlay is hidden and a timeout toast is shown.
        val subscription = mCountDownTimerUtils.interval(10)
            .doOnSubscribe {
                mMainProtocol.locationKey(5)
                findViewById<RelativeLayout>(R.id.progressbar).visibility = View.VISIBLE
            }
            .doOnTerminate {
                findViewById<RelativeLayout>(R.id.progressbar).visibility = View.GONE
                Toasts.show("操作超时")
            }.subscribe({
            }, {
            })
        // Registering the subscription lets clearSubscribe in cmdResponse stop the wait once a
        // reply arrives.
        addSubscribe(subscription)
    }

    /**
     * 收到定位应答后结束等待，并跳转到对应的面板按键
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cmdResponse(data: OriginalData) {
        // Every OriginalData event is parsed here; only replies that the protocol recognises as
        // location replies are handled.
        val device = DeviceParse.format(data)
        if (mMainProtocol.isLocation(device)) {
            clearSubscribe()
            findViewById<RelativeLayout>(R.id.progressbar).visibility = View.GONE
            // A reply is usable only with mark 0 and at least two params: params[0] is compared
            // with a panel address and params[1] with a key channel.
            if (device.mark == 0 && device.length >= 2) {
                var resultRoomIndex = -1
                var resultKeyIndex = -1
                // The index checks stop the search at the first matching panel in room order, so
                // later rooms and panels are ignored once a match is found.
                myApp.allDatas.rooms.forEachIndexed { roomIndex, roomModel ->
                    if (resultRoomIndex < 0) {
                        roomModel.panels.forEachIndexed { keyIndex, panelModel ->
                            if (resultKeyIndex < 0) {
                                // A panel matches on its address and either a channel below
                                // keyCount + 1 or the second case; with keyCount 2 and sort 0,
                                // channel 3 fails the first test (3 < 3 is false) but can pass the
                                // second (3 < 4).
                                if ((panelModel.address == device.params[0] as? Int && device.params[1].toInt() < panelModel.keyCount + 1) ||
                                    (panelModel.address == device.params[0] as? Int && panelModel.keyCount + 1 == 3
                                            && panelModel.sort == 0 && device.params[1].toInt() < 4 && device.params[1] as? Int != 1)
                                ) {
                                    resultRoomIndex = roomIndex
                                    resultKeyIndex = keyIndex
                                }
                            }
                        }
                    }
                }
                // On a match the room selection, panel list and scroll position all move to the
                // located panel, and action 2 marks its channel; the bottom bar is left as it was.
                if (resultRoomIndex >= 0 && resultKeyIndex >= 0) {
                    //定位到面板
                    mRoomIndex = resultRoomIndex
                    mRoomProvider.mSelectIndex = resultRoomIndex
                    mMultiTypeAdapterRoom.notifyDataSetChanged()
                    mPanelAdapter.localPosition = resultKeyIndex
                    mPanelAdapter.localChannel = device.params[1].toInt()
                    mPanelAdapter.action = 2
                    mPanels.clear()
                    mPanels.addAll(myApp.allDatas.rooms[mRoomIndex].panels)
                    mPanelAdapter.notifyDataSetChanged()
                    findViewById<RecyclerView>(R.id.recycler_view_input).scrollToPosition(resultKeyIndex)
                } else if (device.params[0] as? Int != 0xff) {
                    //未找到该地址的面板，进入面板选择
                    ChosePanelActivity.start(this, mRoomIndex, device.params[0].toInt())
                    // Formats the address as two uppercase hex digits, so 10 becomes "0A".
                    var address = String.format("%02X", device.params[0])
                    Toasts.show("地址：$address 未定位到。")
                } else {
                    Toasts.show("定位超时")
                }
            } else {
                Toasts.show("操作异常")
            }

        }
    }


    //mSelectMap 和 mSelect 切换
    private fun select(newRoomIndex: Int = -1) {
        // Must run before mRoomIndex changes, because it files the adapter's selection under the
        // old room index and then loads the new room's saved selection.
        val list = ArrayList<Int>()
        list.addAll(mPanelAdapter.mSelect)
        mSelectMap.put(mRoomIndex, list)
        if (newRoomIndex >= 0) {
            mPanelAdapter.mSelect.clear()
            mPanelAdapter.mSelect.addAll(mSelectMap.get(newRoomIndex, ArrayList<Int>()))
        }
        mPanelAdapter.notifyDataSetChanged()
    }

    private fun savePanel() {
        // Replaces the stored panels of mRoomIndex with mPanels, so mPanels must have been loaded
        // from that same room.
        myApp.allDatas.rooms[mRoomIndex].panels.clear()
        myApp.allDatas.rooms[mRoomIndex].panels.addAll(mPanels)
        myApp.saveDataFile()
    }

    override fun onAction(type: String?, any: Any?, position: Int) {
        when (type) {
            "ElectricSettingRoomProvider.CLICK" -> {
                // select() uses the old mRoomIndex, so it runs before the index is updated.
                select(position)
                mRoomIndex = position
                mPanels.clear()
                mPanels.addAll(myApp.allDatas.rooms[mRoomIndex].panels)
                mPanelAdapter.notifyDataSetChanged()
            }
            "PanelAdapter.ACTION_TITLE" -> {
                findViewById<RelativeLayout>(R.id.layout_container).let {
                    // The popup hands back the edited PanelModel, which replaces the one at this
                    // position and is saved immediately.
                    ModifyPanelPopupWindow.show(it, mPanels[position], object : OnActionListener {
                        override fun onAction(s: String?, o: Any?) {
                            mPanels[position] = (o as PanelModel)
                            mPanelAdapter.notifyDataSetChanged()
                            savePanel()
                        }
                    })
                }
            }
            "PanelAdapter.ACTION_KEY" -> {
                // The key action carries the channel index, and the panel's position and room go
                // along so the result can be put back in place.
                val channel = any as Int
                val data = mPanels[position]
                EditInputActivity.start(
                    this
                    , data.address
                    , channel
                    , data.inputs[channel]
                    , position
                    , mRoomIndex
                    , REQUEST_CODE_EDIT_KEY
                )
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_EDIT_KEY -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Missing extras default to 0, which writes to the first panel and channel.
                    val position = data.getIntExtra("position", 0)
                    val channel = data.getIntExtra("channel", 0)
                    val input = data.getParcelableExtra<InputModel>("input")
                    // Updates the working copy, then savePanel stores the whole room.
                    mPanels[position].inputs[channel] = input
                    mPanelAdapter.notifyDataSetChanged()
                    savePanel()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        // Reloads from allDatas whenever the screen returns, so changes made to the shared data
        // while away are shown.
        mPanels.clear()
        mPanels.addAll(myApp.allDatas.rooms[mRoomIndex].panels)
        mPanelAdapter.notifyDataSetChanged()
    }


    override fun onDestroy() {
        // Pairs with the registration in onCreate so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // action_1 leaves any mode and opens ChosePanelActivity for the current room; the other
        // items enter delete (3), modify (1), sort (4) and locate (2) modes.
        return when (item.itemId) {
            R.id.action_1 -> {
                bottomStatus(0)
                ChosePanelActivity.start(this, mRoomIndex)
                true
            }
            R.id.action_2 -> {
                bottomStatus(3)
                true
            }
            R.id.action_3 -> {
                bottomStatus(1)
                true
            }
            R.id.action_4 -> {
                bottomStatus(4)
                true
            }
            R.id.action_5 -> {
                bottomStatus(2)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_input, menu)
        return true
    }

}
