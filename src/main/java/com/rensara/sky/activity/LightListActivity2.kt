/*
 * Shows the lights and scenes of one room and lets the user switch lights, dim adjustable lights,
 * start scenes, and arm or disarm alarm scenes. The room is chosen by an index in the launching
 * intent. During setContentView, onContentChanged wires two lists, and initData fills them from
 * the application's room data and asks each alarm scene for its arm state. Replies arrive through
 * mSocketActionAdapter, which onCreate registers before that request and onDestroy removes; it
 * updates scene on/off state and settles scene starts. Each scene start also starts a main-thread
 * countdown in mHandler, which shows a failure toast unless a matching reply cancels it first.
 */
package com.rensara.sky.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar

import com.rensara.sky.R
import com.rensara.sky.adapter.RoomLightProvider
import com.rensara.sky.adapter.RoomSceneProvider
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.data.SceneBean
import com.rensara.sky.devices.adjustLight
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.newui.OnOffAction
import com.rensara.sky.protocol.AddressProtocol
import com.rensara.sky.protocol.AlarmProtocol
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.utils.ObservableUtils
import com.rensara.sky.utils.Toasts
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter

import kotlinx.android.synthetic.main.activity_light_list_2.*
import kotlinx.android.synthetic.main.dialog_light_seek.view.*

import me.drakeet.multitype.MultiTypeAdapter

