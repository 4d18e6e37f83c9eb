/*
 * Shows the second password-reset step, which has a title and a button that leads back to login.
 * The screen joins the "TYPE_RESET" group in ActivityStackUtils in onCreate and leaves it in
 * onDestroy.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.utils.ActivityStackUtils

/**
 * 重置密码2
 */
class ResetPasswordActivity2 : BaseActivity() {

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, ResetPasswordActivity2::class.java)
            context.startActivity(intent)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStackUtils.add("TYPE_RESET", this)
        setContentView(R.layout.activity_reset_password_2)
    }

    override fun onContentChanged() {
        super.onContentChanged()

        val tvUseProtocol = findViewById(R.id.tv_toolbar_title) as TextView
        tvUseProtocol.text = "重置密码"

        val btnLogin = findViewById(R.id.btn_login) as Button
        btnLogin.setOnClickListener {
            LoginActivity.start(this)
            // Clearing after the login screen has been started hands both reset steps to
            // ActivityStackUtils.clear at once.
            ActivityStackUtils.clear("TYPE_RESET")
        }
    }

    override fun onDestroy() {
        ActivityStackUtils.remove("TYPE_RESET", this)
        super.onDestroy()
    }

}
