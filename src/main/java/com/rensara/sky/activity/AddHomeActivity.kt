/*
 * Collects a home name, device ID and device password, and checks them before adding the device
 * through DevicePresenter while a progress bar is shown.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.exception.ExceptionHandler
import com.rensara.sky.presenter.DevicePresenter
import com.rensara.sky.utils.Toasts

class AddHomeActivity : BaseActivity() {
    private val mDevicePresenter by lazy { DevicePresenter(this) }

    companion object {
        fun start(context: Context) =
            context.startActivity(Intent(context, AddHomeActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_home)
    }

    /**
     * setContentView triggers this, so the title and the confirm listener are set once the layout
     * exists.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        (findViewById<TextView>(R.id.tv_toolbar_title)).text = "添加房屋"

        (findViewById<Button>(R.id.btn_confirm)).setOnClickListener({ deviceAdd() })
    }

    private fun deviceAdd() {
        val name = (findViewById<EditText>(R.id.edit_name)).text.toString()
        val id = (findViewById<EditText>(R.id.edit_id)).text.toString()
        val password = (findViewById<EditText>(R.id.edit_password)).text.toString()

        // The checks run in order and stop at the first failure with a single toast. Only lengths
        // are tested, so any 15-character ID and any 6-character password pass.
        if (name.isEmpty()) {
            Toasts.show("请输入房屋名")
            return
        } else if (id.isEmpty()) {
            Toasts.show("请输入设备ID")
            return
        } else if (id.length != 15) {
            Toasts.show("请输入设备ID（15位只包含大写字母和数字的组合）")
            return
        } else if (password.isEmpty()) {
            Toasts.show("请输入设备密码")
            return
        } else if (password.length != 6) {
            Toasts.show("设备密码必须是6位数字")
            return
        }

        (findViewById<ProgressBar>(R.id.progressbar)).visibility = View.VISIBLE
        // doOnTerminate hides the progress bar after both success and error. On success the
        // activity shows a toast and closes, and errors go to ExceptionHandler.capture.
        mDevicePresenter.deviceAdd(name, id, password)
            .doOnTerminate { (findViewById<ProgressBar>(R.id.progressbar)).visibility = View.GONE }
            .subscribe({
                    Toasts.show("添加成功")
                    finish()
                }, ExceptionHandler::capture)
    }
}
