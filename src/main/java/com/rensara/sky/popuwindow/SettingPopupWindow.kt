/*
 * Shows a full-screen settings menu over an Activity. Six menu entries share one onClick, which
 * matches the tapped view against each entry, runs that entry's action and then dismisses the
 * popup. Logout clears the stored user, broadcasts an account-change action, opens login and
 * finishes the host Activity. Project settings open behind a password dialog unless
 * MingouApplication.isEngineEntered is already true, and a correct password sets that flag. A tap
 * outside layout_pop also dismisses the popup.
 */
package com.rensara.sky.popuwindow

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.text.InputType
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.activity.LoginActivity
import com.rensara.sky.activity.OtherSettingActivity
import com.rensara.sky.activity.ProjectSettingActivity
import com.rensara.sky.activity.SettingDeviceActivity
import com.rensara.sky.activity.SwitchRoomActivity
import com.rensara.sky.activity.TimerSettingActivity
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.util.StringUtil
import com.rensara.sky.utils.Consts
import com.rensara.sky.utils.Toasts

@SuppressLint("InflateParams")
class SettingPopupWindow(val context: Activity) : PopupWindow(), View.OnClickListener {

    private val mMenuView: View

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mMenuView = inflater.inflate(R.layout.pop_setting, null)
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
        val dw = ColorDrawable(ContextCompat.getColor(context, R.color.black_tran))
        //设置弹出窗体的背景
        setBackgroundDrawable(dw)
        // All six entries register this as listener, and onClick tells them apart by comparing
        // views.
        mMenuView.findViewById<TextView>(R.id.layout_logout).setOnClickListener(this)
        mMenuView.findViewById<TextView>(R.id.layout_setting_device).setOnClickListener(this)
        mMenuView.findViewById<TextView>(R.id.layout_other_setting).setOnClickListener(this)
        mMenuView.findViewById<TextView>(R.id.layout_project_setting).setOnClickListener(this)
        mMenuView.findViewById<TextView>(R.id.layout_timer_setting).setOnClickListener(this)
        mMenuView.findViewById<TextView>(R.id.layout_account_setting).setOnClickListener(this)


        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener { _, event ->
            val height = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).top
            // Bounds are read at touch time, with height holding the top of layout_pop and y its
            // bottom. An ACTION_UP outside them, such as x=50 when left is 100, dismisses the
            // popup. Every event is consumed.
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
        // The version text is a fixed string, not read from the package info.
        mMenuView.findViewById<TextView>(R.id.tv_version).text = "版本号：1.3.1"
    }

    /**
     * when compares the clicked view with each entry found by id. A view matching no entry skips
     * every branch and only dismisses.
     */
    override fun onClick(view: View?) {
        when (view) {
            //切换帐号
            mMenuView.findViewById<TextView>(R.id.layout_account_setting) -> {
                SwitchRoomActivity.start(context)
            }
            //退出登录
            mMenuView.findViewById<TextView>(R.id.layout_logout) -> {
                // The order is clear the stored user, broadcast the change, start login, then
                // finish the host so it leaves the back stack.
                UserStore(context).clear()
                val intent = Intent(Consts.ACTION_EZ_VOICE_ACCOUNT_CHANGED)
                context.sendBroadcast(intent)
                LoginActivity.start(context)
                context.finish()
            }
            //主机配置
            mMenuView.findViewById<TextView>(R.id.layout_setting_device) -> {
                SettingDeviceActivity.start(context)
            }
            mMenuView.findViewById<TextView>(R.id.layout_timer_setting) -> {
                TimerSettingActivity.start(context)
            }
            //其他设置
            mMenuView.findViewById<TextView>(R.id.layout_other_setting) -> {
                OtherSettingActivity.start(context)
            }
            //工程设置
            mMenuView.findViewById<TextView>(R.id.layout_project_setting) -> {
                // Once the flag is true, project settings open directly with no prompt.
                if (!MingouApplication.isEngineEntered) {
                    val nameEdit = EditText(context)
                    // The password input type hides typed characters.
                    nameEdit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    // The dialog can't be cancelled and has only a 确定 button. Every exit therefore
                    // goes through the check below, and a failed check just closes it with a
                    // toast.
                    AlertDialog.Builder(context).setTitle("请输入工程密码")
                            .setCancelable(false)
                            .setView(nameEdit)
                            .setPositiveButton("确定") { _, _ ->
                                val pwd = nameEdit.text.toString()
                                // A blank entry and a wrong entry each show their own toast and
                                // leave isEngineEntered unchanged.
                                if (StringUtil.isNotBlank(pwd)) {
                                    if (pwd == "PROJECT_PASSWORD_PLACEHOLDER") {
                                        // The flag is set before the Activity starts, so later
                                        // taps on this entry skip the dialog.
                                        MingouApplication.isEngineEntered = true
                                        ProjectSettingActivity.start(context)
                                    } else {
                                        Toasts.show("密码输入错误！")
                                        return@setPositiveButton
                                    }
                                } else {
                                    Toasts.show("密码不能为空！")
                                    return@setPositiveButton
                                }
                            }.show()
                } else {
                    ProjectSettingActivity.start(context)
                }
            }
        }
        // Dismissal runs after every branch. For project settings it happens as soon as the dialog
        // is shown, without waiting for an answer.
        dismiss()
    }

}
