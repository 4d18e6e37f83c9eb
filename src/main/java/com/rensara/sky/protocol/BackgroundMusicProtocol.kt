/*
 * Builds on/off, status-read and source commands for background music at a given address and
 * channel, and recognises its replies. The constructor keeps type 0x4B and maps any other type to
 * 0x08, while isSelf accepts either type regardless of mType.
 */
package com.rensara.sky.protocol

import android.content.Context
import com.rensara.sky.model.DeviceModel

class BackgroundMusicProtocol(context: Context) : BaseProtocol(context) {

    constructor(context: Context, type: Int, address: Int, channelType: Int, channel: Int) : this(context) {
        // For example, 0x4B stays 0x4B while 0x48 becomes 0x08.
        mType = if (type == 0x4B) {
            type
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
     * 判断是否是背景音乐协议
     */
    fun isSelf(device: DeviceModel): Boolean {
        val cmd = arrayOf(0xEC, 0x92, 0xFE, 0xFD, 0xEB, 0xEA, 0xF4, 0xF3, 0xE1, 0xE0, 0xDD, 0xDC)
        // Besides this command set, a reply must match address, channel type and channel, have
        // mark 0 and a length of at least 5.
        return arrayOf(0x08, 0x4B).contains(device.type)
                && device.address == mAddress
                && device.channelType == mChannelType
                && device.channel == mChannel
                && cmd.contains(device.cmd)
                && device.mark == 0
                && device.length >= 0x05
    }

    /**
     * 读取背景音乐情况
     */
    fun readStatus() {
        sendCmd(CMD_READ_STATUS)
    }

    /**
     * 开启背景音乐
     */
    fun open() {
        val params = arrayListOf<Int>()
        params.add(0x00)
        params.add(0x00)
        sendCmd(CMD_OPEN, params)
    }

    /**
     * 关闭背景音乐
     */
    fun close() {
        val params = arrayListOf<Int>()
        params.add(0x00)
        params.add(0x00)
        sendCmd(CMD_CLOSE, params)
    }

    /**
     * 设置来源
     */
    fun source(source: Int) {
        // The source is sent as the second of two values after a leading zero, with command 0x14.
        val params = arrayListOf<Int>()
        params.add(0x00)
        params.add(source)
        sendCmd(0x14, params)
    }
}
