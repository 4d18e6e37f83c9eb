/*
 * Runs a project settings screen that opens the other configuration screens. It also moves project
 * data and firmware to a host over a shared OkSocket connection, uploads to the cloud and
 * downloads templates through presenters. Local backup and firmware update both split a byte
 * stream into 512-byte blocks, send one block and wait for the socket adapter's reply before
 * sending the next. Meanwhile mHandler runs a countdown once per second: each reply resets
 * mSecond, and when the countdown runs out the current block is resent. mMainType tells the timer
 * which transfer is active. mFailedCount is shared by the reply handler and the timer, so both
 * count toward the same failure limit.
 */
package com.rensara.sky.activity

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.leon.lfilepickerlibrary.LFilePicker
import com.leon.lfilepickerlibrary.utils.Constant
import com.orhanobut.logger.Logger
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DataBean
import com.rensara.sky.exception.ExceptionHandler
import com.rensara.sky.model.TemplateModel
import com.rensara.sky.presenter.BackupPresenter
import com.rensara.sky.presenter.DevicePresenter
import com.rensara.sky.presenter.UserPresenter
import com.rensara.sky.protocol.CinemaBaseProtocol
import com.rensara.sky.protocol.MainProtocol
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.util.SBUtil
import com.rensara.sky.utils.Consts
import com.rensara.sky.utils.ObservableUtils
import com.rensara.sky.utils.PermissionUtils
import com.rensara.sky.utils.StringUtils
import com.rensara.sky.utils.Toasts
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter

import kotlinx.android.synthetic.main.activity_project_setting.*

