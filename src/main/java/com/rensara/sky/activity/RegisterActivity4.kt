/*
 * Shows the last registration step, which reads the user id passed to start and renders it inside
 * an HTML hint, with one button that leads to login. The activity joins the "TYPE_REGISTER" group
 * in ActivityStackUtils in onCreate and leaves it in onDestroy, and the login button hands that
 * whole group to ActivityStackUtils.clear.
 */
package com.rensara.sky.activity

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.utils.ActivityStackUtils
import com.rensara.sky.utils.HtmlUtils

import android.content.Context
import android.content.Intent

/**
 * 注册4
 */
class RegisterActivity4 : BaseActivity() {

    companion object {

        /**
         * The "userId" key written here must match the one mUserId reads.
         */
        fun start(context: Context, userId: String) {
            val intent = Intent(context, RegisterActivity4::class.java)
            intent.putExtra("userId", userId)
            context.startActivity(intent)
        }

    }

    /**
     * Read on first use from the extra set by start, and null if the activity was launched without
     * it.
     */
    private val mUserId by lazy { intent.getStringExtra("userId") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStackUtils.add("TYPE_REGISTER", this)
        setContentView(R.layout.activity_register_4)
    }

    /**
     * Runs when setContentView in onCreate installs the layout, so every findViewById below finds
     * its view.
     */
    override fun onContentChanged() {
        super.onContentChanged()

        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val tvUseProtocol = findViewById(R.id.tv_toolbar_title) as TextView
        tvUseProtocol.text = "注册"

        // The user id is put into the register_hint_3 format string before HtmlUtils parses the
        // result as HTML.
        val hint = getString(R.string.register_hint_3, mUserId)

        val tvHint = findViewById(R.id.tv_hint) as TextView
        tvHint.text = HtmlUtils.fromHtml(hint)

        val btnLogin = findViewById(R.id.btn_login) as Button
        btnLogin.setOnClickListener {
            LoginActivity.start(this)
            // LoginActivity is started first and then the register group is cleared, so this step
            // and earlier ones in the group are handed to clear together.
            ActivityStackUtils.clear("TYPE_REGISTER")
        }
    }

    override fun onDestroy() {
        ActivityStackUtils.remove("TYPE_REGISTER", this)
        super.onDestroy()
    }
}
