/*
 * Shows one room's lights, scenes and other devices, and keeps their on/off state in step with
 * frames read from a shared socket connection. onCreate registers mSocketActionAdapter and then
 * sets the layout, which runs onContentChanged and initData. initData splits the room's devices
 * into the light strip (mLights), the device pager (mOthers with the parallel mFragments list) and
 * the scene strip (mScenes), then asks each module for its status. Replies land in
 * onSocketReadResponse, which finds the matching entries by address and channel and refreshes
 * their rows. Taps come back through onAction, which sends commands through protocol objects
 * shared by the whole activity; scene and arming sends start a countdown in mHandler that a
 * matching reply cancels.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseIntArray
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.adapter.RoomLightProvider
import com.rensara.sky.adapter.RoomSceneProvider
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.data.SceneBean
import com.rensara.sky.devices.adjustLight
import com.rensara.sky.fragment.BackgroundMusicFragment
import com.rensara.sky.fragment.BoFangQiFragment
import com.rensara.sky.fragment.ChuanGanQiFragment
import com.rensara.sky.fragment.ChuangLianFragment
import com.rensara.sky.fragment.CinemaBoFangQiFragment
import com.rensara.sky.fragment.CinemaDianGeJiFragment
import com.rensara.sky.fragment.CinemaDianShiFragment
import com.rensara.sky.fragment.CinemaGongFangFragment
import com.rensara.sky.fragment.CinemaTouYingYiFragment
import com.rensara.sky.fragment.CustomProtocolFragment
import com.rensara.sky.fragment.DefaultDeviceFragment
import com.rensara.sky.fragment.DiNuanFragment
import com.rensara.sky.fragment.DianGeJiFragment
import com.rensara.sky.fragment.DianShiFragment
import com.rensara.sky.fragment.DimmingDoubleFragment
import com.rensara.sky.fragment.DimmingRgbFragment
import com.rensara.sky.fragment.DimmingRgbwFragment
import com.rensara.sky.fragment.GongFangFragment
import com.rensara.sky.fragment.KongTiaoDiNuanFragment
import com.rensara.sky.fragment.KongTiaoFragment
import com.rensara.sky.fragment.Light2Fragment
import com.rensara.sky.fragment.MenSuoFragment
import com.rensara.sky.fragment.MuBuFragment
import com.rensara.sky.fragment.PointMoveFragment
import com.rensara.sky.fragment.RedBoFangQiFragment
import com.rensara.sky.fragment.RedDianGeJiFragment
import com.rensara.sky.fragment.RedDianShiFragment
import com.rensara.sky.fragment.RedGongFangFragment
import com.rensara.sky.fragment.RedHeatFragment
import com.rensara.sky.fragment.RedKongTiaoFragment
import com.rensara.sky.fragment.RedPanelFragment
import com.rensara.sky.fragment.RedTouYingYiFragment
import com.rensara.sky.fragment.TouYingYiFragment
import com.rensara.sky.fragment.XinFengFragment
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.model.DeviceModel
import com.rensara.sky.protocol.AddressProtocol
import com.rensara.sky.protocol.AlarmProtocol
import com.rensara.sky.protocol.DimmingDoubleProtocol
import com.rensara.sky.protocol.DimmingProtocol
import com.rensara.sky.protocol.DimmingRgbProtocol
import com.rensara.sky.protocol.SwitchProtocol
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.utils.Consts.typeToModule
import com.rensara.sky.utils.DensityUtils
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.utils.Toasts
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter

import me.drakeet.multitype.MultiTypeAdapter

import kotlin.experimental.and
import kotlin.math.pow

/**
 * Implements OnActionListListener so that the row providers created in onContentChanged, which are
 * handed this activity, can report taps through onAction.
 */
class RoomDetailActivity : BaseActivity(), OnActionListListener {

