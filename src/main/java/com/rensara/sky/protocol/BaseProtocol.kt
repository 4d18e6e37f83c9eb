/*
 * Builds fixed-layout device command frames, adds a checksum, and sends them over a socket, either
 * raw or wrapped for remote control. Subclasses set the addressing fields (mType, mAddress,
 * mChannelType, mChannel, mDelay) in their init blocks and then call sendCmd. sendCmd fills in the
 * header and hands the list to socketSent, which computes the checksum, converts the list to
 * bytes, records the frame and transmits it. Every frame sent stays in mByteList until comparison
 * or comparison2 matches an incoming reply to it and removes it. mSendBytes keeps one frame per
 * distinct six-byte prefix and is what isCmdSelf checks.
 */
package com.rensara.sky.protocol

import android.content.Context
import com.daveanthonythomas.moshipack.MoshiPack
import com.orhanobut.logger.Logger
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.model.MainModel
import com.rensara.sky.socket.CustomSendable
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.util.Base64
import com.rensara.sky.utils.Consts
import com.rensara.sky.utils.StringUtils
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo

open class BaseProtocol(val mContext: Context) {
    var mType = 0
    @JvmField var mAddress = 1
    @JvmField var mChannelType = 0
    @JvmField var mChannel = 1
    fun setMAddress(address: Int) { mAddress = address }
    fun setMChannelType(channelType: Int) { mChannelType = channelType }
    fun setMChannel(channel: Int) { mChannel = channel }
    var mDelay = 0

    //header
    var HEADER_1 = if (Consts.isNew) {
        0xC9
    } else {
        0xA9
    }

    /**
     * Both header bytes start out from Consts.isNew, but sendCmd reassigns them on every call, so
     * a frame sent with isOldCode leaves the old pair on this instance until the next send.
     */
    var HEADER_2 = if (Consts.isNew) {
        0x63
    } else {
        0x20
    }

    private val myApp by lazy {
        MingouApplication.getInstance().setContext(mContext)
    }

    //记录发送出去的cmd
    private val mSendBytes by lazy {
        // Holds one frame per distinct first-six-byte prefix; socketSent does not store a frame
        // whose prefix is already here.
        ArrayList<ByteArray>()
    }

    //记录发送出去的cmd
    private val mByteList by lazy {
        // Holds every frame sent, in order, until comparison or comparison2 consumes a matching
        // one.
        ArrayList<ByteArray>()
    }

    companion object {
        const val PACKAGE_SIZE = 512
    }

    /**
     * 开启
     */
    fun openBase() {
        sendCmd(1)
    }

    /**
     * 关闭
     */
    fun closeBase() {
        sendCmd(2)
    }

    /**
     * cmdLeng defaults to the parameter count but can be set separately, as CinemaBaseProtocol
     * does. isOldCode forces the 0xA9 0x20 header and a positive checksum, while false picks the
     * header from Consts.isNew.
     */
    protected fun sendCmd(cmdType: Int, params: ArrayList<Int> = ArrayList(), cmdLeng: Int = params.size, isOldCode: Boolean = !Consts.isNew) {
        if(isOldCode) {
            //旧协议头
            HEADER_1 = 0xA9
            HEADER_2 = 0x20
        } else {
            HEADER_1 = if (Consts.isNew) {
                0xC9
            } else {
                0xA9
            }

            HEADER_2 = if (Consts.isNew) {
                0x63
            } else {
                0x20
            }
        }

        // Frame layout by index: 0-1 header, 2 type, 3 address, 4 channel type, 5 channel, 6
        // command, 7 delay, 8 length, then the parameters. comparison, comparison2 and isCmdSelf
        // rely on these positions.
        val b = ArrayList<Int>()
        b.add(HEADER_1) // 协议头1
        b.add(HEADER_2) // 协议头2
        b.add(mType) //设备主类型
        b.add(mAddress) // 地址
        b.add(mChannelType)  //设备子类型
        b.add(mChannel) //设备通道
        b.add(cmdType) //CMD
        b.add(mDelay)  //延时
        b.add(cmdLeng) //长度
        for (item in params) {
            b.add(item)
        }
        socketSent(b, isOldCode)
    }

