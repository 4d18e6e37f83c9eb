/*
 * Reads or writes a device's configuration at a caller-given type, address and channel, with
 * channel type 0x00. CALL_READ (0x9C) and CALL_WRITE (0xCC) are the 255-complement reply codes
 * used by comparison2.
 */
package com.rensara.sky.protocol

import android.content.Context

class CinemaProtocol(context: Context, type: Int, address: Int,
                     channel: Int) : BaseProtocol(context) {
    private val CMD_READ = 0x63
    private val CMD_WRITE = 0x33
    val CALL_READ = 255 - CMD_READ
    val CALL_WRITE = 255 - CMD_WRITE

    init {
        mType = type
        mAddress = address
        mChannelType = 0x00
        mChannel = channel
        mDelay = 0x00
    }

    //读取配置
    fun readSetting() {
        sendCmd(CMD_READ)
    }

    //写入配置
    fun writeSetting(params: ArrayList<Int>) {
        sendCmd(CMD_WRITE, params)
    }
}