    /**
     * Supplies the ip and port used both to register and to unregister the socket receiver.
     */
    private val mUserStore by lazy { UserStore(this) }
    /**
     * Each protocol object is one instance shared by every caller, and its target is set with
     * setMAddress and setMChannel, so those two calls must come right before the read or write
     * they aim at.
     */
    private val mSwitchProtocol by lazy { SwitchProtocol(this) }
    private val mDimmingProtocol by lazy { DimmingProtocol(this) }
    private val mDimmingDoubleProtocol by lazy { DimmingDoubleProtocol(this) }
    private val mDimmingRgbProtocol by lazy { DimmingRgbProtocol(this) }
    private val mSceneProtocol by lazy { AddressProtocol(this) }
    private val mAlarmProtocol by lazy { AlarmProtocol(this) }

    /**
     * Holds one fragment per entry of mOthers in the same order, so a pager position, an mOthers
     * index and an mFragments index all refer to the same device.
     */
    private val mFragments = arrayListOf<DefaultDeviceFragment>()

    /**
     * Index into myApp.allDatas.rooms; it falls back to 0 when the extra is missing, and start
     * always sets it.
     */
    private val mRoomIndex by lazy { intent.getIntExtra(KEY_ROOM_INDEX, 0) }

    private val myApp by lazy { MingouApplication.getInstance().setContext(this) }

    /**
     * Backs the light strip adapter; the socket handler changes entries in place and writes each
     * back at the same index before calling notifyItemChanged.
     */
    private val mLights by lazy { arrayListOf<DianqiBean>() }
    /**
     * Devices shown as pager pages: first every device that is not a light, then the module 3,
     * type 70 and type 71 lights again, so each of those dimmers also has a page.
     */
    private val mOthers by lazy { arrayListOf<DianqiBean>() }
    /**
     * Room scenes; entries of type 1 are the ones whose isOn is read back from the socket.
     */
    private val mScenes by lazy { arrayListOf<SceneBean>() }

    private val mLightAdapter by lazy { MultiTypeAdapter(mLights) }
    private val mSceneAdapter by lazy { MultiTypeAdapter(mScenes) }

    /**
     * Label for the operation that is waiting for a reply; the countdown and the reply handler
     * append their own result text to it, so it is set right before each send starts the
     * countdown.
     */
    private var mMessage = "情景发送失败"

    /**
     * Runs the reply timeout on the main thread. Each MESSAGE_START lowers mSecond and posts the
     * next one a second later; when mSecond is already 0 it resets to 3 and shows the failure
     * toast. Starting from 3, the first message is handled at once (3 to 2), then 2 to 1 and 1 to
     * 0, and the failure shows about three seconds after the send unless a reply calls
     * removeMessages first.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MESSAGE_START -> {
                    if (mSecond > 0) {
                        mSecond--
                        sendMessageDelayed(obtainMessage(MESSAGE_START), 1000)
                    } else {
                        // Reset so that the next send gets the full three ticks again.
                        mSecond = 3
                        Toasts.show("${mMessage}失败")
                    }
                }
            }
        }
    }

    /**
     * Posted by the scene and arming actions; removed by the reply branches and by onDestroy.
     */
    private val MESSAGE_START: Int = 1

    /**
     * Ticks left before the timeout fires; the timeout path and every reply that cancels it both
     * set it back to 3.
     */
    private var mSecond = 3

