/*
 * The main screen pairs a five-page pager that wraps around with a socket connection to the IP and
 * port stored in user preferences, and shows socket status messages as snackbar-style toasts.
 * onCreate registers a receiver for IP-change broadcasts, and then setContentView triggers
 * onContentChanged, which wires up the pager and buttons, loads app data if it is missing, hands
 * connectHandler to the application, starts the application's socket and asks for storage
 * permission. onResume opens this activity's own connection once and installs the handler again.
 * An IP change closes that connection and reopens it, and onDestroy releases the connection, the
 * receiver and the shared handler slots.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.yitijiDevice
import com.rensara.sky.fragment.DeviceFragment
import com.rensara.sky.fragment.RoomFragment
import com.rensara.sky.fragment.SceneFragment
import com.rensara.sky.fragment.TempFragment
import com.rensara.sky.popuwindow.SettingPopupWindow
import com.rensara.sky.receiver.CustomReceiver
import com.rensara.sky.socket.CustomReaderProtocol
import com.rensara.sky.socket.CustomReconnectManager
import com.rensara.sky.socket.CustomSocketActionAdapter
import com.rensara.sky.socket.CustomTreadModeToken
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.util.L
import com.rensara.sky.util.SBUtil
import com.rensara.sky.utils.Consts
import com.rensara.sky.utils.PermissionUtils
import com.rensara.sky.utils.Toasts
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager
import kotlinx.android.synthetic.main.activity_main_2.*

class MainActivity2 : BaseActivity(), CustomReceiver.OnReceiverListener {

    // Null means no connection is open; connect() opens one only while this is null, so every
    // disconnect must reset it to null.
    private var mConnectionManager: IConnectionManager? = null

    // Lazy, so the adapter is built on first use in onContentChanged; its init adds a listener to
    // pager, which needs the inflated layout.
    private val mViewPagerAdapter: ViewPagerAdapter by lazy { ViewPagerAdapter(supportFragmentManager) }
    private val mRoomFragment: RoomFragment by lazy { RoomFragment() }
    private val mDeviceFragment: DeviceFragment by lazy { DeviceFragment() }
    private val mSceneFragment: SceneFragment by lazy { SceneFragment() }
    // These two TempFragment instances fill edge pages 0 and 4, which the pager jumps away from
    // once scrolling stops.
    private val mRoomFragment2: TempFragment by lazy { TempFragment() }
    private val mDeviceFragment2: TempFragment by lazy { TempFragment() }

    private val myApp: MingouApplication by lazy { MingouApplication.getInstance().setContext(this) }
    // The builder is shared, and each open calls build() to get fresh options with the same
    // reconnect manager, reader protocol and callback thread token.
    private val mOkOptionsBuilder: OkSocketOptions.Builder by lazy {
        OkSocketOptions.Builder()
                .setReconnectionManager(CustomReconnectManager())
                .setReaderProtocol(CustomReaderProtocol())
                .setCallbackThreadModeToken(CustomTreadModeToken())
    }

    private val mCustomSocketActionAdapter: CustomSocketActionAdapter by lazy { CustomSocketActionAdapter(this) }
    private val mCustomReceiver: CustomReceiver by lazy { CustomReceiver(this) }
    private val mUserStore: UserStore by lazy { UserStore(this) }
    private val permissions =  arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    // The request code that onRequestPermissionsResult matches against.
    private val REQUEST_WRITE_EXTERNAL_STORAGE = 0x10 // 请求存储权限

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter().apply {
            addAction(Consts.ACTION_IP_CHANGED)
        }
        // The receiver stays registered for the activity's whole life and is unregistered in
        // onDestroy.
        registerReceiver(mCustomReceiver, filter)

        setContentView(R.layout.activity_main_2)
    }

    // setContentView calls this method from inside onCreate, so the synthetic views already
    // resolve here.
    override fun onContentChanged() {
        super.onContentChanged()

        pager.adapter = mViewPagerAdapter
        // Starts on page 1 without animation; changeTitle is called directly so the toolbar title
        // matches that page from the start.
        pager.setCurrentItem(1, false)
        changeTitle(1)
        iv_setting.setOnClickListener {
            // The popup is placed at the icon's x/y inside layout_container with gravity 0.
            val popupWindow = SettingPopupWindow(this)
            //弹出窗体
            popupWindow.showAtLocation(layout_container, 0, iv_setting.x.toInt(), iv_setting.y.toInt())
        }


        iv_message.setOnClickListener {
            MessageActivity.start(this)
        }
        // Data loads only when allDatas is null, so a recreated activity reuses what the
        // application already holds.
        if(myApp.allDatas == null){
            myApp.initData()
        }

        // The handler is set before socketConnect so status messages from that connect reach this
        // activity.
        MingouApplication.handler = connectHandler
        myApp.socketConnect()
        initPermissions()

    }


    override fun onResume() {
        super.onResume()
        // connect() does nothing while a manager exists, so each resume does not open a second
        // connection.
        connect()
        // The shared slots are claimed again on resume because another instance may have replaced
        // them; onDestroy clears them only if they still point here.
        MingouApplication.handler = connectHandler
        myApp.setting.setMessageHandler(connectHandler)
    }

    // Reads the IP and port from UserStore on every call, so a newly opened connection uses the
    // current values.
    private fun connect() {
        val ip = mUserStore.ip
        val port = mUserStore.port

        if (mConnectionManager == null) {
            /*连接参数设置(IP,端口号)*/
            mConnectionManager = OkSocket.open(ConnectionInfo(ip, port)).apply {
                /*调用OkSocketOptions进行参数设置*/
                option(mOkOptionsBuilder.build())
                /*注册Socket行为监听器*/
                registerReceiver(mCustomSocketActionAdapter)
                connect()
            }
        }
    }

    // Only ACTION_IP_CHANGED is handled. The old manager is unregistered and disconnected before a
    // new one opens with the updated IP and port, so the adapter never listens to two connections.
    override fun onActionReceiver(action: String?, intent: Intent?) {
        if (action == Consts.ACTION_IP_CHANGED ) {
            mConnectionManager?.apply {
                unRegisterReceiver(mCustomSocketActionAdapter)
                disconnect()
                mConnectionManager = null
            }

            val ip = mUserStore.ip
            val port = mUserStore.port
            mConnectionManager = OkSocket.open(ConnectionInfo(ip, port)).apply {
                /*调用OkSocketOptions进行参数设置*/
                option(mOkOptionsBuilder.build())
                /*注册Socket行为监听器*/
                registerReceiver(mCustomSocketActionAdapter)
                connect()
            }
        }
    }

    override fun onDestroy() {
        unregisterReceiver(mCustomReceiver)
        mConnectionManager?.unRegisterReceiver(mCustomSocketActionAdapter)
        mConnectionManager?.disconnect()
        mConnectionManager = null
        // Releases the shared handler slots only if no newer instance has claimed them.
        if (MingouApplication.handler === connectHandler) {
            MingouApplication.handler = null
            myApp.setting.setMessageHandler(null)
        }
        // Drops pending messages so none of them touch this activity's views after it is
        // destroyed.
        connectHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun initPermissions(){
        // Saves the data file at once if storage permission is already granted; otherwise the
        // request result arrives in onRequestPermissionsResult.
        if (PermissionUtils.checkPermission(this, permissions[0])) {
            myApp.saveDataFile()
        } else {
            PermissionUtils.requestPermission(this, permissions, REQUEST_WRITE_EXTERNAL_STORAGE){
                Toasts.show("请在[设置]-[应用]-[权限]中开启[存储]开关，否则将影响正常使用")
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE) {
            // Saves only for exactly one granted result; an empty results array, as from a
            // cancelled request, falls through to the toast.
            if ((grantResults.size == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                myApp.saveDataFile()
            } else {
                Toasts.show("请在[设置]-[应用]-[权限]中开启[存储]开关，否则将影响正常使用")
            }
        }
    }

    // Pages 0 and 3 both show the device title, and pages 1 and 4 both show the room title, so an
    // edge page shows the same title as its twin.
    private fun changeTitle(position: Int){
        when(position){
            0 -> tv_toolbar_title.text = getString(R.string.device)
            1 -> tv_toolbar_title.text = getString(R.string.room)
            2 -> tv_toolbar_title.text = getString(R.string.scene)
            3 -> tv_toolbar_title.text = getString(R.string.device)
            4 -> tv_toolbar_title.text = getString(R.string.room)
            else -> tv_toolbar_title.text = getString(R.string.room)
        }
    }

    // The edge pages make three pages loop. For example, swiping from page 1 to page 0 settles and
    // jumps to page 3, and swiping from page 3 to page 4 jumps back to page 1.
    inner class ViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm), ViewPager.OnPageChangeListener {
        private var currentPosition = 0

        init {
            pager.addOnPageChangeListener(this)
        }

        override fun getItem(position: Int): Fragment {
            return when (position) {
                 0 -> mDeviceFragment2
                 1 -> mRoomFragment
                 2 -> mSceneFragment
                 3 -> mDeviceFragment
                 4 -> mRoomFragment2
                 else -> mRoomFragment
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {
            when(state){
                // The jump waits for the scroll to settle, so the swipe animation finishes first;
                // the unanimated setCurrentItem then reaches onPageSelected, which updates
                // currentPosition and the title.
                ViewPager.SCROLL_STATE_IDLE -> {
                    when(currentPosition){
                        0-> pager.setCurrentItem(3, false)
                        4-> pager.setCurrentItem(1, false)
                    }
                }
            }
        }

        override fun onPageSelected(position: Int) {
            currentPosition = position
            changeTitle(currentPosition)
        }

        /**
         * Three real pages plus two edge copies.
         */
        override fun getCount(): Int = 5

    }

    // Created when the activity is constructed, so it runs on that thread's looper. In messages 1,
    // 4 and 5, obj must be a String or the cast throws; any other what code is only logged.
    private val connectHandler = object :Handler(){
        override fun handleMessage(msg: Message) {
            L.e(" =====  Receive Message = ${msg.what}")
            when(msg.what){
                1-> {
                    val value = msg.obj as String
                    SBUtil.showToast(layout_container,value)
                }

                4 -> {
                    val value = msg.obj as String
                    SBUtil.showToast(layout_container,value)
                    // Code 4 marks the socket as connected before sending the activation query,
                    // and code 5 clears the flag.
                    myApp.bSocketConnect = true
                    yitijiDevice().query_jihuo() // 更新激活状态

                }
                5 -> {
                    val value = msg.obj as String
                    SBUtil.showToast(layout_container,value)
                    myApp.bSocketConnect = false
                }
            }

            super.handleMessage(msg)
        }
    }



    companion object {

        fun start(context: Context) {
            val starter = Intent(context, MainActivity2::class.java)
            // NEW_TASK lets callers that are not activities start this screen, and CLEAR_TOP
            // removes the activities above an existing instance in the task.
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(starter)
        }
    }

}
