/*
 * Sends backup write and read commands for the device of type 0x40 through the base frame.
 * CALL_WRITE_BACK_UP (254) and CALL_READ_BACK_UP (253) are the reply codes that comparison2 pairs
 * with them.
 */
package com.rensara.sky.protocol

import android.content.Context

//影库 协议
class CinemaBaseProtocol(context: Context) : BaseProtocol(context) {

    /**
     * CMD --设备控制
     */
    /**********发送，固定值  */
    private val CMD_WRITE_BACK_UP = 0x01 //备份数据
    private val CMD_READ_BACK_UP = 0x02 //读取备份
    val CALL_WRITE_BACK_UP = 255 - CMD_WRITE_BACK_UP
    val CALL_READ_BACK_UP = 255 - CMD_READ_BACK_UP

    init {
        mType = 0x40
        mAddress = 0x01
        mChannelType = 0x01
        mChannel = 0x01
        mDelay = 0x00
    }

    //备份
    fun backUp(params: ArrayList<Int>) {
        // The length byte is fixed at 0x0F whatever the size of params.
        sendCmd(CMD_WRITE_BACK_UP, params, 0x0F)
    }

    //读取备份
    fun readBackUp() {
        // These assignments persist, so a later backUp on the same instance also goes out with
        // channel type 0x00.
        mAddress = 0x01
        mChannelType = 0x00
        mChannel = 0x01
        sendCmd(CMD_READ_BACK_UP)
    }
}