    /**
     * socket发送
     * @param b 命令
     * @param isOldCode 旧的Code
     */
    private fun socketSent(b: ArrayList<Int>, isOldCode: Boolean = Consts.isNew) {
        //校验值
        var checkResult = 0
        // For type 0x05 with command 0x46, and for type 0x20 with command 0x17, only the
        // parameters after index 8 are summed; every other frame sums all bytes, header included.
        if (b[2] == 0x05 && b[6] == 0x46) { //窗帘
            for ((key, item) in b.withIndex()) {
                if (key > 8) { // 去掉前面
                    checkResult += item
                }
            }
        } else if (b[2] == 0x20 && b[6] == 0x17) { //继电器
            for ((key, item) in b.withIndex()) {
                if (key > 8) { // 去掉前面
                    checkResult += item
                }
            }
        } else {
            for (item in b) {
                checkResult += item
            }
        }

        // New frames get the negated sum, so all bytes add up to zero modulo 256. For example, C9
        // 63 08 01 00 01 01 00 02 00 00 sums to 313, and -313 becomes 0xC7, with 0x39 + 0xC7 =
        // 0x100. Old frames get the sum truncated to its low byte.
        if(isOldCode) {
            //添加校验
            b.add(checkResult)
        } else {
            //添加校验
            b.add(-checkResult)
        }

        //ArrayList<Int>转Byte数组
        val sendBytes = ByteArray(b.size)
        for ((key, item) in b.withIndex()) {
            // toByte keeps only the low eight bits, so values above 255 and negative values wrap.
            sendBytes[key] = item.toByte()
        }
        mByteList.add(sendBytes)
        // The new frame is checked against earlier frames before it is added, so a repeat of an
        // already recorded prefix is not stored twice.
        val isCmdSelf = isCmdSelf(sendBytes)
        // 如果是自己发送的数据，就不保存
        if (!isCmdSelf) {
            mSendBytes.add(sendBytes)
        }
        val store = UserStore(mContext)
        var byteCMD = sendBytes

        //是否开启远程控制
        if (myApp.allDatas.getRemoteOn()) {
            val mainModel = MainModel()
            mainModel.setDeviceId(if (myApp.allDatas.getRemoteId().isNullOrEmpty()) store.getDeviceId() else myApp.allDatas.getRemoteId())
            mainModel.setDevicePwd(if (myApp.setting.userDatas.RemotePwd.isNullOrEmpty()) store.getDevicePass() else myApp.setting.userDatas.RemotePwd)
            mainModel.setCmd(Base64.encode(sendBytes))

            val mpack = MoshiPack()
            byteCMD = mpack.packToByteArray(mainModel)
            val result = System.lineSeparator()
            val newCmd = ByteArray(byteCMD.size + result.toByteArray().size)
            System.arraycopy(byteCMD, 0, newCmd, 0, byteCMD.size)
            System.arraycopy(result.toByteArray(), 0, newCmd, byteCMD.size, result.toByteArray().size)
            byteCMD = newCmd
        }

        val ip = store.getIp()
        val port = store.getPort()
        // The log shows the raw frame even when the wrapped form is what gets sent.
        Logger.w("准备发送数据： " + StringUtils.getByte(sendBytes))

        // A manager is looked up for the stored IP and port on each send.
        val manager = OkSocket.open(ConnectionInfo(ip, port))
        val sendable = CustomSendable(byteCMD)
        manager.send(sendable)
    }

    /**
     * 比较 HEADER_1 HEADER_2 mType mAddress mChannelType mChannel
     * 判断是否是这条命令发送的状态数据
     * @param cmdBack
     */
    fun comparison(cmdBack: ByteArray): Boolean {
        // Matches a reply by its first six bytes: both headers, type, address, channel type and
        // channel. The first match is removed and true returned, so each sent frame answers one
        // reply, and the return comes right after the removal inside the loop. cmdBack needs at
        // least six bytes.
        if(mByteList.size == 0) return false
        for(item in mByteList) {
            var isOk = true
            for(i in 0..5) {
                // 判断前6个参数是否一致
                isOk = if (item[i] == cmdBack[i] && isOk) {
                    true
                }else {
                    false
                }
            }
            //命令一样删除
            if (isOk) { mByteList.remove(item); return isOk }
        }
        return false
    }

    /**
     * 比较 HEADER_1 HEADER_2 mType，且两条命令的CMD之和为255
     * 判断是否是这条命令发送的状态数据
     * @param cmdBack
     */
    fun comparison2(cmdBack: ByteArray): Boolean {
        // Only the headers and type must match, plus the unsigned command bytes at index 6 summing
        // to 0xFF, e.g. a sent 0x63 against a reply 0x9C. The subclasses' CALL_ constants hold
        // these complements.
        if(mByteList.size == 0) return false
        for(item in mByteList) {
            var isOk = true
            for(i in 0..2) {
                // 判断前3个参数是否一致
                isOk = if (item[i] == cmdBack[i] && isOk) {
                    true
                }else {
                    false
                }
            }
            //命令一样删除
            if (((item[6].toInt() and 0xFF) + (cmdBack[6].toInt() and 0xFF)) == 0xFF && isOk) { mByteList.remove(item); return isOk }
        }
        return false
    }

    /**
     * 是否是自己发送的命令
     */
    open fun isCmdSelf(cmdBack: ByteArray): Boolean {
        // Unlike comparison, this leaves the list untouched and returns true when any stored frame
        // shares the first six bytes.
        if(mSendBytes.size == 0) return false
        for(item in mSendBytes) {
            var isOk = true
            for(i in 0..5) {
                // 判断前6个参数是否一致
                isOk = if (item[i] == cmdBack[i] && isOk) {
                    true
                }else {
                    false
                }
            }
            //命令一样返回
            if (isOk) return isOk
        }
        return false
    }
}
