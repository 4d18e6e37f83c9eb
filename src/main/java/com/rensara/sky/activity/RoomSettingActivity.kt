/*
 * Shows the app's room list in a RecyclerView, lets the user reorder rooms by dragging while in
 * edit mode, and offers dialogs to add, rename or delete rooms. List items are reloaded from
 * myApp.allDatas.rooms on every resume. Each change is applied both to recycler_view's item list
 * and to allDatas, and is then persisted with myApp.saveDataFile. The toolbar action toggles
 * mRoomManagerProvider.isEdit, which gates long-press dragging and sets the menu title. The last
 * row of the list is kept out of every move and insert, so it always stays at the end.
 */
package com.rensara.sky.activity

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.Spinner
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.adapter.RoomManagerProvider
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.RoomBean
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.ui.RoomSpinnerImageAdapter
import com.rensara.sky.util.StringUtil
import com.rensara.sky.utils.Toasts

import java.util.Collections

import kotlinx.android.synthetic.main.activity_room_setting.*
import me.drakeet.multitype.MultiTypeAdapter

class RoomSettingActivity : BaseActivity(), OnActionListListener{

    /**
     * Registered in onContentChanged so that RoomBean items are rendered by mRoomManagerProvider.
     */
    private val mMultiTypeAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter() }

    /**
     * The first access calls setContext(this) on the application singleton; later uses read rooms
     * from allDatas and persist them through saveDataFile.
     */
    private val myApp: MingouApplication by lazy { MingouApplication.getInstance().setContext(this) }

    /**
     * Its isEdit flag is shared state: it enables long-press dragging, picks the menu title and
     * decides whether leaving edit mode saves.
     */
    private val mRoomManagerProvider: RoomManagerProvider by lazy { RoomManagerProvider(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_setting)
    }

    /**
     * onContentChanged runs from setContentView in onCreate, so the synthetic views such as
     * recycler_view already exist here.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val title: TextView = findViewById<TextView>(R.id.tv_toolbar_title)
        title.text = "房间管理"

        mMultiTypeAdapter.register(RoomBean::class.java, mRoomManagerProvider)
        recycler_view.setAdapter(mMultiTypeAdapter)
        recycler_view.stopLoading()

        btn_add_room.setOnClickListener {
            // Passes -1 instead of a list position, unlike the CLICK action in onAction, which
            // passes the row's position.
            AddRoomActivity.start(this, -1)
        }
        // helper is a property initialised when the activity is constructed, so it is ready before
        // this line runs.
        helper.attachToRecyclerView(recycler_view)
    }

    override fun onResume() {
        super.onResume()

        // Resetting on each resume makes the list match whatever allDatas holds when the activity
        // returns to the foreground.
        recycler_view.resetList(myApp.allDatas.rooms)
    }

    /**
     * Drag-only touch handling: the row order changes in the list and in allDatas together, and
     * the final row never moves.
     */
    var helper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        /**
         * 设置滑动类型标记
         * @param recyclerView
         * @param viewHolder
         * @return 返回一个整数类型的标识，用于判断 Item 那种移动行为是允许的
         */
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {

            // The last row gets no movement flags; for example, with 5 items, position 4 gives 4 +
            // 1 >= 5, so 0 is returned.
            if (viewHolder.adapterPosition + 1 >= recycler_view.getItems().size) {
                return 0
            }

            val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN // 拖拽
            val swipeFlags = ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT // 侧滑
            return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
        }

        // Swipe flags are declared above, but returning false here means user swipes never start,
        // so onSwiped does nothing.
        override fun isItemViewSwipeEnabled(): Boolean {
            return false
        }

        override fun isLongPressDragEnabled(): Boolean {
            // Dragging by long press works only while the provider is in edit mode.
            return mRoomManagerProvider.isEdit;
        }

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {

            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition

            // Both checks also stop a row from being dropped onto the last position, so the
            // trailing row keeps its place.
            if (fromPosition + 1 >= recycler_view.getItems().size) {
                return false
            }
            if (toPosition + 1 >= recycler_view.getItems().size) {
                return false
            }

            //如果fromPosition<toPosition，说明当前Item是向下移动，此时for循环从fromPosition开始，到toPosition，每次都是fromPosition的下一个数据与fromPosition交换
            if (fromPosition < toPosition) {
                // Moving an item down one step at a time, for example from 1 to 3, swaps (1,2) and
                // then (2,3); changeIndexRoom repeats each swap so the order in allDatas matches
                // the list.
                for (i in fromPosition until toPosition) {
                    Collections.swap(recycler_view.getItems(), i, i + 1) //交换数据源中i和i+1的数据
                    myApp.allDatas.changeIndexRoom(i, i + 1) //changeIndex，拖动房间时，改变房间的index
                }
            } else {
                //反之，fromPosition>=toPosition，说明当前Item是向上移动，此时for循环从fromPosition开始，到toPosition，每次都是fromPosition的上一个数据与fromPosition交换
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(recycler_view.getItems(), i, i - 1)//交换数据源中i和i-1的数据
                    myApp.allDatas.changeIndexRoom(i, i - 1)
                }
            }
            // The adapter is told about the move only after the backing list has been reordered.
            mMultiTypeAdapter.notifyItemMoved(fromPosition, toPosition)

            // The data has already been moved and reported through notifyItemMoved, and false is
            // returned anyway.
            return false
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

        }
    })


    /**
     * Builds an add-room dialog: a name field, a popup of preset names anchored to that field, and
     * an icon spinner; confirming validates the name, then adds the room and saves.
     */
    private fun inputName() {

        var context: Context = this
        var inflater = LayoutInflater.from(context);
        var builder = AlertDialog.Builder(context);
        builder.setTitle("新房间")

        var view = inflater.inflate(R.layout.layout_addroom_dialog, null);
        val roomTextEdit = view.findViewById<View>(R.id.name_text_edit) as EditText;
        val imgBnt = view.findViewById<View>(R.id.xiala_btn) as Button;
        val iconSpinner = view.findViewById<View>(R.id.icon_spinner) as Spinner;
        iconSpinner.setAdapter(RoomSpinnerImageAdapter(context));

        // 设置默认值
        roomTextEdit.setText("请输入房间名称");
        val list = resources.getStringArray(R.array.room_default_names)

        val popupWindow2 = ListPopupWindow(context);
        val adapter = ArrayAdapter(context,
                android.R.layout.simple_list_item_1, list);
        popupWindow2.setAdapter(adapter);
        popupWindow2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow2.isModal = true;
        popupWindow2.setAnchorView(roomTextEdit);
        popupWindow2
                .setOnItemClickListener(object :AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                        // Entry 0 of room_default_names clears the field rather than inserting its
                        // text.
                        if (position == 0) {
                            roomTextEdit.setText("");
                        } else {
                            roomTextEdit.setText(list[position]);
                        }
                        popupWindow2.dismiss();
                    }

                });
        imgBnt.setOnClickListener( object : View.OnClickListener {
            override fun onClick(v: View?) {
                popupWindow2.show();
            }

        });

        builder.setPositiveButton("确定", DialogInterface.OnClickListener { di, i ->
//            房间名限制在10个汉字，或汉字+数字+字母
            val roomName = roomTextEdit.text.toString()
            // length counts UTF-16 chars, so a name of 10 Chinese characters passes and one of 11
            // shows the length toast.
            if (StringUtil.isNotBlank(roomName)) {
                if (roomName.length > 10) {
                    Toasts.show("房间名不能超过10个字")
                } else {
                    // Spinner positions start at 0, but the stored icon id starts at 1 and is kept
                    // as a string; position 2 is stored as "3".
                    val id = iconSpinner.selectedItemPosition + 1;
                    myApp.allDatas.addNewRoom(roomName, "" + id)
                    // The new room goes in at size - 1, ahead of the fixed last row; its bean is
                    // read from allDatas at index roomsSize - 1.
                    recycler_view.add(recycler_view.getItems().size - 1, myApp.allDatas.getRoomBean(myApp.allDatas.roomsSize - 1))
                    myApp.saveDataFile()
                }
            } else {
                Toasts.show("房间名不能为空")
            }
        }).setNegativeButton("取消", null)

        val dialog = builder.create();
        // Setting the view with zero spacing lets the inflated layout fill the dialog with no
        // extra padding.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.show()
    }

    /**
     * @param index 房间索引
     */
    private fun editRoomName(index: Int) {
        var context: Context = this
        var inflater = LayoutInflater.from(context);
        var builder = AlertDialog.Builder(context);
        builder.setTitle("请输入房间名称")

        var patchview: View = inflater.inflate(R.layout.layout_addroom_dialog, null)
        if (index >= 0) {
            patchview.findViewById<EditText>(R.id.name_text_edit).setText(myApp.allDatas.getRoomName(index))
        } else {
            patchview.findViewById<EditText>(R.id.name_text_edit).setText("新房间")
        }

        val iconSpinner = patchview.findViewById<Spinner>(R.id.icon_spinner);
        iconSpinner.setAdapter(RoomSpinnerImageAdapter(context));

        val roomBean = myApp.allDatas.getRoomBean(index);
        val list = resources.getStringArray(R.array.room_default_names)

        val popupWindow2 = ListPopupWindow(context);
        val adapter = ArrayAdapter(context,
                android.R.layout.simple_list_item_1, list);
        popupWindow2.setAdapter(adapter);
        popupWindow2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow2.isModal = true;
        popupWindow2.setAnchorView(patchview.findViewById<EditText>(R.id.name_text_edit));
        popupWindow2
                .setOnItemClickListener(object :AdapterView.OnItemClickListener {
                    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                        if (position == 0) {
                            patchview.findViewById<EditText>(R.id.name_text_edit).setText("")
                        } else {
                            patchview.findViewById<EditText>(R.id.name_text_edit).setText(list[position])
                        }
                        // Picking a preset name also resets the spinner to the room's stored icon;
                        // for example, iconType "3" selects position 2.
                        patchview.findViewById<Spinner>(R.id.icon_spinner).setSelection(roomBean.iconType.toInt() -1)
                        popupWindow2.dismiss();
                    }

                });
        patchview.findViewById<Button>(R.id.xiala_btn).setOnClickListener( object : View.OnClickListener {
            override fun onClick(v: View?) {
                popupWindow2.show();
            }

        });

        builder.setPositiveButton("确定", DialogInterface.OnClickListener { di, i ->
//            房间名限制在10个汉字，或汉字+数字+字母
            val roomName = patchview.findViewById<EditText>(R.id.name_text_edit).text.toString()
            if (StringUtil.isNotBlank(roomName)) {
                if (roomName.length > 10) {
                    Toasts.show("房间名不能超过10个字")
                } else {
                    val id = patchview.findViewById<Spinner>(R.id.icon_spinner).selectedItemPosition + 1;
                    // allDatas is updated first, then the list slot is replaced with the fresh
                    // bean and all rows are rebound.
                    myApp.allDatas.setRoomName(index, roomName, ""+id)
                    recycler_view.getItems()[index] = myApp.allDatas.getRoomBean(index)
                    mMultiTypeAdapter.notifyDataSetChanged()

                    myApp.saveDataFile()
                }
            } else {
                Toasts.show("房间名不能为空")
            }
        }).setNegativeButton("取消", null )

        val dialog = builder.create()
        dialog.setView(patchview, 0, 0,0,0 );
        dialog.show()
    }

    /**
     * Nothing is removed until the user confirms; then the room is dropped from allDatas and from
     * the list at the same index, and the data is saved.
     */
    private fun deleteRoom(index: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setIcon(R.mipmap.ic_launcher)
        builder.setTitle("提醒")
        builder.setMessage("请确认是否要删除此房间！")
        builder.setPositiveButton(R.string.str_ok, DialogInterface.OnClickListener {
            di, i ->

            myApp.allDatas.removeRoom(index)
            recycler_view.remove(index)
            myApp.saveDataFile()
        })
        builder.setNegativeButton(R.string.str_cancel, null)
        builder.show()
    }

    /**
     * The provider reports actions as type strings: CLICK opens AddRoomActivity for that position,
     * DELETE asks for confirmation, and any other type is ignored.
     */
    override fun onAction(type: String?, `object`: Any?, position: Int) {

        if (type == "RoomManagerProvider.CLICK") {
            AddRoomActivity.start(this, position)
        } else if (type == "RoomManagerProvider.DELETE") {
            deleteRoom(position)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.action ->{
                // Saving while isEdit is still true persists drag reorders at the moment the user
                // leaves edit mode.
                if (mRoomManagerProvider.isEdit) {
                    myApp.saveDataFile()
                }
                mRoomManagerProvider.isEdit = !mRoomManagerProvider.isEdit
                // Rebinding lets rows reflect the new mode; invalidateOptionsMenu reruns
                // onCreateOptionsMenu so the action title changes.
                mMultiTypeAdapter.notifyDataSetChanged()
                invalidateOptionsMenu()
                return true
            }
            android.R.id.home -> {
                // Up navigation saves whatever the mode is before closing.
                myApp.saveDataFile()
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action, menu)
        // The action reads "完成" (done) in edit mode and "编辑" (edit) otherwise.
        if (mRoomManagerProvider.isEdit) {
            menu.findItem(R.id.action).title = "完成"
        } else {
            menu.findItem(R.id.action).title = "编辑"
        }
        return true
    }

    companion object {
        /**
         * Starts this screen; it needs no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, RoomSettingActivity::class.java))
        }
    }
}
