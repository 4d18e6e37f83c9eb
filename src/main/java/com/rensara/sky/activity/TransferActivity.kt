/*
 * Shows a confirmation screen for a HomeModel passed in the launch intent. On confirm, it opens
 * TransferActivity2 with that model's deviceId. The activity is listed in ActivityStackUtils under
 * "TYPE_TRANSFER" for its lifetime, added in onCreate and removed in onDestroy.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.model.HomeModel
import com.rensara.sky.utils.ActivityStackUtils

class TransferActivity : BaseActivity() {

    companion object {
        fun start(context: Context, homeModel: HomeModel) {
            val intent = Intent(context, TransferActivity::class.java)
            intent.putExtra("homeModel", homeModel)
            context.startActivity(intent)
        }
    }

    /**
     * Read lazily on the first confirm click. The cast throws if the activity was launched without
     * the "homeModel" extra that start puts in.
     */
    private val mHomeModel by lazy { intent.getParcelableExtra("homeModel") as HomeModel }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStackUtils.add("TYPE_TRANSFER", this)
        setContentView(R.layout.activity_transfer)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<TextView>(R.id.tv_toolbar_title).text = "过户"
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            TransferActivity2.start(this, mHomeModel.deviceId)
        }
    }

    override fun onDestroy() {
        ActivityStackUtils.remove("TYPE_TRANSFER", this)
        super.onDestroy()
    }
}
