/*
 * Controls a device of type 8 or 74 and filters its replies by type, address, channel type and
 * channel. Each send method passes sendCmd a two-value list, either two zeros or a zero followed
 * by the chosen value. readStatus, wind and model use the literal codes 109, 17 and 20.
 */
package com.rensara.sky.protocol

import android.content.Context
import com.rensara.sky.model.DeviceModel

class FreshAirProtocol constructor(context: Context) : BaseProtocol(context) {


    // 发送指令类别
    private val CMD_OPEN = 0x01;  // 打开
    private val CMD_CLOSE = 0x02;  // 关闭

    // region 方法
    init {
        mType = 0x08;
        mAddress = 0x01;
        mChannelType = 0x01;
        mChannel = 0x01;
        mDelay = 0;
    }

    constructor(context: Context, type: Int, address: Int, channelType: Int, channel: Int): this(context){
        // Only 74 is kept; any other value, for example 5, becomes 8.
        mType = if (type != 74) 8 else 74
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
        val integers = arrayOf(0xFE, 0xFD, 0xEB, 0xEE, 0xEC, 0x9B, 0x92)
        // Both accepted types match whatever mType holds, and a reply needs a length of only 2.
        return ((arrayOf(8, 74).contains(device.type))// 设备类型
                && (device.address == mAddress) // 当前协议的地址
                && (device.channelType == mChannelType)// 当前协议的通道类型
                && (device.channel == mChannel)// 当前协议的通道
                && integers.contains(device.cmd)// 判断指令是否存在于数组中
                && device.mark == 0x00// 判断标识
                && device.length >= 2)// 判断指令包长度
    }

    /**
     * 功能：发送读状态指令
     */
    fun readStatus() {
        val params = ArrayList<Int>();
        params.add(0);
        params.add(0);
        sendCmd(109, params);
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

    /**
     * 功能：设置风速
     */
    fun wind(wind: Int) {
        val params = ArrayList<Int>();
        params.add(0);
        // Example: wind(3) sends code 17 with [0, 3]; the value is passed through without any
        // range check.
        params.add(wind);
        sendCmd(17, params);
    }

    /**
     * 功能：设置模式
     */
    fun model(model: Int) {
        val params = ArrayList<Int>();
        params.add(0);
        params.add(model);
        sendCmd(20, params);
    }
    // endregion
}
