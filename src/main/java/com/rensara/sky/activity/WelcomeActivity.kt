/*
 * Shows the welcome screen, whose two buttons open the login and registration screens.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.utils.ActivityStackUtils

class WelcomeActivity : BaseActivity() {

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, WelcomeActivity::class.java)
            context.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Joins the TYPE_LOGIN group in ActivityStackUtils, since launching login or registration
        // does not finish this screen; onDestroy removes it so the group keeps no destroyed
        // activity.
        ActivityStackUtils.add("TYPE_LOGIN", this)
        setContentView(R.layout.activity_welcome)
    }

    override fun onContentChanged() {
        super.onContentChanged()

        val login = findViewById<TextView>(R.id.btn_login)
        login.setOnClickListener {
            LoginActivity.start(this)
        }

        val register = findViewById<TextView>(R.id.btn_register)
        register.setOnClickListener {
            RegisterActivity.start(this)
        }
    }

    override fun onDestroy() {
        ActivityStackUtils.remove("TYPE_LOGIN", this)
        super.onDestroy()
    }
}
