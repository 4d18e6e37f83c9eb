/*
 * Lets the user choose between a local device connection (typed or searched IP and port) and a
 * remote one (fixed server address plus password), saves the choice and shows the live connection
 * state. An OkSocket action adapter is registered on the manager for the current address, and
 * `mRecvIp`/`mRecvPort` remember that address so the adapter can later be unregistered from the
 * same manager. A background UDP broadcast thread searches for a device on the LAN and posts what
 * it finds to `mHandler`. The same handler is installed application-wide, where it also receives
 * connect and disconnect messages. Remote status is confirmed through
 * `DevicePresenter.getActiveStatus`, whose subscription is tracked by `addSubscribe`.
 */
package com.rensara.sky.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.Menu
import android.view.MenuItem
import com.orhanobut.logger.Logger
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.HLKBean
import com.rensara.sky.exception.APIException
import com.rensara.sky.presenter.DevicePresenter
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.util.SQLiteHelper
import com.rensara.sky.utils.Consts
import com.rensara.sky.utils.Toasts
import com.rensara.sky.utils.WifiUtils
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter
import kotlinx.android.synthetic.main.activity_setting_device.*
import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.MulticastSocket

class SettingDeviceActivity : BaseActivity() {

    /**
     * Assigned nowhere in this class; the UDP search uses its own `MulticastSocket` inside
     * `udpBroadCast`.
     */
    internal var mDataSocket: DatagramSocket? = null
    /**
     * Mode used by `mHandler` to pick status text: 0 is local and 1 is remote, set by the radio
     * group listener.
     */
    var mType = 0
    var isShowPassword = false
    /**
     * Address whose OkSocket manager currently holds `mSocketActionAdapter`; `save` and
     * `onDestroy` unregister from this address, not from whatever `UserStore` holds now.
     */
    private var mRecvIp: String? = null
    private var mRecvPort = 0
    private val mUserStore by lazy { UserStore(this) }
    private val myApp by lazy { MingouApplication.getInstance().setContext(this) }
    private val mDevicePresenter by lazy { DevicePresenter(this) }

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, SettingDeviceActivity::class.java)
            context.startActivity(starter)
        }
    }

    /**
     * Connection callbacks; each callback branches on the saved `remoteOn` flag so the status
     * label matches the mode actually in use.
     */
    private val mSocketActionAdapter = object : SocketActionAdapter() {

        override fun onSocketConnectionSuccess(info: ConnectionInfo?, action: String?) {
            super.onSocketConnectionSuccess(info, action)
            // A local socket counts as connected as soon as it opens, but in remote mode the
            // server is also asked whether the device is active before showing a connected label.
            if (!myApp.allDatas.remoteOn) {
                tv_connect_status.text = "本地已连接"
            } else {
                getActiveStatus()
            }
        }

        override fun onSocketConnectionFailed(info: ConnectionInfo?, action: String?, e: Exception?) {
            super.onSocketConnectionFailed(info, action, e)
            if (!myApp.allDatas.remoteOn) {
                tv_connect_status.text = "本地未连接"
            } else {
                tv_connect_status.text = "远程未连接"
            }
        }

        override fun onSocketDisconnection(info: ConnectionInfo?, action: String?, e: Exception?) {
            super.onSocketDisconnection(info, action, e)
            if (!myApp.allDatas.remoteOn) {
                tv_connect_status.text = "本地未连接"
            } else {
                tv_connect_status.text = "远程未连接"
            }
        }
    }

    /**
     * The receiver is registered before `setContentView`, using the address stored in `UserStore`,
     * and that address is copied into `mRecvIp`/`mRecvPort` for later unregistering.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mRecvIp = mUserStore.ip
        mRecvPort = mUserStore.port
        OkSocket.open(mUserStore.ip, mUserStore.port)
                .registerReceiver(mSocketActionAdapter)
        setContentView(R.layout.activity_setting_device)
    }

    override fun onDestroy() {
        OkSocket.open(mRecvIp, mRecvPort)
                .unRegisterReceiver(mSocketActionAdapter)
        // Clears the shared handler only if it is still this activity's, so a handler installed by
        // a later screen is left in place.
        if (MingouApplication.handler === mHandler) {
            MingouApplication.handler = null
            myApp.setting.setMessageHandler(null)
        }
        super.onDestroy()
    }

    /**
     * Runs when `setContentView` attaches the layout, so the synthetic view references are usable
     * from here on.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        tv_toolbar_title.text = getString(R.string.setting_device)

        // Switching to local enables IP and port and disables the password; remote does the
        // opposite and also enables the show/hide password toggle, which is removed again in local
        // mode.
        rg_connect.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == rb_local.id) {
                edit_ip_address.isEnabled = true
                edit_port.isEnabled = true
                edit_remote_password.isEnabled = false

                mType = 0

                tv_remote.setTextColor(ContextCompat.getColor(this, R.color.text_gray))
                edit_remote_password.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
                tv_port.setTextColor(ContextCompat.getColor(this, R.color.text_while))
                tv_ip.setTextColor(ContextCompat.getColor(this, R.color.text_while))
                edit_ip_address.setBackgroundColor(ContextCompat.getColor(this, R.color.black_3))
                edit_port.setBackgroundColor(ContextCompat.getColor(this, R.color.black_3))

                iv_password.setOnClickListener(null)

            } else {
                edit_ip_address.isEnabled = false
                edit_port.isEnabled = false
                edit_remote_password.isEnabled = true
                mType = 1

                tv_remote.setTextColor(ContextCompat.getColor(this, R.color.text_while))
                edit_remote_password.setBackgroundColor(ContextCompat.getColor(this, R.color.black_3))
                tv_port.setTextColor(ContextCompat.getColor(this, R.color.text_gray))
                tv_ip.setTextColor(ContextCompat.getColor(this, R.color.text_gray))
                edit_ip_address.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
                edit_port.setBackgroundColor(ContextCompat.getColor(this, R.color.black))

                iv_password.setOnClickListener {
                    isShowPassword = !isShowPassword
                    if (isShowPassword) {//是明文
                        edit_remote_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
                    } else {
                        edit_remote_password.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                }
            }
        }

        // Falls back to the password kept in `UserStore` when the in-memory one is null or empty,
        // and writes it back so `getActiveStatus` sends the same value.
        var pwd = myApp.setting.userDatas.RemotePwd
        if (pwd.isNullOrEmpty()) {
            pwd = UserStore(this).devicePass
            myApp.setting.userDatas.RemotePwd = pwd
        }
        edit_remote_password.setText(pwd)


        // Initial mode comes from the saved `remoteOn` flag; the status starts as "not connected"
        // until a socket callback or `onResume` updates it.
        if (myApp.allDatas.remoteOn) {
            rb_remote.isChecked = true
            tv_connect_status.text = "远程未连接"


            edit_ip_address.isEnabled = false
            edit_port.isEnabled = false
            edit_remote_password.isEnabled = true

            tv_remote.setTextColor(ContextCompat.getColor(this, R.color.text_while))
            edit_remote_password.setBackgroundColor(ContextCompat.getColor(this, R.color.black_3))
            tv_port.setTextColor(ContextCompat.getColor(this, R.color.text_gray))
            tv_ip.setTextColor(ContextCompat.getColor(this, R.color.text_gray))
            edit_ip_address.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
            edit_port.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        } else {
            rb_local.isChecked = true
            tv_connect_status.text = "本地未连接"

            edit_ip_address.isEnabled = true
            edit_port.isEnabled = true
            edit_remote_password.isEnabled = false

            tv_remote.setTextColor(ContextCompat.getColor(this, R.color.text_gray))
            edit_remote_password.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
            tv_port.setTextColor(ContextCompat.getColor(this, R.color.text_while))
            tv_ip.setTextColor(ContextCompat.getColor(this, R.color.text_while))
            edit_ip_address.setBackgroundColor(ContextCompat.getColor(this, R.color.black_3))
            edit_port.setBackgroundColor(ContextCompat.getColor(this, R.color.black_3))
        }

        layout_modify_pwd.setOnClickListener {
            ModifyPwdActivity.start(this)
        }

        // The device ID falls back to `UserStore` when the in-memory remote ID is null or empty;
        // `getActiveStatus` uses the same fallback.
        var devID = myApp.allDatas.remoteId
        if (devID.isNullOrEmpty()) {
            devID = UserStore(this).deviceId
        }
        tv_device_id.text = devID

        btn_back.setOnClickListener {
            finish()
        }
        initDB()
        //接收消息
        MingouApplication.handler = mHandler
        // Registers `mHandler` both globally and with the settings object so that messages 4 and 5
        // reach this screen; `onDestroy` undoes this.
        myApp.setting.setMessageHandler(mHandler)

        btn_save.setOnClickListener {
            save()
        }
    }

    /**
     * Asks the server whether the device is active with the current ID and remote password.
     * "Remote connected" is shown only when the socket is connected and the server reports
     * success. Any error sets `isRemoteOn` to false, and an `APIException` with code 500 also
     * shows a wrong-password toast.
     */
    private fun getActiveStatus() {
        var deviceId = myApp.allDatas.remoteId
        if (deviceId.isNullOrEmpty()) {
            deviceId = UserStore(this).deviceId
        }
        val pwd = myApp.setting.userDatas.RemotePwd
        val disposable = mDevicePresenter.getActiveStatus(deviceId, pwd)
                .subscribe({
                    myApp.isRemoteOn = it.success
                    if (myApp.bSocketConnect && it.success) {
                        tv_connect_status.text = "远程已连接"
                    } else {
                        tv_connect_status.text = "远程未连接"
                    }
                }, {
                    if (it is APIException) {
                        if (it.errorCode == 500) {
                            Toasts.show("远程密码错误")
                        }
                    }
                    myApp.isRemoteOn = false
                    tv_connect_status.text = "远程未连接"

                })
        addSubscribe(disposable)
    }


    private var db: SQLiteDatabase? = null
    private var cursor: Cursor? = null
    private var dbHelper: SQLiteHelper? = null
    private val DB_NAME = "mycity.db"
    private var DB_VERSION = 1
    /**
     * Filled by `initDB` with one entry per stored row.
     */
    private val devList = ArrayList<HLKBean>()

    /**
     * Default search target; overwritten by a search reply on the worker thread and then read by
     * `mHandler` for message 1.
     */
    var hostName = "255.255.255.255"
    var mPort = 1092

    /**
     * Reads `HLK_devicess` sorted by name descending into `devList`, taking column 0 as id, 1 as
     * ip and 2 as name. The loop stops at the end of the cursor or at the first row whose ip
     * column is null. The cursor and database are closed in `finally` whether or not the query
     * succeeds.
     */
    private fun initDB() {
        try {
            dbHelper = SQLiteHelper(this, DB_NAME, null, DB_VERSION)
            db = dbHelper!!.writableDatabase
            cursor = db!!.query("HLK_devicess", null, null, null, null, null, "name DESC")
            cursor!!.moveToFirst()
            while (!cursor!!.isAfterLast && cursor!!.getString(1) != null) {
                val bean = HLKBean()
                bean.id = cursor!!.getString(0)
                bean.ip = cursor!!.getString(1)
                bean.name = cursor!!.getString(2)
                devList.add(bean)
                cursor!!.moveToNext()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            DB_VERSION++
            dbHelper!!.onUpgrade(db, --DB_VERSION, DB_VERSION)
        } finally {
            cursor?.close()
            db?.close()
        }
    }

    /**
     * In local mode with a connected socket, the fields show the second stored address
     * (`ip2`/`port2`). Otherwise a LAN search starts, but only on Wi-Fi. In remote mode the server
     * status is queried instead.
     */
    override fun onResume() {
        super.onResume()
        if (!myApp.allDatas.remoteOn) {
            if (myApp.bSocketConnect) {
                tv_connect_status.text = "本地已连接"

                edit_ip_address.setText(mUserStore.ip2)
                edit_port.setText(mUserStore.port2.toString())

            } else {
                if (WifiUtils.isWifi(this)) {
                    startSearch()
                }
                tv_connect_status.text = "本地未连接"

            }
        } else {
            getActiveStatus()
        }
    }

    override fun onPause() {
        // Closing the socket interrupts a search thread blocked in `receive` with an
        // `IOException`, which `run` catches, so the thread does not outlive the visible screen.
        mSearch?.sender?.close()
        super.onPause()
    }

    private var mSearch: udpBroadCast? = null

    /**
     * Any earlier search socket is closed first, so at most one search from this activity waits
     * for a reply.
     */
    private fun startSearch() {
        mSearch?.sender?.close()
        mSearch = udpBroadCast().also { it.start() }
    }

    /**
     * Validates input for the chosen mode, then either keeps the current connection or moves the
     * adapter to a new address. Remote mode always uses `Consts.IP`/`Consts.PORT` and needs a
     * non-empty password, which is saved before connecting. The mode flag is persisted last, and
     * in remote mode server status is then checked.
     */
    private fun save() {
        val isRemote = rb_remote.isChecked
        val ip = if (!isRemote) edit_ip_address.text.toString() else Consts.IP
        val port = if (!isRemote) edit_port.text.toString() else Consts.PORT.toString()
        val pwd = edit_remote_password.text.toString()
        if (!isRemote) {
            if (ip.isEmpty() || port.isEmpty()) {
                Toasts.show("请输入地址和端口")
                return
            }
        } else {
            if (pwd.isEmpty()) {
                Toasts.show("请输入远程密码")
                return
            } else {
                myApp.setting.userDatas.RemotePwd = pwd
                myApp.setting.saveUserDatas()
            }
        }

        tv_connect_status.text = if (isRemote) "远程未连接" else "本地已连接"

        // Same address and same mode: only when the existing manager is not connected is
        // `ACTION_IP_CHANGED` broadcast, so listeners can reconnect.
        if (mUserStore.ip == ip && mUserStore.port.toString() == port
                && isRemote == myApp.allDatas.remoteOn) {
            val manager = OkSocket.open(mUserStore.ip, mUserStore.port);
            if (!manager.isConnect) {
                tv_connect_status.text = if (isRemote) "远程未连接" else "本地未连接"

                sendBroadcast(Intent(Consts.ACTION_IP_CHANGED))
            }
        } else {
            tv_connect_status.text = if (isRemote) "远程未连接" else "本地未连接"

            // Unregistering goes through `mRecvIp`/`mRecvPort`, the address the adapter was
            // actually registered on. Only a local address is written to `UserStore`.
            // `port.toInt()` throws for non-numeric input, since the earlier check only rejects an
            // empty string.
            OkSocket.open(mRecvIp, mRecvPort).unRegisterReceiver(mSocketActionAdapter)
            if (!isRemote) {
                mUserStore.setIp(ip, port)
            }
            OkSocket.open(ip, port.toInt()).registerReceiver(mSocketActionAdapter)
            mRecvIp = ip
            mRecvPort = port.toInt()
            sendBroadcast(Intent(Consts.ACTION_IP_CHANGED))
        }
        myApp.allDatas.remoteOn = isRemote
        myApp.saveDataFile()
        if (isRemote) {
            getActiveStatus()
        }
    }

    /**
     * 将接收到的数据格式化为十六进制字符串（结果未被使用）
     *
     * @param data 接收到的数据
     * @param ret  实际接收到的数据长度
     */
    private fun printReceiveData(data: ByteArray?, ret: Int) {
        if (data != null && ret > 0) {
            val stringBuilder = StringBuilder()
            for (i in 0 until ret) {
                val hex = String.format("%02X ", data[i])
                stringBuilder.append(hex)
            }
        }
    }

    /**
     * Broadcasts one search request and waits for one reply. A reply at least 21 bytes long that
     * starts with 'Z', 'L', 0x01 carries the device address in bytes 3 to 6 and the port in bytes
     * 19 and 20.
     */
    inner class udpBroadCast : Thread() {
        var sender: MulticastSocket? = null
        var group: InetAddress? = null
        var dj: DatagramPacket? = null
        /**
         * Request payload: 170 bytes starting with 'Z', 'L', 0x00, with every other byte left
         * zero.
         */
        var data = ByteArray(170)

        init {
            data[0] = 'Z'.toByte()
            data[1] = 'L'.toByte()
            data[2] = 0x00
        }

        override fun run() {
            try {
                sender = MulticastSocket()
                // The target host and port can be overridden through JVM system properties;
                // otherwise they match the `hostName`/`mPort` defaults.
                group = InetAddress.getByName(System.getProperty("sky.search.host", "255.255.255.255"))
                dj = DatagramPacket(data, data.size, group,
                        Integer.getInteger("sky.search.port", 1092))
                sender!!.send(dj)
                val buf = ByteArray(1024)
                val recv = DatagramPacket(buf, buf.size)
                // Blocks until a packet arrives or the socket is closed by
                // `onPause`/`startSearch`; replies longer than the 1024-byte buffer are truncated.
                sender!!.receive(recv)
                // in indicates the length of the recieve data
                val `in` = recv.length


                Logger.i("服务器返回的数据为:" + String(buf, 0, `in`) + " length = " + recv.length)
                printReceiveData(buf, recv.length)
                // Length above 20 guarantees that index 20, the last byte read below, exists.
                if (recv.length > 20) {
                    if (buf[0] == 'Z'.toByte() && buf[1] == 'L'.toByte() && buf[2] == 0x01.toByte()) {
                        var name = "" + (buf[0 + 3].toInt() and 0xff)
                        name += "." + (buf[1 + 3].toInt() and 0xff)
                        name += "." + (buf[2 + 3].toInt() and 0xff)
                        name += "." + (buf[3 + 3].toInt() and 0xff)
                        // Big-endian port from bytes 19 and 20, e.g. 0x04 and 0x44 give 4*256+68 =
                        // 1092.
                        var port = "" + ((buf[16 + 3].toInt() and 0xff) * 256 + (buf[17 + 3].toInt() and 0xff))
                        hostName = name
                        mPort = port.toInt()
                        // The result is handed to the main-looper handler because the text fields
                        // must not be touched from this worker thread.
                        val message = Message()
                        message.what = 1
                        message.obj = "已搜索到设备，地址：" + name + " 端口：" + port
                        mHandler.sendMessage(message)
                    }
                }
                sender!!.close()

            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                sender?.close()
            }

        }
    }


    /**
     * Runs on the main looper. Message 1 comes from the search thread and fills the IP and port
     * fields. Messages 4 and 5 are not sent in this class; they arrive through the globally
     * installed handler and carry toast text, then update `bSocketConnect` and the status label
     * for the mode in `mType`.
     */
    private val mHandler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    Toasts.show(msg.obj as String)
                    edit_ip_address.setText(hostName)
                    edit_port.setText(mPort.toString())
                }
                4 -> {
                    Toasts.show(msg.obj as String)
                    myApp.bSocketConnect = true
                    if (mType === 0) {
                        tv_connect_status.text = "本地已连接"

                    } else {
                        tv_connect_status.text = "远程连接"
                    }
                    // Only a successful connection persists the data file; message 5 changes the
                    // in-memory flag without saving.
                    myApp.saveDataFile()
                }
                5 -> {
                    Toasts.show(msg.obj as String)
                    myApp.bSocketConnect = false
                    if (mType === 0) {
                        tv_connect_status.text = "本地未连接"
                    } else {
                        tv_connect_status.text = "远程未连接"
                    }
                }
            }
        }
    }

    /**
     * The search action runs only on Wi-Fi and otherwise explains why with a toast; every other
     * item goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action
            -> {
                if (!WifiUtils.isWifi(this)) {
                    Toasts.show("WIFI没打开")
                } else {
                    startSearch()
                }
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }

        return true
    }

    /**
     * The title of the inflated action item is replaced here with "搜索" (search), so the menu
     * resource title is not what is displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action, menu)
        val mItemsSend = menu.findItem(R.id.action)
        mItemsSend.title = "搜索"
        return true
    }
}
