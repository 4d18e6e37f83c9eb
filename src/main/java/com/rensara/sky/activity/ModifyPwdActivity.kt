/*
 * Lets the user change a remote password after requesting an SMS verification code for the mobile
 * number saved in UserStore. onContentChanged shows that number and wires the two buttons. The
 * code button calls SmsPresenter, and on success starts a one-second Handler countdown that shares
 * mSecond and isSendCode with smsSend. The confirm button validates the form and calls
 * DevicePresenter.modifyPsw, closing the screen on success.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View

import com.rensara.sky.R
import com.rensara.sky.exception.ExceptionHandler
import com.rensara.sky.presenter.DevicePresenter
import com.rensara.sky.presenter.SmsPresenter
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.utils.Toasts

import kotlinx.android.synthetic.main.activity_modify_pwd.*

class ModifyPwdActivity : BaseActivity() {

    private val mDevicePresenter by lazy { DevicePresenter(this) }
    private val mSmsPresenter by lazy { SmsPresenter(this) }
    // True while a new code may be requested; smsSend clears it and the countdown end or a send
    // failure restores it.
    private var isSendCode = true   //发送验证码
    private var mSecond = 60
    private val MESSAGE_START = 1
    // Runs on the main looper so it can set btn_code's text; each message decrements mSecond and
    // reposts itself a second later, so from 60 the label runs 59 down to 0 and the resend text
    // appears on the 61st message, about 60 seconds in.
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGE_START) {
                if (mSecond > 0) {
                    mSecond--
                    btn_code.text = getString(R.string.register_code, mSecond)
                    sendMessageDelayed(obtainMessage(MESSAGE_START), 1000)
                } else {
                    isSendCode = true
                    btn_code.text = "重新发送"
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_pwd)
    }

    // Runs after setContentView installs the layout, so the synthetic view references resolve
    // here.
    override fun onContentChanged() {
        super.onContentChanged()
        tv_toolbar_title.text = "修改远程密码"
        val userStore = UserStore(this)
        tv_phone.text = userStore.user.mobile
        btn_code.setOnClickListener {
            smsSend()
        }
        btn_confirm.setOnClickListener {
            modifyPwd()
        }
    }

    private fun modifyPwd() {
        val code = edit_code.text.toString()
        val oldPwd = edit_old_pwd.text.toString()
        val newPwd = edit_new_pwd.text.toString()
        val rNewPwd = edit_new_pwd_again.text.toString()
        // Checks run in order and return at the first failure, so at most one toast is shown per
        // tap.
        if (code.isEmpty()) {
            Toasts.show("请输入验证码")
            return
        }
        if (oldPwd.isEmpty()) {
            Toasts.show("请输入原密码")
            return
        }
        if (newPwd.isEmpty()) {
            Toasts.show("请输入新密码")
            return
        }
        if (newPwd.length != 6) {
            Toasts.show("密码必须是6位数字")
            return
        }
        if (rNewPwd.isEmpty()) {
            Toasts.show("请输入确认密码")
            return
        }
        if (rNewPwd != newPwd) {
            Toasts.show("密码不一致")
            return
        }
        progressbar.visibility = View.VISIBLE
        // doOnTerminate hides the progress bar on success and on error; an error goes to
        // ExceptionHandler.capture and the screen stays open.
        mDevicePresenter.modifyPsw(code, oldPwd, newPwd).doOnTerminate { progressbar.visibility = View.GONE }
                .subscribe({
                    Toasts.show("修改成功")
                    finish()
                }, ExceptionHandler::capture)
    }

    private fun smsSend() {
        // Ignores taps while a send is pending or the countdown runs; isSendCode is set back
        // when the send fails or the countdown ends.
        if (!isSendCode) return
        val phone = tv_phone.text.toString()
        progressbar.visibility = View.VISIBLE
        isSendCode = false
        mSmsPresenter.smsSend(phone).doOnTerminate { progressbar.visibility = View.GONE }
                .subscribe({
                    // Reset so a resend after an earlier countdown starts again from 60.
                    mSecond = 60
                    mHandler.sendEmptyMessage(MESSAGE_START)
                    Toasts.show("验证码已发送")
                }, {
                    isSendCode = true
                    ExceptionHandler.capture(it)
                })
    }

    override fun onDestroy() {
        // Drops any queued countdown message so the handler stops updating btn_code once the
        // activity is destroyed.
        mHandler.removeMessages(MESSAGE_START)
        super.onDestroy()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ModifyPwdActivity::class.java))
        }
    }

}
