/*
 * Sends air data as command 5 to the module of type 0x04, address 1, channel type 0 and channel 1.
 */
package com.rensara.sky.protocol

import android.content.Context

class RedProtocol : BaseProtocol {
    constructor(context: Context) : super(context) {
        mType = 0x04;
        mAddress = 1;
        mChannelType = 0;
        mChannel = 1;
        mDelay = 0;
    }

    /**
     * 发送数据
     */
    fun sendAir(params: ArrayList<Int>) {
        sendCmd(5, params);
    }
}