    /**
     * Parses every frame read from the socket into a DeviceModel and routes it by type and
     * command. The branches are tried in order and only the first match runs, except that a type
     * 0x14 frame can both update scene state and end an alarm countdown.
     */
    private val mSocketActionAdapter: SocketActionAdapter = object : SocketActionAdapter() {

        override fun onSocketReadResponse(info: ConnectionInfo?, action: String?, data: OriginalData) {
            super.onSocketReadResponse(info, action, data)
            val headBytes = data.headBytes
            val bodyBytes = data.bodyBytes
            val model: DeviceModel = DeviceParse.format(headBytes, bodyBytes)
            // Type 0x14 frames feed the scene list: a mark of 0 carries a status value, and frames
            // that mAlarmProtocol.comparison accepts can also end the arming countdown.
            if (model.type == 0x14) {
                if (model.mark == 0) {
                    // The status is params[1] for cmd 0x9a with at least two params, 1 for cmd
                    // 0xef, and 0 for anything else, cmd 0x00 included.
                    val status = if (model.cmd == 0x9a && model.length >= 2) {
                        (model.params[1] as Number).toInt()
                    } else if (model.cmd == 0xef) {
                        1
                    } else if (model.cmd == 0x00) {
                        0
                    } else {
                        0
                    }
                    // Only type 1 scenes with the same address and channel take the status, and
                    // each match triggers a full refresh of the scene list.
                    mScenes.forEachIndexed { index, sceneBean ->
                        if (sceneBean.type == 1) {
                            if (model.address == sceneBean.addr
                                    && model.channel == sceneBean.channel) {
                                sceneBean.isOn = status
                                mScenes[index] = sceneBean
                                mSceneAdapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
                // Only cmd 0xee or 0xef counts as the reply to an arming send. It cancels the
                // timeout and chooses the toast by mark: 0 is success, 0x77 or 0x88 get their own
                // failure text, and any other mark gets the plain failure text.
                if (mAlarmProtocol.comparison(headBytes)) {
                    if (model.cmd == 0xee || model.cmd == 0xef) {
                        mHandler.removeMessages(MESSAGE_START)
                        mSecond = 3
                        if (model.mark == 0) {
                            Toasts.show("${mMessage}成功")
                        } else if (model.mark == 0x77 || model.mark == 0x88) {
                            Toasts.show("设备末激活，试用已到期，${mMessage}失败")
                        } else {
                            Toasts.show("${mMessage}失败")
                        }
                    }
                }
            } else if (mDimmingDoubleProtocol.isDimmingDouble(model)) {
                // One frame reports both channels of a module, so every light with this module and
                // address is updated: channel 1 reads params[2], any other channel reads
                // params[0], and a nonzero value means on.
                mLights.forEachIndexed { index, dianqiBean ->
                    if (typeToModule(dianqiBean.device.type) == model.type
                            && dianqiBean.addr == model.address) {
                        if (dianqiBean.channel == 1) {
                            dianqiBean.isOn = if (model.params[2] == 0) 0 else 1
                        } else {
                            dianqiBean.isOn = if (model.params[0] == 0) 0 else 1
                        }
                        mLights[index] = dianqiBean
                        mLightAdapter.notifyItemChanged(index, 1)
                    }
                }
            } else if (mDimmingRgbProtocol.isSelf(model)) {
                // RGB frames are also matched by channel. The light counts as on when any of the
                // first four params is above 0, so these frames need at least four params.
                mLights.forEachIndexed { index, dianqiBean ->
                    if (typeToModule(dianqiBean.device.type) == model.type
                            && dianqiBean.addr == model.address
                            && dianqiBean.channel == model.channel) {
                        dianqiBean.isOn = if ((model.params[0] as Number).toInt() > 0
                                || (model.params[1] as Number).toInt() > 0
                                || (model.params[2] as Number).toInt() > 0
                                || (model.params[3] as Number).toInt() > 0) {
                            1
                        } else {
                            0
                        }
                        mLights[index] = dianqiBean
                        mLightAdapter.notifyItemChanged(index, 1)
                    }
                }
            } else if (model.type == 1 && model.mark == 0
                    && DeviceParse.switchCmd.contains(model.cmd) && model.length >= 1) {
                // A switch frame carries one status byte for the whole address, so a single reply
                // updates every switch light at that address.
                mLights.forEachIndexed { index, dianqiBean ->
                    if (dianqiBean.device.module == model.type
                            && dianqiBean.addr == model.address) {
                        val status = bodyBytes[0]
                        // The channel picks one bit. Channel 2 gives 2^2 = 4, and a status byte of
                        // 0b00000101 ANDed with 4 is 4, so that light is on while channel 1 (mask
                        // 2) is off. Infix and binds tighter than ==, so the test is (status and
                        // mask) == mask.
                        val mask = 2.0.pow(dianqiBean.channel.toDouble()).toInt().toByte()
                        dianqiBean.isOn = if (status and mask == mask) 1 else 0
                        mLights[index] = dianqiBean
                        mLightAdapter.notifyItemChanged(index, 1)
                    }
                }
            } else if (model.type == 3 && model.mark == 0
                    && DeviceParse.dimmingCmd.contains(model.cmd) && model.length >= 4) {
                // Dimming frames need at least four params, and each light reads the param at its
                // own channel index, counting as on when it is above 0.
                mLights.forEachIndexed { index, dianqiBean ->
                    if (dianqiBean.device.module == model.type
                            && dianqiBean.addr == model.address) {
                        if ((model.params[dianqiBean.channel] as Number).toInt() > 0) {
                            dianqiBean.isOn = 1
                        } else {
                            dianqiBean.isOn = 0
                        }
                        mLights[index] = dianqiBean
                        mLightAdapter.notifyItemChanged(index, 1)
                    }
                }
            } else if (mSceneProtocol.comparison(headBytes)) {
                mHandler.removeMessages(MESSAGE_START)
                mSecond = 3
                if (model.mark == 0) {
                    Toasts.show("情景发送成功")
                } else if (model.mark == 0x77 || model.mark == 0x88) {
                    Toasts.show("设备末激活，试用已到期，情景执行失败")
                } else {
                    Toasts.show("情景发送失败")
                }

            }
        }
    }

    /**
     * The receiver is registered before setContentView because setting the content runs
     * onContentChanged and initData, which send the status reads whose replies must be caught.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        OkSocket.open(mUserStore.ip, mUserStore.port)
                .registerReceiver(mSocketActionAdapter)
        setContentView(R.layout.activity_room_detail)
    }

    /**
     * Stops any pending timeout so that no toast fires after the screen is gone, then removes the
     * receiver from the connection looked up with the same ip and port as in onCreate.
     */
    override fun onDestroy() {
        mHandler.removeMessages(MESSAGE_START)
        OkSocket.open(mUserStore.ip, mUserStore.port)
                .unRegisterReceiver(mSocketActionAdapter)
        super.onDestroy()
    }

    /**
     * Runs when setContentView sets the layout. It fills the title from the room, registers one
     * row provider per adapter, and gives both strips a horizontal layout before initData loads
     * the data; initData may then replace the light strip's layout manager.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<TextView>(R.id.tv_toolbar_title)
                .text = myApp.allDatas.rooms[mRoomIndex].name

        mLightAdapter.register(DianqiBean::class.java, RoomLightProvider(this))
        mSceneAdapter.register(SceneBean::class.java, RoomSceneProvider(this))

        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.recycler_view_light)
                .layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycler_view_light)
                .adapter = mLightAdapter

        val sceneManager = LinearLayoutManager(this)
        sceneManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.recycler_view_scene)
                .layoutManager = sceneManager
        findViewById<RecyclerView>(R.id.recycler_view_scene)
                .adapter = mSceneAdapter

        initData()
    }

    /**
     * Builds all three lists from the room at mRoomIndex and sends the first status reads. A
     * device counts as a light when its module is 1 or 3, typeToModule of its type is 70 or 71, or
     * its type is 26.
     */
    private fun initData() {
        val room = myApp.allDatas.rooms[mRoomIndex]
        val dianqis = room.devices

        // 判断是否含有灯节点，有则添加，没有则不添加
        val lights = arrayListOf<DianqiBean>()
        dianqis.filterTo(lights) {
            it.device.module == 1 || it.device.module == 3 ||
                    typeToModule(it.device.type) == 70 ||
                    typeToModule(it.device.type) == 71 ||
                    it.device.type == 26
        }
        mLights.addAll(lights)
        mLightAdapter.notifyDataSetChanged()
        // 更新灯的打开关闭状态
        val switchs = arrayListOf<Int>()
        val dimmings = arrayListOf<Int>()
        val dimmingDouble = arrayListOf<Int>()
        lights.forEach {
            if (it.device.module == 1) {
                if (switchs.contains(it.addr)) {
                    return@forEach
                }
                switchs.add(it.addr)
                mSwitchProtocol.setMAddress(it.addr)
                mSwitchProtocol.setMChannel(it.channel)
                mSwitchProtocol.readStatus()
            } else if (it.device.module == 3) {
                if (dimmings.contains(it.addr)) {
                    return@forEach
                }
                dimmings.add(it.addr)
                mDimmingProtocol.setMAddress(it.addr)
                mDimmingProtocol.setMChannel(it.channel)
                mDimmingProtocol.readStatus()
            } else if (typeToModule(it.device.type) == 70) {
                if (dimmingDouble.contains(it.addr)) {
                    return@forEach
                }
                dimmingDouble.add(it.addr)
                mDimmingDoubleProtocol.setMAddress(it.addr)
                mDimmingDoubleProtocol.setMChannel(it.channel)
                mDimmingDoubleProtocol.readStatus()
            } else if (typeToModule(it.device.type) == 71) {
                mDimmingRgbProtocol.setMAddress(it.addr)
                mDimmingRgbProtocol.setMChannel(it.channel)
                mDimmingRgbProtocol.readStatus()
            }
        }
        // others keeps every device that is not a light, and others2 takes the module 3, type 70
        // and type 71 lights again. The two sets do not overlap, so mOthers lists each of these
        // devices once.
        val others = arrayListOf<DianqiBean>()
        dianqis.filterTo(others) {
            (it.device.module == 1 || it.device.module == 3 ||
                    typeToModule(it.device.type) == 70 ||
                    typeToModule(it.device.type) == 71 ||
                    it.device.type == 26).not()
        }
        val others2 = arrayListOf<DianqiBean>()
        dianqis.filterTo(others2) {
            it.device.module == 3 || typeToModule(it.device.type) == 70 ||
                    typeToModule(it.device.type) == 71
        }
        mOthers.addAll(others)
        mOthers.addAll(others2)
        // With no pager devices the light strip becomes a five-column grid that fills the screen;
        // otherwise it stays a horizontal strip 80 dp tall.
        if (mOthers.size == 0) {
            val layoutManager = GridLayoutManager(this, 5)
            findViewById<RecyclerView>(R.id.recycler_view_light)
                    .layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.recycler_view_light)
                    .layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            findViewById<RecyclerView>(R.id.recycler_view_light)
                    .layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.recycler_view_light)
                    .layoutParams.height = DensityUtils.dp2px(this, 80F)
        }

        // Picks the page fragment from the device's own type field and falls back to
        // DefaultDeviceFragment for any type not listed; the arguments let the fragment find the
        // device in the room again.
        mOthers.forEach {
            val fragment = when (it.type) {
                2, 72 -> KongTiaoFragment()
                7, 74 -> XinFengFragment()
                4, 73 -> DiNuanFragment()
                17 -> RedPanelFragment()
                3 -> PointMoveFragment()
                24 -> TouYingYiFragment()
                38 -> RedHeatFragment()
                37 -> RedKongTiaoFragment()
                41 -> RedTouYingYiFragment()
                39 -> GongFangFragment()
                42 -> RedGongFangFragment()
                40 -> BoFangQiFragment()
                43 -> RedBoFangQiFragment()
                44 -> RedDianShiFragment()
                45 -> RedDianGeJiFragment()
                22, 29 -> MuBuFragment()
                25, 76 -> ChuangLianFragment()
                31 -> ChuanGanQiFragment()
                34 -> CustomProtocolFragment()
                28 -> DianShiFragment()
                27 -> MenSuoFragment()
                9, 75 -> BackgroundMusicFragment()
                8 -> Light2Fragment()
                46 -> DianGeJiFragment()
                48 -> CinemaTouYingYiFragment()
                49 -> CinemaGongFangFragment()
                50 -> CinemaBoFangQiFragment()
                51 -> CinemaDianGeJiFragment()
                52 -> CinemaDianShiFragment()
                53 -> DimmingDoubleFragment()
                54 -> DimmingRgbFragment()
                55 -> DimmingRgbwFragment()
                56 -> KongTiaoDiNuanFragment()
                else -> DefaultDeviceFragment()
            }
            val bundle = Bundle()
            bundle.putInt("roomIndex", mRoomIndex)
            // This is the index within room.devices, not within mOthers; indexOf returns the first
            // equal entry.
            bundle.putInt("deviceIndex", dianqis.indexOf(it))
            fragment.arguments = bundle
            mFragments.add(fragment)
        }
        // The adapter reads mFragments, so every fragment must be added before the adapter is set.
        findViewById<ViewPager>(R.id.pager)
                .adapter = DevicePagerAdapter(supportFragmentManager)
        findViewById<TabLayout>(R.id.layout_tab)
                .setupWithViewPager(findViewById<ViewPager>(R.id.pager))
        findViewById<TabLayout>(R.id.layout_tab)
                .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabReselected(tab: TabLayout.Tab?) {
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab?) {
                    }

                    // A tab tap jumps straight to its page with no scroll animation.
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        findViewById<ViewPager>(R.id.pager)
                                .setCurrentItem(tab!!.position, false)
                    }

                })
        findViewById<ViewPager>(R.id.pager)
                .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {}

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                    // Every page selection asks that page's fragment to read its device status
                    // again.
                    override fun onPageSelected(position: Int) {
                        mFragments[position].readStatus()
                    }
                })

        // Type 1 scenes have their armed state read on load, and the replies come back as type
        // 0x14 frames.
        val scenes = room.scenes
        mScenes.addAll(scenes)
        mScenes.forEach {
            if (it.type == 1) {
                mAlarmProtocol.setMAddress(it.addr)
                mAlarmProtocol.setMChannel(it.channel)
                mAlarmProtocol.readArm()
            }
        }
        mSceneAdapter.notifyDataSetChanged()
    }

    /**
     * Sends close when the row shows on and open otherwise. isOn itself is left alone here and
     * changes only when a status frame for this address arrives.
     */
    private fun onClickLight(dianqi: DianqiBean, position: Int) {
        mSwitchProtocol.setMAddress(dianqi.addr)
        mSwitchProtocol.setMChannel(dianqi.channel)
        if (dianqi.isOn == 1) {
            mSwitchProtocol.close()
        } else {
            mSwitchProtocol.open()
        }
    }

    /**
     * First moves the pager to this dimmer's page: mOthers holds module 3 lights at the same
     * address and channel, so the match yields its index, which is also the page position. Then it
     * toggles through the dimming protocol the same way onClickLight does.
     */
    private fun onClickLight2(dianqi: DianqiBean, position: Int) {
        mOthers.forEachIndexed { index, it ->
            if (it.device.module == 3
                    && it.addr == dianqi.addr && it.channel == dianqi.channel) {
                findViewById<ViewPager>(R.id.pager).setCurrentItem(index)
            }
        }
        mDimmingProtocol.setMAddress(dianqi.addr)
        mDimmingProtocol.setMChannel(dianqi.channel)
        if (dianqi.isOn == 1) {
            mDimmingProtocol.close()
        } else {
            mDimmingProtocol.open()
        }
    }

    // 双路调光
    private fun onClickDimmingDouble(dianqi: DianqiBean) {
        // Moves the pager to the matching type 70 page, then toggles through the two-channel
        // protocol; isOn again waits for the reply frame.
        mOthers.forEachIndexed { index, it ->
            if (typeToModule(it.device.type) == 70
                    && it.addr == dianqi.addr && it.channel == dianqi.channel) {
                findViewById<ViewPager>(R.id.pager).setCurrentItem(index)
            }
        }
        mDimmingDoubleProtocol.setMAddress(dianqi.addr)
        mDimmingDoubleProtocol.setMChannel(dianqi.channel)
        if (dianqi.isOn == 1) {
            mDimmingDoubleProtocol.close()
        } else {
            mDimmingDoubleProtocol.open()
        }
    }

    // 彩灯模块
    private fun onClickDimmingRgb(dianqi: DianqiBean) {
        // Same pattern for type 71 lights: move to the matching page, then open or close through
        // the RGB protocol.
        mOthers.forEachIndexed { index, it ->
            if (typeToModule(it.device.type) == 71
                    && it.addr == dianqi.addr && it.channel == dianqi.channel) {
                findViewById<ViewPager>(R.id.pager).setCurrentItem(index)
            }
        }
        mDimmingRgbProtocol.setMAddress(dianqi.addr)
        mDimmingRgbProtocol.setMChannel(dianqi.channel)
        if (dianqi.isOn == 1) {
            mDimmingRgbProtocol.close()
        } else {
            mDimmingRgbProtocol.open()
        }
    }

    // 模拟调光模块
    private fun onClickLight3(dianqi: DianqiBean, position: Int) {
        // Looks for a module 53 page with the same address and channel, then flips isOn only in
        // the local list, and no command is sent. A device that is not an adjustLight returns
        // right after the page jump without any change.
        mOthers.forEachIndexed { index, it ->
            if (it.device.module == 53
                    && it.addr == dianqi.addr && it.channel == dianqi.channel) {
                findViewById<ViewPager>(R.id.pager).setCurrentItem(index)
            }
        }
        if (dianqi.device !is adjustLight) return
        if (dianqi.isOn == 1) {
            dianqi.isOn = 0
        } else {
            dianqi.isOn = 1
        }
        mLights[position] = dianqi
        mLightAdapter.notifyItemChanged(position, 1)
    }

    /**
     * Dispatches taps by the string tag the providers pass. Light taps are routed by module (3,
     * then 53) and then by typeToModule of the type (70, then 71); every other light is handled as
     * a plain switch.
     */
    override fun onAction(type: String?, obj: Any?, position: Int) {
        when (type) {
            "RoomLightProvider.CLICK" -> {
                val dianqi = obj as DianqiBean
                if (dianqi.device.module == 3) {
                    onClickLight2(dianqi, position)
                } else if (dianqi.device.module == 53) { // 模拟调光模块处理
                    onClickLight3(dianqi, position)
                } else if (typeToModule(dianqi.device.type) == 70) {
                    onClickDimmingDouble(dianqi)
                } else if (typeToModule(dianqi.device.type) == 71) {
                    onClickDimmingRgb(dianqi)
                } else {
                    onClickLight(dianqi, position)
                }
            }
            "RoomSceneProvider.CLICK" -> {
                // Sends a scene start. The callback labels the operation and starts the countdown,
                // which the scene reply in onSocketReadResponse cancels.
                val scene = obj as SceneBean
                mSceneProtocol.setMAddress(scene.addr)
                mSceneProtocol.setMChannel(scene.channel)
                mSceneProtocol.startScene(object : OnActionListener {
                    override fun onAction(type: String?, obj: Any?) {
                        mMessage = "情景发送"
                        mHandler.sendEmptyMessage(MESSAGE_START)
                    }
                })

                // 情景地址 7、通道 0 时，切换到地址 1 的 67 模块页面
                if (scene.addr == 7 && scene.channel == 0) {
                    // Scenes 7/0 and 8/0 also bring up the page of the module 67 device at address
                    // 1 or 2. Each match calls setCurrentItem, so when several devices match, the
                    // last one wins.
                    mOthers.forEachIndexed { index, it ->
                        if (it.device.module == 67 && it.addr == 1) {
                            findViewById<ViewPager>(R.id.pager).setCurrentItem(index)
                        }
                    }
                }
                // 情景地址 8、通道 0 时，切换到地址 2 的 67 模块页面
                if (scene.addr == 8 && scene.channel == 0) {
                    mOthers.forEachIndexed { index, it ->
                        if (it.device.module == 67 && it.addr == 2) {
                            findViewById<ViewPager>(R.id.pager).setCurrentItem(index)
                        }
                    }
                }
            }
            "RoomSceneProvider.CHEBUFANG" -> {
                // Arms or disarms the zones listed in an alarm scene once the user confirms.
                val scene = obj as SceneBean

                mAlarmProtocol.setMAddress(scene.addr)
                mAlarmProtocol.setMChannel(scene.channel)

                val mAddressStatus = SparseIntArray()

                // Packs the zones into one channel bitmask per address. Zones (5,0), (5,2) and
                // (9,1) give address 5 the mask 0b101 = 5 and address 9 the mask 0b10 = 2. A
                // missing key reads as 0, and ORing a repeated channel changes nothing.
                scene.bufangs.forEach {
                    val list = mAddressStatus[it.addr]
                    if (list == 0) {
                        mAddressStatus.put(it.addr, 0x01 shl it.channel)
                    } else {
                        mAddressStatus.put(it.addr, list or (0x01 shl it.channel))
                    }
                }
                // Flattens the masks into address and mask pairs in ascending address order, so
                // the example becomes [5, 5, 9, 2].
                val params = arrayListOf<Int>()
                for (i in 0 until mAddressStatus.size()) {
                    val key = mAddressStatus.keyAt(i)
                    params.add(key)
                    params.add(mAddressStatus[key])
                }
                // The dialog text and the command both follow scene.isOn at the moment of the tap:
                // a scene showing 1 is disarmed, and any other value is armed.
                AlertDialog.Builder(this)
                        .setMessage("确认'${scene.name}${if (scene.isOn == 1) {
                            "'撤防"
                        } else {
                            "'布防"
                        }}")
                        .setPositiveButton("确定", { dialog: DialogInterface, which: Int ->
                            if (scene.isOn == 1) {
                                mMessage = "${scene.name}撤防发送"
                                mAlarmProtocol.disArming(params)
                            } else {
                                mMessage = "${scene.name}布防发送"
                                mAlarmProtocol.arming(params)
                            }
                            // The countdown starts after the command goes to mAlarmProtocol; a
                            // 0xee or 0xef reply cancels it.
                            mHandler.sendEmptyMessage(MESSAGE_START)
                        })
                        .setNegativeButton("取消", null)
                        .show()
            }
        }
    }

    /**
     * Serves pages straight from mFragments, with titles taken from mOthers at the same index.
     */
    inner class DevicePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        /**
         * Keeps mFragments pointing at the fragment actually attached for each page, including
         * those the fragment manager restores after the activity is recreated.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val obj = super.instantiateItem(container, position)
            (obj as? DefaultDeviceFragment)?.let { mFragments[position] = it }
            return obj
        }

        // 不销毁页面，保留已创建的 Fragment
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        }

        /**
         * The page count follows mFragments, which initData fills in step with mOthers.
         */
        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return mOthers[position].name
        }
    }

    companion object {
        private val KEY_ROOM_INDEX = "KEY_ROOM_INDEX"
        /**
         * Opens the screen for the room at roomIndex in myApp.allDatas.rooms.
         */
        fun start(context: Context, roomIndex: Int) {
            val intent = Intent(context, RoomDetailActivity::class.java)
            intent.putExtra(KEY_ROOM_INDEX, roomIndex)
            context.startActivity(intent)
        }
    }
}
