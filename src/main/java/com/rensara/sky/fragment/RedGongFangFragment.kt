/*
 * Shows an infrared remote-control panel in which each button sends one instruction, picked by
 * index from a local copy of the device's stored button list. onViewCreated copies the device's
 * button beans into yktbtns and wires the click, long-click and touch listeners. onClick maps each
 * view to a fixed index and passes it to sendInstruction. A long press on either volume button
 * stores a code in mCode and starts a main-thread handler loop that resends it every 300 ms. That
 * loop runs until a touch up or cancel clears mCode and removes pending messages.
 */
package com.rensara.sky.fragment

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.YaokongqiBtnBean
import com.rensara.sky.devices.device
import com.rensara.sky.devices.irDevice
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.popuwindow.TongdaoPopupWindow
import com.rensara.sky.utils.VibrateUtils

import java.util.ArrayList

class RedGongFangFragment: DefaultDeviceFragment(), View.OnClickListener, OnActionListener {

    /**
     * Needs the fragment to be attached, because context!! throws otherwise; the first access also
     * hands that context to the application object.
     */
    private val myApp: MingouApplication by lazy {
        MingouApplication.getInstance().setContext(context!!)
    }

    /**
     * If the key is absent, Bundle.getInt returns 0, so room 0 is used.
     */
    private val mRoomIndex : Int by lazy { arguments!!.getInt("roomIndex") }

    private val mDeviceIndex : Int by lazy { arguments!!.getInt("deviceIndex") }

    /**
     * Looked up once on first use and then cached for the life of this fragment.
     */
    private val mDevice: device by lazy { myApp.getRoomDevice(mRoomIndex, mDeviceIndex) }

    /**
     * Position in this list is the instruction number that onClick, onAction and the repeat loop
     * pass to sendInstruction.
     */
    private val yktbtns : ArrayList<YaokongqiBtnBean> by lazy {  arrayListOf<YaokongqiBtnBean>() }

    /**
     * Only tracks which icon btn_volume shows; it starts false, so the first press switches to the
     * mute icon.
     */
    private var isMute = false