class ProjectSettingActivity : BaseActivity() {
    // Lazy, so the application singleton gets this activity as its context on first use; its
    // allDatas holds the whole project model that backups serialize and templates replace.
    private val myApp by lazy { MingouApplication.getInstance().setContext(this) }
    private val mUserStore by lazy { UserStore(this) }
    private val mUserPresenter by lazy { UserPresenter(this) }
    private val mDevicePresenter by lazy { DevicePresenter(this) }
    private val mBackupPresenter by lazy { BackupPresenter(this) }
    // The two protocol objects build the frames for backup (mCinemaBaseProtocol) and firmware
    // update (mMainProtocol), and also recognise their own replies in mSceneSocketActionAdapter.
    private val mCinemaBaseProtocol by lazy { CinemaBaseProtocol(this) }
    private val mMainProtocol by lazy { MainProtocol(this) }
    // These request codes route the storage-permission callback and the file-picker result in
    // onRequestPermissionsResult and onActivityResult.
    private val REQUEST_WRITE_EXTERNAL_STORAGE = 16
    private val REQUEST_SELECT_IMAGE = 1
    // Only the first entry is checked in initPermissions.
    private val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    companion object {
        fun start(context: Context): Unit {
            context.startActivity(Intent(context, ProjectSettingActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_project_setting)
        // Registers the adapter on the connection for the stored host address and port, so backup
        // and update replies reach this screen; onDestroy unregisters the same instance.
        OkSocket.open(mUserStore.getIp(), mUserStore.getPort()).registerReceiver(mSceneSocketActionAdapter)
    }

    // Views are wired here because onContentChanged runs right after setContentView, when the
    // synthetic view references first resolve.
    override fun onContentChanged() {
        super.onContentChanged()
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        tv_toolbar_title.text = getString(R.string.setting_project)
        layout_template_setting.setOnClickListener {
            templateList()
        }
        layout_remote_upload.setOnClickListener {
            doRemoteBackUp2()
        }
        layout_upload.setOnClickListener {
            uploadDialog()
        }
        layout_electric_list.setOnClickListener {
            // With no guides the user goes to the guide screen first; otherwise each guide's
            // devices are initialised before the list screen opens.
            var guides = myApp.allDatas.guides
            if(guides == null || guides.size < 1) {
                ElectricGuideActivity2.start(this)
            }else {
                for (guide in guides) {
                    guide.initDevice()
                }
                ElectricListActivity2.start(this)
            }
        }
        layout_electric_setting.setOnClickListener {
            ElectricSettingActivity.start(this)
        }
        layout_scene_setting.setOnClickListener {
            SceneSettingActivity.start(this)
        }
        layout_room_manager.setOnClickListener {
            RoomSettingActivity.start(this)
        }
        layout_key_setting.setOnClickListener {
            InputSettingActivity2.start(this)
        }
        layout_modify_address.setOnClickListener {
            ModifyAddressActivity.start(this)
        }
        // A local update starts with a storage-permission check, which leads to the .bin file
        // picker.
        layout_update_local.setOnClickListener {
            initPermissions()
        }
    }

    private fun showFileChooser() {
        // Single-file mode and the .bin filter mean onActivityResult gets at most one firmware
        // path, so only list[0] is used.
        LFilePicker()
                .withActivity(this)
                .withMutilyMode(false)
                .withFileFilter(arrayOf(".bin"))
                .withRequestCode(REQUEST_SELECT_IMAGE)
                .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick from this picker with a result Intent is handled; a cancelled
        // picker does nothing.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_IMAGE && data != null) {
            val list = data.getStringArrayListExtra(Constant.RESULT_INFO)
            if (list != null && list.size != 0) {
                Logger.i("path = " + list[0])
                progressbar.visibility = View.VISIBLE
                // The file is read into mUpdateByteArray first, and doOnTerminate then starts the
                // transfer, so block 0 is only built after reading ends.
                ObservableUtils(this)
                        .getBasic {
                            mUpdateByteArray = StringUtils.getFileByte(list[0])
                        }
                        .doOnTerminate {
                            progressbar.visibility = View.GONE
                            // Arms the timeout loop and resets all update counters before sending
                            // block 0; mMainType 2 makes mHandler retry with update().
                            mHandler.sendEmptyMessage(MESSAGE_START)
                            mSecond = 2
                            mMainType = 2
                            mFailedCount = 0
                            mUpdateIndex = 0
                            mUpdateError = 0
                            update()
                        }
                        .subscribe()
            }
        }
    }

    // Firmware image being sent; update() does nothing while this is null.
    private var mUpdateByteArray: ByteArray? = null
    // Number of 512-byte blocks, recomputed on every getUpdateData call.
    private var mUpdateCount = 0
    // Zero-based index of the block in flight, advanced only by a success reply in the socket
    // adapter.
    private var mUpdateIndex = 0
    private var mUpdateError = 0

    // Returns the current 512-byte block of the firmware, padded with 0xFF
    private fun getUpdateData(): ByteArray {
        // Rounds up: a 1300-byte file gives 1300 / 512 = 2 with remainder 276, so 3 blocks.
        mUpdateCount = if (mUpdateByteArray!!.size % 512 == 0) mUpdateByteArray!!.size / 512 else mUpdateByteArray!!.size / 512 + 1
        var start = mUpdateIndex * 512

        var value = ByteArray(512)

        // Prefilling with 0xFF pads the last block; for the 1300-byte file, block 2 copies bytes
        // 1024 to 1299 into the first 276 slots and leaves the other 236 as 0xFF.
        for (i in 0..511) {
            value[i] = 0xFF.toByte()
        }
        for (i in 0..511) {
            if (start + i < mUpdateByteArray!!.size) {
                value[i] = mUpdateByteArray!![start + i]
            }
        }
        return value
    }

    private fun update() {
        if (mUpdateByteArray == null) {
            return
        }
        progressbar.visibility = View.VISIBLE
        // getUpdateData must run before the count bytes are taken, because it is what sets
        // mUpdateCount.
        val bytes = getUpdateData()
        val count = StringUtils.intToBytes(mUpdateCount)
        val index = StringUtils.intToBytes(mUpdateIndex)

        // The payload holds 516 values: the first two bytes of the StringUtils.intToBytes result
        // for the block count, then for the block index, then the 512 data bytes, each masked to
        // 0..255.
        val list = arrayListOf<Int>()
        list.add(count[0].toInt() and 0xFF)
        list.add(count[1].toInt() and 0xFF)
        list.add(index[0].toInt() and 0xFF)
        list.add(index[1].toInt() and 0xFF)
        for (b in bytes) {
            list.add(b.toInt() and 0xFF)
        }
        // The second argument becomes true once three or more failures have been counted for this
        // transfer.
        mMainProtocol.update(list, mFailedCount >= 3)

    }

    private fun initPermissions() {
        // If the permission is already granted the picker opens at once; otherwise the answer
        // arrives in onRequestPermissionsResult.
        val flag = PermissionUtils.checkPermission(this, permissions[0])
        if (flag) {
            showFileChooser()
        } else {
            PermissionUtils.requestPermission(
                    this,
                    permissions,
                    REQUEST_WRITE_EXTERNAL_STORAGE,
                    Runnable {
                        // Shows the same storage hint that a denied request shows.
                        Toasts.show("请在[设置]-[应用]-[权限]中开启[存储]开关，否则将影响正常使用")
                    })
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            // Needs exactly one result and a grant; any other outcome, including an empty result
            // array, shows the hint.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showFileChooser()
            } else {
                Toasts.show("请在[设置]-[应用]-[权限]中开启[存储]开关，否则将影响正常使用")
            }
        }
    }

