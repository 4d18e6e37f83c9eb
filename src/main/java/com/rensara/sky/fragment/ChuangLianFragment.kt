/*
 * Drives a curtain control screen where two image panels, iv_left and iv_right, are kept at one
 * width between minWidth (fully open, shown as 100%) and mWidth (fully closed, shown as 0%).
 * Dragging sets that width through change(). The open and close buttons, and replies with cmd 0xfe
 * or 0xfd, start a 50 ms handler animation that moves oldWidth step by step. Other matching socket
 * replies set the width directly from a percent. oldWidth is the state all these paths read and
 * write, so a drag or animation resumes from wherever the last one stopped. The socket receiver is
 * registered in onAttach and removed in onDestroy, which also cancels pending animation ticks.
 */
package com.rensara.sky.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.protocolCurtain
import com.rensara.sky.protocol.CurtainProtocol
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.utils.VibrateUtils
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter
import kotlinx.android.synthetic.main.fragment_chuanglian.*

class ChuangLianFragment : DefaultDeviceFragment(), View.OnClickListener {

    // Adds a curtain status read through mCurtainProtocol to whatever the base class read does.
    override fun readStatus() {
        super.readStatus()
        mCurtainProtocol.readStatus()
    }

    // Also picks the drag direction in change(): a press at or left of mWidth counts as the left
    // panel, so moving right widens it.
    private var rawX: Float = 0.toFloat()//点击的x坐标
    private var mWidth: Int = 0//图片的最大宽度
    // Set to one quarter of mWidth in onViewCreated; the narrowest panel width, shown as 100%.
    private var minWidth = 0
    private var changeWidth: Int = 0//在滑动的时候图片的宽度
    // Holds the what of the last handled animation message and is reset to 0 when an animation
    // reaches its end.
    private var mSelect: Int = 0//记录按钮点击状态

    private val myApp: MingouApplication by lazy { MingouApplication.getInstance().setContext(context!!) }
    private val mRoomIndex by lazy { arguments!!.getInt("roomIndex") }
    private val mDeviceIndex by lazy { arguments!!.getInt("deviceIndex") }
    private val mDevice by lazy { myApp.getRoomDevice(mRoomIndex, mDeviceIndex) }

    private val mUserStore: UserStore by lazy { UserStore(context!!) }

    // A Double so fractional animation steps add up between ticks. It is initialised while mWidth
    // is still 0 and set properly in onViewCreated.
    private var oldWidth = mWidth.toDouble()

    private val mCurtainProtocol by lazy {
        CurtainProtocol(
            context!!,
            mDevice.type,
            mDevice.addr,
            mDevice.channelType,
            mDevice.channel
        )
    }
    // While false, handler ticks only move oldWidth without touching views, and setUserVisibleHint
    // repaints from it later.
    private var isShow = true

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Registers mSocketActionAdapter on the connection for the stored ip and port; onDestroy
        // unregisters the same adapter.
        OkSocket.open(mUserStore.ip, mUserStore.port).registerReceiver(mSocketActionAdapter)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chuanglian, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Devices that are not protocolCurtain get no touch or button listeners.
        if (mDevice !is protocolCurtain) return
        val dev = mDevice as protocolCurtain
        if (dev.type == 0x4C) dev.module = 0x4C

        // Example: on a 1080 px wide screen mWidth is 540, minWidth is 135, and the draggable
        // range is 405 px.
        mWidth = context!!.resources.displayMetrics.widthPixels / 2
        minWidth = 1 * mWidth / 4
        oldWidth = mWidth.toDouble()

