/*
 * Builds commands for a type-5 device: key-number reads and writes, address changes, scene start
 * and delay reads and writes. It also tests whether a received DeviceModel answers one of them.
 * The checks compare replies against the inherited address and channel fields, which the
 * constructor and readInput overwrite.
 */
package com.rensara.sky.protocol

import android.content.Context
import android.support.v7.app.AlertDialog
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.model.DeviceModel

class AddressProtocol(context: Context) : BaseProtocol(context) {

    /**
     * Runs after init, so these values replace its defaults of 1.
     */
    constructor(context: Context, address: Int, channel: Int) : this(context) {
        mAddress = address
        mChannel = channel
    }

    private val CMD_START = 0x10
    private val CMD_WRITE = 0x46
    private val CMD_READ = 0x47

    init {
        mType = 5
        mAddress = 1
        mChannelType = 0
        mChannel = 1
        mDelay = 0
    }

    /**
     * 场景面板定时读取按键号
     */
    fun readInput(address: Int = mAddress, channel: Int = mChannel) {
        mAddress = address
        mChannel = channel

        sendCmd(0x33)
    }

    /**
     * 场景面板定时写入按键号
     */
    fun writeInput(params: ArrayList<Int> = arrayListOf()) {
        sendCmd(0x32, params)
    }

    /**
     * 判断是否是场景面板定时读取按键号协议
     */
    fun isReadInput(device: DeviceModel): Boolean {
        // Unlike isScene, the channel is not compared, so a reply from any channel at this address
        // matches.
        val cmd = arrayOf(0xCC)
        return device.type == mType
                && device.address == mAddress
                && device.channelType == mChannelType
                && cmd.contains(device.cmd)
    }

    /**
     * 修改地址
     */
    fun modifyAddress(address: Int) {
        val params = arrayListOf<Int>()
        params.add(0)
        params.add(address)
        sendCmd(0x31, params)
    }

    /**
     * 判断是否是修改地址协议
     */
    fun isModifyAddress(device: DeviceModel): Boolean {
        val cmd = arrayOf(0xCE)
        return device.type == mType
                && cmd.contains(device.cmd)
    }

    /**
     * 发送情景
     */
    fun startScene(onActionListener: OnActionListener? = null) {
        val allDatas = MingouApplication.getInstance().allDatas
        // With second confirmation on, the listener fires and the command goes out only when the
        // positive button is pressed; cancelling sends nothing.
        if (allDatas.isSceneSecondConfirm) {
            AlertDialog.Builder(mContext)
                .setMessage("确认发送情景？")
                .setPositiveButton("确定") { _, _ ->
                    onActionListener?.onAction("", "")
                    sendCmd(CMD_START)
                }
                .setNegativeButton("取消", null)
                .show()
        } else {
            sendCmd(CMD_START)
        }
    }

    /**
     * 读取延时时间
     */
    fun readScene(area: Int) {
        mDelay = area
        sendCmd(CMD_READ)
    }

    /**
     * 写入延时时间
     */
    fun writeScene(params: ArrayList<Int>, area: Int) {
        val temp = arrayListOf<Int>()
        temp.add(0x80)
        for (index in 0..14) {
            temp.add(0)
        }

        // Inserts a 16-value header (0x80 then fifteen zeros) at the front of the caller's list,
        // which is modified in place.
        params.addAll(0, temp)

        // 以 0xFF 补齐至 512 字节
        val addNum = 0x1FF - params.size

        // The range is inclusive, so addNum + 1 values are added: 10 params plus the header give
        // 26, addNum is 485, and 486 fills make 512.
        for (index in 0..addNum) {
            params.add(0xFF)
        }
        mDelay = area
        sendCmd(CMD_WRITE, params, 15)
    }

    /**
     * 判断是否是场景面板定时写入按键号
     */
    fun isScene(device: DeviceModel): Boolean {
        val cmd = arrayOf(0xB8, 0xB9)
        return device.type == mType
                && device.address == mAddress
                && device.channelType == mChannelType
                && device.channel == mChannel
                && cmd.contains(device.cmd)
    }
}
