/*
 * Runs a device transfer screen: the stored user's mobile number is shown locked, an SMS code is
 * requested for it, and the code plus a receiving number are submitted with the device ID from the
 * launching intent. Both requests show the shared progress bar until they end, whether they
 * succeed or fail. isSendCode and mSecond are shared by smsSend and a main-thread Handler whose
 * one-second ticks drive the code button's countdown and block resends until it finishes.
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
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.presenter.DevicePresenter
import com.rensara.sky.presenter.SmsPresenter
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.utils.ActivityStackUtils
import com.rensara.sky.utils.Toasts
import com.rensara.sky.exception.ExceptionHandler

class TransferActivity2 : BaseActivity() {

    /**
     * Read once on first use; holds null if the activity was started without the extra that
     * start() puts in.
     */
    private val mDeviceId by lazy { intent.getStringExtra("deviceId") }
    private val mDevicePresenter by lazy { DevicePresenter(this) }
    private val mSmsPresenter by lazy { SmsPresenter(this) }

    // 短信验证码重发间隔时间 s
    private var isSendCode = true
    private var mSecond = 60
    private val MESSAGE_START = 1
    /**
     * Each tick decrements mSecond before showing it and queues the next tick one second later.
     * Starting from 60, the label reads 59 at once and 0 after 59 seconds; the tick a second after
     * that finds 0, re-enables sending and shows the resend text.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGE_START) {
                if (mSecond > 0) {
                    val button = findViewById<Button>(R.id.btn_code)
                    button.text = getString(R.string.register_code, --mSecond)
                    sendMessageDelayed(obtainMessage(MESSAGE_START), 1000)
                } else {
                    isSendCode = true
                    val button = findViewById<Button>(R.id.btn_code)
                    button.text = "重新发送"
                }
            }
        }
    }

    companion object {
        fun start(context: Context, deviceId: String) {
            val intent = Intent(context, TransferActivity2::class.java)
            intent.putExtra("deviceId", deviceId)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Joins the TYPE_TRANSFER group that a successful transfer clears; onDestroy removes it
        // again.
        ActivityStackUtils.add("TYPE_TRANSFER", this)
        setContentView(R.layout.activity_transfer_2)
    }

    /**
     * Runs once setContentView has installed the layout, so the views below can be found.
     */
    override fun onContentChanged() {
        super.onContentChanged()

        val textView = findViewById<TextView>(R.id.tv_toolbar_title)
        textView.text = "过户"

        val btnSubmit = findViewById<Button>(R.id.btn_submit)
        btnSubmit.setOnClickListener { smsCheck() }
        val btnCode = findViewById<Button>(R.id.btn_code)
        btnCode.setOnClickListener { smsSend() }

        val editPhone = findViewById<EditText>(R.id.edit_phone)
        // The sender number cannot be edited; it is filled from the logged-in user's record, so
        // the code is requested for that number.
        editPhone.isEnabled = false

        val editPhone1 = findViewById<EditText>(R.id.edit_phone)
        val store = UserStore(this)
        val user = store.user
        editPhone1.setText(user.mobile)
    }

    /**
     * 短信验证码发送
     */
    private fun smsSend() {
        // Ignores taps while a send or countdown is running.
        if (!isSendCode) return

        val editPhone = findViewById<EditText>(R.id.edit_phone)
        val phoneNum = editPhone.text.toString()
        if (phoneNum.isEmpty()) {
            Toasts.show("请输入手机号")
            return
        }

        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        progressBar.visibility = View.VISIBLE
        isSendCode = false
        mSmsPresenter.smsSend(phoneNum)
                .doOnTerminate {
                    val progressBar = findViewById<ProgressBar>(R.id.progressbar)
                    progressBar.visibility = View.GONE
                }
                .subscribe({
                    // The countdown starts only after a successful send; a failed send releases
                    // the lock so it can be retried at once.
                    // Reset so every countdown runs the full 60 seconds.
                    mSecond = 60
                    mHandler.sendEmptyMessage(MESSAGE_START)
                    Toasts.show("验证码已发送")
                }, {
                    isSendCode = true
                    ExceptionHandler.capture(it)
                })
    }

    /**
     * 短信验证码检查
     */
    private fun smsCheck() {
        val editPhone = findViewById<EditText>(R.id.edit_phone)
        val phoneNum = editPhone.text.toString()
        val editCode = findViewById<EditText>(R.id.edit_code)
        val code = editCode.text.toString()
        val editPhone2 = findViewById<EditText>(R.id.edit_phone_2)
        val phoneNum2 = editPhone2.text.toString()

        // Fields are checked in the order sender, code, receiver; the first empty one gets a toast
        // and no request is sent.
        if (phoneNum.isEmpty()) {
            Toasts.show("请输入手机号")
            return
        }

        if (code.isEmpty()) {
            Toasts.show("请输入验证码")
            return
        }

        if (phoneNum2.isEmpty()) {
            Toasts.show("请输入接收方手机号")
            return
        }

        val progressBar = findViewById<ProgressBar>(R.id.progressbar)
        progressBar.visibility = View.VISIBLE
        mDevicePresenter.transfer(mDeviceId, phoneNum, code, phoneNum2)
                .doOnTerminate {
                    val progressBar = findViewById<ProgressBar>(R.id.progressbar)
                    progressBar.visibility = View.GONE
                }
                .subscribe({
                    Toasts.show("过户成功")
                    // The group this screen joined in onCreate is cleared only after the transfer
                    // succeeds; on error the screen stays open for another try.
                    ActivityStackUtils.clear("TYPE_TRANSFER")
                }, {
                    ExceptionHandler.capture(it)
                })
    }

    override fun onDestroy() {
        ActivityStackUtils.remove("TYPE_TRANSFER", this)
        // Drops any pending countdown tick so the Handler does not update views after the screen
        // is destroyed.
        mHandler.removeMessages(MESSAGE_START)
        super.onDestroy()
    }
}
