/*
 * SMS-code login screen. Tapping the code button first calls UserPresenter.checkUser for the
 * entered phone, and only on success calls smsSend, which sends through SmsPresenter and starts a
 * countdown run by mHandler on the main looper. smsSend and the handler share isSendCode and
 * mSecond: the flag turns false when a send starts and true again when the send fails or the
 * countdown ends. Login calls loginByCode and, on success, opens SwitchRoomActivity and clears
 * "TYPE_LOGIN" in ActivityStackUtils.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar

import com.rensara.sky.R
import com.rensara.sky.exception.ExceptionHandler
import com.rensara.sky.presenter.SmsPresenter
import com.rensara.sky.presenter.UserPresenter
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.utils.ActivityStackUtils
import com.rensara.sky.utils.Toasts

class LoginActivity2 : BaseActivity() {
    private val mUserPresenter by lazy { UserPresenter(this) } //用户登录管理
    private val mSmsPresenter by lazy { SmsPresenter(this) } //短信发送接口
    /**
     * False while a send is pending or a countdown runs, which blocks repeat SMS sends.
     */
    private var isSendCode = true //是否可点击发送验证码
    private var mSecond = 60 //剩余秒数
    /**
     * This is the only message code the handler acts on.
     */
    private val MESSAGE_START = 1 //消息-开始

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStackUtils.add("TYPE_LOGIN", this)
        setContentView(R.layout.activity_login_3)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<Button>(R.id.btn_login).setOnClickListener { login() }
        findViewById<Button>(R.id.btn_code).setOnClickListener { checkUser() }
        findViewById<EditText>(R.id.edit_phone).setText(UserStore(this).mobile)

    }

    private fun login() {
        val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
        val code = findViewById<EditText>(R.id.edit_code).text.toString()
        if (phone.isEmpty()) {
            Toasts.show("请输入手机号")
            return
        }
        if (code.isEmpty()) {
            Toasts.show("请输入验证码")
            return
        }
        mUserPresenter.loginByCode(phone, code)
                .subscribe({
                    SwitchRoomActivity.start(this, "TYPE_LOGIN")
                    // LoginActivity and this screen both register under "TYPE_LOGIN", so this one
                    // clear call covers the login screens of both kinds.
                    ActivityStackUtils.clear("TYPE_LOGIN")
                }, ExceptionHandler::capture)
    }

    private fun checkUser() {
        val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
        if (phone.isEmpty()) {
            Toasts.show("请输入手机号")
            return
        }
        // The SMS is sent only if the user check succeeds; a failed check goes to ExceptionHandler
        // and leaves isSendCode unchanged.
        mUserPresenter.checkUser(phone)
                .subscribe({
                    smsSend()
                }, ExceptionHandler::capture)
    }

    private fun smsSend() {
        // Taps during a pending send or the countdown are ignored.
        if (!isSendCode) return
        val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
        if (phone.isEmpty()) {
            Toasts.show("请输入手机号")
            return
        }
        isSendCode = false
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
        // doOnTerminate hides the progress bar after either a successful or a failed send.
        mSmsPresenter.smsSend(phone)
                .doOnTerminate { findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE }
                .subscribe({
                    // Every successful send resets the count to 60 before the first tick is
                    // posted.
                    mSecond = 60
                    mHandler.sendEmptyMessage(MESSAGE_START)
                    Toasts.show("验证码已发送")
                }, {
                    // After a failed send the flag turns true again, so the user can retry at once
                    // without waiting for a countdown.
                    isSendCode = true
                    ExceptionHandler.capture(it)
                })
    }

    /**
     * Example: with mSecond at 60, the first message is handled at once, lowers it to 59, updates
     * the button text and posts the next tick 1000 ms later; after 60 ticks it reaches 0, and the
     * next message re-enables sending and sets the resend label, so sending stays blocked for
     * about 60 seconds.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGE_START) {
                if (mSecond > 0) {
                    mSecond--
                    findViewById<Button>(R.id.btn_code).text = getString(R.string.register_code, mSecond)
                    sendMessageDelayed(obtainMessage(MESSAGE_START), 1000)
                } else {
                    isSendCode = true
                    findViewById<Button>(R.id.btn_code).text = "重新发送"
                }
            }
        }
    }

    override fun onDestroy() {
        ActivityStackUtils.remove("TYPE_LOGIN", this)
        // This removes the pending delayed tick, so the handler does not go on updating btn_code
        // after the activity is destroyed.
        mHandler.removeMessages(MESSAGE_START)
        super.onDestroy()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity2::class.java))
        }
    }

}
