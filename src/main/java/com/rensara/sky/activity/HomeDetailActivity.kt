/*
 * Shows one home's name and device id, taken from the HomeModel passed in the intent, and offers
 * transfer, rename and delete actions. The activity stays registered with ActivityStackUtils under
 * "TYPE_TRANSFER" from onCreate until onDestroy. Renaming goes through EditHomeNameActivity with
 * REQUEST_CODE, and the returned name is written into the model and its label. Deletion is refused
 * for the home currently selected in UserStore; otherwise DeleteHomePopupWindow handles it and
 * closes this screen when it reports an action.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.model.HomeModel
import com.rensara.sky.popuwindow.DeleteHomePopupWindow
import com.rensara.sky.presenter.DevicePresenter
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.utils.ActivityStackUtils
import com.rensara.sky.utils.Toasts
import com.rensara.sky.inter.OnActionListener

/**
 * 房屋名称编辑
 */
class HomeDetailActivity : BaseActivity() {

    /**
     * Read lazily from the extra that start() puts under "homeModel", on first access in
     * onContentChanged.
     */
    private val mHomeModel: HomeModel by lazy {
        this.intent.getParcelableExtra<HomeModel>("homeModel")
    }

    private val mDevicePresenter by lazy { DevicePresenter(this) }
    private val REQUEST_CODE = 1

    companion object {
        fun start(context: Context, homeModel: HomeModel) {
            val intent = Intent(context, HomeDetailActivity::class.java)
            intent.putExtra("homeModel", homeModel)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStackUtils.add("TYPE_TRANSFER", this)
        setContentView(R.layout.activity_home_detail)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        val toolBarTitle = findViewById(R.id.tv_toolbar_title) as TextView
        toolBarTitle.text = "房屋名称编辑"

        val tvName = findViewById(R.id.tv_name) as TextView
        tvName.text = mHomeModel.name

        val tv_device_id = findViewById(R.id.tv_device_id) as TextView
        tv_device_id.text = mHomeModel.deviceId

        findViewById<View>(R.id.layout_transfer).setOnClickListener {
            TransferActivity.start(this, mHomeModel)
        }

        findViewById<View>(R.id.layout_name).setOnClickListener {
            EditHomeNameActivity.start(this, mHomeModel, REQUEST_CODE)
        }

        findViewById<View>(R.id.btn_delete).setOnClickListener {
            // Compares the stored selected device id with this home's; the home in use cannot be
            // deleted, so the click ends after the toast.
            if (UserStore(this).deviceId == mHomeModel.deviceId) {
                Toasts.show("无法删除正在选中的房屋，请切换至其他房屋后再进行此操作。")
                return@setOnClickListener
            }

            val containerView = findViewById(R.id.layout_container) as LinearLayout
            // The listener ignores its arguments and only closes this screen once the popup
            // reports an action.
            DeleteHomePopupWindow.show(containerView, mHomeModel, OnActionListener { t: String?, any: Any? -> finish() })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result of the rename request is handled; data is then treated as
        // non-null, since !! throws otherwise.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val name = data!!.getStringExtra("name")
            mHomeModel.name = name
            val tvName = findViewById(R.id.tv_name) as TextView
            tvName.text = mHomeModel.name
        }
    }

    override fun onDestroy() {
        ActivityStackUtils.remove("TYPE_TRANSFER", this)
        super.onDestroy()
    }
}
