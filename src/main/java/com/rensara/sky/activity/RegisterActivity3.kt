/*
 * Third registration step: it collects a password and its confirmation for the phone number passed
 * in from `RegisterActivity2`. It validates them locally, registers the account through
 * `UserPresenter`, and opens `RegisterActivity4` with the returned id. Like the previous step, it
 * joins the "TYPE_REGISTER" group in `ActivityStackUtils` while it lives.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.rensara.sky.R
import com.rensara.sky.exception.ExceptionHandler
import com.rensara.sky.presenter.UserPresenter
import com.rensara.sky.utils.ActivityStackUtils
import com.rensara.sky.utils.HtmlUtils
import com.rensara.sky.utils.StringUtils
import com.rensara.sky.utils.Toasts

import kotlinx.android.synthetic.main.activity_register_3.*

class RegisterActivity3 : BaseActivity() {

    companion object {
        fun start(context: Context, phone: String) {
            val intent = Intent(context, RegisterActivity3::class.java)
            intent.putExtra("phone", phone)
            context.startActivity(intent)
        }
    }

    private val mPhone by lazy { intent.getStringExtra("phone") }
    private val mUserPresenter by lazy { UserPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStackUtils.add("TYPE_REGISTER", this)
        setContentView(R.layout.activity_register_3)
    }

    // Views are wired here because this runs once the layout from `setContentView` is attached.
    override fun onContentChanged() {
        super.onContentChanged()

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        tv_toolbar_title.text = "注册"
        val hint = getString(R.string.register_hint_2, mPhone)
        tv_hint.text = HtmlUtils.fromHtml(hint)

        btn_submit.setOnClickListener {
            register()
        }
    }

    private fun register() {
        val pw1 = edit_password_1.text.toString()
        val pw2 = edit_password_2.text.toString()
        // Checks run in order and stop at the first failure with a toast. For example, a first
        // password rejected by `StringUtils.isLetterOrNumber` reports that message even when the
        // confirmation field is empty.
        when {
            pw1.isEmpty() -> {
                Toasts.show("请输入密码")
                return
            }
            !StringUtils.isLetterOrNumber(pw1) -> {
                Toasts.show("密码只能输入字母数字")
                return
            }
            pw2.isEmpty() -> {
                Toasts.show("请确认密码")
                return
            }
            // Kotlin `!=` compares string contents, not references.
            pw1 != pw2 -> {
                Toasts.show("密码输入不一致")
                return
            }
        }

        // The returned user's `id` is passed on as a string. Errors go to `ExceptionHandler` and
        // leave the user on this screen.
        mUserPresenter.register(mPhone, pw1).subscribe({
            RegisterActivity4.start(this, it.id.toString())
        }, ExceptionHandler::capture)
    }

    override fun onDestroy() {
        ActivityStackUtils.remove("TYPE_REGISTER", this)
        super.onDestroy()
    }
}
