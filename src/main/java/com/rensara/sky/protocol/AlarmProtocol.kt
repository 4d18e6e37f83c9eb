/*
 * Issues arming, disarming and arm-status read commands to a type-0x14 security host and
 * recognises its replies.
 */
package com.rensara.sky.protocol

import android.content.Context
import com.rensara.sky.model.DeviceModel

class AlarmProtocol(context: Context) : BaseProtocol(context) {

    /**
     * Runs after init, replacing its default address, channel type and channel of 1.
     */
    constructor(context: Context, address: Int, channelType: Int, channel: Int) : this(context) {
        mAddress = address
        mChannelType = channelType
        mChannel = channel
    }

    private val CMD_ARMING = 0x10
    private val CMD_DISARMING = 0x11
    private val CMD_READ_ARM = 0x65

    init {
        mType = 0x14
        mAddress = 1
        mChannelType = 1
        mChannel = 1
        mDelay = 0
    }

    /**
     * 判断是否是安防主机协议
     */
    fun isSelf(device: DeviceModel): Boolean {
        val cmd = arrayOf(0xEF, 0xEE, 0x9A)
        // The channel type is not compared, so replies from any channel type at this address and
        // channel match.
        return device.type == 0x14
                && device.address == mAddress
                && device.channel == mChannel
                && cmd.contains(device.cmd)
                && device.mark == 0
    }

    /**
     * 布防区域
     */
    fun arming(params: ArrayList<Int>) {
        // The caller's area list is passed through unchanged as the command parameters.
        sendCmd(CMD_ARMING, params)
    }

    /**
     * 撤防区域
     */
    fun disArming(params: ArrayList<Int>) {
        sendCmd(CMD_DISARMING, params)
    }

    /**
     * 读取布防情况
     */
    fun readArm() {
        sendCmd(CMD_READ_ARM)
    }
}
