/*
 * Shows a control panel for a player device picked by room and device index from the fragment
 * arguments, and turns each button press into one integer code sent through the device's send
 * method. onViewCreated attaches onClick to the buttons only when the device is a protocolPlayer.
 * onClick vibrates, matches the pressed view and calls sendInstruction. Three buttons flip a local
 * flag that picks between two codes.
 */
package com.rensara.sky.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.os.Bundle

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.device
import com.rensara.sky.devices.protocolPlayer
import com.rensara.sky.utils.VibrateUtils

class DianGeJiFragment : DefaultDeviceFragment(), View.OnClickListener {

    /**
     * Lazy, so the context is read on first use, after the fragment is attached, and the result of
     * setContext is kept as the application object.
     */
    private val myApp: MingouApplication by lazy {
        MingouApplication.getInstance().setContext(context!!)
    }
    /**
     * Read on first access from the arguments; a missing key gives Bundle's default of 0.
     */
    private val mRoomIndex: Int by lazy { arguments!!.getInt("roomIndex") }//房间id
    private val mDeviceIndex: Int by lazy { arguments!!.getInt("deviceIndex") }//设备id
    /**
     * Looked up once from the room and device indexes and cached for the life of this fragment.
     */
    private val mDevice: device by lazy { myApp.getRoomDevice(mRoomIndex,mDeviceIndex) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_diangeji, container, false)
    }

    override fun onClick(view: View?) {
        //点击时震动一下
        VibrateUtils.vibrate(activity!!)
        // The pressed view is compared with each button found again by id, and the first branch
        // that matches sends its code; a view that matches no branch sends nothing.
        when(view){
            this.view!!.findViewById<TextView>(R.id.btn_open) ->{
                sendInstruction(1)
            }
            this.view!!.findViewById<TextView>(R.id.btn_close) ->{
                sendInstruction(2)
            }
            this.view!!.findViewById<Button>(R.id.btn_jingyin) ->{
                // The flag is flipped before the check, so from the initial false the first press
                // sends 3 and the second sends 4.
                isMute = !isMute
                if(isMute){
                    sendInstruction(3)
                }else{
                    sendInstruction(4)
                }
            }
            this.view!!.findViewById<ImageView>(R.id.btn_play) ->{
                isPlay = !isPlay
                if(isPlay){
                    sendInstruction(5)
                }else{
                    sendInstruction(6)
                }
            }
            this.view!!.findViewById<Button>(R.id.btn_qiege) ->{
                sendInstruction(7)
            }
            this.view!!.findViewById<Button>(R.id.btn_ban) -> {
                isYuanchang = !isYuanchang
                if(isYuanchang){
                    sendInstruction(8)
                }else{
                    sendInstruction(9)
                }
            }
            this.view!!.findViewById<Button>(R.id.btn_chongfang) ->{
                sendInstruction(10)
            }
            this.view!!.findViewById<Button>(R.id.btn_yinliang_1) ->{
                sendInstruction(11)
            }
            this.view!!.findViewById<Button>(R.id.btn_yinliang_2) ->{
                sendInstruction(12)
            }
            this.view!!.findViewById<Button>(R.id.btn_maikefeng_1) ->{
                sendInstruction(13)
            }
            this.view!!.findViewById<Button>(R.id.btn_maikefeng_2) ->{
                sendInstruction(14)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returning here leaves every button without a listener, so onClick, and the cast in
        // sendInstruction, are only reached when the device is a protocolPlayer.
        if (mDevice !is protocolPlayer){
            return
        }

        this.view!!.findViewById<TextView>(R.id.btn_open).setOnClickListener(this)

        this.view!!.findViewById<TextView>(R.id.btn_close).setOnClickListener(this)

        this.view!!.findViewById<Button>(R.id.btn_jingyin).setOnClickListener(this)

        this.view!!.findViewById<ImageView>(R.id.btn_play).setOnClickListener(this)

        this.view!!.findViewById<Button>(R.id.btn_qiege).setOnClickListener(this)

        this.view!!.findViewById<Button>(R.id.btn_ban).setOnClickListener(this)

        this.view!!.findViewById<Button>(R.id.btn_chongfang).setOnClickListener(this)

        this.view!!.findViewById<Button>(R.id.btn_yinliang_1).setOnClickListener(this)

        this.view!!.findViewById<Button>(R.id.btn_yinliang_2).setOnClickListener(this)

        this.view!!.findViewById<Button>(R.id.btn_maikefeng_1).setOnClickListener(this)

        this.view!!.findViewById<Button>(R.id.btn_maikefeng_2).setOnClickListener(this)


    }

    /**
     * These toggle flags start false and nothing in this class sets them from device or saved
     * state, so they only follow presses made in this fragment instance.
     */
    private var isMute = false
    private var isPlay = false
    private var isYuanchang = false

    private fun sendInstruction(num: Int) {
        // The cast relies on the guard in onViewCreated that stops listeners being set for other
        // device types.
        val player =  mDevice as protocolPlayer
        player.send(num)
    }
}
