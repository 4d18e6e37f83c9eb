/*
 * Shows a screen that asks the device for its timer data and reacts to the replies that arrive
 * over EventBus. onCreate registers the activity as a subscriber before setContentView, so it is
 * already listening when onContentChanged attaches the list adapter and sends the read request
 * through MainProtocol. Replies arrive in cmdResponse on the main thread. Only those that
 * MainProtocol recognises as timer reads are logged and passed to TimerParse. onDestroy
 * unregisters the subscriber.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.protocol.MainProtocol
import com.rensara.sky.socket.parse.TimerParse
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.utils.StringUtils
import com.xuhao.didi.core.pojo.OriginalData
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TimerSettingActivity2 : BaseActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, TimerSettingActivity2::class.java))
        }
    }

    private val myApp by lazy { MingouApplication.getInstance() }
    private val mMainProtocol by lazy { MainProtocol(this@TimerSettingActivity2) }

    private val mItems by lazy { Items() }
    private val mMultiTypeAdapter by lazy { MultiTypeAdapter(mItems) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus throws if the same subscriber is registered twice, so the check keeps a
        // repeated onCreate on this instance from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setContentView(R.layout.activity_timer_setting_2)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<TextView>(R.id.tv_toolbar_title).text = "定时器设置"
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mMultiTypeAdapter
        // setContentView triggers onContentChanged, so this request goes out during onCreate,
        // after the subscriber is registered.
        mMainProtocol.readTimer()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cmdResponse(data: OriginalData) {
        val model = DeviceParse.format(data)
        // Every OriginalData posted on the bus reaches this method, so this filter drops replies
        // to other commands.
        if (mMainProtocol.isReadTimer(model)) {
            Logger.i(StringUtils.getByte(data.bodyBytes))
            // The second argument is the body length minus one, for example 20 for a 21-byte body.
            TimerParse.decodeTimerData(data.bodyBytes, data.bodyBytes.size - 1)
        }

    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this@TimerSettingActivity2)
        super.onDestroy()
    }
}
