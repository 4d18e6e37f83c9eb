/*
 * Settings screen for scene confirmation, light speed, the remote device ID and restoring the
 * app's whole data set from one of three sources. The sources are the controller over a socket, a
 * server download keyed on the stored device ID, and a server download keyed on a user name and
 * password. A socket restore sends readBackUp, shows a progress bar and starts a one-second
 * countdown on mHandler. A matching socket reply cancels that countdown; otherwise it ends with a
 * failure toast. Every successful restore replaces myApp.allDatas, calls initDeviceDataInBeans and
 * saves the data file, and onDestroy saves again so switch and speed edits persist.
 */
package com.rensara.sky.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DataBean
import com.rensara.sky.devices.deviceMgrDelegate
import com.rensara.sky.exception.ExceptionHandler
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.presenter.BackupPresenter
import com.rensara.sky.presenter.UserPresenter
import com.rensara.sky.protocol.CinemaBaseProtocol
import com.rensara.sky.sheetdialog.SimpleBottomSheetDialogFragment
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.util.SBUtil
import com.rensara.sky.util.StringUtil
import com.rensara.sky.utils.StringUtils
import com.rensara.sky.utils.Toasts
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter

/**
 * Implements OnActionListener so the bottom sheet opened for light speed can hand the chosen index
 * back through onAction.
 */
class OtherSettingActivity : BaseActivity(), OnActionListener {
    /**
     * The object returned by setContext(this) is what every method here reads and writes as the
     * shared data; it is built on first use.
     */
    private val myApp by lazy { MingouApplication.getInstance().setContext(this) }
    /**
     * Labels indexed by allDatas.light_Speed, so a stored speed outside the array's range makes
     * the label lookups throw.
     */
    private val mArraySpeed by lazy { resources.getStringArray(R.array.light_speed) }
    private val mUserPresenter: UserPresenter by lazy { UserPresenter(this) }
    private val mBackupPresenter: BackupPresenter by lazy { BackupPresenter(this) }
    private val mUserStore: UserStore by lazy { UserStore(this) }

