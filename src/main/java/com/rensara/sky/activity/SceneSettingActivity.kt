/*
 * Shows one room's scenes in a three-column grid beneath a room list, either to pick scenes from
 * several rooms and return them (isAdd) or to add, edit and delete a room's scenes and alarm
 * entries. changeRoom copies a room's scenes from myApp.allDatas.rooms into mItemsScene. Provider
 * clicks come back through onAction, and every edit is written into allDatas and then saved with
 * saveDataFile. Picks live in the scene provider's mSelect for the visible room and are parked per
 * room in mSelectMap when the room changes. The action menu turns them into a SceneListModel
 * result.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar

import com.rensara.sky.R
import com.rensara.sky.adapter.ElectricSceneAddProvider
import com.rensara.sky.adapter.ElectricSettingRoomProvider
import com.rensara.sky.adapter.SceneSettingSceneProvider
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.RoomBean
import com.rensara.sky.data.SceneBean
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.model.SceneAisleModel
import com.rensara.sky.model.SceneListModel
import com.rensara.sky.model.SpaceModel
import com.rensara.sky.ui.AddBufangLayout

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

/**
 * Providers are built with this as their OnActionListListener, and their events arrive in onAction
 * as string tags.
 */
class SceneSettingActivity : BaseActivity(), OnActionListListener {

    /**
     * Index into allDatas.rooms of the room on screen. It is the key in mSelectMap and the room
     * that every add, edit and delete acts on.
     */
    internal var mRoomIndex = 0
    private val mItemsRoom: Items by lazy { Items() }
    /**
     * Holds the room's SceneBeans in room order, and outside add mode one trailing SpaceModel, so
     * a bean's position equals its scene index in the room.
     */
    internal val mItemsScene: Items by lazy { Items() }

    private val mMultiTypeAdapterRoom: MultiTypeAdapter by lazy { MultiTypeAdapter(mItemsRoom) }
    internal val mMultiTypeAdapterScene: MultiTypeAdapter by lazy { MultiTypeAdapter(mItemsScene) }

    private val mSceneSettingSceneProvider: SceneSettingSceneProvider by lazy { SceneSettingSceneProvider(this) }
    private val mSceneSettingRoomProvider: ElectricSettingRoomProvider by lazy { ElectricSettingRoomProvider(this) }

    internal val myApp: MingouApplication by lazy { MingouApplication.getInstance().setContext(this) }
    /**
     * Defaults to false, so the context-only start opens the manage screen.
     */
    private val isAdd: Boolean by lazy { intent.getBooleanExtra("isAdd", false) }

    /**
     * 新建情景的情况下当前房间
     * <房间号：情景集合>
     * 创建完成所有房间的集合
     */
    private val mSelectMap: SparseArray<ArrayList<Int>> by lazy { SparseArray<ArrayList<Int>>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must be read before setContentView, because setContentView triggers onContentChanged,
        // which uses mRoomIndex.
        mRoomIndex = intent.getIntExtra("roomIndex", 0)

        setContentView(R.layout.activity_scene_setting)

    }

    override fun onContentChanged() {
        super.onContentChanged()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (isAdd) {
            findViewById<TextView>(R.id.tv_toolbar_title).text = "添加情景"
            mSceneSettingSceneProvider.isEdit = true
        } else {
            findViewById<TextView>(R.id.tv_toolbar_title).text = "情景设置"
            mSceneSettingSceneProvider.isEdit = false
        }

        val manager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.recycler_view_scene).layoutManager = manager

        mMultiTypeAdapterRoom.register(RoomBean::class.java, mSceneSettingRoomProvider)

        mMultiTypeAdapterScene.register(SceneBean::class.java, mSceneSettingSceneProvider)

        // The trailing SpaceModel tile is appended only in manage mode, so its provider is
        // registered only then.
        if (!isAdd) {
            mMultiTypeAdapterScene.register(SpaceModel::class.java, ElectricSceneAddProvider(this))
        }

        findViewById<RecyclerView>(R.id.recycler_view_room).adapter = mMultiTypeAdapterRoom
        findViewById<RecyclerView>(R.id.recycler_view_scene).adapter = mMultiTypeAdapterScene

        mItemsRoom.addAll(myApp.allDatas.rooms)
        mMultiTypeAdapterRoom.notifyDataSetChanged()

