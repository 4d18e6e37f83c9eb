/*
 * Sends open, close and read-status commands to the module of type 0x01, address 1, channel type 0
 * and channel 1; no replies are checked here.
 */
package com.rensara.sky.protocol

import android.content.Context

class SwitchProtocol : BaseProtocol {
    private val CMD_OPEN = 0x01
    private val CMD_CLOSE = 0x02
    private val CMD_READ = 0x61

    constructor(context: Context) : super(context) {
        mType = 0x01
        mAddress = 1
        mChannelType = 0
        mChannel = 1
        mDelay = 0
    }

    /**
     * 打开
     */
    fun open() {
        sendCmd(CMD_OPEN)
    }

    /**
     * 关闭
     */
    fun close() {
        sendCmd(CMD_CLOSE)
    }

    /**
     * 读取状态
     */
    fun readStatus() {
        sendCmd(CMD_READ)
    }
}
