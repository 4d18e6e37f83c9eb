/*
 * Sends the bare command codes 1, 2 and 3 for a type 0x02 device. The init defaults run before
 * either constructor body, so the three-argument form overrides the address and channel.
 */
package com.rensara.sky.protocol

import android.content.Context

class InchingProtocol : BaseProtocol {
    // region 方法
    init {
        mType = 0x02;
        mAddress = 0x01;
        mChannelType = 0x01;
        mChannel  = 0x01;
        mDelay = 0;
    }

    constructor(context: Context): super(context)

    constructor(context: Context, address: Int, channel: Int): super(context){
        mAddress = address;
        mChannel = channel;
    }



    /**
     * 功能：发送打开指令
     */
    fun open() {
        sendCmd(1);
    }

    /**
     * 功能：发送关闭指令
     */
    fun close() {
        sendCmd(2);
    }

    /**
     * 功能：发送停止指令
     */
    fun stop() {
        sendCmd(3);
    }
    // endregion
}
