/*
 * Shows a popup menu of five text entries over a semi-transparent backdrop and reports which entry
 * was tapped. The init block inflates the layout and wires up the click and outside-touch
 * handling. onClick turns a tapped entry into its number, 1 to 5, for onActionListener, and every
 * click then dismisses the window.
 */
package com.rensara.sky.popuwindow

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListener

class TongdaoPopupWindow(val context: Activity, val onActionListener: OnActionListener) : PopupWindow(), View.OnClickListener {

    private val mMenuView: View

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated with no parent, so the popup's WRAP_CONTENT size, set below,
        // decides its size.
        mMenuView = inflater.inflate(R.layout.pop_tongdao, null)

        this.contentView = mMenuView
        // 设置弹出窗体的宽
        this.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // 设置弹出窗体的高
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // 设置弹出窗体可点击
        this.isFocusable = true

        // 设置弹出窗体动画效果
        this.animationStyle = R.style.AppTheme_PopStyle

        // 实例化一个ColorDrawable颜色为半透明
        val dw = ColorDrawable(ContextCompat.getColor(context, R.color.black_tran))
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw)

        // All five entries share this popup as their listener, and onClick tells them apart by
        // comparing the clicked view with each looked-up view.
        mMenuView.findViewById<TextView>(R.id.layout_1).setOnClickListener(this)
        mMenuView.findViewById<TextView>(R.id.layout_2).setOnClickListener(this)
        mMenuView.findViewById<TextView>(R.id.layout_3).setOnClickListener(this)
        mMenuView.findViewById<TextView>(R.id.layout_4).setOnClickListener(this)
        mMenuView.findViewById<TextView>(R.id.layout_5).setOnClickListener(this)

        // 点击弹出布局以外的区域时关闭窗口
        mMenuView.setOnTouchListener { v, event ->
            val height = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).top
            // The bounds of layout_pop are read on each touch, so they follow the current layout.
            // Event coordinates are relative to mMenuView, so the check only holds while
            // layout_pop sits directly inside mMenuView.
            val bottom = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).bottom
            val left = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).left
            val right = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).right
            val x = event.x
            val y = event.y
            if (event.action == MotionEvent.ACTION_UP) {
                // A release outside the box closes the popup: with layout_pop spanning y 200..600,
                // lifting a finger at y 100 dismisses it, while y 400 keeps it open.
                if (x < left || x > right || y < height || y > bottom) {
                    dismiss()
                }
            }
            // Returning true marks each touch that reaches the root view as handled.
            true
        }
    }

    override fun onClick(v: View?) {
        // Each entry is matched by equality; a view that matches none sends no action, but the
        // window is still dismissed below.
        when (v) {
            mMenuView.findViewById<TextView>(R.id.layout_1) -> {
                // The first argument is always an empty string here, and only the number
                // identifies the entry; tapping layout_3, for example, calls onAction("", 3).
                onActionListener.onAction("", 1)
            }
            mMenuView.findViewById<TextView>(R.id.layout_2) -> {
                onActionListener.onAction("", 2)
            }
            mMenuView.findViewById<TextView>(R.id.layout_3) -> {
                onActionListener.onAction("", 3)
            }
            mMenuView.findViewById<TextView>(R.id.layout_4) -> {
                onActionListener.onAction("", 4)
            }
            mMenuView.findViewById<TextView>(R.id.layout_5) -> {
                onActionListener.onAction("", 5)
            }
        }
        dismiss()
    }
}
