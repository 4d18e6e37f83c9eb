/*
 * Drives a curtain device of type 0x08 or 0x4C with open, close and status-read commands, each
 * sent as a base frame. isSelf decides whether a parsed DeviceModel is a status report for this
 * instance's address, channel type and channel. The secondary constructor body runs after the init
 * block, so its arguments replace the defaults set there.
 */
package com.rensara.sky.protocol

import android.content.Context
import com.rensara.sky.model.DeviceModel

class CurtainProtocol(context: Context) : BaseProtocol(context) {
    /**
     * CMD --设备控制
     */
    private val CMD_OPEN = 0x01 //开
    private val CMD_CLOSE = 0x02 //关
    /**********反馈，固定值 */
    private val CMD_READ_STATUS = 0x6d // 设备实时状态
    /**
     * 窗帘特殊状态判断
     * 8
     * 99
     * 0
     * 0
     * CMD 254 暂停 253 上升中 239下降中
     * 0
     * mark 0
     * 状态 要大于 5
     */
    fun isSelf(device: DeviceModel): Boolean {
        // 254, 253 and 146 are 255 minus CMD_OPEN, CMD_CLOSE and CMD_READ_STATUS. A matching
        // report must also carry mark 0, a length of at least 5, and type 8 or 76 whatever this
        // instance's mType is.
        val statusArray = arrayOf(248,250,249,236,146,254,253,239)
        return (device.type in arrayOf(8,76)
                && device.address == mAddress && device.channelType == mChannelType
                && device.channel == mChannel && device.cmd in statusArray
                && device.mark == 0 && device.length >= 5
                )
    }

    init {
        mType = 0x08
        mAddress = 0x01
        mChannelType = 0x01
        mChannel = 0x01
        mDelay = 0x00
    }

    /**
     *
     * @param type 设备类型
     * @param address 设备地址
     * @param channelType 设备位置，窗帘（上：0x00，下：0x01）
     * @param channel 通道
     */
    constructor(context: Context, type: Int, address: Int,
                channelType: Int, channel: Int) : this(context) {
        // Any type other than 0x4C is stored as 0x08.
        mType = if (type == 0x4C) { //窗帘
            0x4C
        } else {
            0x08
        }
        mAddress = address
        mChannelType = channelType
        mChannel = channel
    }

    //实时状态
    fun readStatus() {
        sendCmd(CMD_READ_STATUS)
    }

    /**
     * 开启窗帘，其他情景模式是不需要参数的
     */
    fun open() {
        // Sends two zero parameters, so the length byte is 2.
        val b = ArrayList<Int> ()
        b.add(0x00)
        b.add(0x00)
        sendCmd(CMD_OPEN, b)
    }

    /**
     * 关闭窗帘，其他情景模式是不需要参数的
     */
    fun close() {
        val b = ArrayList<Int> ()
        b.add(0x00)
        b.add(0x00)
        sendCmd(CMD_CLOSE, b)
    }
}
