/*
 * Builds commands for the module of type 0x20 and matches its replies. Every command goes out
 * through the inherited sendCmd using the address and channel fields set in init. The is* checks
 * compare a DeviceModel with those same fields plus one reply code, which is 0xff minus the
 * command code.
 */
package com.rensara.sky.protocol

import android.content.Context
import com.rensara.sky.model.DeviceModel
import com.rensara.sky.utils.StringUtils
import com.rensara.sky.utils.Toasts

class MainProtocol(context: Context) : BaseProtocol(context) {
    private val CMD_KEY_POSITIONING = 0x6d//按键定位
    /**
     * 按键定位回调
     */
    val CALL_KEY_POSITIONING = 0xff - CMD_KEY_POSITIONING

    private val CMD_ACTIVATE_QUERY = 0x81//激活查询
    /**
     * 激活查询回调
     */
    val CALL_ACTIVATE_QUERY = 0xff - CMD_ACTIVATE_QUERY

    private val CMD_ACTIVATE = 0x82//激活
    /**
     * 激活回调
     */
    val CALL_ACTIVATE = 0xff - CMD_ACTIVATE

    private val CMD_UPDATE = 0x51//更新发送数据包
    /**
     * 更新回调
     */
    val CALL_UPDATE = 0xff - CMD_UPDATE

    init {
        mType = 0x20
        mAddress = 1
        mChannelType = 0
        mChannel = 1
        mDelay = 0
    }

    /**
     * 更新升级文件
     *
     * @param params    更新数据
     * @param oldHeader 是否使用旧包头
     */
    fun update(params: ArrayList<Int>, oldHeader: Boolean = false) {
        // This delay stays on the instance for all later commands, as nothing here resets it.
        mDelay = 2
        sendCmd(CMD_UPDATE, params, 4, oldHeader)
    }

    /**
     * 按键定位
     */
    fun keyPositioning() {
        // Uses the same command code as locationKey, with the fixed byte 3 where that method sends
        // a timeout.
        val data = arrayListOf(3)
        sendCmd(CMD_KEY_POSITIONING, data)
    }

    /**
     * 激活查询
     */
    fun activateQuery() {
        sendCmd(0x81)
    }

    /**
     * 激活
     */
    fun activate(code: String) {
        // A code that is not exactly 8 characters or fails the hex check only shows a toast and
        // sends nothing.
        if (code.length != 8 || !StringUtils.isHexInt(code)) {
            Toasts.show("激活码必须8位十六进制！")
            return
        }
        // Each digit pair becomes one byte, so "1A2B3C4D" is sent as 0x1A, 0x2B, 0x3C, 0x4D in
        // that order.
        val code0 = code.substring(0, 2).toInt(16)
        val code1 = code.substring(2, 4).toInt(16)
        val code2 = code.substring(4, 6).toInt(16)
        val code3 = code.substring(6, 8).toInt(16)
        sendCmd(0x82, arrayListOf(code0, code1, code2, code3))
    }

    /**
     * 计时器回读指令
     */
    fun readTimer() {
        sendCmd(0x66)
    }

    /**
     * 计时器写入指令
     */
    fun writeTimer(params: ArrayList<Int>/*UInt8*/) {
        // Pads the caller's list in place with 255 up to 512 entries: with 10 entries size is 501
        // and the do-while adds 502; at 511 it adds one; at 512 or more size is negative and
        // nothing is added.
        var size = 255 * 2 + 1 - params.size
        if (size >= 0) {
            do {
                params.add(255)
            } while (size-- != 0)
        }
        sendCmd(0x17, params, 15)
    }

    /**
     * 定位按键
     */
    fun locationKey(timeout: Int = 0x3C) {
        sendCmd(CMD_KEY_POSITIONING, arrayListOf(timeout))
    }

    /**
     * 是否是定位模块
     */
    fun isLocation(device: DeviceModel): Boolean {
        val cmd = arrayOf(0x92)
        return (device.getType() == 0x20 &&
                device.getAddress() == mAddress &&
                device.getChannelType() == mChannelType &&
                device.getChannel() == mChannel &&
                device.getCmd() in cmd)
    }

    /**
     * 是否是模块本身指令
     */
    fun isSelfTimer(device: DeviceModel): Boolean {
        // 0xe8 is 0xff - 0x17, the reply to writeTimer.
        val cmd = arrayOf(0xe8)
        return (device.getType() == 0x20 &&
                device.getAddress() == mAddress &&
                device.getChannelType() == mChannelType &&
                device.getChannel() == mChannel &&
                device.getCmd() in cmd)
    }

    /**
     * 是否是定时器指令
     */
    fun isReadTimer(device: DeviceModel): Boolean {
        // 0x99 is 0xff - 0x66, the reply to readTimer.
        val cmd = arrayOf(0x99)
        return (device.getType() == 0x20 &&
                device.getAddress() == mAddress &&
                device.getChannelType() == mChannelType &&
                device.getChannel() == mChannel &&
                device.getCmd() in cmd)
    }
}
