/*
 * Runs the first password-reset step, in which the code button first checks the phone with
 * UserPresenter.checkUser and only on success asks SmsPresenter to send an SMS code. A successful
 * send starts a 60-second countdown on a main-looper Handler that rewrites the button text each
 * second. isSendCode ignores further send requests while a send is pending or the countdown runs.
 * Submit validates the phone, code and two matching passwords, calls updateByCode and opens
 * ResetPasswordActivity2. The screen belongs to the "TYPE_RESET" group in ActivityStackUtils from
 * onCreate until onDestroy.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.exception.ExceptionHandler
import com.rensara.sky.presenter.SmsPresenter
import com.rensara.sky.presenter.UserPresenter
import com.rensara.sky.utils.ActivityStackUtils
import com.rensara.sky.utils.StringUtils
import com.rensara.sky.utils.Toasts

/**
 * 重置密码1
 */
class ResetPasswordActivity1 : BaseActivity() {

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, ResetPasswordActivity1::class.java)
            context.startActivity(intent)
        }

    }

    private val mSmsPresenter: SmsPresenter by lazy {
        SmsPresenter(this)
    }

    private val mUserPresenter: UserPresenter by lazy {
        UserPresenter(this)
    }

    /**
     * True while a new code may be requested. It turns false when a send starts and true again
     * if the send fails or when the countdown runs out.
     */
    private var isSendCode = true
    /**
     * Seconds left in the countdown, set back to 60 on every successful send.
     */
    private var mSecond = 60
    private val MESSAGE_START = 1

    /**
     * Each MESSAGE_START tick decrements mSecond, shows it and reposts itself one second later.
     * Starting from 60, the first tick shows 59 at once, the button reaches 0 after 59 more
     * seconds, and the tick one second after that takes the else branch and allows a new send.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGE_START) {
                if (mSecond > 0) {
                    mSecond--
                    val btnCode = findViewById(R.id.btn_code) as Button
                    btnCode.text = getString(R.string.register_code, mSecond)
                    sendMessageDelayed(obtainMessage(MESSAGE_START), 1000)
                } else {
                    isSendCode = true
                    val btnCode = findViewById(R.id.btn_code) as Button
                    btnCode.text = "重新发送"
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStackUtils.add("TYPE_RESET", this)
        setContentView(R.layout.activity_reset_password_1)
    }

    override fun onContentChanged() {
        super.onContentChanged()

        val tvUseProtocol = findViewById(R.id.tv_toolbar_title) as TextView
        tvUseProtocol.text = "重置密码"

        val btnCode = findViewById(R.id.btn_code) as Button
        btnCode.setOnClickListener {
            checkUser()
        }

        val btnSubmit = findViewById(R.id.btn_submit) as Button
        btnSubmit.setOnClickListener {
            updateByCode()
        }
    }

    /**
     * The phone is read and checked for emptiness here, and smsSend reads it again after the check
     * returns.
     */
    private fun checkUser() {
        val etPhone = findViewById(R.id.edit_phone) as EditText
        val phone = etPhone.text.toString()
        if (phone.isEmpty()) {
            Toasts.show("请输入手机号")
            return
        }

        // If the check fails, the error goes to ExceptionHandler and no code is requested.
        mUserPresenter.checkUser(phone).subscribe({
            smsSend()
        }, {
            ExceptionHandler.capture(it)
        })
    }

    private fun smsSend() {
        // Ignores taps while a send is in flight or the countdown is still running.
        if (!isSendCode) {
            return
        }

        val etPhone = findViewById(R.id.edit_phone) as EditText
        val phone = etPhone.text.toString()
        if (phone.isEmpty()) {
            Toasts.show("请输入手机号")
            return
        }

        // Cleared before the request goes out, so a second tap during the request returns at the
        // guard above.
        isSendCode = false
        mSmsPresenter.smsSend(phone).subscribe({
            mSecond = 60
            // The first tick is posted with no delay, so the button changes at once.
            mHandler.sendEmptyMessage(MESSAGE_START)
            Toasts.show("验证码已发送")
        }, {
            // A failed send allows the user to try again right away, with no countdown.
            isSendCode = true
            ExceptionHandler.capture(it)
        })
    }

    /**
     * The checks run in the order shown, and the first one that fails shows its toast and returns,
     * so the user sees one message at a time.
     */
    private fun updateByCode() {
        val etPhone = findViewById(R.id.edit_phone) as EditText
        val phone = etPhone.text.toString()

        val etCode = findViewById(R.id.edit_code) as EditText
        val code = etCode.text.toString()

        val etPassword1 = findViewById(R.id.edit_password_1) as EditText
        val password1 = etPassword1.text.toString()

        val etPassword2 = findViewById(R.id.edit_password_2) as EditText
        val password2 = etPassword2.text.toString()

        if (phone.isEmpty()) {
            Toasts.show("请输入手机号")
            return
        }
        if (code.isEmpty()) {
            Toasts.show("请输入验证码")
            return
        }
        if (password1.isEmpty()) {
            Toasts.show("请输入新密码")
            return
        }
        if (!StringUtils.isLetterOrNumber(password1)) {
            Toasts.show("密码只能输入字母数字")
            return
        }
        if (password2.isEmpty()) {
            Toasts.show("请确认新密码")
            return
        }
        // This runs only after both passwords are non-empty and the first has passed the
        // isLetterOrNumber check.
        if (password1 != password2) {
            Toasts.show("两次密码不一致")
            return
        }

        // The new password and the code go to updateByCode together with the phone. On success
        // step two opens, and this screen stays in the "TYPE_RESET" group.
        mUserPresenter.updateByCode(phone, password1, code).subscribe({
            ResetPasswordActivity2.start(this)
        }, {
            ExceptionHandler.capture(it)
        })
    }

    override fun onDestroy() {
        ActivityStackUtils.remove("TYPE_RESET", this)
        // Pending ticks are dropped so the handler no longer posts to this screen's button after
        // it is destroyed.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