    private fun uploadDialog() {
        var builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.exit_show))
        builder.setMessage("请确认是否备份数据到主机！")
        // Confirming starts the local backup from block 0 and arms the timeout loop in backup mode
        // (mMainType 1).
        builder.setPositiveButton(R.string.str_ok) { di: DialogInterface?, which: Int ->
            progressbar.visibility = View.VISIBLE
            mHandler.sendEmptyMessage(MESSAGE_START)
            mSecond = 2
            mMainType = 1
            mFailedCount = 0
            mBackUpIndex = 0
            doBackup()
        }
        builder.setNegativeButton(R.string.str_cancel, null)
        builder.show()
    }

    // Zero-based index of the backup block in flight; the host receives it as mBackUpIndex + 1.
    private var mBackUpIndex = 0
    // Block count, set by getBackUpData on every call.
    private var mBackUpCount = 0

    // Returns the current 512-byte block of the gzipped project data, padded with 0xFF
    private fun getBackUpData(): ByteArray {
        // Every call serializes the @Expose fields of the whole model and compresses them again,
        // so each block rebuilds the full payload to cut out one slice.
        val jsonStr = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(myApp.allDatas)
        val compress = SBUtil.gzipString(jsonStr)
        val jsonChars = compress.toCharArray()
        // Same rounding up as the firmware path: 1030 characters give 2 full blocks plus 6, so 3
        // blocks.
        mBackUpCount = if (jsonChars.size % 512 == 0) jsonChars.size / 512 else jsonChars.size / 512 + 1
        var start = mBackUpIndex * 512
        var value = ByteArray(512)
        for (i in 0..511) {
            value[i] = 0xFF.toByte()
        }
        for (i in 0..511) {
            if (start + i < jsonChars.size) {
                // toByte keeps only the low 8 bits of each char.
                value[i] = jsonChars[start + i].toByte()
            }
        }
        return value
    }

    private fun doBackup() {
        val list = arrayListOf<Int>()
        val bytes = getBackUpData()
        for (b in bytes) {
            list.add(b.toInt() and 0xFF)
        }
        // Sends the total count and the one-based block number before the payload; the socket
        // adapter checks the reply's head bytes against these values.
        mCinemaBaseProtocol.setMChannelType(mBackUpCount)
        mCinemaBaseProtocol.setMChannel(mBackUpIndex + 1)
        mCinemaBaseProtocol.backUp(list)
    }

    // Asks for two text values and passes them as name and pwd to the user upload; if either field
    // is empty a prompt is shown instead.
    private fun doRemoteBackUp() {
        val inflater = LayoutInflater.from(this)
        val builder = AlertDialog.Builder(this)
        val patchview = inflater.inflate(R.layout.layout_name_pwd_dialog, null)
        builder.setPositiveButton("确定") { di: DialogInterface?, which: Int ->
            val addrText = patchview.findViewById<EditText>(R.id.addr_text_edit)
            val addr = addrText.text.toString()
            val channelText = patchview.findViewById<EditText>(R.id.channel_text_edit)
            val ch = channelText.text.toString()
            if (addr.length > 0 && ch.length > 0) {
                doRemoteBackUp(addr, ch)
            } else {
                Toasts.show("请输入用户名密码！")
            }
        }
        builder.setTitle("请输入用户名密码")
        builder.setNegativeButton("取消", null)
        val dialog = builder.create()
        // Zero spacing lets the inflated layout fill the dialog body.
        dialog.setView(patchview, 0, 0, 0, 0)
        dialog.show()
    }

    // Confirmation step before the device upload in doRemoteBackUp22.
    private fun doRemoteBackUp2() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("是否确认备份")
        builder.setPositiveButton("确定") { di: DialogInterface?, which: Int ->
            doRemoteBackUp22()
        }
        builder.setNegativeButton("取消", null)
        builder.show()
    }

    private fun doRemoteBackUp22() {
        val jsonStr = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(myApp.allDatas)
        val userStore = UserStore(this)
        // The remoteId stored in the project data is used first; the id from UserStore is used
        // only when that one is null or empty.
        var deviceId = myApp.allDatas.remoteId
        if (deviceId.isNullOrEmpty()) {
            deviceId = userStore.getDeviceId()
        }
        // hideLoad in doOnTerminate closes the loading view on both success and error.
        showLoad()
        val observable = mBackupPresenter.deviceUpload(deviceId, jsonStr)
                .doOnTerminate {
                    hideLoad()
                }
        val disposable = observable.subscribe({
            Toasts.show("上传成功")
        }, {
            ExceptionHandler.capture(it)
        })
        // This subscription is kept through addSubscribe, unlike the one in doRemoteBackUp(name,
        // pwd).
        addSubscribe(disposable)
    }

    private fun doRemoteBackUp(name: String, pwd: String) {
        val jsonStr = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(myApp.allDatas)
        // Uploads the same @Expose-only JSON as the device upload, with the name and password from
        // the dialog.
        val observable = mUserPresenter.upload(name, pwd, jsonStr)
        observable.subscribe({
            Toasts.show("上传成功")
        }, {
            ExceptionHandler.capture(it)
        })

    }

    // Fetches the template list and shows a chooser; picking an entry loads it through
    // templateDetail.
    private fun templateList() {
        progressbar.visibility = View.VISIBLE
        val observable = mDevicePresenter.templateList()
                .doOnTerminate {
                    // doOnTerminate hides the progress bar whether the request succeeds or fails.
                    progressbar.visibility = View.GONE
                }
        observable.subscribe({
            showTemplateList(it)
        }, {
            ExceptionHandler.capture(it)
        })
    }

    private fun showTemplateList(data: List<TemplateModel>) {
        val array = mutableListOf<CharSequence>()
        // Names are added in data order, so the tapped position indexes data directly.
        data.forEach {
            array.add(it.name)
        }
        val builder = AlertDialog.Builder(this)
        builder.setTitle("请选择模板")
        builder.setItems(array.toTypedArray()) { di: DialogInterface?, which: Int ->
            val id = data[which].id
            templateDetail(id)
        }
        builder.create().show()
    }

    private fun templateDetail(id: String) {
        progressbar.visibility = View.VISIBLE
        val observable = mDevicePresenter.templateDetail(id)
                .doOnTerminate {
                    progressbar.visibility = View.GONE
                }
        observable.subscribe({
            val gson = GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation().create()
            // A non-null result replaces the whole model; only @Expose fields are filled.
            val beans = gson.fromJson(it.data, object : TypeToken<DataBean>() {}.type) as DataBean?
            if (beans != null) {
                // remoteId is read before the swap and written back after it, so the cloud
                // identity survives a template load.
                val remoteId = myApp.allDatas.remoteId
                myApp.allDatas = beans
                myApp.allDatas.remoteId = remoteId
                // Device data is rebuilt from the new beans and written to the data file before
                // the restart prompt.
                myApp.initDeviceDataInBeans()
                myApp.saveDataFile()
            } else {
                // When the template data parses to null, Consts.DEFAULT_DATA is loaded instead,
                // with the same remoteId handling.
                val bean = gson.fromJson(Consts.DEFAULT_DATA, object : TypeToken<DataBean>() {}.type) as DataBean?
                val remoteId = myApp.allDatas.remoteId
                myApp.allDatas = bean
                myApp.allDatas.remoteId = remoteId
                myApp.initDeviceDataInBeans()
                myApp.saveDataFile()
            }
            Toasts.show("模板加载完成，请关闭App后重新打开")
        }, {
            ExceptionHandler.capture(it)
        })
    }


    // Handles each frame on the shared connection. Backup replies go to the mCinemaBaseProtocol
    // branch, update replies to the mMainProtocol branch, and other frames are ignored.
    private val mSceneSocketActionAdapter = object : SocketActionAdapter() {
        override fun onSocketReadResponse(info: ConnectionInfo?, action: String?, data: OriginalData) {
            super.onSocketReadResponse(info, action, data)
            if (mCinemaBaseProtocol.isCmdSelf(data.headBytes)) {
                Logger.i("接收数据 IP : ${info?.ip}  Port : ${info?.port} \nHead : ${StringUtils.getByte(data.headBytes)}\n" +
                        "Body : ${StringUtils.getByte(data.bodyBytes)}")

                val b = mCinemaBaseProtocol.comparison(data.headBytes)
                // Any backup reply resets the countdown to two ticks, so mHandler does not resend
                // a block that was just answered.
                if (b && data.headBytes[6] == mCinemaBaseProtocol.CALL_WRITE_BACK_UP.toByte()) {
                    mSecond = 2
                    val result = data.headBytes[7]
                    // A zero in head byte 7 is treated as success; any other value counts as a
                    // failure.
                    if (result.toInt() == 0) {
                        // An acknowledgement for a block other than the current one is ignored.
                        if ((data.headBytes[5].toInt() and 0xFF) != ((mBackUpIndex + 1) and 0xFF)) {
                            return
                        }
                        // Head byte 4 serves as the total: with 3 blocks, the replies for blocks 1
                        // and 2 send the next block, and the reply for block 3 ends the backup and
                        // stops the timer.
                        if ((data.headBytes[5].toInt() and 0xFF) < (data.headBytes[4].toInt() and 0xFF)) {
                            mBackUpIndex++
                            doBackup()
                        } else {
                            mHandler.removeMessages(MESSAGE_START)
                            progressbar.visibility = View.GONE
                            Toasts.show("备份成功")
                        }

                    } else {
                        // Failures add to mFailedCount together with timeouts and are not cleared
                        // on success, so three failures anywhere in the backup stop it.
                        mFailedCount++
                        if (mFailedCount >= 3) {
                            mHandler.removeMessages(MESSAGE_START)
                            progressbar.visibility = View.GONE
                            Toasts.show("备份失败")
                        } else {
                            doBackup()
                        }
                    }

                }
            } else if (mMainProtocol.comparison2(data.headBytes)) {
                // Update replies reset the countdown the same way; bodyBytes[0] equal to 1 means
                // the block was accepted.
                if (data.headBytes[6] == mMainProtocol.CALL_UPDATE.toByte()) {
                    mSecond = 2
                    var result = data.bodyBytes[0].toInt()
                    if (result == 1) {
                        // With 3 blocks, the third success makes mUpdateIndex 3, equal to
                        // mUpdateCount, which ends the update.
                        mUpdateIndex++
                        if (mUpdateIndex < mUpdateCount) {
                            update()
                        } else {
                            mHandler.removeMessages(MESSAGE_START)
                            progressbar.visibility = View.GONE
                            Toasts.show("升级成功")
                        }
                    } else {
                        // Reply failures stop the update at 3 while the timer allows up to 6, and
                        // both add to the same counter.
                        mFailedCount++
                        if (mFailedCount >= 3) {
                            mHandler.removeMessages(MESSAGE_START)
                            progressbar.visibility = View.GONE
                            Toasts.show("升级失败")
                        } else {
                            update()
                        }
                    }
                }
            }
        }
    }

    // The only message type mHandler handles; it serves as both the start signal and the
    // one-second tick.
    private val MESSAGE_START = 1;
    // Ticks left before the current block is treated as lost; reset to 2 on every reply and every
    // retry.
    private var mSecond = 2
    private var mFailedCount = 0
    // 1 means local backup and 2 means firmware update, set where each transfer starts.
    private var mMainType = 1

    // Retries the current block when no response arrives in time
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MESSAGE_START -> {
                    // Starting from 2, the ticks at 0 s and 1 s count down and the tick at 2 s
                    // resends, so a block gets about two seconds for its reply.
                    if (mSecond > 0) {
                        mSecond--
                        sendMessageDelayed(obtainMessage(MESSAGE_START), 1000)
                    } else {
                        mSecond = 2
                        // A timeout resends the current block and keeps ticking; once the limit is
                        // reached no further tick is posted, so the loop ends.
                        mFailedCount++
                        if (mMainType == 1) {
                            if (mFailedCount >= 3) {
                                progressbar.visibility = View.GONE
                                Toasts.show("备份失败")
                            } else {
                                doBackup()
                                sendMessageDelayed(obtainMessage(MESSAGE_START), 1000)
                            }
                        } else if (mMainType == 2) {
                            if (mFailedCount >= 6) {
                                progressbar.visibility = View.GONE
                                Toasts.show("升级失败")
                            } else {
                                update()
                                sendMessageDelayed(obtainMessage(MESSAGE_START), 1000)
                            }
                        }
                    }
                }
            }

        }
    }

    override fun onDestroy() {
        // Unregisters the adapter instance registered in onCreate, using the same stored address
        // and port.
        OkSocket.open(mUserStore.getIp(), mUserStore.getPort()).unRegisterReceiver(mSceneSocketActionAdapter)
        // Removing pending ticks stops mHandler from touching views or resending after the
        // activity is gone.
        mHandler.removeMessages(MESSAGE_START)
        super.onDestroy()
    }
}
