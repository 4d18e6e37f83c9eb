/*
 * First registration step, which checks a phone number before moving on to RegisterActivity2.
 * checkMobile rejects an empty or wrong-length entry locally with a toast. Otherwise it asks
 * UserPresenter.checkMobile and opens RegisterActivity2 with the number on success. The activity
 * sits in ActivityStackUtils under "TYPE_REGISTER" from onCreate until onDestroy. A text view
 * opens the terms page in a browser.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.exception.ExceptionHandler
import com.rensara.sky.presenter.UserPresenter
import com.rensara.sky.utils.ActivityStackUtils
import com.rensara.sky.utils.Toasts

class RegisterActivity : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, RegisterActivity::class.java))
        }
    }

    private val mUserPresenter: UserPresenter by lazy { UserPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the remove in onDestroy, using the same key and instance.
        ActivityStackUtils.add("TYPE_REGISTER",this)
        setContentView(R.layout.activity_register_1)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
        }
        val tvTitle = findViewById<TextView>(R.id.tv_toolbar_title)
        tvTitle.text = "注册"

        findViewById<Button>(R.id.btn_register).setOnClickListener {
            checkMobile()
        }

        findViewById<TextView>(R.id.layout_view_1).setOnClickListener {
            Intent().run {
                action = Intent.ACTION_VIEW
                data = Uri.parse("http://terms.example/")
                // FLAG_ACTIVITY_NEW_TASK starts the viewer as a separate task.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(this)
            }
        }
    }

    private fun checkMobile() {
        val editPhone = findViewById<EditText>(R.id.edit_phone)
        val phone = editPhone.text.toString()

        when {
            phone.isEmpty() ->
                Toasts.show("请输入手机号")
            // Only length is checked here. For example, a 10-character entry shows an error, while
            // any 11-character entry goes on to the server check.
            phone.length != 11 ->
                Toasts.show("请输入正确的手机号")
            else ->
                mUserPresenter.checkMobile(phone).subscribe({
                    RegisterActivity2.start(this, phone)
                }, {
                    ExceptionHandler.capture(it)
                })
        }
    }

    override fun onDestroy() {
        // Removed before super.onDestroy so the stack never keeps a destroyed activity.
        ActivityStackUtils.remove("TYPE_REGISTER",this)
        super.onDestroy()
    }
}
