/*
 * Sends a tapped notification to a screen. The NotifyModel comes either from the "data" extra that
 * start puts, or from onMessage, which parses the JSON "body" extra into a UMessage and turns its
 * custom field into a NotifyModel with Gson. Both paths end in handleNotify. It sends logged-out
 * users to login, type "GT_1" to the message screen and anything else to the main screen, then
 * finishes this activity.
 */
package com.rensara.sky.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.rensara.sky.activity.LoginActivity
import com.rensara.sky.activity.MainActivity2
import com.rensara.sky.activity.MessageActivity
import com.rensara.sky.model.NotifyModel
import com.rensara.sky.store.preference.UserStore
import com.umeng.message.UmengNotifyClickActivity
import com.umeng.message.entity.UMessage
import org.json.JSONObject

class MipushActivity : UmengNotifyClickActivity() {

    /**
     * Read from the intent on first access only; it is null when the activity starts without the
     * "data" extra.
     */
    private val mNotifyModel: NotifyModel? by lazy {
        intent.getParcelableExtra<NotifyModel>("data")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        handleNotify(mNotifyModel)
    }

    override fun onMessage(data: Intent?) {
        super.onMessage(data)

        val body = data!!.getStringExtra("body")
        Logger.i(body)
        val uMessage = UMessage(JSONObject(body))
        val notifyModel = Gson().fromJson(uMessage.custom, NotifyModel::class.java)
        handleNotify(notifyModel)
    }

    private fun handleNotify(notifyModel: NotifyModel?) {
        if (!UserStore(this).isLogin()) {
            LoginActivity.start(this)
            finish()
            return
        }
        // A null model, or any type other than "GT_1", falls through to the main screen.
        when (notifyModel?.type) {
            "GT_1" -> MessageActivity.start(this)
            else -> MainActivity2.start(this)
        }
        finish()
    }

    companion object {

        fun start(context: Context, notifyModel: NotifyModel) {
            val intent = Intent(context, MipushActivity::class.java)
            intent.putExtra("data", notifyModel)
            // This flag is needed when start is called with a context that is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
