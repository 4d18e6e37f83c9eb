/*
 * Builds on/off, status-read and model commands for an air conditioner at a given address and
 * channel, and recognises its replies. The secondary constructor folds the requested type into
 * 0x48 or 0x08, while isSelf accepts either type whatever mType holds.
 */
package com.rensara.sky.protocol

import android.content.Context
import com.rensara.sky.model.DeviceModel

class AirProtocol(context: Context) : BaseProtocol(context) {

    constructor(context: Context, type: Int, address: Int, channelType: Int, channel: Int) : this(context) {
        // 0x38 and 0x48 both become 0x48; any other value, for example 0x20, becomes 0x08.
        mType = if (arrayOf(0x38, 0x48).contains(type)) {
            0x48
        } else {
            0x08
        }
        mAddress = address
        mChannelType = channelType
        mChannel = channel
    }

    private val CMD_OPEN = 0x01
    private val CMD_CLOSE = 0x02
    private val CMD_READ_STATUS = 0x6D

    init {
        mType = 0x08
        mAddress = 1
        mChannelType = 1
        mChannel = 1
        mDelay = 0
    }

    /**
     * 判断是否是空调协议
     */
    fun isSelf(device: DeviceModel): Boolean {
        // Besides this command set, a reply's address, channel type and channel must match the
        // values stored at construction.
        val cmd = arrayOf(0xFE, 0xFD, 0xEF, 0xEE, 0xED, 0xEC, 0x92)
        return arrayOf(0x08, 0x48).contains(device.type)
                && device.address == mAddress
                && device.channelType == mChannelType
                && device.channel == mChannel
                && cmd.contains(device.cmd)
                && device.mark == 0
                && device.length >= 0x05
    }

    /**
     * 读取空调情况
     */
    fun readStatus() {
        sendCmd(CMD_READ_STATUS)
    }

    /**
     * 开启空调
     */
    fun open() {
        val params = arrayListOf<Int>()
        params.add(0x00)
        params.add(0x00)
        sendCmd(CMD_OPEN, params)
    }

    /**
     * 关闭空调
     */
    fun close() {
        val params = arrayListOf<Int>()
        params.add(0x00)
        params.add(0x00)
        sendCmd(CMD_CLOSE, params)
    }

    /**
     * 设置型号
     */
    fun model(model: Int) {
        // The model number is sent as the second of two values, after a leading zero.
        val params = arrayListOf<Int>()
        params.add(0x00)
        params.add(model)
        sendCmd(0x11, params)
    }
}
