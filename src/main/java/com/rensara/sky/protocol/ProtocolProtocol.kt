/*
 * Sends custom-protocol commands to the module of type 0x08 and recognises its replies. The
 * four-argument constructor runs the defaults first, then overrides the address and channel fields
 * that both sendCmd and isCustomProtocol read.
 */
package com.rensara.sky.protocol

import android.content.Context
import com.rensara.sky.model.DeviceModel

class ProtocolProtocol : BaseProtocol {
    constructor(context: Context, address: Int, channelType: Int, channel: Int) : this(context) {
        mAddress = address
        mChannelType = channelType
        mChannel = channel
    }

    constructor(context: Context) : super(context) {
        mType = 0x08
        mAddress = 1
        mChannelType = 1
        mChannel = 1
        mDelay = 0
    }

    /**
     * 写入自定义协议
     */
    fun writeCustomProtocol(params: ArrayList<Int>) {
        sendCmd(0x40, params)
    }

    /**
     * 发送自定义协议
     */
    fun sendCustomProtocol() {
        // The 0xff channel type stays for later commands, and isCustomProtocol then matches only
        // replies carrying it.
        mChannelType = 0xff
        sendCmd(0x41)
    }

    /**
     * 读取当前自定义协议的内容
     */
    fun readCustomProtocol() {
        sendCmd(0x42)
    }

    /**
     * 自定义协议返回
     */
    fun isCustomProtocol(device: DeviceModel): Boolean {
        // These are 0xff minus 0x42 and 0x40, the replies to reading and writing.
        val cmd = arrayOf(0xbd, 0xbf)
        return (device.getType() == 0x08 &&
                device.getAddress() == mAddress &&
                device.getChannelType() == mChannelType &&
                device.getChannel() == mChannel &&
                device.getCmd() in cmd)
    }
}
