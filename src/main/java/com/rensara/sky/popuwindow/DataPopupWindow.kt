/*
 * Shows a list of strings in a popup placed just below an anchor view and reports the tapped entry
 * to a caller's listener. The companion show method works out the width and position, builds the
 * popup, and displays it. The popup's init inflates the layout, fills a multitype RecyclerView
 * with the strings, and installs a handler for taps outside the list. The popup is handed to the
 * row provider as its OnActionListener. onAction forwards the item with the CLICK action and
 * closes the window.
 */
package com.rensara.sky.popuwindow

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.rensara.sky.R
import com.rensara.sky.adapter.StringViewProvider3
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.utils.UIUtils
import com.rensara.sky.widget.SimpleDividerItemDecoration4
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

@SuppressLint("InflateParams")
class DataPopupWindow(
    view: View,
    mWidth: Int,
    private val onActionListener: OnActionListener? = null,
    data: List<String>
) : PopupWindow(), OnActionListener {

    /**
     * Lazy so the init block below can read the anchor's context through it.
     */
    private val mContext: Context by lazy { view.context }
    private val mMenuView: View
    private val mItems = Items()
    private val mMultiTypeAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter(mItems) }

    /**
     * The incoming action is not passed on: the outer listener always receives CLICK with the
     * item, and the popup closes after each call.
     */
    override fun onAction(action: String, any: Any) {
        onActionListener?.onAction(CLICK, any)
        dismiss()
    }

    init {
        val layoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mMenuView = layoutInflater.inflate(R.layout.pop_data, null)

        contentView = mMenuView
        width = mWidth
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable, so the popup takes touches and key events while it is shown.
        isFocusable = true
        animationStyle = R.style.AppTheme_PopStyle

        mMenuView.findViewById<RecyclerView>(R.id.recycler_view).adapter = mMultiTypeAdapter
        mMenuView.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(SimpleDividerItemDecoration4(mContext))
        // Rows for String items come from StringViewProvider3, which is given this popup as its
        // action listener.
        mMultiTypeAdapter.register(String::class.java, StringViewProvider3(this))
        mItems.addAll(data)
        mMultiTypeAdapter.notifyDataSetChanged()
        // An ACTION_UP outside layout_pop's left, right, top and bottom dismisses the popup. For
        // bounds 0, 600, 0 and 400, a release at (300, 450) lies below the list and closes it.
        // Returning true consumes every touch.
        mMenuView.setOnTouchListener { _, event ->
            val height = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).top
            val bottonHeight = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).bottom
            val leftHeight = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).left
            val rightHeight = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).right
            val y = event.y
            val x = event.x

            if (event.action == MotionEvent.ACTION_UP) {
                if (x < leftHeight || x > rightHeight) {
                    dismiss()
                } else {
                    if (y < height) {
                        dismiss()
                    } else if (y > bottonHeight) {
                        dismiss()
                    }
                }
            }
            true
        }
    }

    companion object {
        private var CLICK = "DataPopupWindow.CLICK"
        fun show(
            view: View,
            onActionListener: OnActionListener? = null,
            data: List<String>,
            mDataWidth: View? = null
        ): DataPopupWindow {
            val ints = IntArray(2)
            var width: Int
            var height: Int
            // Without mDataWidth, the anchor view gives both width and position. Otherwise
            // mDataWidth gives them, and the status bar height is added to its height.
            if (mDataWidth == null) {
                view.getLocationInWindow(ints)
                width = view.width
                height = view.height
            } else {
                mDataWidth.getLocationInWindow(ints)
                width = mDataWidth.width
                height = UIUtils.getStatusBarHeight(view.context) + mDataWidth.height
            }
            val x = ints[0]
            // Puts the popup's top-left at the bottom-left of the measured view. An anchor at (20,
            // 300) that is 48 tall gives (20, 348). With mDataWidth at (0, 100), 40 tall, and a
            // 24-pixel status bar, y is 164.
            val y = ints[1] + height
            val dataPopupWindow = DataPopupWindow(view, width, onActionListener, data)
            // NO_GRAVITY makes x and y offsets from the window's top-left; the created popup is
            // then returned to the caller.
            dataPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y)
            return dataPopupWindow
        }
    }
}
