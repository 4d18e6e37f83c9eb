/*
 * Shows a wrap-content popup that lists the default room names from resources and reports the
 * picked one to the caller. The window is handed to StringViewProvider2 as its OnActionListener,
 * so any onAction the provider raises reaches onAction here. That method forwards the item to the
 * caller's listener, tagged CLICK, and then closes the window.
 */
package com.rensara.sky.popuwindow

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.rensara.sky.R
import com.rensara.sky.adapter.StringViewProvider2
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.widget.SimpleDividerItemDecoration2

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

@SuppressLint("InflateParams")
class PickRoomPopupWindow(
        val context: Activity,
        private val onActionListener: OnActionListener
) : PopupWindow(), View.OnClickListener,OnActionListener {

    /**
     * Holds only Strings, the one type registered with the adapter, and is filled once in init
     * from room_default_names.
     */
    private val mItems = Items()
    private val mMultiTypeAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter(mItems) }

    private val mMenuView: View =
            (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.pop_pick_room, null)

    private var mReasons: Array<String>? = null

    init {
        contentView = mMenuView

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        animationStyle = R.style.AppTheme_PopStyle
        //实例化一个ColorDrawable颜色为半透明
        val dw = ColorDrawable(ContextCompat.getColor(context, R.color.black_tran))
        //设置弹出窗体的背景
        setBackgroundDrawable(dw)

        mMenuView.findViewById<RecyclerView>(R.id.recycler_view).adapter = mMultiTypeAdapter
        mMenuView.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(SimpleDividerItemDecoration2(context))

        mMultiTypeAdapter.register(String::class.java, StringViewProvider2(this))

        mReasons = context.resources.getStringArray(R.array.room_default_names)
        // The names are copied into mItems and the adapter is refreshed, because the list was
        // still empty when the adapter was attached.
        mItems.addAll(mReasons!!.toList())
        mMultiTypeAdapter.notifyDataSetChanged()

        mMenuView.setOnTouchListener { _, event ->
            //获取pop_layout布局的顶部，底部，左侧和右侧的坐标
            val top = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).top
            val bottom = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).bottom
            val left = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).left
            val right = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).right
            //获取手指按下的坐标
            val x = event.x
            val y = event.y

            if (event.action == MotionEvent.ACTION_UP) {
                // Only a finger lifted outside layout_pop dismisses the window. Returning true
                // consumes every touch on the content view.
                if (x < left || x > right || y < top || y > bottom) {
                    dismiss()
                }
            }
            return@setOnTouchListener true
        }

    }


    companion object {
        /**
         * Action tag sent with the picked item, so the caller's listener can tell this event apart
         * from others.
         */
        val CLICK = "PickRoomPopupWindow.CLICK"
    }


    /**
     * Any click routed to this window just closes it, without reporting a choice.
     */
    override fun onClick(v: View?) {
        dismiss()
    }

    override fun onAction(action: String, any: Any) {
        // The provider's own action string is replaced by CLICK, and any is the item exactly as
        // the provider passed it.
        onActionListener.onAction(CLICK, any)
        dismiss()
    }


}