class LightListActivity2 : BaseActivity(), OnActionListListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receiver is registered before setContentView so it is already listening when
        // onContentChanged runs initData and sends the readArm requests.
        OkSocket.open(mUserStore.ip, mUserStore.port).registerReceiver(mSocketActionAdapter)
        setContentView(R.layout.activity_light_list_2)
    }

    override fun onDestroy() {
        // Drops any pending scene-timeout countdown so no failure toast fires after the screen is
        // gone.
        mHandler.removeMessages(MESSAGE_START)
        OkSocket.open(mUserStore.ip, mUserStore.port).unRegisterReceiver(mSocketActionAdapter)
        super.onDestroy()
    }

    //设备数据
    private val mLights: ArrayList<DianqiBean> by lazy { ArrayList<DianqiBean>() }
    private val mLightAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter(mLights) }
    private val myApp: MingouApplication by lazy { (MingouApplication.getInstance().setContext(this)) }
    /**
     * Falls back to room 0 when the intent carries no index.
     */
    private val mRoomIndex: Int by lazy { intent.getIntExtra(KEY_ROOM_INDEX, 0) }

    //两个recyclerview
    override fun onContentChanged() {
        super.onContentChanged()
        mSceneAdapter.register(SceneBean::class.java, RoomSceneProvider(this))
        // Scenes scroll in a single horizontal row.
        LinearLayoutManager(this).also {
            it.orientation = RecyclerView.HORIZONTAL
        }.also {
            this.recycler_view_scene.layoutManager = it
        }
        this.recycler_view_scene.adapter = mSceneAdapter
        mLightAdapter.register(DianqiBean::class.java, RoomLightProvider(this))
        // Lights are laid out five per row.
        recycler_view.layoutManager = GridLayoutManager(this, 5)
        recycler_view.adapter = mLightAdapter
        initData()
    }

    /**
     * Routes the provider events. A light click opens the dimmer dialog for module 3 devices and
     * does a plain toggle otherwise. The arm button builds a per-address channel mask list and
     * asks for confirmation before sending it. A scene click starts the scene and begins the reply
     * timeout.
     */
    override fun onAction(type: String?, obj: Any?, position: Int) {
        when (type) {
        //灯点击事件
            "RoomLightProvider.CLICK" -> {
                val dianqi = obj as DianqiBean
                if (dianqi.device.module == 3) {
                    onClickLight2(dianqi, position)
                } else {
                    onClickLight(dianqi, position)
                }
            }

        //布撤防按钮
            "RoomSceneProvider.CHEBUFANG" -> {
                val sceneBean = obj as SceneBean
                mAlarmProtocol.mAddress = sceneBean.addr
                mAlarmProtocol.mChannel = sceneBean.channel
                // Collects one bit mask per address: each bufang sets bit (1 shl channel) in its
                // address's mask.
                val arm = SparseIntArray()
                //classify group
                for (bufang in sceneBean.bufangs) {
                    // SparseIntArray returns 0 for an absent key, so the first channel for an
                    // address starts a fresh mask, and both branches give the same OR result.
                    // Example: bufangs at (addr 5, ch 0), (5, 2) and (7, 1) give masks 5 → 0b101 =
                    // 5 and 7 → 0b10 = 2.
                    val value = arm[bufang.addr]
                    val temp: Int = if (value == 0) {
                        1 shl bufang.channel
                    } else {
                        value or (1 shl bufang.channel)
                    }
                    arm.put(bufang.addr, temp)
                }
                // Flattens the masks into address, mask pairs in the array's ascending key order,
                // so the example above becomes [5, 5, 7, 2].
                val list = ArrayList<Int>()
                var i = 0
                val size = arm.size()
                while (i < size) {
                    val key = arm.keyAt(i)
                    list.add(key)
                    list.add(arm.get(key))
                    i++
                }
                // isOn == 1 means the scene is currently armed, so the dialog offers to disarm;
                // otherwise it offers to arm.
                val s = "确认" + sceneBean.name + (if (sceneBean.isOn == 1) "撤防" else "布防")
                AlertDialog.Builder(this)
                        .setMessage(s)
                        .setPositiveButton("确定") { _, _ ->
                            if (sceneBean.isOn == 1) {
                                mAlarmProtocol.disArming(list)
                            } else {
                                mAlarmProtocol.arming(list)
                            }
                        }.setNegativeButton("取消", null).show()
            }
        //点击情景
            "RoomSceneProvider.CLICK" -> {
                val sceneBean = obj as SceneBean
                mSceneProtocol.mAddress = sceneBean.addr
                mSceneProtocol.mChannel = sceneBean.channel
                // The callback only starts the countdown; the real outcome comes later from a
                // socket reply that mSceneProtocol.comparison matches.
                mSceneProtocol.startScene(object : OnActionListener {
                    override fun onAction(s: String?, obj: Any?) {
                        mHandler.sendEmptyMessage(MESSAGE_START)
                    }
                })
            }
        }
    }

    //获取灯数据,通过 Alarm 协议获取布撤防状态
    private fun initData() {
        // Keeps only devices with module 1 or 3 as lights. mAlarmProtocol's address and channel
        // are shared fields, so each alarm scene (type 1) sets them just before its own readArm
        // call. The replies are applied in mSocketActionAdapter.
        val mRoomBean = myApp.allDatas.rooms.get(mRoomIndex)
        val dianqis = mRoomBean.devices
        val lights = dianqis.filter { it.device.module == 1 || it.device.module == 3 }
        mLights.addAll(lights)
        mLightAdapter.notifyDataSetChanged()
        //scene
        val scenes = mRoomBean.scenes
        mScenes.addAll(scenes)
        for (scene in mScenes) {
            if (scene.type == 1) {
                mAlarmProtocol.mAddress = scene.addr
                mAlarmProtocol.mChannel = scene.channel
                mAlarmProtocol.readArm()
            }
        }
        mSceneAdapter.notifyDataSetChanged()
        //如果没情景，隐藏RecyclerView
        if (scenes.size == 0) {
            recycler_view_scene.visibility = View.GONE
        } else {
            recycler_view_scene.visibility = View.VISIBLE
        }
    }

    //点灯
    private fun onClickLight(dianqi: DianqiBean, position: Int) {
        // Flips isOn locally and redraws the tile with payload 1 before the command goes out, so
        // the tile changes without waiting for the device. The on/off command then runs through
        // ObservableUtils with the new state.
        if (dianqi.isOn == 1) {
            dianqi.isOn = 0
        } else {
            dianqi.isOn = 1
        }
        mLights[position] = dianqi
        mLightAdapter.notifyItemChanged(position, 1)
        ObservableUtils(this).getBasic(object : ObservableUtils.ObservableListener {
            override fun onMethod() {
                OnOffAction(dianqi).doAction(dianqi.isOn == 1)
            }
        }).subscribe()
    }

    //调光灯点击
    private fun onClickLight2(dianqi: DianqiBean, position: Int) {
        // Only adjustLight devices get the dialog; other module 3 devices do nothing. The click
        // itself toggles onOff and sends it, then the dialog opens at 0 if the light is now off or
        // 100 if it is now on.
        val temp = dianqi.device
        if (temp is adjustLight) {
            if (temp.onOff == 1) {
                temp.onOff = 0
            } else {
                temp.onOff = 1
            }
            val dialog = AlertDialog.Builder(this)
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_light_seek, null)
            if (temp.onOff == 0) {
                view.seek_bar_light.progress = 0
            } else {
                //开着的话,百分比为100
                view.seek_bar_light.progress = 100
                view.tv_light_seek.text = "100%"
            }
            dianqi.device = temp
            mLights[position] = dianqi
            mLightAdapter.notifyItemChanged(position, 1)
            // Dragging only updates the percentage label; nothing is sent until the user releases
            // the bar.
            view.seek_bar_light.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    view.tv_light_seek.text = progress.toString() + "%"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    val progress = seekBar!!.progress
                    // Brightness is sent as twice the percentage, so 50% becomes 100 and 100%
                    // becomes 200. Releasing at 0 marks the light off, and any other value marks
                    // it on.
                    temp.settingBrightness(progress * 2)
                    if (progress == 0) {
                        temp.onOff = 0
                    } else {
                        temp.onOff = 1
                    }
                    dianqi.device = temp
                    mLights[position] = dianqi
                    mLightAdapter.notifyItemChanged(position, 1)
                }
            })
            //通知服务器开关
            ObservableUtils(this).getBasic(object : ObservableUtils.ObservableListener {
                override fun onMethod() {
                    // Sends the on/off state that the click toggle above set.
                    temp.settingOnOff(temp.onOff)
                }
            }).subscribe()
            view.setBackgroundColor(ContextCompat.getColor(this,R.color.background_black))
            dialog.setView(view)
            dialog.show()
        }
    }

    //情景发送超时提示
    private val MESSAGE_START = 0x01
    /**
     * Each MESSAGE_START counts mSecond down once a second. When it reaches zero, the handler
     * shows mMessage and resets mSecond to 3, so a scene start with no matching reply shows the
     * failure toast after about three seconds.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == MESSAGE_START) {
                if (mSecond > 0) {
                    mSecond--
                    sendMessageDelayed(obtainMessage(MESSAGE_START), 1000)
                } else {
                    mSecond = 3
                    Toasts.show(mMessage)
                }
            }
        }
    }

    /**
     * Seconds left in the countdown. Both the timeout path and a matching reply set it back to 3
     * for the next scene start.
     */
    private var mSecond = 3
    private var mMessage = "情景发送失败"

    //scene logic
    private val mScenes: ArrayList<SceneBean> by lazy { ArrayList<SceneBean>() }
    private val mSceneAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter(mScenes) }
    //protocols
    private val mSceneProtocol: AddressProtocol by lazy { AddressProtocol(this) }
    private val mUserStore: UserStore by lazy { UserStore(this) }
    private val mAlarmProtocol: AlarmProtocol by lazy { AlarmProtocol(this) }

    private val mSocketActionAdapter = object : SocketActionAdapter() {
        // Parses each socket frame with DeviceParse and handles two cases: scene state reports
        // (type 20, mark 0) and replies to the last scene start.
        override fun onSocketReadResponse(info: ConnectionInfo?, action: String?, data: OriginalData) {
            super.onSocketReadResponse(info, action, data)
            val headBytes = data.headBytes
            val bodyBytes = data.bodyBytes
            val model = DeviceParse.format(headBytes, bodyBytes)
            val type = model.type
            val mark = model.mark
            if ((type == 20) && mark == 0) {
                //情景
                val cmd = model.cmd
                // Reads the on/off state from the frame. Command 154 with at least two parameters
                // carries it in params[1], command 239 means on, and any other command means off.
                val is_on: Int = if (cmd == 154 && model.length >= 2) {
                    model.params[1]
                } else {
                    when (cmd) {
                        239 -> 1
                        else -> 0
                    }
                }
                // Every alarm scene whose address and channel match the frame takes the new state,
                // and the whole scene list is redrawn.
                mScenes.forEachIndexed { index, sceneBean ->
                    if ((sceneBean.type == 1) && (model.address == sceneBean.addr) && (model.channel == sceneBean.channel)) {
                        sceneBean.isOn = is_on
                        mScenes[index] = sceneBean
                        mSceneAdapter.notifyDataSetChanged()
                    }
                }
            } else if (mSceneProtocol.comparison(headBytes)) {
                // A matching reply cancels the timeout countdown before reporting the result.
                mHandler.removeMessages(MESSAGE_START)
                mSecond = 3
                // Byte 7 of the head decides the toast: zero reports success, anything else
                // failure.
                if (data.headBytes[7] == 0x00.toByte()) {
                    Toasts.show("情景发送成功")
                } else {
                    Toasts.show("情景发送失败")
                }
            }
        }
    }

    companion object {
        private var KEY_ROOM_INDEX = "KEY_ROOM_INDEX"

        /**
         * Opens the screen for the room at roomIndex in the application's room list.
         */
        fun start(context: Context, roomIndex: Int) {
            val intent = Intent(context, LightListActivity2::class.java)
            intent.putExtra(KEY_ROOM_INDEX, roomIndex)
            context.startActivity(intent)

        }
    }
}
