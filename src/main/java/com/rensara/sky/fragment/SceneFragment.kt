/*
 * Lists the scenes of every visible room in a two-column grid and runs a scene when its cell is
 * tapped. A tap copies the scene's address and channel into the shared AddressProtocol and starts
 * the scene, and the start callback arms a countdown on mHandler. A socket reply whose head
 * matches the protocol cancels that countdown and shows a result toast; if none arrives, the
 * countdown shows a failure toast. The receiver is registered in onAttach and removed in onDestroy
 * on the connection for the stored ip and port.
 */
package com.rensara.sky.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.rensara.sky.R
import com.rensara.sky.adapter.SceneProvider
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.RoomBean
import com.rensara.sky.data.RoomNameSceneBean
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.protocol.AddressProtocol
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.utils.Toasts
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter

import kotlinx.android.synthetic.main.fragment_scene.*

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class SceneFragment : BaseFragment(),OnActionListListener{

    private val mMultiTypeAdapter by lazy {
        MultiTypeAdapter(mItems)
    }
    private val mItems: Items by lazy { Items() }
    private val myApp by lazy {
        MingouApplication.getInstance().setContext(context!!)
    }
    private val mSceneProtocol by lazy {
        AddressProtocol(context!!)
    }
    private val mUserStore by lazy {
        UserStore(context!!)
    }

    /**
     * Each reply is checked against the last sent scene request, and only a matching head stops
     * the timeout. The toast then follows model.mark: 0 is success, 119 or 136 give a separate
     * failure message, and anything else gives the generic failure.
     */
    private val mSocketActionAdapter = object : SocketActionAdapter() {
        override fun onSocketReadResponse(info: ConnectionInfo?, action: String?, data: OriginalData) {
            super.onSocketReadResponse(info, action, data)
            val model = DeviceParse.format(data.headBytes,data.bodyBytes)
            if(mSceneProtocol.comparison(data.headBytes)){
                mHandler.removeMessages(MESSAGE_START)
                // Resetting to 3 readies the countdown for the next tap, because removing the
                // message leaves mSecond wherever it stopped.
                mSecond = 3
                when{
                    model.mark == 0 -> {
                        Toasts.show("情景发送成功" )
                    }
                    model.mark == 119 || model.mark == 136 -> {
                        Toasts.show("设备末激活，试用已到期，情景执行失败")
                    }
                    else -> {
                        Toasts.show("情景发送失败")
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        OkSocket.open(mUserStore.ip, mUserStore.port)
            .registerReceiver(mSocketActionAdapter)
    }

    override fun onDestroy() {
        // Pending countdown messages are dropped so the handler does not toast after the fragment
        // is gone.
        mHandler.removeMessages(MESSAGE_START)
        OkSocket.open(mUserStore.ip, mUserStore.port)
            .unRegisterReceiver(mSocketActionAdapter)
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mMultiTypeAdapter.register(RoomNameSceneBean::class.java, SceneProvider(this))

        recycler_view.layoutManager = GridLayoutManager(context,2)
        recycler_view.adapter = mMultiTypeAdapter

        initData()
    }

    private val MESSAGE_START: Int = 1
    private var mSecond: Int = 3
    private var mMessage: String = "情景发送失败"
    /**
     * The first message arrives with mSecond at 3 and is re-posted each second as mSecond falls
     * 3→2→1→0. The message that finds 0, about three seconds after the start, shows mMessage and
     * resets the count to 3.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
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

    override fun onAction(action: String?, t: Any?, position: Int) {
        if(action == "SceneProvider.CLICK"){
            // The cast assumes SceneProvider passes a RoomNameSceneBean with this action; any
            // other type throws ClassCastException.
            val dianqijson: RoomNameSceneBean = t as RoomNameSceneBean
            mSceneProtocol.mAddress = dianqijson.scenebean.addr
            mSceneProtocol.mChannel = dianqijson.scenebean.channel
            mSceneProtocol.startScene(object :OnActionListener{
                override fun onAction(action: String?, t: Any?) {
                    // The countdown starts only when startScene reports back, not at the tap
                    // itself.
                    mHandler.sendEmptyMessage(MESSAGE_START)
                }
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_scene, container, false)
    }

    private fun initData(){
        mItems.clear()
        //获取所有房间
        val rooms = myApp.allDatas.rooms
        // Rooms are flattened into one grid. Each scene becomes a cell that carries its room's
        // name, the room's index in the full list (hidden rooms still count) and its position
        // within that room.
        for ((index, room: RoomBean) in rooms.withIndex()){
            val roomname = room.name
            if (roomname != MingouApplication.hideRoomName){
                val sceneBeans = myApp.allDatas.getRoomSceneBeans(index)
                sceneBeans.forEachIndexed { pos, bean ->
                    mItems.add(RoomNameSceneBean().apply {
                        this.roomName = roomname
                        this.scenebean = bean
                        this.room_index = index
                        this.dianqi_index = pos
                    })
                }
            }
        }
        // The whole list is refreshed because mItems was cleared and refilled in place.
        mMultiTypeAdapter.notifyDataSetChanged()
    }
}