    /**
     * Code resent by the repeat loop; 0 means no repeat is active.
     */
    private var mCode = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cleared first so that recreating the view does not append the beans a second time.
        yktbtns.clear()
        if(mDevice.bean.yktbtns != null && mDevice.bean.yktbtns.size > 0) {
            for(bean in mDevice.bean.yktbtns) {
                yktbtns.add(bean)
            }
        }
        view.findViewById<TextView>(R.id.btn_open).setOnClickListener(this)//开机
        view.findViewById<TextView>(R.id.btn_close).setOnClickListener(this)//关机
        view.findViewById<TextView>(R.id.btn_volume).setOnClickListener(this)//音量 开关
        view.findViewById<ImageView>(R.id.layout_top).setOnClickListener(this)//上
        view.findViewById<ImageView>(R.id.layout_bottom).setOnClickListener(this)//下
        view.findViewById<ImageView>(R.id.layout_left).setOnClickListener(this)//左
        view.findViewById<ImageView>(R.id.layout_right).setOnClickListener(this)//右
        view.findViewById<ImageView>(R.id.layout_ok).setOnClickListener(this)//确定
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)//返回
        view.findViewById<TextView>(R.id.tv_yinxiao).setOnClickListener(this)//音效
        view.findViewById<ImageView>(R.id.iv_menu).setOnClickListener(this)//菜单
        view.findViewById<LinearLayout>(R.id.btn_jian).setOnClickListener(this)//音量
        view.findViewById<LinearLayout>(R.id.btn_jia).setOnClickListener(this)//音量
        view.findViewById<TextView>(R.id.tv_tongdao).setOnClickListener(this)//通道切换


        // Returning true consumes the long press, so onClick does not also send 11 when the finger
        // lifts.
        view.findViewById<LinearLayout>(R.id.btn_jia).setOnLongClickListener(object: View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                mCode = 11
                mHandler.sendEmptyMessage(MESSAGE_START)
                return true
            }
        })

        view.findViewById<LinearLayout>(R.id.btn_jian).setOnLongClickListener(object: View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                mCode = 10
                mHandler.sendEmptyMessage(MESSAGE_START)
                return true
            }
        })

        // The touch listener is what ends the repeat started by the long-click listeners above.
        view.findViewById<LinearLayout>(R.id.btn_jia).setOnTouchListener(onTouchListener)
        view.findViewById<LinearLayout>(R.id.btn_jian).setOnTouchListener(onTouchListener)
    }

    /**
     * Returns false so click and long-click detection still receive every event.
     */
    private val onTouchListener = object: View.OnTouchListener {
        override fun onTouch(v: View?, event: MotionEvent): Boolean {
            if(event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                mCode = 0
                mHandler.removeMessages(MESSAGE_START)
            }
            return false
        }
    }

    private val MESSAGE_START = 1

    /**
     * Holding a volume button for about one second sends the code once at the long press, then
     * again after 300, 600 and 900 ms.
     */
    private val mHandler = object: Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            when(msg.what) {
                MESSAGE_START -> {
                    // A message already dequeued just before release finds mCode at 0 and stops
                    // without resending.
                    if (mCode != 0) {
                        sendInstruction(mCode)
                        sendMessageDelayed(obtainMessage(MESSAGE_START), 300)
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Every click vibrates, even when no branch below matches.
        VibrateUtils.vibrate(activity as Activity)
        // Each branch looks its view up again and compares it to the clicked view, and the first
        // match wins; open and close both send index 0.
        when(v){
            view!!.findViewById<TextView>(R.id.btn_open) -> {//开机
                sendInstruction(0)
            }
            view!!.findViewById<TextView>(R.id.btn_close) -> {//关机
                sendInstruction(0)
            }
            view!!.findViewById<TextView>(R.id.btn_volume) -> {//音量 开关
                sendInstruction(1)
                isMute = !isMute
                var drawable: Drawable?
                if(isMute) {
                    drawable = ContextCompat.getDrawable(context!!, R.drawable.btn_jingyin)
                } else {
                    drawable = ContextCompat.getDrawable(context!!, R.drawable.btn_shengyin)
                }
                // setCompoundDrawables draws a drawable with the bounds it already has, so without
                // this step the icon would have no size.
                drawable!!.setBounds(0, 0, drawable!!.getMinimumWidth(), drawable!!.getMinimumHeight())
                view!!.findViewById<TextView>(R.id.btn_volume).setCompoundDrawables(null, drawable, null, null)
            }
            view!!.findViewById<ImageView>(R.id.layout_top) -> {//上
                sendInstruction(2)
            }
            view!!.findViewById<ImageView>(R.id.layout_bottom) -> {//下
                sendInstruction(3)
            }
            view!!.findViewById<ImageView>(R.id.layout_left) -> {//左
                sendInstruction(4)
            }
            view!!.findViewById<ImageView>(R.id.layout_right) -> {//右
                sendInstruction(5)
            }
            view!!.findViewById<ImageView>(R.id.layout_ok) -> {//确定
                sendInstruction(6)
            }
            view!!.findViewById<ImageView>(R.id.iv_back) -> {//返回
                sendInstruction(7)
            }
            view!!.findViewById<TextView>(R.id.tv_yinxiao) -> {//音效
                sendInstruction(8)
            }
            view!!.findViewById<ImageView>(R.id.iv_menu) -> {//菜单
                sendInstruction(9)
            }
            view!!.findViewById<LinearLayout>(R.id.btn_jian) -> {//音量
                sendInstruction(10)
            }
            view!!.findViewById<LinearLayout>(R.id.btn_jia) -> {//音量
                sendInstruction(11)
            }
            view!!.findViewById<TextView>(R.id.tv_tongdao) -> {//通道切换
                // Passing this as the listener lets the popup report the chosen channel back
                // through onAction.
                TongdaoPopupWindow(activity as Activity, this).showAsDropDown(view!!.findViewById<TextView>(R.id.tv_tongdao), 0, 0)
            }
        }
    }

    override fun onAction(action: String?, obj: Any?) {
        // Position 2, for example, sets the label to "HDMI2" and sends index 15.
        var position = obj as Int
        var tv = view!!.findViewById<TextView>(R.id.tv_tongdao)
        tv.text = "HDMI$position"
        // channel buttons are stored after index 12
        sendInstruction(12 + position + 1)
    }

    private fun sendInstruction(index: Int) {
        if (yktbtns.isEmpty()) return
        // An index past the end uses the last bean instead, so with 10 beans index 11 sends bean
        // 9; an empty list returns early above.
        var ind = if(yktbtns.size <= index) yktbtns.size - 1 else index
        var bean = yktbtns[ind]
        irDevice().sendInstruction(bean.addr, bean.channel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_gongfang_2, container, false)
    }
}