        // The room provider gets the starting index before the first changeRoom.
        mSceneSettingRoomProvider.mSelectIndex = mRoomIndex
        changeRoom(mRoomIndex)
        //让滚动条滚到相应位置
        findViewById<RecyclerView>(R.id.recycler_view_room).scrollToPosition(mRoomIndex)
    }

    /**
     * Rebuilds the scene list from scratch. For a room with 4 scenes in manage mode this gives 5
     * items, with the add tile at position 4.
     */
    private fun changeRoom(position: Int) {
        mRoomIndex = position
        mItemsScene.clear()
        mItemsScene.addAll(myApp.allDatas.rooms[position].scenes)
        if (!isAdd) {
            mItemsScene.add(SpaceModel(2))
        }
        mMultiTypeAdapterScene.notifyDataSetChanged()
    }

    /**
     * On confirm, removes the scene at position from the room data, shifts the stored picks,
     * saves, then removes the grid item.
     */
    private fun deleteScene(position: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setTitle("提醒")
        builder.setMessage("请确认是否要删除此情景")
        builder.setPositiveButton(R.string.str_ok
        ) { _, _ ->
            val roomSceneBeans = myApp.allDatas.getRoomSceneBeans(mRoomIndex)
            if (position < roomSceneBeans!!.size) {
                roomSceneBeans.removeAt(position)
                // Picks in this room are scene indexes, so they follow the removed scene.
                val kept = mSceneSettingSceneProvider.mSelect.filter { it != position }.map { if (it > position) it - 1 else it }
                // For example, picks [1, 3, 4] after deleting scene 3 become [1, 3]: 3 is filtered
                // out and 4 shifts down to 3.
                mSceneSettingSceneProvider.mSelect.clear()
                mSceneSettingSceneProvider.mSelect.addAll(kept)
            }
            myApp.saveDataFile()
            // The grid removal is posted to the current thread's looper, so it runs after this
            // click callback returns.
            Handler().post {
                mItemsScene.removeAt(position)
                mMultiTypeAdapterScene.notifyItemRemoved(position)
            }
        }
        builder.setNegativeButton(R.string.str_cancel, null)
        builder.show()
    }

    /**
     * position is the add tile's index, which equals the room's scene count.
     */
    private fun add(position: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("选择新建类型")
        // Choice 0 opens AddSceneActivity for this room, and onResume reloads the list on return.
        // Choice 1 opens the alarm dialog.
        val items = arrayOf<CharSequence>("情景", "撤布防")
        builder.setItems(items) { _, i ->
            if (i == 0) {
                AddSceneActivity.start(this@SceneSettingActivity, mRoomIndex)
            } else if (i == 1) {
                addBufang(position)
            }
        }
        builder.create().show()
    }

    /**
     * 添加撤布防
     *
     * @param position
     */
    private fun addBufang(position: Int) {
        // The name and channel are replaced from the dialog on save. The spinner's zero-based
        // selection is raised by one, so its first entry becomes 1.
        val newBean = SceneBean("新报警", "5", 1, 0, 1)
        val builder = AlertDialog.Builder(this)
        val patchview = AddBufangLayout(this, newBean, mRoomIndex)
        builder.setTitle("报警设置").setPositiveButton(R.string.str_save) { _, _ ->
            newBean.setData(patchview.name_text_edit.text.toString(), "" + 5, 1, patchview.channel_spinner.selectedItemPosition + 1, 1)
            myApp.allDatas.addRoomNewScene(mRoomIndex, newBean)
            myApp.saveDataFile()
            // Inserting at position puts the new entry just before the add tile.
            mItemsScene.add(position, newBean)
            mMultiTypeAdapterScene.notifyDataSetChanged()
        }.setNegativeButton(R.string.str_cancel, null)
        val dialog = builder.create()
        dialog.setView(patchview, 0, 0, 0, 0)
        dialog.show()
    }

    /**
     * Type 0 scenes are edited in AddSceneActivity with their index; every other type uses the
     * alarm dialog.
     */
    private fun modify(position: Int) {
        val bean = mItemsScene[position] as SceneBean
        if (bean.type == 0) {
            AddSceneActivity.start(this@SceneSettingActivity, mRoomIndex, bean, position)
        } else {
            modifyBufang(bean, position)
        }
    }

    /**
     * The action item has a visible title only in add mode; elsewhere it is blank.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action, menu)
        if (isAdd) {
            menu.findItem(R.id.action).title = "确定"
        } else {
            menu.findItem(R.id.action).title = ""
        }
        return true
    }

    private fun modifyBufang(s: SceneBean, secneIndex: Int) {
        val builder = AlertDialog.Builder(this)
        // The dialog edits a separate SceneBean built from s. Cancelling leaves s as it was;
        // saving writes the name, icon type, channel and bufangs back into s.
        val scene = SceneBean(s)
        val patchview = AddBufangLayout(this, scene, mRoomIndex)
        builder.setTitle("报警设置").setPositiveButton(R.string.str_save) { _, _ ->
            val type = patchview.icon_spinner.selectedItemPosition + 1
            s.setData(patchview.name_text_edit.text.toString(), "" + type, 1, patchview.channel_spinner.selectedItemPosition + 1, 1)

            //从scene中把撤布防数据抓回s用于保存
            s.bufangs.clear()
            s.bufangs.addAll(scene.bufangs)
            mItemsScene[secneIndex] = s
            mMultiTypeAdapterScene.notifyDataSetChanged()
            // The same object goes into both the grid list and the room data at secneIndex before
            // saving, so the two stay aligned.
            myApp.allDatas.rooms[mRoomIndex].scenes[secneIndex] = s
            myApp.saveDataFile()
        }.setNegativeButton(R.string.str_cancel, null)
        val dialog = builder.create()
        dialog.setView(patchview, 0, 0, 0, 0)
        dialog.show()
    }

    /**
     * Reloads the current room so scenes added or edited in AddSceneActivity show on return.
     */
    override fun onResume() {
        super.onResume()
        changeRoom(mRoomIndex)
    }

    /**
     * Stores the visible room's picks first, so the latest room is included. It then walks
     * mSelectMap in ascending key order, giving one SceneAisleModel per picked scene with module 5
     * for type 0 and 20 otherwise. For example, {0:[2], 3:[0,1]} yields three models: room 0 scene
     * 2, then room 3 scenes 0 and 1.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.action) {
            val selectList = ArrayList<Int>()
            selectList.addAll(mSceneSettingSceneProvider.mSelect)
            mSelectMap.put(mRoomIndex, selectList)
            val model = SceneListModel()
            val result = ArrayList<SceneAisleModel>()
            val size = mSelectMap.size()
            for (index in 0 until size) {
                val key = mSelectMap.keyAt(index)
                val value = mSelectMap.valueAt(index)
                for (i: Int in value) {
                    //定义返回数据：情景类型 0 对应模块 5，其他对应 20
                    val aisleModel = SceneAisleModel()
                    aisleModel.module = if (myApp.allDatas.rooms[key].scenes[i].type == 0) 5 else 20
                    aisleModel.addr = myApp.allDatas.rooms[key].scenes[i].addr
                    aisleModel.channel = myApp.allDatas.rooms[key].scenes[i].channel
                    aisleModel.roomIndex = key
                    aisleModel.sceneIndex = i
                    result.add(aisleModel)
                }
            }

            model.setModels(result)
            val i = Intent()
            i.putExtra("data", model)
            // The returned roomIndex is the room last shown, not the one the screen opened on.
            i.putExtra("roomIndex", mRoomIndex)
            setResult(Activity.RESULT_OK, i)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Unknown tags are ignored.
     */
    override fun onAction(type: String?, obj: Any?, position: Int) {
        when (type) {
            "ElectricSceneAddProvider.CLICK" -> add(position)
            "SceneSettingSceneProvider.LONGCLICK" -> deleteScene(position)
            "ElectricSettingRoomProvider.CLICK" -> {
                // Saves the old room's picks under its index, then loads the target room's saved
                // picks (an empty list if none) before showing it, so picks survive switching back
                // and forth.
                val selectList = ArrayList<Int>()
                selectList.addAll(mSceneSettingSceneProvider.mSelect)
                mSelectMap.put(mRoomIndex, selectList)
                mSceneSettingSceneProvider.mSelect.clear()
                mSceneSettingSceneProvider.mSelect.addAll(mSelectMap.get(position, ArrayList<Int>()))
                changeRoom(position)
            }
            "SceneSettingSceneProvider.CLICK" -> modify(position)
        }
    }

    companion object {

        /**
         * Opens manage mode on room 0 with no result expected.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SceneSettingActivity::class.java))
        }

        /**
         * Opens for a result under requestCode. On the action item the result carries "data" with
         * the picked scenes and "roomIndex".
         */
        fun start(activity: Activity,requestCode:Int, isAdd: Boolean, roomIndex: Int = 0) {
            val intent = Intent(activity, SceneSettingActivity::class.java)
            intent.putExtra("isAdd", isAdd)
            intent.putExtra("roomIndex", roomIndex)
            activity.startActivityForResult(intent,requestCode)
        }
    }
}
