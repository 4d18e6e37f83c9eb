/*
 * Sends open, close, colour and status commands to a device of type 0x47 and recognizes its
 * replies. The init block sets address 1 and channel 1, and the secondary constructor replaces
 * those two. Open, close and adjustRgbw share one five-value layout: four channel values, then the
 * speed. Open and close send every channel as zero, and readStatus sends the bare command.
 */
package com.rensara.sky.protocol

import android.content.Context
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.deviceDef
import com.rensara.sky.model.DeviceModel

class DimmingRgbProtocol constructor(context: Context) : BaseProtocol(context) {
    // region 属性
    // 发送指令类别
    private val CMD_OPEN = 0x01;
    private val CMD_CLOSE = 0x02;
    private val CMD_ADJUST = 0x07;
    private val CMD_READ_STATUS = 0x61;

    // 参数常量列表
    private val mSpeed: Int by lazy {
        val speeds = intArrayOf(deviceDef.LIGHTDEVICE_SPEED_1, deviceDef.LIGHTDEVICE_SPEED_2,
                deviceDef.LIGHTDEVICE_SPEED_3, deviceDef.LIGHTDEVICE_SPEED_4, deviceDef.LIGHTDEVICE_SPEED_5);
        val allDatas = MingouApplication.getInstance().allDatas;
        speeds[allDatas.light_Speed];
    }

    // 其他变量
    private val mDimmingCmd = arrayOf(0xFE, 0xFD, 0xFC, 0xFB, 0xF8, 0xF7, 0xF6, 0xF5, 0xF4, 0xF3, 0xE0, 0x9E);

    // endregion

    // region 方法
    init {
        mType  = 0x47;
        mAddress = 0x01;
        mChannelType = 0x00;
        mChannel  = 0x01;
        mDelay = 0;
    }

    constructor(context: Context, address: Int, channel: Int): this(context){
        // Runs after init through the this(context) delegation, so these values win; for example
        // (ctx, 3, 2) gives mAddress 3 and mChannel 2.
        mAddress = address;
        mChannel  = channel;
    }

    /**
     * 判断制令是否为本协议的有效指令
     *
     * @param device
     * @return
     */
    fun isSelf(device: DeviceModel): Boolean {
        // Only type, mark, cmd and length are checked, so a reply of this type from any address
        // matches.
        return ((device.type == 0x47)// 设备类型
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
        params.add(0);
        params.add(0);
        params.add(mSpeed);
        sendCmd(CMD_CLOSE, params);
    }

    /**
     * 功能：发送调节RGBW颜色的指令
     */
    fun adjustRgbw(r: Int, g: Int, b: Int, w: Int = 0) {
        val params = ArrayList<Int>();
        params.add(r);
        params.add(g);
        params.add(b);
        params.add(w);
        params.add(mSpeed);
        sendCmd(CMD_ADJUST, params);
    }

    /**
     * 功能：发送读状态指令
     */
    fun readStatus() {
        sendCmd(CMD_READ_STATUS);
    }
    // endregion
}
