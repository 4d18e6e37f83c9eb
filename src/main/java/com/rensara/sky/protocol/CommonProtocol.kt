/*
 * Sends on/off and arbitrary commands through the base frame, defaulting to type 0x08 at address
 * 1, channel 1. open and close differ only in their command code, 0x01 or 0x02. For some types
 * both send a zero-padded parameter list ending in 0x10, and the length byte follows the list
 * size.
 */
package com.rensara.sky.protocol

import android.content.Context

/**
 * 设备通用协议
 */
class CommonProtocol(context: Context) : BaseProtocol(context) {

    init {
        mType = 0x08
        mAddress = 0x01
        mChannelType = 0x00
        mChannel = 0x01
        mDelay = 0x00
    }

    /**
     * 开启窗帘，其他情景模式是不需要参数的
     */
    fun open() {
        val b = ArrayList<Int> ()
        // mType is 0x08 after init, so the other branches apply only after a caller reassigns it.
        // Type 0x03 sends two bytes, 0x46 three, 0x47 five, and all others two zeros.
        if(mType == 0x03) {
            //音源开关 32+3
            b.add(0x00)
            b.add(0x10)
        } else if(mType == 0x46) {
            //中央空调
            b.add(0x00)
            b.add(0x00)
            b.add(0x10)
        } else if(mType == 0x47) {
            //地暖
            b.add(0x00)
            b.add(0x00)
            b.add(0x00)
            b.add(0x00)
            b.add(0x10)
        }else {
            //其他设备
            b.add(0x00)
            b.add(0x00)
        }

        sendCmd(0x01, b)
    }

    /**
     * 关闭窗帘，其他情景模式是不需要参数的
     */
    fun close() {
        val b = ArrayList<Int> ()
        // Uses the same parameter table as open; only the command code differs.
        if(mType == 0x03) {
            //音源开关 32+3
            b.add(0x00)
            b.add(0x10)
        } else if(mType == 0x46) {
            //中央空调
            b.add(0x00)
            b.add(0x00)
            b.add(0x10)
        }else if(mType == 0x47) {
            //地暖
            b.add(0x00)
            b.add(0x00)
            b.add(0x00)
            b.add(0x00)
            b.add(0x10)
        }else {
            //其他设备
            b.add(0x00)
            b.add(0x00)
        }
        sendCmd(0x02, b)
    }

    /**
     * 发送命令
     * @param cmd 命令行 0 - 255
     * @param params 参数列表
     */
    fun cmd(cmd: Int, params: ArrayList<Int>) {
        // Passes the command straight to sendCmd, with the length byte equal to params.size.
        sendCmd(cmd, params)
    }
}
