/*
 * Reads status from the module of type 0x17 and filters its replies. The constructors set defaults
 * first, and the longer one then overrides the address and channel fields.
 */
package com.rensara.sky.protocol

import android.content.Context
import com.rensara.sky.model.DeviceModel

class QualityProtocol : BaseProtocol {
    constructor(context: Context, address: Int, channelType: Int, channel: Int) : this(context) {
        mAddress = address
        mChannelType = channelType
        mChannel = channel
    }

    constructor(context: Context) : super(context) {
        mType = 0x17
        mAddress = 1
        mChannelType = 1
        mChannel = 1
        mDelay = 0
    }

    /**
     * 是否是模块自身数据
     */
    fun isSelf(device: DeviceModel): Boolean {
        // 0x9e is 0xff - 0x61, the reply to readStatus; a match also needs mark 0 and a length of
        // at least 12.
        val cmd = arrayOf(0x9e)
        return (device.getType() in arrayOf(0x17) &&
                device.getAddress() == mAddress &&
                device.getChannelType() == mChannelType &&
                device.getChannel() == mChannel &&
                device.getCmd() in cmd &&
                device.getMark() == 0 &&
                device.getLength() >= 12)
    }

    /**
     * 读取状态
     */
    fun readStatus() {
        sendCmd(0x61)
    }
}
