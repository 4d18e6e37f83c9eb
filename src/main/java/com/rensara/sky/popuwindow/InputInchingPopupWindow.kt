/*
 * Shows a full-screen popup for picking a time from 1 to 255 seconds. Tapping tv_time opens
 * DataPopupWindow over a list of labels, and the picked index is stored in mPosition. The confirm
 * button sends that zero-based index to the listener under the CONFIRM action, then closes the
 * popup. A touch released outside layout_pop closes it without reporting.
 */
package com.rensara.sky.popuwindow

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListener

@SuppressLint("InflateParams")
class InputInchingPopupWindow(
    view: View,
    private val onActionListener: OnActionListener? = null
) : PopupWindow() {

    companion object {

        private const val CONFIRM = "InputInchingPopupWindow.CONFIRM"

        fun show(view: View, onActionListener: OnActionListener?): InputInchingPopupWindow {
            return InputInchingPopupWindow(view, onActionListener).also { it.showAtLocation(view, 0, 0, 0) }
        }
    }

    private val mContext: Context by lazy {
        view.context
    }

    internal val mMenuView: View =
        (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.pop_input_inching, null)

    /**
     * Zero-based index into the seconds list, so 0 means "1秒". It stays 0 if the user confirms
     * without picking.
     */
    internal var mPosition: Int = 0

    init {
        // 设置弹出窗体的View
        contentView = mMenuView
        // 设置弹出窗体的宽
        width = ViewGroup.LayoutParams.MATCH_PARENT
        // 设置弹出窗体的高
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // 设置弹出窗体可获取焦点
        isFocusable = true
        animationStyle = R.style.AppTheme_PopStyle

        mMenuView.findViewById<TextView>(R.id.tv_time).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Rebuilt on each tap; index i holds the label for i + 1 seconds.
                val list = ArrayList<String>().apply {
                    for (i in 1..255) add("${i}秒")
                }
                DataPopupWindow.show(view, object : OnActionListener {
                    override fun onAction(action: String?, obj: Any?) {
                        // The picked value is cast to Int and used as an index into list. For
                        // example, picking "5秒" stores 4, and the label shown becomes list[4].
                        mPosition = obj as Int
                        mMenuView.findViewById<TextView>(R.id.tv_time).text = list[mPosition]
                    }
                }, list, v)
            }
        })
        mMenuView.findViewById<TextView>(R.id.btn_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Sends the index rather than the seconds, so the listener must add 1 to get the
                // duration.
                onActionListener?.onAction(CONFIRM, mPosition)
                dismiss()
            }
        })

        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(object : View.OnTouchListener {
            // Uses the same rule as the confirm path's hit test: only an ACTION_UP outside
            // layout_pop's edges dismisses, and every touch is consumed.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val height = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).top
                val bottom = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).bottom
                val left = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).left
                val right = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).right
                val y = event.y
                val x = event.x
                if (event.action == MotionEvent.ACTION_UP) {
                    if (x < left || x > right || y < height || y > bottom) {
                        dismiss()
                    }
                }
                return true
            }
        })
    }
}
