/*
 * Builds and sends commands for a device of type 0x46 at the address and channel given to the
 * constructor, and recognizes that device's replies. The init block fills the BaseProtocol header
 * fields once. After that, open, close and adjust pass sendCmd a three-value list that ends in the
 * shared speed, while readStatus sends no parameters.
 */
package com.rensara.sky.protocol

import android.content.Context
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.deviceDef
import com.rensara.sky.model.DeviceModel

class DimmingDoubleProtocol constructor(context: Context, var address: Int = 1, var channel: Int = 1) : BaseProtocol(context) {
    private val speeds: IntArray by lazy {
        intArrayOf(deviceDef.LIGHTDEVICE_SPEED_1, deviceDef.LIGHTDEVICE_SPEED_2,
                deviceDef.LIGHTDEVICE_SPEED_3, deviceDef.LIGHTDEVICE_SPEED_4,
                deviceDef.LIGHTDEVICE_SPEED_5);
    }
    /**
     * Resolved on first use and then fixed for this instance: light_Speed indexes speeds, so it
     * must be 0 to 4, and a later change to that setting is not seen.
     */
    private val mSpeed: Int by lazy {
        val allDatas = MingouApplication.getInstance().allDatas;
        speeds[allDatas.light_Speed]
    }

    // 发送指令类别
    private val CMD_OPEN = 0x01;
    private val CMD_CLOSE = 0x02;
    private val CMD_ADJUST = 0x07;
    private val CMD_READ = 0x61;
    private val mDimmingCmd = arrayOf(0xFE, 0xFD, 0xFC, 0xFB, 0xF8, 0xF7, 0xF6, 0xF5, 0xF4, 0xF3, 0xE0, 0x9E);
    // region 方法
    init {
        mType = 0x46;
        // Copied only once, so assigning address or channel later does not change mAddress or
        // mChannel.
        mAddress = address;
        mChannelType = 0x00;
        mChannel = channel;
        mDelay = 0;
    }

    /**
     * 判断制令是否为本协议的有效指令
     *
     * @param device
     * @return
     */
    fun isDimmingDouble(device: DeviceModel): Boolean {
        // Checks only type, mark, a listed cmd and a length of at least 4; the reply's address and
        // channel are not compared.
        return ((device.type == 0x46)// 设备类型
                && (device.mark == 0x00)// 标识
                && mDimmingCmd.contains(device.cmd) && device.length >= 4);// 判断指令是否存在于数组中
    }

    /**
     * 功能：发送打开灯指令
     */
    fun open() {
        val params = ArrayList<Int>();
        params.add(0);
        params.add(0);
        params.add(mSpeed);
        sendCmd(CMD_OPEN, params);
    }

    /**
     * 功能：发送关闭灯指令
     */
    fun close() {
        val params = ArrayList<Int>();
        params.add(0);
        params.add(0);
        params.add(mSpeed);
        sendCmd(CMD_CLOSE, params);
    }

    /**
     * 功能：发送调节亮度的指令
     */
    fun adjust(cold: Int, hot: Int) {
        val params = ArrayList<Int>();
        params.add(cold);
        params.add(hot);
        params.add(mSpeed);
        sendCmd(CMD_ADJUST, params);
    }

    /**
     * 功能：发送读状态指令
     */
    fun readStatus() {
        sendCmd(CMD_READ);
    }
    // endregion
}
