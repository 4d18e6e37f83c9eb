/*
 * Lets the user rename one home and returns the new name to the launching activity. The confirm
 * button runs deviceAdd, which checks the name, shows the progress bar and calls
 * DevicePresenter.deviceUpdate with the name and the home's id. On success it finishes with
 * RESULT_OK and a name extra; on failure it passes the error to ExceptionHandler and stays open.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.exception.ExceptionHandler
import com.rensara.sky.model.HomeModel
import com.rensara.sky.presenter.DevicePresenter
import com.rensara.sky.utils.Toasts

class EditHomeNameActivity : BaseActivity() {

    companion object {
        fun start(context: Activity, homeModel: HomeModel, requestCode: Int) {
            val intent = Intent(context, EditHomeNameActivity::class.java)
            intent.putExtra("homeModel", homeModel)
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Created on first use and bound to this activity.
     */
    private val mDevicePresenter: DevicePresenter by lazy {
        DevicePresenter(this)
    }

    private val mHomeModel: HomeModel by lazy {
        intent.getParcelableExtra<HomeModel>("homeModel")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_home_name)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<TextView>(R.id.tv_toolbar_title).text = "修改信息"
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            deviceAdd()
        }
    }

    /**
     * Sends the rename for the current home's id; an empty name only shows a toast and makes no
     * call.
     */
    private fun deviceAdd() {
        val edit = findViewById<EditText>(R.id.edit_name)
        val name = edit.text.toString()
        if (name.isEmpty()) {
            Toasts.show("请输入房屋名")
            return
        }
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
        mDevicePresenter.deviceUpdate(name, mHomeModel.id)
                .doOnTerminate {
                    findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
                }
                .subscribe({
                    Toasts.show("修改成功")
                    val intent = Intent()
                    // The result carries only the name string; mHomeModel itself is not changed
                    // here.
                    intent.putExtra("name", name)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }, {
                    // On error no result is set and the activity stays open with the entered name.
                    ExceptionHandler.capture(it)
                })
    }
}
