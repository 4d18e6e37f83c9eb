/*
 * Shows a full-screen popup where the user picks a room and enters a scene name and hex address
 * and channel, checks them, and passes the parsed values to an optional SceneCopyListener.
 * Building the popup registers it on the default EventBus, and dismiss unregisters it. While it is
 * registered, every OriginalData event goes to DeviceParse.format on the main thread. mRoomIndex
 * is set by the DataPopupWindow selection callback and read by the confirm button. Call show() to
 * build the popup and display it over the anchor view's window.
 */
package com.rensara.sky.popuwindow

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.inter.SceneCopyListener
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.utils.StringUtils
import com.rensara.sky.utils.Toasts
import com.xuhao.didi.core.pojo.OriginalData

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("InflateParams")
class SceneCopyPopupWindow(view: View, private val sceneCopyListener: SceneCopyListener? = null) : PopupWindow() {

    /**
     * The context comes from the anchor view. Although lazy, it is first read in init, so it
     * resolves while the popup is being built.
     */
    private val mContext: Context by lazy { view.context }

    private val mMenuView: View

    /**
     * The names keep the order of allDatas.rooms, so an index from the picker points at the same
     * room. The list is built once, so later changes to allDatas are not seen.
     */
    private val rooms: List<String> by lazy {
        val allDatas = MingouApplication.getInstance().allDatas
        val rooms = allDatas.rooms
        rooms.map { it.name }
    }

    /**
     * -1 means no room is chosen yet. Confirm is refused until the picker callback stores a real
     * index.
     */
    private var mRoomIndex = -1

    init {
        // The isRegistered check avoids registering this instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mMenuView = inflater.inflate(R.layout.pop_scene_copy, null)
        //设置弹出窗体的View
        contentView = mMenuView
        //设置弹出窗体的宽
        width = ViewGroup.LayoutParams.MATCH_PARENT
        //设置弹出窗体的高
        height = ViewGroup.LayoutParams.MATCH_PARENT
        //设置弹出窗体可点击
        isFocusable = true
        //设置弹出窗体动画效果
        animationStyle = R.style.AppTheme_PopStyle

        //实例化一个ColorDrawable颜色为半透明
        val dw = ColorDrawable(ContextCompat.getColor(mContext, R.color.black_tran))
        //设置弹出窗体的背景
        setBackgroundDrawable(dw)
        // Dismisses on an ACTION_UP outside layout_pop's bounds. Here height holds its top and y
        // holds its bottom. For example, with bounds x 0..1080 and y 600..1400, a tap at y=300
        // closes the popup. Returning true consumes every touch that reaches mMenuView.
        mMenuView.setOnTouchListener { _, event ->
            val height = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).top
            val y = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).bottom
            val left = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).left
            val right = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).right
            val x = event.x
            val _y = event.y
            if (event.action == MotionEvent.ACTION_UP) {
                if (x < left || x > right || _y < height || _y > y)
                    dismiss()
            }
            true
        }



        mMenuView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        mMenuView.findViewById<TextView>(R.id.tv_room).setOnClickListener {
            // The picker's callback ignores action and casts data to Int as an index into rooms.
            // It then shows that room's name on tv_room.
            DataPopupWindow.show(view, OnActionListener { action, data ->
                mRoomIndex = data as Int
                mMenuView.findViewById<TextView>(R.id.tv_room).text = rooms[mRoomIndex]
            }, rooms, it)
        }

        // The checks run in order: room, name, address, channel. The first failure shows a toast
        // and leaves the popup open with its input kept.
        mMenuView.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            val index = mRoomIndex
            val name = mMenuView.findViewById<EditText>(R.id.et_scene).text.toString()
            val address = mMenuView.findViewById<EditText>(R.id.et_address).text.toString()
            val channel = mMenuView.findViewById<EditText>(R.id.et_channel).text.toString()
            if (index == -1) {
                Toasts.show("请选择房间")
                return@setOnClickListener
            } else if (name.isEmpty()) {
                Toasts.show("请填写情景名称")
                return@setOnClickListener
            } else if (!StringUtils.isHexInt(address)) {
                Toasts.show("请填写正确的地址")
                return@setOnClickListener
            } else if (!StringUtils.isHexInt(channel)) {
                Toasts.show("请填写正确的通道")
                return@setOnClickListener
            }

            // If no listener was given, confirming only closes the popup.
            sceneCopyListener?.copy(index, name, Integer.parseInt(address, 16), Integer.parseInt(channel, 16))
            dismiss()
        }


    }

    /**
     * While registered, this receives every posted OriginalData and hands its head and body bytes
     * to DeviceParse.format.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cmdResponse(data: OriginalData) {
        DeviceParse.format(data.headBytes, data.bodyBytes)
    }

    override fun dismiss() {
        // Unregistering before super.dismiss stops events from arriving once the popup closes.
        EventBus.getDefault().unregister(this)
        super.dismiss()
    }

    companion object {
        fun show(view: View, sceneCopyListener: SceneCopyListener?): SceneCopyPopupWindow {
            val instance = SceneCopyPopupWindow(view, sceneCopyListener)
            // NO_GRAVITY at 0,0 places the full-screen window at the top-left of the anchor view's
            // window.
            instance.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0)
            return instance
        }
    }

}
