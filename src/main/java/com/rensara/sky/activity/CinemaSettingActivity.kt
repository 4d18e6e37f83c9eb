/*
 * Reads a six-byte-wide setting record from a device over an OkSocket connection, shows five of
 * its values as paired spinners and hex edit boxes, and writes edited values back. onCreate
 * registers the socket receiver and sets the layout, which triggers onContentChanged to wire the
 * views, load the brand catalog for mModule from an asset, start a 5-second timeout on mHandler
 * and send the read request. Replies reach mSceneSocketActionAdapter, which cancels the timeout,
 * stores body bytes into mXieyi through mDianliu and calls updateView. ItemSelectedListener and
 * the layout-change listener keep spinners, edit boxes and these fields in step, and writeSetting
 * sends the edit-box values.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiModuleBean
import com.rensara.sky.data.DianqiTypeBean
import com.rensara.sky.protocol.CinemaProtocol
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.util.SBUtil
import com.rensara.sky.utils.StringUtils
import com.rensara.sky.utils.Toasts
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter

import java.util.ArrayList

class CinemaSettingActivity : BaseActivity() {

    private val myApp: MingouApplication by lazy { MingouApplication.getInstance().setContext(this@CinemaSettingActivity) }
    private val mUserStore: UserStore by lazy { UserStore(this) }
    /**
     * Built on first use from mModule and mChannel, which read the intent, so it must not be
     * touched before the activity has its intent.
     */
    private val mCinemaProtocol: CinemaProtocol by lazy { CinemaProtocol(this, mModule, mChannel, 1) }
    /**
     * A missing extra gives 1, which matches no case in mModule and so selects 0x41.
     */
    private val mType: Int by lazy { intent.getIntExtra(KEY_TYPE, 1) }  //业务类型
    private val mChannel: Int by lazy { intent.getIntExtra(KEY_ADDR, 1) } //所接单元地址
    /**
     * Types 48 to 52 map in order to 0x41 to 0x45, and any other type maps to 0x41; for example
     * type 50 gives 0x43. The result picks the catalog entry in initData and is passed to the
     * protocol.
     */
    private val mModule: Int by lazy {
        var module = 0x41
        when (mType) {
            48 -> module = 0x41
            49 -> module = 0x42
            50 -> module = 0x43
            51 -> module = 0x44
            52 -> module = 0x45
            else -> module = 0x41
        }
        module
    }   //模块类型
    /**
     * Filled only by initData; its order is the order of spinner_pinpai, so a spinner position is
     * also an index here.
     */
    private val mPinpaiModel: ArrayList<DianqiTypeBean> by lazy { ArrayList<DianqiTypeBean>() }

    //控制方式
    private var mXieyi = 0
    //所接通道
    private var mTongdao = 0
    //品牌
    private var mPinpai = 0
    /**
     * Index into mPinpaiModel; its brand list feeds spinner_xinghao.
     */
    private var mPinpaiIndex=0
    //型号
    private var mXinghao = 0
    /**
     * Index into mPinpaiModel[mPinpaiIndex].brand, mirrored by spinner_xinghao.
     */
    private var mXinghaoIndex = 0
    //电流
    private var mDianliu = 0

    companion object {
        private val KEY_TYPE = "type"
        private val KEY_ADDR = "addr"

        /**
         * type picks the module code and the activity opened by the test button; addr becomes
         * mChannel.
         */
        fun start(context: Context, type: Int, addr: Int) {
            val intent = Intent(context, CinemaSettingActivity::class.java)
            intent.putExtra(KEY_TYPE, type)
            intent.putExtra(KEY_ADDR, addr)
            context.startActivity(intent)
        }
    }


    /**
     * Runs for every packet read on the connection; packets that fail isCmdSelf are ignored
     * without touching the progress bar or timeout.
     */
    private val mSceneSocketActionAdapter = object : SocketActionAdapter() {
        override fun onSocketReadResponse(info: ConnectionInfo?, action: String?, data: OriginalData) {
            super.onSocketReadResponse(info, action, data)
            if (mCinemaProtocol.isCmdSelf(data.headBytes)) {
                Logger.i("接收数据 IP : " + info?.ip + "  Port : " + info?.port + " \nHead : " + StringUtils.getByte(
                    data.headBytes
                ) + "\nBody : " + StringUtils.getByte(data.bodyBytes)
                )

                // Any accepted reply, success or not, hides the progress bar, cancels the pending
                // countdown and restores mSecond to 5, so the next request gets a full five
                // seconds.
                val mProgress = findViewById<ProgressBar>(R.id.progressbar)
                mProgress.visibility = View.GONE
                mHandler.removeMessages(MESSAGE_START)
                mSecond = 5
                // Byte 6 of the head tells a read reply from a write reply, and byte 7 equal to
                // zero marks success.
                if (mCinemaProtocol.comparison(data.headBytes)) {
                    if (data.headBytes[6] == mCinemaProtocol.CALL_READ.toByte()) {
                        if (data.headBytes[7] == 0x00.toByte()) {   //读取成功
                            var bodyData: ByteArray = data.bodyBytes
                            // Each byte is masked to 0..255, so a raw 0xC8 becomes 200 rather than
                            // -56. Body bytes 0 to 4 follow the same order writeSetting sends, and
                            // the body needs at least five bytes.
                            mXieyi = bodyData[0].toInt() and 0xFF
                            mTongdao = bodyData[1].toInt() and 0xFF
                            mPinpai = bodyData[2].toInt() and 0xFF
                            mXinghao = bodyData[3].toInt() and 0xFF
                            mDianliu = bodyData[4].toInt() and 0xFF
                            updateView()
                            Toasts.show("读取成功")
                        } else {  //读取失败
                            Toasts.show("读取失败")
                        }
                    } else if (data.headBytes[6] == mCinemaProtocol.CALL_WRITE.toByte()) {
                        if (data.headBytes[7] == 0x00.toByte()) {   //保存成功
                            Toasts.show("保存成功")
                        } else {   //保存失败
                            Toasts.show("保存失败")
                        }
                    }
                }
            }
        }
    }

    private val MESSAGE_START = 1
    private var mSecond: Int = 5
    private var mMessage: String = "加载失败"

    /**
     * Each MESSAGE_START lowers mSecond by one and reposts itself a second later. Starting at 5,
     * the sixth message, about five seconds after the first, finds 0, resets the count, hides the
     * progress bar and shows mMessage.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGE_START) {
                if (mSecond > 0) {
                    mSecond--
                    sendMessageDelayed(obtainMessage(MESSAGE_START), 1000)
                } else {
                    mSecond = 5
                    val mProgress = findViewById<ProgressBar>(R.id.progressbar)
                    mProgress.visibility = View.GONE
                    Toasts.show(mMessage)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView triggers onContentChanged, which sends the read request, so the receiver
        // is registered first to catch the reply.
        OkSocket.open(mUserStore.ip, mUserStore.port).registerReceiver(mSceneSocketActionAdapter)
        setContentView(R.layout.activity_cinema_setting)

    }

    /**
     * All view setup lives here, so it runs whenever content is set.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val mTitle = findViewById<TextView>(R.id.tv_toolbar_title)
        mTitle.text = "高级设置"
        val mAddr = findViewById<TextView>(R.id.tv_addr)
        mAddr.text = "$mChannel"

        // Must run before the adapters below are built from mPinpaiModel.
        initData()
        val spinM = findViewById<Spinner>(R.id.spinner_xieyi)
        // One listener class serves all five spinners and tells them apart by the parent view's
        // id.
        spinM.onItemSelectedListener = ItemSelectedListener()
        val spinT = findViewById<Spinner>(R.id.spinner_tongdao)
        spinT.onItemSelectedListener = ItemSelectedListener()
        val spinP = findViewById<Spinner>(R.id.spinner_pinpai)
        spinP.onItemSelectedListener = ItemSelectedListener()
        val spinC = findViewById<Spinner>(R.id.spinner_xinghao)
        spinC.onItemSelectedListener = ItemSelectedListener()
        val spinD = findViewById<Spinner>(R.id.spinner_dianliu)
        spinD.onItemSelectedListener = ItemSelectedListener()

        val mSave = findViewById<Button>(R.id.btn_save)
        mSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                writeSetting()
            }
        })

        val mTest = findViewById<Button>(R.id.btn_test)
        mTest.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val mIndex = findViewById<EditText>(R.id.edit_xieyi)
                // Parsed as decimal, unlike the hex fields, and empty or non-digit text is
                // ignored.
                val mNewIndex = mIndex.text.toString().toIntOrNull() ?: return
                // The target activity follows the same type mapping as mModule: 48 to 52 each open
                // their own screen, and any other type opens CinemaTouYingYiActivity.
                val mChannel = mChannel
                when (mType) {
                    48 -> CinemaTouYingYiActivity.start(this@CinemaSettingActivity, mNewIndex, mChannel)
                    49 -> CinemaGongFangActivity.start(this@CinemaSettingActivity, mNewIndex, mChannel)
                    50 -> CinemaBoFangQiActivity.start(this@CinemaSettingActivity, mNewIndex, mChannel)
                    51 -> CinemaDianGeJiActivity.start(this@CinemaSettingActivity, mNewIndex, mChannel)
                    52 -> CinemaDianShiActivity.start(this@CinemaSettingActivity, mNewIndex, mChannel)
                    else -> CinemaTouYingYiActivity.start(this@CinemaSettingActivity, mNewIndex, mChannel)
                }
            }

        })
        val mContaniner = findViewById<RelativeLayout>(R.id.layout_container)
        // A change of 100 px or more in the container's bottom edge is taken as the soft keyboard
        // opening or closing; the edited values are then pulled back into the fields.
        mContaniner.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                //弹出 软键盘消失的时候 重新显示布局
                if (Math.abs(bottom - oldBottom) >= 100) {
                    // Zero bottoms occur on a first layout and are skipped. Any box failing
                    // isHexInt is reset to "00", so text such as "1G" becomes 0; edit_xieyi is not
                    // read here.
                    if (bottom != 0 && oldBottom != 0) {
                        if (!StringUtils.isHexInt(findViewById<EditText>(R.id.edit_tongdao).text.toString())) {
                            findViewById<EditText>(R.id.edit_tongdao).setText("00")
                        }
                        if (!StringUtils.isHexInt(findViewById<EditText>(R.id.edit_pinpai).text.toString())) {
                            findViewById<EditText>(R.id.edit_pinpai).setText("00")
                        }
                        if (!StringUtils.isHexInt(findViewById<EditText>(R.id.edit_xinghao).text.toString())) {
                            findViewById<EditText>(R.id.edit_xinghao).setText("00")
                        }
                        if (!StringUtils.isHexInt(findViewById<EditText>(R.id.edit_dianliu).text.toString())) {
                            findViewById<EditText>(R.id.edit_dianliu).setText("00")
                        }
                        // Parsed as base 16, so "1A" gives 26. updateView then moves the spinners
                        // to match.
                        mTongdao = findViewById<EditText>(R.id.edit_tongdao).text.toString().toInt(16)
                        mPinpai = findViewById<EditText>(R.id.edit_pinpai).text.toString().toInt(16)
                        mXinghao = findViewById<EditText>(R.id.edit_xinghao).text.toString().toInt(16)
                        mDianliu = findViewById<EditText>(R.id.edit_dianliu).text.toString().toInt(16)
                        updateView()
                    }
                }
            }
        })

        val spinnerP = findViewById<Spinner>(R.id.spinner_pinpai)
        spinnerP.adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mPinpaiModel.map { it.name })

        val spinnerC = findViewById<Spinner>(R.id.spinner_xinghao)
        // The model list starts from the first brand, so the asset must hold at least one type for
        // mModule.
        spinnerC.adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mPinpaiModel[mPinpaiIndex].brand.map { it.name })
        findViewById<Spinner>(R.id.spinner_pinpai).setSelection(0)
        findViewById<Spinner>(R.id.spinner_xinghao).setSelection(0)

        // The countdown starts before the read is sent; a matching reply cancels it, otherwise the
        // timeout toast appears after about five seconds.
        val mProgress = findViewById<ProgressBar>(R.id.progressbar)
        mProgress.visibility = View.VISIBLE
        mHandler.sendEmptyMessage(MESSAGE_START)
        mCinemaProtocol.readSetting()
    }

    /**
     * Parses the asset JSON into a module list and keeps the types of the entry whose module
     * equals mModule. If several entries match, the last wins; if none match, mPinpaiModel stays
     * empty.
     */
    private fun initData(){
        val brand = SBUtil.readFileFromAssets2(this,"type_cinema.json")
        val listType = object : TypeToken<ArrayList<DianqiModuleBean>>(){}.type
        val list: List<DianqiModuleBean> = Gson().fromJson(brand,listType)
        list.forEach(){it ->
            if(it.module == mModule){
                mPinpaiModel.clear()
                mPinpaiModel.addAll(it.types)
            }
        }
    }

    /**
     * Derives both spinner indexes from the ids in mPinpai and mXinghao, then rewrites every
     * spinner and edit box. The setSelection calls here can fire ItemSelectedListener, which
     * rewrites the edit boxes again.
     */
    private fun updateView() {
        val brandsP = mPinpaiModel
        mPinpaiIndex = 0
        mXinghaoIndex = 0
        // Both indexes default to 0. If several brands share the id, the last match sets the
        // indexes.
        brandsP.forEachIndexed() { p, it ->
            if (it.id == mPinpai) {   //品牌型号赋值
                mPinpaiIndex = p
                for ((i, model) in it.brand.withIndex()) {
                    if (model.id == mXinghao) {
                        mXinghaoIndex = i
                        break
                    }
                }
            }
        }

        //如果没有找到型号文件未编辑
        if (mXinghao != 0 && mXinghaoIndex == 0) {
            mXinghaoIndex = 1
        }
        //通道
        val spinnerT = findViewById<Spinner>(R.id.spinner_tongdao)
        // Values 0 to 8 select the same position. A larger value such as 0x0C selects 0, and the
        // listener's position-0 branch writes mTongdao back, so the box keeps "0C".
        spinnerT.setSelection(if (mTongdao>8) 0 else mTongdao)
        val editTongdao = findViewById<EditText>(R.id.edit_tongdao)
        editTongdao.setText(String.format("%02X", mTongdao))

        //品牌
        findViewById<Spinner>(R.id.spinner_pinpai).setSelection(mPinpaiIndex)
        val mEditPinpai = findViewById<EditText>(R.id.edit_pinpai)
        mEditPinpai.setText(String.format("%02X", mPinpai))

        val spinnerC = findViewById<Spinner>(R.id.spinner_xinghao)
        // The adapter is rebuilt each call so the model list matches the brand just selected.
        spinnerC.adapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mPinpaiModel[mPinpaiIndex].brand.map { it.name })
        //型号
        findViewById<Spinner>(R.id.spinner_xinghao).setSelection(mXinghaoIndex)
        val mEditXinghao = findViewById<EditText>(R.id.edit_xinghao)
        mEditXinghao.setText(String.format("%02X", mXinghao))

        //电流
        val spinnerD = findViewById<Spinner>(R.id.spinner_dianliu)
        // Values 0 to 7 select the same position, and anything larger selects 8, whose listener
        // branch keeps the raw value; for example 0x10 shows position 8 with "10" in the box.
        spinnerD.setSelection(if (mDianliu >7) 8 else mDianliu )
        val mEditDianliu = findViewById<EditText>(R.id.edit_dianliu)
        mEditDianliu.setText(String.format("%02X", mDianliu))
        //控制方式
        val spinnerM = findViewById<Spinner>(R.id.spinner_xieyi)
        // mXieyi 1 or 2 selects position 0 or 1, and any other value selects 0.
        spinnerM.setSelection(if (mXieyi in 1..2) mXieyi -1 else 0)
    }


    override fun onDestroy() {
        // Removes the adapter registered in onCreate, using the same stored ip and port.
        OkSocket.open(mUserStore.ip, mUserStore.port).unRegisterReceiver(mSceneSocketActionAdapter)
        super.onDestroy()
    }

    /**
     * Every edit box must pass isHexInt; the first failure shows its toast and nothing is sent.
     */
    private fun writeSetting() {
        if (!StringUtils.isHexInt(findViewById<EditText>(R.id.edit_xieyi).text.toString())) {
            Toasts.show("控制方式数据不合法，请输入16进制数据")
            return
        }

        if (!StringUtils.isHexInt(findViewById<EditText>(R.id.edit_tongdao).text.toString())) {
            Toasts.show("所接通道不合法，请输入16进制数据")
            return
        }

        if (!StringUtils.isHexInt(findViewById<EditText>(R.id.edit_pinpai).text.toString())) {
            Toasts.show("品牌选择不合法，请输入16进制数据")
            return
        }

        if (!StringUtils.isHexInt(findViewById<EditText>(R.id.edit_xinghao).text.toString())) {
            Toasts.show("型号选择数据不合法，请输入16进制数据")
            return
        }

        if (!StringUtils.isHexInt(findViewById<EditText>(R.id.edit_dianliu).text.toString())) {
            Toasts.show("电流检测数据不合法，请输入16进制数据")
            return
        }

        val xieyi = findViewById<EditText>(R.id.edit_xieyi).text.toString().toInt(16)
        val tongdao = findViewById<EditText>(R.id.edit_tongdao).text.toString().toInt(16)
        val pinpai = findViewById<EditText>(R.id.edit_pinpai).text.toString().toInt(16)
        val xinghao = findViewById<EditText>(R.id.edit_xinghao).text.toString().toInt(16)
        val dianliu = findViewById<EditText>(R.id.edit_dianliu).text.toString().toInt(16)

        // Values go in the same order as the read reply's body bytes 0 to 4, followed by a 0x00.
        val parms = ArrayList<Int>()
        parms.add(xieyi)
        parms.add(tongdao)
        parms.add(pinpai)
        parms.add(xinghao)
        parms.add(dianliu)
        parms.add(0x00)  //预留
        // When remoteOn is false, only the timeout countdown is started. When it is true, only the
        // progress bar is shown, and no timeout is armed.
        if (!myApp.allDatas.remoteOn) {
            mHandler.sendEmptyMessage(MESSAGE_START)
        } else {
            val mProgress = findViewById<ProgressBar>(R.id.progressbar)!!
            mProgress.visibility = View.VISIBLE
        }
        mCinemaProtocol.writeSetting(parms)
    }

    /**
     * On every selection the chosen row is restyled, the matching edit box gets the value as two
     * hex digits, and the cursor moves to its end.
     */
    inner class ItemSelectedListener : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val textView = view as TextView?
            textView?.setPadding(0,0,0,0)
            if (textView != null) {
                    val color = ContextCompat.getColor(this@CinemaSettingActivity, R.color.text_while)
                textView.setTextColor(color)
            }

            val spineId = parent?.id
            if (spineId?.equals(findViewById<Spinner>(R.id.spinner_xieyi).id) == true) {
                // Position plus one, so position 0 writes "01".
                findViewById<EditText>(R.id.edit_xieyi).setText(String.format("%02X", (position+1)))
            } else if (spineId?.equals(findViewById<Spinner>(R.id.spinner_tongdao).id) == true) {
                // Position 0 writes back the current mTongdao, so values above 8 survive; other
                // positions write the position itself.
                if (position == 0) {
                    findViewById<EditText>(R.id.edit_tongdao).setText(String.format("%02X", mTongdao))
                } else {
                    findViewById<EditText>(R.id.edit_tongdao).setText(String.format("%02X", position))
                }
                findViewById<EditText>(R.id.edit_tongdao).setSelection(findViewById<EditText>(R.id.edit_tongdao).text.toString().length)
            } else if (spineId?.equals(findViewById<Spinner>(R.id.spinner_pinpai).id) == true) {
                // Position 0 leaves mPinpai unchanged. Any other position takes that brand's id
                // and calls updateView, which rebuilds the model list and recomputes mPinpaiIndex
                // from the id.
                mPinpaiIndex = position
                if (mPinpaiIndex == 0) {
                } else {
                    mPinpai = mPinpaiModel[position].id
                    updateView()
                }
                findViewById<EditText>(R.id.edit_pinpai).setText(String.format("%02X", mPinpai))
                findViewById<EditText>(R.id.edit_pinpai).setSelection(findViewById<EditText>(R.id.edit_pinpai).text.toString().length)
            } else if (spineId?.equals(findViewById<Spinner>(R.id.spinner_xinghao).id) == true) {
                // Position 0 clears the model to 0. Position 1 keeps the current mXinghao,
                // matching updateView's not-found fallback. Other positions take the id from the
                // current brand's list.
                mXinghaoIndex = position
                if (mXinghaoIndex == 0) {
                    mXinghao = 0
                } else if (mXinghaoIndex == 1) {
                } else {
                    mXinghao = mPinpaiModel[mPinpaiIndex].brand[position].id
                }
                findViewById<EditText>(R.id.edit_xinghao).setText(String.format("%02X", mXinghao))
                findViewById<EditText>(R.id.edit_xinghao).setSelection(findViewById<EditText>(R.id.edit_xinghao).text.toString().length)
            } else if (spineId?.equals(findViewById<Spinner>(R.id.spinner_dianliu).id) == true) {
                // Position 8 keeps the raw mDianliu, so values above 7 survive; positions 0 to 7
                // write the position itself.
                if(position == 8){
                    findViewById<EditText>(R.id.edit_dianliu).setText(String.format("%02X", mDianliu))
                }else{
                    findViewById<EditText>(R.id.edit_dianliu).setText(String.format("%02X", position))
                }
                findViewById<EditText>(R.id.edit_dianliu).setSelection(findViewById<EditText>(R.id.edit_dianliu).text.toString().length)
            }
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }

    }

}