    private val mCinemaBaseProtocol: CinemaBaseProtocol by lazy { CinemaBaseProtocol(this) }
    /**
     * Handles socket replies in stages: it checks isCmdSelf and comparison on the head bytes, then
     * requires head byte 6 to equal CALL_READ_BACK_UP. After that, head byte 7 picks the success
     * or failure branch.
     */
    private val mSceneSocketActionAdapter: SocketActionAdapter = object : SocketActionAdapter() {
        override fun onSocketReadResponse(info: ConnectionInfo?, action: String?, data: OriginalData) {
            super.onSocketReadResponse(info, action, data)
            if (mCinemaBaseProtocol.isCmdSelf(data.headBytes)) {
                Logger.i("接收数据 IP : " + info?.ip + "  Port : " + info?.port + " \nHead : " + StringUtils.getByte(data.headBytes) + "\nBody : " + StringUtils.getByte(data.bodyBytes))
                if (mCinemaBaseProtocol.comparison(data.headBytes)) {
                    if (data.headBytes[6] == mCinemaBaseProtocol.CALL_READ_BACK_UP.toByte()) {
                        // Stops the timeout countdown and resets mSecond so the next restore again
                        // counts from 5.
                        mHandler.removeMessages(MESSAGE_START)
                        mSecond = 5
                        var progressBar = findViewById<ProgressBar>(R.id.progressbar)
                        progressBar.visibility = View.GONE
                        if (data.headBytes[7] == 0.toByte()) {
                            // Drops the last body byte before decoding; an empty body would give a
                            // size of -1 and throw.
                            val dst = ByteArray(data.bodyBytes.size - 1)
                            System.arraycopy(data.bodyBytes, 0, dst, 0, data.bodyBytes.size - 1)
                            val string = String(dst)
                            val unGzipString = SBUtil.ungzipString(string)
                            // Only fields marked @Expose are filled, matching how the data is read
                            // in the two download paths.
                            val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                            val dataBean = gson.fromJson<DataBean>(unGzipString, object : TypeToken<DataBean>() {}.type)
                            // Gson yields null for empty JSON, in which case the current data is
                            // kept.
                            if (dataBean != null) {
                                myApp.allDatas = dataBean
                                myApp.initDeviceDataInBeans()
                                myApp.saveDataFile()
                            }
                            Toasts.show("数据恢复完成，请关闭App后重新打开")
                        } else {
                            Toasts.show("数据恢复失败。")
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_setting)
        // The same adapter is unregistered in onDestroy using the same stored ip and port.
        OkSocket.open(mUserStore.ip, mUserStore.port).registerReceiver(mSceneSocketActionAdapter)
    }

    /**
     * Runs after setContentView has set the layout, so the views looked up below already exist.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        var title = findViewById<TextView>(R.id.tv_toolbar_title)
        title.text = getString(R.string.setting_other)

        // The switch is set before its listener is attached, so loading the saved value does not
        // write it back.
        var scene = findViewById<SwitchCompat>(R.id.switch_scene).apply {
            isChecked = myApp.allDatas.isSceneSecondConfirm
        }

         findViewById<SwitchCompat>(R.id.switch_scene).setOnCheckedChangeListener({ _, b ->
             myApp.allDatas.isSceneSecondConfirm = b
         })

        findViewById<TextView>(R.id.layout_timing).setOnClickListener { TimingActivity.start(this) }

        findViewById<TextView>(R.id.layout_backups).setOnClickListener { dialogRestore() }

        findViewById<TextView>(R.id.spinner_light_speed).text = mArraySpeed[myApp.allDatas.light_Speed]
        findViewById<TextView>(R.id.spinner_light_speed).setOnClickListener {
            // The tag "TYPE_SPEED" is what onAction checks for when the sheet returns a choice.
            SimpleBottomSheetDialogFragment.start(supportFragmentManager, "TYPE_SPEED", this)
        }

        findViewById<TextView>(R.id.layout_device_id).setOnClickListener {
            changeRemoteId()
        }

        // A plain click restores by stored device ID; the long press below restores by account.
        findViewById<TextView>(R.id.layout_remote_restore).setOnClickListener {
            doRemoteRestore2()
        }
        // Returning true consumes the long press, so the click does not also fire.
        findViewById<TextView>(R.id.layout_remote_restore).setOnLongClickListener{
            doRemoteRestore()
            true
        }

        findViewById<TextView>(R.id.layout_activate_device).setOnClickListener {
            ActivateDeviceActivity.start(this@OtherSettingActivity)
        }
    }

    /**
     * Anything other than an Int in `object` makes the cast throw ClassCastException.
     */
    override fun onAction(action: String?, `object`: Any?) {
        if (action == "TYPE_SPEED") {
            val position = `object` as Int
            myApp.allDatas.light_Speed = position
            findViewById<TextView>(R.id.spinner_light_speed).text = mArraySpeed[position]
        }
    }

    //设备ID修改
    private fun changeRemoteId() {
        // Shows the current remoteId, falling back to the stored deviceId when remoteId is empty.
        val inflater = LayoutInflater.from(this)
        var builder = AlertDialog.Builder(this)
        builder.setTitle("设备ID修改")
        var patchview = inflater.inflate(R.layout.layout_changedeviceid, null)
        var s = myApp.allDatas.remoteId
        if (s.isEmpty()) {
            var stroe = UserStore(this)
            s = stroe.deviceId
        }
        var old = patchview.findViewById<TextView>(R.id.text_olddeviceid)
        old.text = s
        builder.setPositiveButton("确定") { _, _ ->
            var newid = patchview.findViewById<EditText>(R.id.edit_newdeviceid)
            var s = newid.text.toString()
            // Validation failures are thrown and caught so both messages go through one toast and
            // return path.
            try {
                var valid = true
                var errorMsg: String? = null
                // require a non-blank device ID of exactly 15 characters
                if (StringUtil.isEmpty(s.trim { it <= ' ' })) {
                    errorMsg = "新设备ID输入为空"
                    valid = false
                } else {
                    // Length counts the untrimmed text, so a 14-character entry is rejected while
                    // a space plus 14 digits passes.
                    if (s.length != 15) {
                        errorMsg = "新设备ID必须为15位数"
                        valid = false
                    }

                }
                if (!valid) {
                    throw Exception(errorMsg)
                }
            } catch (e: Exception) {
                SBUtil.showToast(findViewById<RelativeLayout>(R.id.layout_container), e.message)
                return@setPositiveButton
            }
            modifyRemoteID(s)
        }
        builder.setNegativeButton("取消", null)
        val dialog = builder.create()
        dialog.setView(patchview, 0, 0, 0, 0)
        dialog.show()

    }

    /**
     * Only updates and saves the local data; nothing is sent to the device here.
     */
    private fun modifyRemoteID(newpwd: String){
        myApp.allDatas.remoteId = newpwd
        myApp.saveDataFile()
    }

    /**
     * Asks for confirmation before starting the socket restore.
     */
    private fun dialogRestore() {
        val builder = AlertDialog.Builder(this).apply {
            setTitle(resources.getString(R.string.exit_show))
            setMessage("请确认是否下载主机备份数据！")
            setPositiveButton(R.string.str_ok, { _, _ -> doRestore() })
            setNegativeButton(R.string.str_cancel, null)
        }.show()
    }

    /**
     * 将控制器内的数据信息还原到APP中
     */
    private fun doRestore() {
        // The request is sent first, then the progress bar and countdown start. The first tick
        // runs at once and each later one after 1000 ms: 5 becomes 4, 3, 2, 1, 0. At 0 the timeout
        // branch fires about five seconds in, unless a reply removes the message first.
        mCinemaBaseProtocol.readBackUp()
        var progressBar = findViewById<ProgressBar>(R.id.progressbar)
        progressBar.visibility = View.VISIBLE
        mHandler.sendEmptyMessage(MESSAGE_START)
    }

    //APP端远程恢复备份
    private fun doRemoteRestore() {
        val inflater = LayoutInflater.from(this)
        var builder = AlertDialog.Builder(this)
        var patchview  = inflater.inflate(R.layout.layout_name_pwd_dialog,null)
        builder.setPositiveButton("确定") { _, _ ->
            var  nameText = patchview.findViewById<EditText>(R.id.addr_text_edit)
            var userName = nameText.text.toString()
            var ptwText = patchview.findViewById<EditText>(R.id.channel_text_edit)
            var pwd = ptwText.text.toString()
            // Length is checked without trimming, so whitespace-only input passes.
            if (userName.length<=0 || pwd.length<=0) {
                Toasts.show("请输入用户名密码！")
                return@setPositiveButton
            }
            doDownloading(userName, pwd)
        }
        builder.setTitle("请输入用户名密码")
        builder.setNegativeButton("取消", null)
        val dialog = builder.create()
        dialog.setView(patchview,0,0,0,0)
        dialog.show()
    }

    //设备端远程恢复备份
    private fun doRemoteRestore2() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("是否确认恢复备份")
        builder.setPositiveButton("确定") { _, _ ->
            doDownloading2()
        }
        builder.setNegativeButton("取消", null)
        builder.show()
    }

    private fun doDownloading2(){
        var sttore = UserStore(this)
        // The response is URL-decoded and then parsed. A null bean gives no toast, and errors only
        // reach ExceptionHandler.capture, with no message to the user.
        mBackupPresenter.deviceDownload(sttore.deviceId)
                .subscribe({ res ->
                    val s = StringUtil.utf8UrlDecode(res)
                    val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                    val dataBean = gson.fromJson<DataBean>(s, object : TypeToken<DataBean>() {}.type)
                    if (dataBean != null) {
                        myApp.allDatas = dataBean
                        myApp.initDeviceDataInBeans()
                        myApp.saveDataFile()
                        Toasts.show("下载备份完成，请关闭App后重新打开")
                    }
                }, { e ->
                    ExceptionHandler.capture(e)
                })
    }

    private fun doDownloading(name: String, pwd: String) {
        // Same decode, parse and replace steps as doDownloading2, but the download is keyed on the
        // entered credentials.
        mUserPresenter.download(name, pwd)
                .subscribe({ res ->
                    val s = StringUtil.utf8UrlDecode(res)
                    val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                    val dataBean = gson.fromJson<DataBean>(s, object : TypeToken<DataBean>() {}.type)
                    if (dataBean != null) {
                        myApp.allDatas = dataBean
                        myApp.initDeviceDataInBeans()
                        myApp.saveDataFile()
                        Toasts.show("下载备份完成，请关闭App后重新打开")

                    }
                }, { e ->
                    ExceptionHandler.capture(e)
                })
    }

    override fun onDestroy() {
        OkSocket.open(mUserStore.ip, mUserStore.port).unRegisterReceiver(mSceneSocketActionAdapter)
        // Casts myApp.setting to deviceMgrDelegate; if it does not implement it, this throws
        // before the save runs.
        myApp.setting.devicemgr.delegate = myApp.setting as deviceMgrDelegate
        myApp.saveDataFile()
        // Removing pending ticks keeps the countdown from touching this screen's views after it is
        // destroyed.
        mHandler.removeMessages(MESSAGE_START)
        super.onDestroy()
    }

    private val MESSAGE_START: Int = 1
    /**
     * Ticks left before the restore counts as failed; both the reply handler and the timeout
     * branch reset it to 5.
     */
    private var mSecond: Int = 5
    /**
     * Text of the toast shown when the countdown reaches zero.
     */
    private var mMessage: String = "恢复失败"
    /**
     * Bound to the main looper so the countdown can change the progress bar directly.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MESSAGE_START -> {
                    if (mSecond > 0) {
                        mSecond--
                        sendMessageDelayed(obtainMessage(MESSAGE_START), 1000)
                    } else {
                        mSecond = 5
                        var progressBar = findViewById<ProgressBar>(R.id.progressbar)
                        progressBar.visibility = View.GONE
                        Toasts.show(mMessage)
                    }
                }
            }
        }
    }


    /**
     * Only what == 3 acts, showing msg.obj as a String; what 1 and 2 fall through with no effect.
     */
    internal var messageHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            val data: String
            if (msg.what == 2) {

            } else if (msg.what == 1) {

            } else if (msg.what == 3) {
                data   = msg.obj as String
                SBUtil.showToast(findViewById<RelativeLayout>(R.id.layout_container), data)
            }
        }
    }

    companion object {
        /**
         * Launches this screen from any Context.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, OtherSettingActivity::class.java))
        }
    }
}
