/*
 * Edits the list of device actions in one scene of a device addressed by the launch intent's
 * address and channel, then reads it from and writes it back to that device. On creation the list
 * is read in pages of up to 31 items through mSceneProtocol; replies come back as EventBus
 * OriginalData events handled in cmdResponse, which either requests the next page or stops. Rows
 * are edited through onAction, onActionList, the dialogs and onActivityResult, all of which mutate
 * mItems in place and then notify mMultiTypeAdapter. Saving and copying write the list back page
 * by page, with isLoading and isCopy deciding which reply stream is expected. A five-second
 * handler countdown shows mMessage if no matching reply arrives.
 */
package com.rensara.sky.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.widget.SimpleItemAnimator
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.rensara.sky.R
import com.rensara.sky.adapter.*
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.SceneBean
import com.rensara.sky.event.EventBusCmd
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.inter.SceneCopyListener
import com.rensara.sky.model.ElectricModel
import com.rensara.sky.model.PositionModel
import com.rensara.sky.model.SceneAisleModel
import com.rensara.sky.model.SceneListModel
import com.rensara.sky.popuwindow.SceneCopyPopupWindow
import com.rensara.sky.protocol.AddressProtocol
import com.rensara.sky.socket.parse.SceneItemModel
import com.rensara.sky.socket.parse.SceneParse
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.utils.ItemDragCallback
import com.rensara.sky.utils.Toasts
import com.rensara.sky.utils.VibrateUtils
import com.xuhao.didi.core.pojo.OriginalData
import io.reactivex.functions.Consumer
import java.io.Serializable
import java.util.Collections
import kotlinx.android.synthetic.main.activity_scene_edit_list.*
import kotlinx.android.synthetic.main.dialog_number_picker.view.*
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives row actions from the adapter and drag callback through OnActionListListener, and row
 * events through EventBus.
 */
class SceneEditListActivity2 : BaseActivity(), OnActionListListener {

    private val myApp by lazy { MingouApplication.getInstance().setContext(this) }
    /**
     * Room index last returned by a selection screen, passed back when the device or scene pickers
     * are opened again so they start on that room.
     */
    private var mSelectRoomIndex: Int = 0

    private val mAddress: Int by lazy {
        intent.getIntExtra("address", 3)
    }
    private val mChannel: Int by lazy {
        intent.getIntExtra("channel", 0)
    }
    /**
     * A value other than -1 restricts reading and writing to that single scene page instead of
     * walking every page.
     */
    private val mOnlyPage: Int by lazy {
        intent.getIntExtra("page", -1)
    }

