/*
 * Lists the devices in all rooms whose type matches one or two requested types and lets the user
 * switch them on and off over a socket. onCreate registers mSocketActionAdapter, and
 * setContentView then triggers onContentChanged, which builds the list and sends one status read
 * per module-1 address. Read responses update each matching item's isOn from a channel bit mask
 * and refresh that row. A tap sends open or close based on the cached isOn. onDestroy unregisters
 * the receiver.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.rensara.sky.R
import com.rensara.sky.adapter.LightProvider
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiIconView
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.protocol.SwitchProtocol
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.utils.DeviceParse
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter

import kotlin.experimental.and

import kotlinx.android.synthetic.main.activity_light_list.*

import me.drakeet.multitype.MultiTypeAdapter

class LightListActivity : BaseActivity(), OnActionListListener {

    private val mUserStore: UserStore by lazy { UserStore(this) }
    private val mSwitchProtocol: SwitchProtocol by lazy { SwitchProtocol(this) }

    private val mItems: ArrayList<DianqiIconView> by lazy { ArrayList<DianqiIconView>() }
    private val mMultiTypeAdapter: MultiTypeAdapter by lazy {
        MultiTypeAdapter()
    }

    private val myApp: MingouApplication by lazy { MingouApplication.getInstance().setContext(this) }

    private val mTitle: String? by lazy { intent.getStringExtra(KEY_TITLE) }
    /**
     * When the extra is missing this is -1, which no device is assumed to match.
     */
    private val mType: Int by lazy { intent.getIntExtra(KEY_TYPE, -1) }
    /**
     * A negative value turns the second type off; see the else-if in loadData.
     */
    private val mType2: Int by lazy { intent.getIntExtra(KEY_TYPE_2, -1) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The receiver is registered before setContentView so replies to the reads sent from
        // loadData are not missed.
        OkSocket.open(mUserStore.getIp(), mUserStore.getPort()).registerReceiver(mSocketActionAdapter)
        setContentView(R.layout.activity_light_list)

    }

    override fun onDestroy() {
        // The same IP and port as onCreate are used, so the receiver is removed from the
        // connection it was added to.
        OkSocket.open(mUserStore.getIp(), mUserStore.getPort()).unRegisterReceiver(mSocketActionAdapter)
        super.onDestroy()
    }

    override fun onContentChanged() {
        super.onContentChanged()
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //基础
        tv_toolbar_title.text = mTitle

        mMultiTypeAdapter.register(DianqiIconView::class.java, LightProvider(this))
        recycler_view.setAdapter(mMultiTypeAdapter)
        recycler_view.emptyFooter()

        loadData()

    }

    private fun loadData() {

        mItems.clear()

        // Rooms named hideRoomName are skipped entirely.
        myApp.allDatas.rooms.forEachIndexed { roomIndex, roomBean ->

            if (roomBean.name == MingouApplication.hideRoomName) {
            } else {

                // Room and device indices are stored in each item so it can be traced back to
                // allDatas.
                myApp.allDatas.getRoomDianqiBeans(roomIndex).forEachIndexed { dianqiIndex, dianqiBean ->
                    if (dianqiBean.type == mType) {
                        mItems.add(DianqiIconView(dianqiBean, roomBean.name + "-" + dianqiBean.name, roomIndex, dianqiIndex))
                    } else if (mType2 >= 0 && dianqiBean.type == mType2) {
                        mItems.add(DianqiIconView(dianqiBean, roomBean.name + "-" + dianqiBean.name, roomIndex, dianqiIndex))
                    }
                }

            }
        }

        recycler_view.resetList(mItems)

        //开启读取状态
        val readedAddressList: MutableList<Int>? = ArrayList<Int>()
        // A read is sent once per address, because one status byte covers every channel at that
        // address. For example, items on address 5 with channels 0 and 2 cause a single
        // readStatus.
        mItems.forEach {
            if (it.bean.device.module == 1 && readedAddressList?.contains(it.bean.addr)==false) {
                (readedAddressList as MutableList<Int>).add(it.bean.addr)
                mSwitchProtocol.setMAddress(it.bean.addr)
                mSwitchProtocol.setMChannel(it.bean.channel)
                mSwitchProtocol.readStatus()
            }
        }
    }

    private val mSocketActionAdapter = object : SocketActionAdapter() {

        override fun onSocketReadResponse(info: ConnectionInfo?, action: String?, data: OriginalData) {
            super.onSocketReadResponse(info, action, data)
            val bean = DeviceParse.format(data.headBytes, data.bodyBytes)

            // Only type-1 replies with mark 0, a switch command and at least one body byte are
            // handled, since bodyBytes[0] is read below.
            if (bean.type == 1 &&
                    bean.mark == 0 &&
                    DeviceParse.switchCmd.contains(bean.cmd) &&
                    bean.length >= 1
            ) {
                // Every item on the replying address is updated from the same byte, one channel
                // bit each.
                mItems.forEachIndexed { index, obj ->
                    if (obj.bean.device.module == bean.type && obj.bean.addr == bean.address) {
                        val dataStatus = data.bodyBytes[0]
                        // bit mask of this channel within the status byte
                        val tag = Math.pow(2.0, obj.bean.channel.toDouble()).toInt().toByte()

                        // For channel 2 the tag is 4, and status 0b0110 and 4 gives 4, so isOn is
                        // 1. For channel 7 the tag is 128, which becomes the byte -128 and still
                        // masks the top bit.
                        obj.bean.isOn = if ((dataStatus and tag) == tag) 1 else 0
                        mItems[index] = obj
                        // The payload 1 lets the provider rebind the row partially instead of
                        // fully.
                        mMultiTypeAdapter.notifyItemChanged(index, 1)
                    }
                }
            }
        }
    }

    /**
     * isOn is not changed here; the row changes only when a status reply reaches
     * mSocketActionAdapter.
     */
    private fun onClickLight(dianqi: DianqiIconView, position: Int) {

        mSwitchProtocol.setMAddress(dianqi.bean.addr)
        mSwitchProtocol.setMChannel(dianqi.bean.channel)

        if (dianqi.bean.isOn == 1) {
            mSwitchProtocol.close()
        } else {
            mSwitchProtocol.open()
        }
    }

    override fun onAction(type: String?, `object`: Any?, position: Int) {

        // Action types other than "LightProvider.CLICK" are ignored.
        when (type) {
            "LightProvider.CLICK" -> onClickLight(`object` as DianqiIconView, position)
        }

    }

    companion object {
        private var KEY_TITLE = "KEY_TITLE"
        private var KEY_TYPE = "KEY_TYPE"
        private var KEY_TYPE_2 = "KEY_TYPE_2"

        /**
         * Pass a negative type2 to list only devices of the first type.
         */
        fun start(context: Context, title: String, type: Int, type2: Int) {
            val intent = Intent(context, LightListActivity::class.java)
            intent.putExtra(KEY_TITLE, title)
            intent.putExtra(KEY_TYPE, type)
            intent.putExtra(KEY_TYPE_2, type2)
            context.startActivity(intent)
        }
    }

}