        iv_left.layoutParams.width = oldWidth.toInt()
        iv_right.layoutParams.width = oldWidth.toInt()
        view_image.setOnTouchListener { view1, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    rawX = event.rawX
                    //记录按下的位置坐标
                    oldWidth = iv_left.layoutParams.width.toDouble()
                    changeWidth = oldWidth.toInt()
                    //停止TextView的图片滑动
                    mHandler.removeMessages(MESSAGE_START)
                    mHandler.removeMessages(MESSAGE_CLOSE)
                }
                MotionEvent.ACTION_MOVE ->
                    //动态改变图片宽度
                    change(event.rawX)
                MotionEvent.ACTION_UP -> {
                    // Example with mWidth 540 and minWidth 135: a width of 337 gives 203*100/405 =
                    // 50 by integer division. A press without a move sends the percent of the
                    // unchanged width, because changeWidth was set on down.
                    val data = (mWidth - changeWidth) * 100 / (mWidth - minWidth)
                    dev.setPercent(data)
                    oldWidth = iv_left.layoutParams.width.toDouble()
                }
            }
            //注意：return true 将表示拦截所有触屏响应；false 是不拦截
            true
        }
        btn_open.setOnClickListener(this)
        btn_stop.setOnClickListener(this)
        btn_close.setOnClickListener(this)

        tv_data.setOnClickListener { }
    }

    // Cancels pending ticks first so only one animation runs at a time. Open narrows the panels
    // and close widens them. Stop only sends the stop command and leaves the panels at the last
    // tick's width.
    override fun onClick(view: View?) {

        VibrateUtils.vibrate(activity!!)
        val dev = mDevice as protocolCurtain
        if (dev.type == 0x4C)
            dev.module = 0x4C

        mHandler.removeMessages(MESSAGE_START)
        mHandler.removeMessages(MESSAGE_CLOSE)
        when (view) {
            btn_open -> {
                mHandler.sendEmptyMessage(MESSAGE_START)
                dev.open()
            }
            btn_stop -> {
                dev.stop()
            }
            btn_close -> {
                mHandler.sendEmptyMessage(MESSAGE_CLOSE)
                dev.close()
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {

        // Repaints only if the fragment was hidden before this call, since hidden ticks moved
        // oldWidth without updating views. The null and mWidth checks cover calls made before the
        // view exists.
        if (isShow == false && iv_left != null && iv_right != null && mWidth > 0) {
            val layoutParams = iv_left.layoutParams
            layoutParams.width = oldWidth.toInt()
            iv_left.layoutParams = layoutParams
            val rightParams = iv_right.layoutParams
            rightParams.width = oldWidth.toInt()
            iv_right.layoutParams = rightParams
            val data = (mWidth - oldWidth.toInt()) * 100 / (mWidth - minWidth)
            tv_data.text = "$data%"
        }
        isShow = isVisibleToUser
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * 改变图片宽度
     */
    private fun change(x: Float) {

        // Both branches clamp the result to [minWidth, mWidth]. Example: with oldWidth 300, a
        // press at 600 (right of mWidth 540) that moves to 650 gives 300 - 50 = 250.
        if (rawX <= mWidth) {
            if (x > rawX) {//向右滑动，增加宽度
                changeWidth = (oldWidth + (x - rawX)).toInt()
                if (changeWidth > mWidth)
                    changeWidth = mWidth
            } else {//向左滑动，减小宽度
                changeWidth = (oldWidth - (rawX - x)).toInt()
                if (changeWidth < minWidth)
                    changeWidth = minWidth
            }
        } else {
            if (x > rawX) {//向右滑动，减小宽度
                changeWidth = (oldWidth - (x - rawX)).toInt()
                if (changeWidth < minWidth)
                    changeWidth = minWidth
            } else {//向左滑动，增加宽度
                changeWidth = (oldWidth + (rawX - x)).toInt()
                if (changeWidth > mWidth)
                    changeWidth = mWidth
            }
        }

        val layoutParams = iv_left.layoutParams
        layoutParams.width = changeWidth
        iv_left.layoutParams = layoutParams
        val rightParams = iv_right.layoutParams
        rightParams.width = changeWidth
        iv_right.layoutParams = rightParams
        val data = (mWidth - changeWidth) * 100 / (mWidth - minWidth)
        tv_data.text = "$data%"
    }

    // Cancelling the ticks stops the main-thread handler from touching this fragment's views after
    // destroy.
    override fun onDestroy() {
        mHandler.removeMessages(MESSAGE_START)
        mHandler.removeMessages(MESSAGE_CLOSE)
        OkSocket.open(mUserStore.ip, mUserStore.port).unRegisterReceiver(mSocketActionAdapter)
        super.onDestroy()
    }

    private val MESSAGE_START = 1
    private val MESSAGE_CLOSE = 2

    // Bound to the main looper, so every tick updates views on the UI thread.
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            mSelect = msg.what
            when (msg.what) {
                MESSAGE_START -> {

                    // Pixels per 50 ms tick, so the full range takes chuanlian_length*1000/50
                    // ticks, which is chuanlian_length*1000 ms. Example: with a range of 405 and a
                    // length of 10, each tick is 2.025 px and the full range takes 200 ticks.
                    val aniMsec = (mWidth.toDouble() - minWidth) / (mDevice.bean.chuanlian_length * 1000) * 50
                    oldWidth -= aniMsec
                    // Reschedules itself until the width reaches minWidth, then snaps to minWidth
                    // so the last frame shows exactly 100%.
                    if (oldWidth > minWidth)
                        sendEmptyMessageDelayed(MESSAGE_START, 50)
                    else {
                        mSelect = 0
                        oldWidth = minWidth.toDouble()
                    }
                    if (isShow) {
                        val layoutParams = iv_left.layoutParams
                        layoutParams.width = oldWidth.toInt()
                        iv_left.layoutParams = layoutParams
                        val rightParams = iv_right.layoutParams
                        rightParams.width = oldWidth.toInt()
                        iv_right.layoutParams = rightParams
                        val data = (mWidth - oldWidth.toInt()) * 100 / (mWidth - minWidth)
                        tv_data.text = "$data%"
                    }
                }
                MESSAGE_CLOSE -> {
                    val aniMsec = (mWidth.toDouble() - minWidth) / (mDevice.bean.chuanlian_length * 1000) * 50
                    oldWidth += aniMsec
                    // Mirrors the opening branch: keeps widening until mWidth, then snaps there so
                    // the last frame shows 0%.
                    if (oldWidth < mWidth)
                        sendEmptyMessageDelayed(MESSAGE_CLOSE, 50)
                    else {
                        mSelect = 0
                        oldWidth = mWidth.toDouble()
                    }
                    if (isShow) {
                        val layoutParams = iv_left.layoutParams
                        layoutParams.width = oldWidth.toInt()
                        iv_left.layoutParams = layoutParams
                        val rightParams = iv_right.layoutParams
                        rightParams.width = oldWidth.toInt()
                        iv_right.layoutParams = rightParams
                        val data = (mWidth - oldWidth.toInt()) * 100 / (mWidth - minWidth)
                        tv_data.text = "$data%"
                    }
                }
            }

        }
    }


    private val mSocketActionAdapter = object : SocketActionAdapter() {
        override fun onSocketReadResponse(
            info: ConnectionInfo?, action: String?,
            data: OriginalData
        ) {
            super.onSocketReadResponse(info, action, data)
            val msg = DeviceParse.format(
                data.headBytes, data.bodyBytes
            )
            // Replies for other devices are ignored. Matching ones cancel any running animation
            // before they are applied.
            if (mCurtainProtocol.isSelf(msg)) {
                mHandler.removeMessages(MESSAGE_START)
                mHandler.removeMessages(MESSAGE_CLOSE)
                // A cmd of 0xfe starts the same narrowing animation as the open button, and 0xfd
                // starts the widening one, instead of carrying a percent.
                if (msg.cmd==0xfe) {
                    mHandler.sendEmptyMessage(MESSAGE_START)
                    return
                }
                if (msg.cmd==0xfd) {
                    mHandler.sendEmptyMessage(MESSAGE_CLOSE)
                    return
                }
                val channel = msg.params[0] as Int
                val data = msg.params[1] as Int
                // Values above 100 are dropped. The view check skips replies that arrive while no
                // view exists.
                if(data > 100 )return
                if (view == null) return
                val layoutParams = iv_left.layoutParams
                // Inverse of the percent formula. Example: for 50, 540 - 405*50/100 = 540 - 202 =
                // 338.
                layoutParams.width = mWidth - (mWidth - minWidth) *data/ 100
                iv_left.layoutParams = layoutParams
                val rightParams = iv_right.layoutParams
                rightParams.width = mWidth - (mWidth - minWidth) *data/ 100
                iv_right.layoutParams = rightParams
                tv_data.text = "$data%"

                // Syncs oldWidth so later drags and animations start from the reported position.
                oldWidth = iv_left.layoutParams.width.toDouble()
            }
        }

    }
}
