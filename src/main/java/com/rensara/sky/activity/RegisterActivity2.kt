/*
 * Second registration step: it sends an SMS code to the phone number from the intent extra, runs a
 * resend countdown, and checks the typed code before opening the third step. The send lock
 * `isSendCode`, the counter `mSecond` and the handler's self-reposting `MESSAGE_START` tick
 * together form the countdown. `smsSend` starts the countdown, `handleMessage` advances it, and
 * `onPause`/`onResume` stop and restart it. The activity joins the "TYPE_REGISTER" group in
 * `ActivityStackUtils` on create and leaves it on destroy.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.rensara.sky.R
import com.rensara.sky.exception.ExceptionHandler
import com.rensara.sky.presenter.SmsPresenter
import com.rensara.sky.utils.ActivityStackUtils
import com.rensara.sky.utils.HtmlUtils
import com.rensara.sky.utils.Toasts

import kotlinx.android.synthetic.main.activity_register_2.*

class RegisterActivity2 : BaseActivity() {

    companion object {
        fun start(context: Context, phone: String) {
            val intent = Intent(context, RegisterActivity2::class.java)
            intent.putExtra("phone", phone)
            context.startActivity(intent)
        }
    }

    private val mPhone by lazy { intent.getStringExtra("phone") }

    private val mSmsPresenter by lazy { SmsPresenter(this) }

    // True means a new code may be requested; it stays false from the start of a send until the
    // countdown ends.
    private var isSendCode = true
    // After a successful send this is reset to 60, and the immediate first tick shows 59. The tick
    // that finds 0 re-enables resending, about 60 seconds after the send.
    private var mSecond = 60

    private val MESSAGE_START = 1

    // Counts the resend button down once per second until a new code may be requested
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
        ActivityStackUtils.add("TYPE_REGISTER", this)
        setContentView(R.layout.activity_register_2)
    }

    // Runs after `setContentView`, so the synthetic view references are usable here.
    override fun onContentChanged() {
        super.onContentChanged()
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        tv_toolbar_title.text = "注册"

        val hint = getString(R.string.register_hint_1, mPhone)
        tv_hint.text = HtmlUtils.fromHtml(hint)

        btn_next.setOnClickListener {
            smsCheck()
        }

        // A code is requested as soon as the screen's content is set, without waiting for a tap.
        smsSend()
        btn_code.setOnClickListener {
            smsSend()
        }
    }

    private fun smsSend() {
        if (!isSendCode) {
            return
        }

        // The lock holds while the send is pending; a failed request leaves the button usable.
        isSendCode = false
        mSmsPresenter.smsSend(mPhone).subscribe({
            mSecond = 60
            // Clears any queued tick first, so only one countdown chain decrements `mSecond`.
            mHandler.removeMessages(MESSAGE_START)
            mHandler.sendEmptyMessage(MESSAGE_START)

            Toasts.show("验证码已发送")
        }, {
            isSendCode = true
            ExceptionHandler.capture(it)
        })
    }

    private fun smsCheck() {
        val code = edit_code.text.toString()
        if (code.isEmpty()) {
            Toasts.show("请输入验证码")
            return
        }

        // On success the same phone number moves on to `RegisterActivity3`; on failure the user
        // stays here.
        mSmsPresenter.smsCheck(mPhone, code).subscribe({
            RegisterActivity3.start(this, mPhone)
        }, ExceptionHandler::capture)
    }

    override fun onPause() {
        super.onPause()
        // Only the queued tick is dropped; `mSecond` and `isSendCode` keep their values, so
        // `onResume` can continue the count.
        mHandler.removeMessages(MESSAGE_START)
    }

    override fun onResume() {
        super.onResume()
        // Picks the countdown up again where it stopped while the screen was paused.
        if (!isSendCode && !mHandler.hasMessages(MESSAGE_START)) {
            mHandler.sendEmptyMessageDelayed(MESSAGE_START, 1000)
        }
    }

    override fun onDestroy() {
        // Leaves the "TYPE_REGISTER" group before the base class tears the activity down.
        ActivityStackUtils.remove("TYPE_REGISTER", this)
        super.onDestroy()
    }
}
