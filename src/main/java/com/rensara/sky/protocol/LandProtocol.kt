/*
 * Controls a device of type 8 or 73 and accepts replies that match its address, channel type and
 * channel and carry one of five cmd codes. Open and close send two zeros, while readStatus sends
 * code 109 with no parameters.
 */
package com.rensara.sky.protocol

import android.content.Context
import com.rensara.sky.model.DeviceModel

class LandProtocol constructor(context: Context) : BaseProtocol(context) {
    // 发送指令类别
    private val CMD_OPEN = 0x01;  // 打开
    private val CMD_CLOSE = 0x02;  // 关闭
    private val CMD_READ_STATUS = 109;  // 读取状态

    // region 方法
    init {
        mType = 0x08;
        mAddress = 0x01;
        mChannelType = 0x01;
        mChannel = 0x01;
        mDelay = 0;
    }

    constructor(context: Context, type: Int, address: Int, channelType: Int, channel: Int): this(context){
        // Only 73 is kept; any other type, for example 74, becomes 8.
        mType = if (type != 73) 8 else 73
        mAddress = address;
        mChannelType = channelType;
        mChannel = channel;
    }

    /**
     * 判断制令是否为本协议的有效指令
     *
     * @param device
     * @return
     */
    fun isSelf(device: DeviceModel): Boolean {
        val integers = arrayOf(0xFE, 0xFD, 0xEF, 0xEC, 0x92);
        // Either type is accepted whatever mType holds, and the reply must have a length of at
        // least 5.
        return ((arrayOf(8, 73).contains(device.type))// 设备类型
                && (device.address == mAddress) // 当前协议的地址
                && (device.channelType == mChannelType)// 当前协议的通道类型
                && (device.channel == mChannel)// 当前协议的通道
                && integers.contains(device.cmd)// 判断指令是否存在于数组中
                && device.mark == 0x00// 判断标识
                && device.length >= 5);// 判断指令包长度
    }


    /**
     * 功能：发送读状态指令
     */
    fun readStatus() {
        // Unlike FreshAirProtocol's read, which sends the same code, no parameter list is passed
        // here.
        sendCmd(CMD_READ_STATUS);
    }

    /**
     * 功能：发送打开指令
     */
    fun open() {
        val params = ArrayList<Int>();
        params.add(0);
        params.add(0);
        sendCmd(CMD_OPEN, params);
    }

    /**
     * 功能：发送关闭指令
     */
    fun close() {
        val params = ArrayList<Int>();
        params.add(0);
        params.add(0);
        sendCmd(CMD_CLOSE, params);
    }
    // endregion
}
