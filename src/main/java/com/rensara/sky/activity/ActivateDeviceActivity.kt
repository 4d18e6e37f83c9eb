/*
 * Shows and changes a device's activation state over a socket connection to the IP and port stored
 * in UserStore. onCreate registers a response adapter before setting the layout, and
 * onContentChanged then sends an activation query through MainProtocol. The send menu item sends
 * the typed code with activate. Each reply that passes isCmdSelf is routed by head byte 6, and
 * head byte 7 equal to zero counts as success.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.protocol.MainProtocol
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.utils.StringUtils
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter

class ActivateDeviceActivity : BaseActivity() {
    private val myApp by lazy { MingouApplication.getInstance().setContext(this) }
    private val mUserStore by lazy { UserStore(this) }
    private val mMainProtocol by lazy { MainProtocol(this) }
    /**
     * Frames that fail isCmdSelf are ignored, and so are frames whose head byte 6 matches neither
     * command code.
     */
    private val mSocketActionAdapter = object : SocketActionAdapter() {
        override fun onSocketReadResponse(info: ConnectionInfo?, action: String?, data: OriginalData) {
            super.onSocketReadResponse(info, action, data)
            if (mMainProtocol.isCmdSelf(data.headBytes)) {
                if(data.headBytes[6] == mMainProtocol.CALL_ACTIVATE_QUERY.toByte()) {
                    if (data.headBytes[7] == 0.toByte()) {
                        // Body bytes 2 to 13 hold the 12-byte code, so the body must be at least
                        // 14 bytes long or arraycopy throws.
                        val dst = ByteArray(12)
                        System.arraycopy(data.bodyBytes, 2, dst, 0, 12)
                        // Byte 0 is read unsigned. Values 0 and 1 each get their own text, and 1
                        // adds the unsigned day count from byte 1, where 0xFF reads as 255. Any
                        // other value falls to the last text.
                        val result = (data.bodyBytes[0].toInt() and 0xff)
                        val status = when(result) {
                            0 -> "出厂状态"
                            1 -> "试用版，距到期还有${data.bodyBytes[1].toInt() and 0xff}天"
                            else -> "正式版"
                        }
                        (findViewById<TextView>(R.id.tv_main_code)).text = StringUtils.getByte2(dst)
                        (findViewById<TextView>(R.id.tv_main_status)).text = status
                    } else {
                        (findViewById<TextView>(R.id.tv_main_code)).text = "未获取"
                        (findViewById<TextView>(R.id.tv_main_status)).text = "查询失败"
                    }
                } else if(data.headBytes[6] == mMainProtocol.CALL_ACTIVATE.toByte()) {
                    if (data.headBytes[7] == 0.toByte()) {
                        // The activate reply uses the same state byte as the query reply but
                        // carries no code, so only the status view is updated.
                        val result = (data.bodyBytes[0].toInt() and 0xff)
                        val status = when(result) {
                            0 -> "出厂状态"
                            1 -> "试用版，距到期还有${data.bodyBytes[1].toInt() and 0xff}天"
                            else -> "正式版"
                        }
                        (findViewById<TextView>(R.id.tv_main_status)).text = status
                    } else {
                        (findViewById<TextView>(R.id.tv_main_status)).text = "激活失败"
                    }
                }
            }
        }
    }

    companion object {
        fun start(context: Context) =
                context.startActivity(Intent(context, ActivateDeviceActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is registered before setContentView, so it is already listening when
        // onContentChanged sends the query.
        OkSocket.open(mUserStore.getIp(), mUserStore.getPort()).registerReceiver(mSocketActionAdapter)
        setContentView(R.layout.activity_activate_device)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // This runs from setContentView, so the query goes out only after the views that the reply
        // writes to exist.
        mMainProtocol.activateQuery()
    }

    private fun sendActivateCode() {
        val code = (findViewById<EditText>(R.id.edit_activate_code)).text.toString()

        mMainProtocol.activate(code)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action -> {
                this.sendActivateCode()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action, menu)
        menu.findItem(R.id.action).title = "发送"
        return true
    }

    override fun onDestroy() {
        // The same stored IP and port are used to reach the connection and remove the adapter that
        // was registered in onCreate.
        OkSocket.open(mUserStore.getIp(), mUserStore.getPort()).unRegisterReceiver(mSocketActionAdapter)
        super.onDestroy()
    }
}
