/*
 * Shows a full-screen popup for editing a device described by a DianqiBean. It pre-fills the
 * device name and the name of its current room from the application's room data, and lets the user
 * choose another room or a default name through DataPopupWindow pickers. Confirm checks the name,
 * the room and whether a matching device already exists in that room, writes name, room_uuid and
 * roomIndex onto the bean, and reports CONFIRM to the listener. Save writes only the name and
 * reports SAVE. The room picker stores its choice in mRoomIndex, which Confirm reads later.
 */
package com.rensara.sky.popuwindow

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.utils.Consts
import com.rensara.sky.utils.Toasts

@SuppressLint("InflateParams")
class ModifyGuidePopupWindow constructor(
    view: View,
    dianqi: DianqiBean,
    private val onActionListener: OnActionListener? = null
) : PopupWindow() {

    /**
     * -1 means no room was picked in this popup, so Confirm keeps the bean's existing room_uuid
     * and uses roomIndex 0.
     */
    private var mRoomIndex = -1

    private val mMenuView: View

    companion object {
        /**
         * Passed as the type argument of onAction, so the listener can tell Confirm apart from
         * Save.
         */
        val CONFIRM = "ModifyGuidePopupWindow.CONFIRM"
        val SAVE = "ModifyGuidePopupWindow.SAVE"

        /**
         * With NO_GRAVITY at offset 0,0 and MATCH_PARENT size, the popup covers the window that
         * holds the anchor view.
         */
        fun show(view: View, dianqi: DianqiBean, onActionListener: OnActionListener?): ModifyGuidePopupWindow {
            val pw = ModifyGuidePopupWindow(view, dianqi, onActionListener)
            pw.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0)
            return pw
        }
    }

    /**
     * The value returned by setContext is used as the application object; the first access happens
     * inside init.
     */
    private val myApp: MingouApplication by lazy {
        MingouApplication.getInstance().setContext(mContext)
    }

    private val mContext: Context by lazy {
        view.context
    }

    /**
     * Must stay below the lazy declarations, because their delegates are created in declaration
     * order and reading them any earlier would fail.
     */
    init {
        mMenuView = (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.pop_modify_guide, null)
        contentView = mMenuView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isFocusable = true
        animationStyle = R.style.AppTheme_PopStyle
        val rooms = myApp.allDatas.rooms
        // If no room matches the bean's room_uuid, roomName stays null and the label shows empty.
        val room = rooms.firstOrNull { it.uuid == dianqi.room_uuid }
        var roomName: String? = null
        if(room != null){
            roomName = room.name
        }
        mMenuView.findViewById<TextView>(R.id.tv_room_name).text = roomName
        mMenuView.findViewById<EditText>(R.id.tv_device_name).setText(dianqi.name)
        mMenuView.findViewById<TextView>(R.id.tv_room_name).setOnClickListener { v ->
            val rooms = myApp.allDatas.rooms
            DataPopupWindow.show(view, object : OnActionListener {
                override fun onAction(type: String?, data: Any?) {
                    // data is the position picked in the list that was shown, which is built from
                    // the same rooms list captured at click time.
                    val i = data as Int
                    mMenuView.findViewById<TextView>(R.id.tv_room_name).text = rooms.get(i).name
                    mRoomIndex = i
                }
            }, rooms.map { it.name }, v)
        }
        mMenuView.findViewById<ImageView>(R.id.btn_device_name).setOnClickListener { v ->
            val list = ArrayList<String>()
            // The default names are copied into one list so that the picked index maps back to the
            // text that was displayed.
            val default_names = mContext.resources.getStringArray(R.array.dianqi_default_names)
            list.addAll(default_names)
            DataPopupWindow.show(view, object : OnActionListener {
                override fun onAction(type: String?, data: Any?) {
                    val i = data as Int
                    mMenuView.findViewById<EditText>(R.id.tv_device_name).setText(list.get(i))
                }
            }, list, mMenuView.findViewById<EditText>(R.id.tv_device_name))
        }
        mMenuView.findViewById<TextView>(R.id.btn_confirm).setOnClickListener { v ->
            var name = mMenuView.findViewById<EditText>(R.id.tv_device_name).text.toString()
            if (name.isEmpty()) {
                Toasts.show("请输入设备名")
                return@setOnClickListener
            }
            var index = 0
            var room_uuid = dianqi.room_uuid
            if(mRoomIndex != -1){
                val room = myApp.allDatas.rooms.get(mRoomIndex)
                room_uuid = room.uuid
                index = mRoomIndex
            }
            // This stops a bean that has no room and for which no room was picked.
            if (room_uuid.isNullOrEmpty()) {
                Toasts.show("请选择房间")
                return@setOnClickListener
            }
            val modPairRoom = myApp.allDatas.rooms.firstOrNull { it.uuid == room_uuid }
            modPairRoom?.devices?.forEach {
                // A device counts as a duplicate when it matches on module (through typeToModule),
                // addr, channel and chlType.
                if(Consts.typeToModule(it.type) == Consts.typeToModule(dianqi.type) && it.addr == dianqi.addr && it.channel == dianqi.channel && it.chlType == dianqi.chlType){
                    Toasts.show("设备已添加")
                    return@setOnClickListener
                }
            }
            // The bean passed in is changed in place before the listener is told.
            dianqi.apply {
                this.name = name
                this.room_uuid = room_uuid
                roomIndex = index
            }
            onActionListener?.onAction(CONFIRM, dianqi)
            dismiss()
        }
        mMenuView.findViewById<TextView>(R.id.btn_save).setOnClickListener { view ->
            var name = mMenuView.findViewById<EditText>(R.id.tv_device_name).text.toString()
            if (name.isEmpty()) {
                Toasts.show("请输入设备名")
                return@setOnClickListener
            }
            // Save skips the room and duplicate checks and leaves the room fields as they are.
            dianqi.name = name
            onActionListener?.onAction(SAVE, dianqi)
            dismiss()
        }
        mMenuView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { dismiss() }
        // Dismiss when a touch is released outside the popup content
        mMenuView.setOnTouchListener { v, event ->
            val top = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).top
            val bottom = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).bottom
            val left = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).left
            val right = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).right
            val x = event.x
            val y = event.y
            // Only a release outside layout_pop's bounds dismisses the popup. Returning true
            // consumes every touch that reaches the root view.
            if (event.action == MotionEvent.ACTION_UP) {
                if (x < left || x > right || y < top || y > bottom) {
                    dismiss()
                }
            }
            true
        }
    }
}
