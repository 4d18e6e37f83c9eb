/*
 * Drives a single-channel dimmer of type 0x3 at the fixed address 1 and channel 1, and filters its
 * replies. Each send method hands sendCmd a command code and a short list. readStatus sends two
 * zeros; the others send a level or 0, followed by the speed.
 */
package com.rensara.sky.protocol

import android.content.Context
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.deviceDef
import com.rensara.sky.model.DeviceModel

class DimmingProtocol constructor(context: Context) : BaseProtocol(context) {
    private val speeds: IntArray by lazy {
        intArrayOf(deviceDef.LIGHTDEVICE_SPEED_1, deviceDef.LIGHTDEVICE_SPEED_2,
                deviceDef.LIGHTDEVICE_SPEED_3, deviceDef.LIGHTDEVICE_SPEED_4,
                deviceDef.LIGHTDEVICE_SPEED_5);
    }
    /**
     * Looked up once per instance from light_Speed, which must lie in 0..4 or the array access
     * throws; later changes to that setting are not picked up.
     */
    private val mSpeed: Int by lazy {
        val allDatas = MingouApplication.getInstance().allDatas;
        speeds[allDatas.light_Speed]
    }

    // 发送指令类别
    private val CMD_OPEN = 0x01;  // 打开灯
    private val CMD_CLOSE = 0x02;  // 关闭灯
    private val CMD_READ_STATUS = 0x61; // 读取状态
    private val CMD_ADJUST = 0x07;// 调亮度
    // region 方法
    init {
        mType = 0x3;
        mAddress = 0x01;
        mChannelType = 0x0;
        mChannel = 0x01;
        mDelay = 0;
    }

    /**
     * 判断制令是否为本协议的有效指令
     *
     * @param device
     * @return
     */
    fun isSelf(device: DeviceModel): Boolean {
        val integers = arrayOf(0xFE, 0xFD, 0xFC, 0xFB, 0xF8, 0xF7, 0xF6, 0xF5, 0xF4, 0xF3, 0xE0, 0x9E)
        // Unlike the other dimming checks, this one also requires the reply's address and channel
        // type to match this protocol's, though not its channel.
        return ((device.type == 0x3) // 设备类型
                && (device.address == mAddress) // 当前协议的地址
                && (device.channelType == mChannelType)// 当前协议的通道类型
                && integers.contains(device.cmd)// 判断指令是否存在于数组中
                && device.mark == 0x00// 判断标识
                && device.length >= 4)// 判断指令包长度
    }

    /**
     * 功能：发送读状态指令
     */
    fun readStatus() {
        val params = ArrayList<Int>()
        params.add(0)
        params.add(0)
        sendCmd(CMD_READ_STATUS, params)
    }

    /**
     * 功能：发送打开灯指令
     */
    fun open() {
        val params = ArrayList<Int>()
        params.add(0)
        params.add(mSpeed)
        sendCmd(CMD_OPEN, params)
    }

    /**
     * 功能：发送关闭灯指令
     */
    fun close() {
        val params = ArrayList<Int>()
        params.add(0)
        params.add(mSpeed)
        sendCmd(CMD_CLOSE, params)
    }

    /**
     * 功能：发送调节亮度的指令
     */
    fun adjust(light: Int) {
        val params = ArrayList<Int>()
        // Example: adjust(50) with light_Speed 0 sends CMD_ADJUST with [50, LIGHTDEVICE_SPEED_1].
        params.add(light)
        params.add(mSpeed)
        sendCmd(CMD_ADJUST, params)
    }
    // endregion
}