    private val mScenarioConfiguration: ScenarioConfigurationProvider by lazy { ScenarioConfigurationProvider(this) }
    private val REQUEST_CODE_SCENE = 0x30
    private val mItemDragCallback: ItemDragCallback by lazy { ItemDragCallback(this) }
    private val helper: ItemTouchHelper by lazy { ItemTouchHelper(mItemDragCallback) }
    /**
     * Shared backing list of the adapter: every edit mutates this list and then calls one of the
     * adapter's notify methods, so the two must stay in step.
     */
    private val mItems: ArrayList<SceneItemModel> by lazy { ArrayList<SceneItemModel>() }
    private val mMultiTypeAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter(mItems) }
    private val mSceneProtocol: AddressProtocol by lazy { AddressProtocol(this, mAddress, mChannel) }
    /**
     * Created without address and channel; the copy menu action sets both before each copy write.
     */
    private val mSceneCopyProtocol: AddressProtocol by lazy { AddressProtocol(this) }
    /**
     * Count of pages read so far; it also serves as the page number of the next read request.
     */
    private var mPage: Int = 0
    /**
     * Index of the 31-item chunk currently being written, reset to 0 before each save or copy.
     */
    private var mWritePage: Int = 0
    /**
     * True while a request is outstanding; cmdResponse ignores replies unless it is set, and
     * clears it on the first matching reply.
     */
    private var isLoading: Boolean = false
    /**
     * Selects which protocol's replies cmdResponse accepts: false for mSceneProtocol reads and
     * saves, true for mSceneCopyProtocol copies.
     */
    private var isCopy: Boolean = false

    private val MESSAGE_START = 0x01
    /**
     * Seconds left before a request is treated as failed; each request resets it to 5.
     */
    private var mSecond: Int = 5
    /**
     * Toast shown when the countdown expires; each request sets its own failure text.
     */
    private var mMessage = "获取失败"
    /**
     * Timeout countdown on the main thread: after the first message it re-posts itself once a
     * second until mSecond reaches 0, about five seconds in all, then hides the progress bar and
     * shows mMessage. A matching reply cancels it in cmdResponse.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MESSAGE_START -> {
                    if (mSecond > 0) {
                        mSecond--
                        sendMessageDelayed(obtainMessage(MESSAGE_START), 1000)
                    } else {
                        // Resets the counter so the next request starts from five seconds again.
                        mSecond = 5
                        progressbar.visibility = View.GONE
                        Toasts.show(mMessage)
                    }
                }
            }
        }
    }

    /**
     * Registers for EventBus before setContentView, because setContentView triggers
     * onContentChanged, which sends the first read whose reply arrives as an event.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        setContentView(R.layout.activity_scene_edit_list)
    }

    /**
     * Wires the list, the drag helper and the bottom buttons once the layout is in place, then
     * starts reading the scene.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        tv_toolbar_title.text = "情景电器配置"

        mMultiTypeAdapter.register(SceneItemModel::class.java, mScenarioConfiguration)
        (recycler_view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_view.adapter = mMultiTypeAdapter
        helper.attachToRecyclerView(recycler_view)
        tv_save.setOnClickListener { showSaveDialog() }
        // In selection mode (1) the button deletes the checked rows; in drag mode (2) it reads as
        // a confirm button and only returns the screen to normal mode (0).
        layout_delete.setOnClickListener {
            if (mScenarioConfiguration.isEdit == 1)
                showDeleteDialog()
            else
                notifyStatus(0)
        }
        // Leaving selection mode clears every row's check mark; the list is rebuilt from the same
        // item objects.
        layout_cancel.setOnClickListener {
            if (mScenarioConfiguration.isEdit == 1) {
                val items1: ArrayList<SceneItemModel> = ArrayList()
                mItems.forEach {
                    it.isSelected = false
                    items1.add(it)
                }
                mItems.clear()
                mItems.addAll(items1)
            }
            notifyStatus(0)
        }
        // A fixed page is read directly; otherwise reading starts at page 0 and continues until a
        // short page arrives.
        mPage = if (mOnlyPage != -1) mOnlyPage else 0
        readScene()
    }

    override fun onAction(type: String?, obj: Any?, position: Int) {
        when (type) {
            "BTN.SWITCH" -> {
            }
            "DELAY.CLICK" -> {
                showDelayDialog(position)
            }
            "LONGCLICK" -> {
                showDeleteDialog(position)
            }
            "ScenarioConfigurationProvider.SELECT" -> {
                // Items of type 0x29 take the choice as a channel; other items map it to a
                // command.
                if (mItems[position].type == 0x29)
                    mItems[position].irChannel(obj as Int)
                else when (obj as Int) {
                    // Choices 0 and 1 become commands 1 and 2 with both parameter bytes cleared;
                    // any higher choice becomes command 0x10 with the second byte set to choice
                    // minus 1, so choice 3 stores 2.
                    0, 1 -> {
                        mItems[position].cmd = obj + 1
                        mItems[position].length = 2
                        val params = mItems[position].params
                        params[0] = 0
                        params[1] = 0
                        mItems[position].params = params
                    }
                    else -> {
                        mItems[position].cmd = 0x10
                        mItems[position].length = 2
                        val params = mItems[position].params
                        params[1] = (obj - 1).toByte()
                        mItems[position].params = params
                    }
                }
            }
            // Drag moves swap neighbouring entries in mItems so the saved order matches what the
            // user sees.
            mItemDragCallback.TYPE -> {
                val model = obj as PositionModel
                mMultiTypeAdapter.notifyItemMoved(model.fromPosition, model.toPosition)
                Collections.swap(mItems, model.fromPosition, model.toPosition)
            }
            mItemDragCallback.VIBRATE -> {
                VibrateUtils.vibrate(this)
            }
        }
    }

    /** A row's button opens the item's choice list; its choices open the parameter screens answered in onActivityResult. */
    override fun onActionList(requestCode: Int, callBack: Consumer<String>, current: String, position: Int, data: SceneItemModel) {
        val p = mScenarioConfiguration
        val itemView = recycler_view.findViewHolderForAdapterPosition(position)!!.itemView
        // Only the RGBW handler gets the rgbw_dimming names; the floor heating, air conditioning
        // and fresh air handlers all receive the floor_heating array.
        val names = resources.getStringArray(if (requestCode == p.REQUEST_CODE_DIMMING_RGBW) R.array.rgbw_dimming else R.array.floor_heating)
        when (requestCode) {
            p.REQUEST_CODE_DIMMING_DOUBLE -> DimmingDoubleClickListener(p, itemView, data, position)
            p.REQUEST_CODE_DIMMING_RGB -> DimmingRgbClickListener(p, itemView, data, position)
            p.REQUEST_CODE_DIMMING_BRIGHT -> DimmingClickListener(p, itemView, data, position)
            p.REQUEST_CODE_DIMMING_DINUAN -> FloorHeatingClickListener(p, itemView, names, data, position)
            p.REQUEST_CODE_DIMMING_KONGTIAO -> AirCondittionClickListener(p, itemView, names, data, position)
            p.REQUEST_CODE_DIMMING_FRESHAIR -> FreshAirClickListener(p, itemView, names, data, position)
            p.REQUEST_CODE_DIMMING_RGBW -> RgbwClickListener(p, itemView, names, data, position)
            else -> when (data.type) {
                25 -> CurtainClickListener(p, itemView, data, position)
                41, 48, 24 -> ProjectorClickListener(p, itemView, resources.getStringArray(R.array.proj_scene_action), position)
                else -> GongfangClickListener(p, itemView, resources.getStringArray(R.array.gongfang_scene_action), position)
            }
        }.onClick(itemView)
    }

    /** The rows post their check box, delay and long press with the item's id. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusCmd(cmd: EventBusCmd) {
        val position = mItems.indexOfFirst { it.sceneItemId.toString() == cmd.action }
        // Selection toggles the row's check mark and redraws only that row; any other event type
        // goes to onAction with the item as the payload.
        if (cmd.type == ScenarioConfigurationProvider.SELECT) {
            mItems[position].isSelected = !mItems[position].isSelected
            mMultiTypeAdapter.notifyItemChanged(position)
        } else onAction(cmd.type, mItems[position], position)
    }

    /**
     * Handles device replies for both the normal scene protocol and the copy protocol; each is
     * accepted only while a request of its kind is outstanding.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cmdResponse(data: OriginalData) {
        val model = DeviceParse.format(data)
        when {
            mSceneProtocol.isScene(model) && isLoading && !isCopy -> {
                isLoading = false
                progressbar.visibility = View.GONE
                // A matching reply ends the timeout countdown even when its mark is non-zero, so
                // that case shows no toast.
                mHandler.removeMessages(MESSAGE_START)
                if (model.mark == 0) {
                    when (model.cmd) {
                        0xB8 -> {//情景读取
                            // Page 0 replaces any previous content; later pages append.
                            if (mPage == 0)
                                mItems.clear()
                            mPage++
                            mItems.addAll(SceneParse.readScene(data.bodyBytes))
                            mMultiTypeAdapter.notifyDataSetChanged()
                            // A page shorter than 31 items ends the read: with 31 items after page
                            // 1 the size equals 31, so page 2 is requested; if it adds 10 the size
                            // 41 is below 62 and reading stops. A fixed page also stops after one
                            // reply.
                            if (mItems.size < mPage * 31 || mOnlyPage != -1)
                                Toasts.show("读取成功")
                            else
                                readScene()
                        }
                        0xB9 -> {//情景写入
                            mWritePage++
                            if (mItems.size > mWritePage * 31 && mOnlyPage == -1)
                                writeScene()
                            else {
                                Toasts.show("写入成功")
                                finish()
                            }
                        }
                    }
                }
            }
            // Copy writes use the same chunking, but success leaves the screen open.
            mSceneCopyProtocol.isScene(model) && isLoading && isCopy -> {
                isLoading = false
                progressbar.visibility = View.GONE
                mHandler.removeMessages(MESSAGE_START)
                if (model.mark == 0) {
                    when (model.cmd) {
                        0xB9 -> {//情景写入
                            mWritePage++
                            if (mItems.size > mWritePage * 31 && mOnlyPage == -1)
                                writeCopyScene()
                            else
                                Toasts.show("粘贴成功")
                        }
                    }
                }
            }
        }

    }

    /**
     * Sends the read for page mPage and starts the timeout; cmdResponse continues or ends the
     * sequence.
     */
    private fun readScene() {
        isLoading = true
        mMessage = "获取失败"
        mSecond = 5
        progressbar.visibility = View.VISIBLE
        mHandler.sendEmptyMessage(MESSAGE_START)
        mSceneProtocol.readScene(mPage)
    }

    /**
     * Writes chunk mWritePage, items mWritePage*31 through mWritePage*31+30, as each item's
     * instruct values concatenated. With a fixed page only chunk 0 is sent, to that page number.
     */
    private fun writeScene() {
        isCopy = false
        isLoading = true
        mMessage = "写入失败"
        mSecond = 5
        progressbar.visibility = View.VISIBLE
        mHandler.sendEmptyMessage(MESSAGE_START)
        val datas: ArrayList<Int> = ArrayList()
        mItems.forEachIndexed { index, model ->
            if (mWritePage * 31 <= index && mWritePage * 31 + 30 >= index)
                datas.addAll(model.instruct)
        }
        mSceneProtocol.writeScene(datas, if (mOnlyPage != -1) mOnlyPage else mWritePage)
    }

    /**
     * Same chunking as writeScene, sent to the address and channel last set on mSceneCopyProtocol.
     */
    private fun writeCopyScene() {
        isCopy = true
        isLoading = true
        mMessage = "粘贴失败"
        mSecond = 5
        progressbar.visibility = View.VISIBLE
        mHandler.sendEmptyMessage(MESSAGE_START)
        val datas: ArrayList<Int> = ArrayList()
        mItems.forEachIndexed { index, model ->
            if (mWritePage * 31 <= index && mWritePage * 31 + 30 >= index)
                datas.addAll(model.instruct)
        }
        mSceneCopyProtocol.writeScene(datas, if (mOnlyPage != -1) mOnlyPage else mWritePage)
    }

    /**
     * Edits the selected row's delay with a picker limited to 0 to 255.
     */
    private fun showDelayDialog(position: Int) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_number_picker, null)
        view.number_picker.maxValue = 255
        view.number_picker.minValue = 0
        view.number_picker.value = mItems[position].delay
        AlertDialog.Builder(this).setTitle("延时设置")
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("Ok") { _, _ ->
                    mItems[position].delay = view.number_picker.value
                    mMultiTypeAdapter.notifyItemChanged(position)
                }
                .setNegativeButton("Cancel", null)
                .show()
    }

    /**
     * Picker entries are labelled 10 to 2550 milliseconds in steps of 10; picker value v is stored
     * as address v + 1, so the third entry, 30 milliseconds, stores 3. A negative position appends
     * a new item with module 0xf0 instead of editing one.
     */
    private fun showDelayDevice(position: Int) {
        val list: ArrayList<String> = ArrayList()
        for (index in 1..255) {
            list.add("延时${index * 10}毫秒")
        }
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_number_picker, null)
        view.number_picker.displayedValues = list.toTypedArray()
        view.number_picker.minValue = 0
        view.number_picker.maxValue = list.size - 1
        AlertDialog.Builder(this).setTitle("延时设置")
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("Ok") { _, _ ->
                    if (position < 0) {
                        val model = SceneItemModel()
                        model.module = 0xf0
                        model.setAddress(view.number_picker.value + 1)
                        mItems.add(model)
                    } else
                        mItems[position].setAddress(view.number_picker.value + 1)
                    mMultiTypeAdapter.notifyDataSetChanged()
                }
                .setNegativeButton("Cancel", null)
                .show()
    }

    /**
     * Single-row delete from a long press is ignored while drag mode is active.
     */
    private fun showDeleteDialog(position: Int) {
        if (!mItemDragCallback.isEdit)
            AlertDialog.Builder(this).setTitle("提示：")
                    .setMessage("请确认是否删除此电器？")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定") { _, _ ->
                        mItems.removeAt(position)
                        mMultiTypeAdapter.notifyDataSetChanged()
                    }
                    .show()
    }

    /**
     * num counts rows already removed, so i - num always points at the original row i in the
     * shrinking list. With four rows and rows 1 and 2 checked: i=1 removes index 1, then i=2
     * checks index 1 again, which holds the old row 2.
     */
    private fun showDeleteDialog() {
        var num = 0
        AlertDialog.Builder(this).setTitle("提示：")
                .setMessage("请确认是否删除？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { _, _ ->
                    val size = mItems.size
                    for (i in 0 until size) {
                        if (mItems[i - num].isSelected) {
                            mItems.removeAt(i - num)
                            num++
                        }
                    }
                    mMultiTypeAdapter.notifyDataSetChanged()
                }
                .show()
    }

    /**
     * Saving always restarts from chunk 0.
     */
    private fun showSaveDialog() {
        AlertDialog.Builder(this).setTitle("提示：")
                .setMessage("是否要保存此情景？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定") { _, _ ->
                    mWritePage = 0
                    writeScene()
                }
                .show()
    }

    /**
     * Applies results from the selection and parameter screens. The parameter screens return the
     * row index under position; their results replace the row's params and set the command and
     * length chosen by request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // Device selection appends one new row per chosen device, each taken from the
            // application's stored room devices.
            requestCode == 1024 && data != null && resultCode == Activity.RESULT_OK -> {
                var model = data.getParcelableExtra<ElectricModel>("model")
                var datas = model.models
                if (datas.isNotEmpty()) {
                    datas.forEach {
                        val roomDianqiBean = myApp.getRoomDianqiBean_Without_AIR_QUALITY(it.roomIndex, it.dianqiIndex)!!
                        val item = SceneItemModel(roomDianqiBean.device)
                        item.roomName = it.roomName
                        mItems.add(item)
                    }
                    mSelectRoomIndex = data.getIntExtra("roomIndex", 0)
                    mMultiTypeAdapter.notifyDataSetChanged()
                }
            }
            requestCode == mScenarioConfiguration.REQUEST_CODE_DIMMING_DOUBLE && resultCode == Activity.RESULT_OK && data != null -> {
                val value1 = data.getIntExtra("position", 0)
                val cold = data.getIntExtra("cold", 0)
                val hot = data.getIntExtra("hot", 0)
                val brightness = data.getIntExtra("brightness", 0)
                // Overwrites the first three bytes of the existing params with cold, hot and
                // brightness, matching length 3.
                val params = mItems[value1].params
                params[0] = cold.toByte()
                params[1] = hot.toByte()
                params[2] = brightness.toByte()
                mItems[value1].params = params
                mItems[value1].cmd = 7
                mItems[value1].length = 3
                mMultiTypeAdapter.notifyDataSetChanged()
            }
            requestCode == mScenarioConfiguration.REQUEST_CODE_DIMMING_RGB && resultCode == Activity.RESULT_OK && data != null -> {
                val value1 = data.getIntExtra("position", 0)
                val model = data.getParcelableExtra<SceneItemModel>("data")
                val params = model.params
                mItems[value1].params = params
                mItems[value1].cmd = 7
                mItems[value1].length = 5
                mMultiTypeAdapter.notifyDataSetChanged()
            }
            requestCode == mScenarioConfiguration.REQUEST_CODE_DIMMING_BRIGHT && resultCode == Activity.RESULT_OK && data != null -> {
                val value1 = data.getIntExtra("position", 0)
                val model = data.getParcelableExtra<SceneItemModel>("data")
                mItems[value1].params = model.params
                mItems[value1].cmd = 7
                mItems[value1].length = 2
                mMultiTypeAdapter.notifyDataSetChanged()
            }
            requestCode == mScenarioConfiguration.REQUEST_CODE_DIMMING_DINUAN && resultCode == Activity.RESULT_OK && data != null -> {
                val value1 = data.getIntExtra("position", 0)
                val model = data.getParcelableExtra<SceneItemModel>("data")
                mItems[value1].params = model.params
                mItems[value1].cmd = 0x10
                mItems[value1].length = 2
                mMultiTypeAdapter.notifyDataSetChanged()
            }
            requestCode == mScenarioConfiguration.REQUEST_CODE_DIMMING_KONGTIAO && resultCode == Activity.RESULT_OK && data != null -> {
                val value1 = data.getIntExtra("position", 0)
                val model = data.getParcelableExtra<SceneItemModel>("data")
                mItems[value1].params = model.params
                mItems[value1].cmd = 0x13
                mItems[value1].length = 2
                mMultiTypeAdapter.notifyDataSetChanged()
            }
            requestCode == mScenarioConfiguration.REQUEST_CODE_DIMMING_CURTAIN && resultCode == Activity.RESULT_OK && data != null -> {
                val value1 = data.getIntExtra("position", 0)
                val model = data.getParcelableExtra<SceneItemModel>("data")
                mItems[value1].params = model.params
                mItems[value1].cmd = 0x07
                mItems[value1].length = 2
                mMultiTypeAdapter.notifyDataSetChanged()
            }
            requestCode == mScenarioConfiguration.REQUEST_CODE_DIMMING_RGBW && resultCode == Activity.RESULT_OK && data != null -> {
                val value1 = data.getIntExtra("position", 0)
                val model = data.getParcelableExtra<SceneItemModel>("data")
                val params = model.params
                mItems[value1].params = params
                mItems[value1].cmd = 7
                mItems[value1].length = 5
                mMultiTypeAdapter.notifyDataSetChanged()
            }
            // Scene selection appends one row per chosen scene; module 5 gets command 0x0E, all
            // others 0x01, and the row's name and room name come from the stored room and scene
            // data.
            requestCode == REQUEST_CODE_SCENE && resultCode == Activity.RESULT_OK && data != null -> {
                val model = data.getParcelableExtra<SceneListModel>("data")
                val datas: List<SceneAisleModel> = model.models
                datas.forEach {
                    val item = SceneItemModel()
                    item.module = it.module
                    if (it.module == 5)
                        item.cmd = 0x0E
                    else
                        item.cmd = 0x01
                    item.setAddress(it.addr)
                    item.setChannel(it.channel)
                    item.setName(myApp.allDatas.rooms[it.roomIndex].scenes[it.sceneIndex].name)
                    item.roomName = myApp.allDatas.rooms[it.roomIndex].name
                    mItems.add(item)
                }
                mSelectRoomIndex = data.getIntExtra("roomIndex", 0)
                mMultiTypeAdapter.notifyDataSetChanged()
            }
            requestCode == mScenarioConfiguration.REQUEST_CODE_DIMMING_FRESHAIR && resultCode == Activity.RESULT_OK && data != null -> {
                val value1 = data.getIntExtra("position", 0)
                val model = data.getParcelableExtra<SceneItemModel>("data")
                val params = model.params
                mItems[value1].params = params
                mItems[value1].cmd = 19
                mItems[value1].length = 2
                mMultiTypeAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Removes the pending countdown so it cannot touch the views after the activity is gone.
     */
    override fun onDestroy() {
        mHandler.removeMessages(MESSAGE_START)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @SuppressLint("RestrictedApi")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Opens device selection under request code 1024, answered in onActivityResult.
            R.id.action_1 -> {
                //进入电器列表操作
                SelectDeviceActivity.start(this, 1024, mSelectRoomIndex)
                notifyStatus(0)
            }
            R.id.action_2 -> {
                notifyStatus(0)
                // A position of -1 makes the delay dialog append a new row.
                showDelayDevice(-1)
            }
            // Selection mode (1) and drag mode (2) need at least one row.
            R.id.action_3 -> {
                if (mItems.size > 0)
                    notifyStatus(1)
                else
                    Toasts.show("请添加电器")
            }
            R.id.action_4 -> {
                if (mItems.size > 0)
                    notifyStatus(2)
                else
                    Toasts.show("请添加电器")
            }
            R.id.action_5 -> {
                SceneSettingActivity.start(this, REQUEST_CODE_SCENE, true, mSelectRoomIndex)
            }
            // Copying stores a new scene in the chosen room, saves the data file, points the copy
            // protocol at the given address and channel, and writes the current list there from
            // chunk 0.
            R.id.action_6 -> {
                SceneCopyPopupWindow.show(layout_container, object : SceneCopyListener {
                    override fun copy(roomIndex: Int, sceneName: String, address: Int, channel: Int) {
                        val bean = SceneBean()
                        bean.setData(sceneName, "1", address, channel, 0)
                        myApp.allDatas.addRoomNewScene(roomIndex, bean)
                        myApp.saveDataFile()
                        mSceneCopyProtocol.setMAddress(address)
                        mSceneCopyProtocol.setMChannel(channel)
                        mWritePage = 0
                        writeCopyScene()
                    }

                })
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Switches the screen between normal mode (0), selection mode (1) and drag mode (2); only mode
     * 2 enables dragging. The mode is also handed to the row provider and every row is redrawn so
     * rows render for the new mode.
     */
    private fun notifyStatus(isEdit: Int) {
        when (isEdit) {
            0 -> {
                tv_save.visibility = View.VISIBLE
                layout_space_bottom.visibility = View.GONE
                mItemDragCallback.isEdit = false
                layout_delete.text = "删除"
            }
            1 -> {
                tv_save.visibility = View.GONE
                layout_space_bottom.visibility = View.VISIBLE
                mItemDragCallback.isEdit = false
                layout_delete.text = "删除"
            }
            2 -> {
                tv_save.visibility = View.GONE
                layout_space_bottom.visibility = View.VISIBLE
                mItemDragCallback.isEdit = true
                layout_delete.text = "确定"
            }
        }
        mScenarioConfiguration.isEdit = isEdit
        mMultiTypeAdapter.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_scene, menu)
        return true
    }

    companion object {

        /**
         * page defaults to -1, which means all pages are read and written.
         */
        fun start(context: Context, address: Int, channel: Int, page: Int? = -1) {
            val starter = Intent(context, SceneEditListActivity2::class.java)
            starter.putExtra("address", address)
            starter.putExtra("channel", channel)
            starter.putExtra("page", page as Serializable?)
            context.startActivity(starter)
        }
    }
}
