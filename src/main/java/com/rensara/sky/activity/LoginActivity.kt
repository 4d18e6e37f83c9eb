/*
 * Password login screen: it fills the phone field from UserStore, checks that phone and password
 * are not empty, calls UserPresenter.login2 and, on success, opens SwitchRoomActivity with
 * "TYPE_LOGIN". It registers itself in ActivityStackUtils under "TYPE_LOGIN" on create, and also
 * under "TYPE_REGISTER" or "TYPE_RESET" when the matching link is tapped. The eye icon switches
 * the password field between plain and masked text, and a text link opens LoginActivity2 for
 * SMS-code login. Presenter errors go to ExceptionHandler.capture.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.exception.ExceptionHandler
import com.rensara.sky.presenter.UserPresenter
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.utils.ActivityStackUtils
import com.rensara.sky.utils.Toasts

class LoginActivity : BaseActivity() {
    private val mUserPresenter by lazy { UserPresenter(this) } //用户登录管理
    private var isShowPassword: Boolean = false //是否显示明文密码

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStackUtils.add("TYPE_LOGIN", this)
        setContentView(R.layout.activity_login_2)
    }

    /**
     * setContentView in onCreate triggers this callback, so the findViewById lookups here find the
     * views of activity_login_2.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<Button>(R.id.btn_login).setOnClickListener { login() }
        findViewById<TextView>(R.id.layout_register).setOnClickListener {
            ActivityStackUtils.add("TYPE_REGISTER", this)
            RegisterActivity.start(this)
        }
        findViewById<TextView>(R.id.layout_reset).setOnClickListener {
            ActivityStackUtils.add("TYPE_RESET", this)
            ResetPasswordActivity1.start(this)
        }
        findViewById<TextView>(R.id.tv_msg).setOnClickListener { LoginActivity2.start(this) }
        // Each tap flips isShowPassword; HideReturnsTransformationMethod shows the typed text and
        // PasswordTransformationMethod masks it again.
        findViewById<ImageView>(R.id.iv_password).setOnClickListener {
            isShowPassword = !isShowPassword
            if (isShowPassword) {
                findViewById<EditText>(R.id.edit_password).transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                findViewById<EditText>(R.id.edit_password).transformationMethod = PasswordTransformationMethod.getInstance()
            }
        }
        // The phone field starts with the mobile number held in UserStore.
        findViewById<EditText>(R.id.edit_phone).setText(UserStore(this).mobile)
    }

    private fun login() {
        val phone = findViewById<EditText>(R.id.edit_phone).text.toString()
        val password = findViewById<EditText>(R.id.edit_password).text.toString()
        // The phone is checked first, so with both fields empty only the phone toast appears and
        // no request is sent.
        if (phone.isEmpty()) {
            Toasts.show("请输入手机号")
            return
        }
        if (password.isEmpty()) {
            Toasts.show("请输入密码")
            return
        }
        mUserPresenter.login2(phone, password)
                .subscribe({
                    SwitchRoomActivity.start(this, "TYPE_LOGIN")
                }, ExceptionHandler::capture)
    }

    override fun onDestroy() {
        // Drops this activity from the TYPE_LOGIN entry added in onCreate and the TYPE_REGISTER
        // and TYPE_RESET entries added by the register and reset links.
        ActivityStackUtils.remove("TYPE_LOGIN", this)
        ActivityStackUtils.remove("TYPE_REGISTER", this)
        ActivityStackUtils.remove("TYPE_RESET", this)
        mUserPresenter.unSubscribe()
        super.onDestroy()
    }

    companion object {
        /**
         * NEW_TASK lets callers pass a Context that is not an Activity; CLEAR_TOP finishes the
         * activities above a LoginActivity that is already in the task and brings it forward,
         * instead of adding a second one.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            })
        }
    }

}
