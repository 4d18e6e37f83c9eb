/*
 * A full-screen popup confirms deleting a home with an SMS code. Building it immediately requests
 * a code for the stored user's mobile. After a successful send, the get-code button runs a
 * countdown. Confirm sends the typed code, the home's id and the mobile to
 * DevicePresenter.deviceDelete. Each request shows the shared progress bar, hides it when the
 * request terminates and hands its subscription to addSubscribe. A successful delete reports
 * DELETE to the optional listener and closes the popup.
 */
package com.rensara.sky.popuwindow

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.exception.ExceptionHandler
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.model.HomeModel
import com.rensara.sky.presenter.DevicePresenter
import com.rensara.sky.presenter.SmsPresenter
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.utils.CountDownTimerUtils
import com.rensara.sky.utils.Toasts

/**
 * 删除家庭弹窗
 */
@SuppressLint("InflateParams")
class DeleteHomePopupWindow(view: View, val homeModel: HomeModel, private val onActionListener: OnActionListener? = null) : BasePopupWindow() {
    companion object {
        const val DELETE = "DeleteHomePopupWindow.DELETE"
        /**
         * Building the popup runs init, which already calls smsSend, so every show sends a new
         * code before the popup appears.
         */
        fun show(view: View, homeModel: HomeModel, onActionListener: OnActionListener?): DeleteHomePopupWindow {
            return DeleteHomePopupWindow(view, homeModel, onActionListener).apply {
                showAtLocation(view, Gravity.NO_GRAVITY, 0, 0)
            }
        }
    }

    /**
     * Taken lazily from the anchor view. Its first use is inside init, where it inflates the
     * layout.
     */
    private val mContext by lazy { view.context }
    private val mMenuView: View
    private val mCountDownTimerUtils by lazy { CountDownTimerUtils() }
    private val mSmsPresenter by lazy { SmsPresenter(mContext) }
    private val mDevicePresenter by lazy { DevicePresenter(mContext) }

    /**
     * The order of these steps matters. mMenuView must be assigned before the final smsSend call,
     * because smsSend and every listener look up their views through it.
     */
    init {
        //加载布局
        mMenuView = (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.pop_delete_home, null)
        this.contentView = mMenuView
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT

        // 设置可触摸弹出框以外
        this.isFocusable = true
        this.animationStyle = R.style.AppTheme_PopStyle
        // The content view fills the window, so this listener closes the popup when a touch is
        // released outside the layout_pop box. For example, if the box spans top 400 to bottom
        // 900, releasing at y = 300 dismisses it. Returning true consumes every touch, including
        // those inside the box.
        mMenuView.setOnTouchListener { _, event ->
            val lp = mMenuView.findViewById<LinearLayout>(R.id.layout_pop)
            val top = lp.top
            val bottom = lp.bottom
            val left = lp.left
            val right = lp.right
            val x = event.x
            val y = event.y
            if (event.action == MotionEvent.ACTION_UP) {
                if (x < left || x > right || y < top || y > bottom) {
                    dismiss()
                }
            }
            true
        }

        mMenuView.findViewById<TextView>(R.id.btn_get_code).setOnClickListener { smsSend() }
        mMenuView.findViewById<TextView>(R.id.btn_confirm).setOnClickListener { deviceDelete() }

        //获取验证码
        smsSend()
    }

    /**
     * Each value emitted by interval(60) becomes the button label; a value of 45 shows "45s", in
     * gray, and the button is not clickable. When the sequence terminates, the button becomes
     * clickable again and turns black with the retry text. Errors are ignored.
     */
    private fun getCode() {
        mCountDownTimerUtils
                .interval(60)
                .doOnTerminate {
                    mMenuView.findViewById<TextView>(R.id.btn_get_code).isClickable = true
                    mMenuView.findViewById<TextView>(R.id.btn_get_code).text = "重新发送"
                    ContextCompat.getColor(mContext, R.color.text_black).run {
                        mMenuView.findViewById<TextView>(R.id.btn_get_code).setTextColor(this)

                    }
                }.subscribe({
                    mMenuView.findViewById<TextView>(R.id.btn_get_code).isClickable = false
                    mMenuView.findViewById<TextView>(R.id.btn_get_code).text = "${it}s"
                    ContextCompat.getColor(mContext, R.color.text_gray).run {
                        mMenuView.findViewById<TextView>(R.id.btn_get_code).setTextColor(this)
                    }
                }, {

                }).apply {
                    addSubscribe(this)
                }

    }

    /**
     * The same method serves both the automatic send in init and the get-code button.
     */
    private fun smsSend() {
        mMenuView.findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
        val mobile: String = UserStore(mContext).mobile
        // The button holds while the send is pending. The countdown starts only after the send
        // succeeds; a failed send makes the button clickable again, so the user can retry.
        mMenuView.findViewById<TextView>(R.id.btn_get_code).isClickable = false
        mSmsPresenter
                .smsSend(mobile).doOnTerminate { mMenuView.findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE }.subscribe({
                    Toasts.show("验证码已发送")
                    getCode()
                }, {
                    mMenuView.findViewById<TextView>(R.id.btn_get_code).isClickable = true
                    ExceptionHandler.capture(it)
                })
                .apply { addSubscribe(this) }
    }

    /**
     * An empty code shows a toast and returns before any progress bar or request. Whitespace
     * counts as input.
     */
    private fun deviceDelete() {
        val code = mMenuView.findViewById<EditText>(R.id.edit_code).text.toString()
        if (code.isEmpty()) {
            Toasts.show("请输入验证码")
            return
        }
        mMenuView.findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
        // The id passed as deviceId is the home's id from homeModel.
        val deviceId: String = homeModel.id
        val mobile: String = UserStore(mContext).mobile
        mDevicePresenter.deviceDelete(deviceId, mobile, code)
                .doOnTerminate { mMenuView.findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE }
                .subscribe(
                        {
                            Toasts.show("删除成功")
                            // DELETE is sent with an empty string as its payload. An error from
                            // the request leaves the popup open and goes to
                            // ExceptionHandler.capture.
                            onActionListener?.onAction(DELETE, "")
                            dismiss()
                        }, ExceptionHandler::capture
                ).apply { addSubscribe(this) }
    }

}
