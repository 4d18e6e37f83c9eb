/*
 * Handles socket library callbacks. Connection success, failure and disconnection set the
 * application's shared bSocketConnect flag. Each received frame is logged, posted on the EventBus
 * and, unless remote mode is on, checked for an alarm report. An alarm frame (type 0x14, command
 * 0x05) is split into a 15-byte device address, a six-byte BCD timestamp and a device name. It is
 * then shown as a notification, stored through WarnPresenter and answered with a reply command
 * built by CommonProtocol.
 */
package com.rensara.sky.socket

import android.annotation.SuppressLint
import android.content.Context

import com.orhanobut.logger.Logger
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.presenter.WarnPresenter
import com.rensara.sky.protocol.CommonProtocol
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.utils.NotificationUtils
import com.rensara.sky.utils.StringUtils
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable
import com.xuhao.didi.core.iocore.interfaces.ISendable
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter

import org.greenrobot.eventbus.EventBus
import org.joda.time.DateTime

/**
 * Des:自定义的Socket回调
 * ClassName CustomSocketActionAdapter.
 */
class CustomSocketActionAdapter(val context: Context) : SocketActionAdapter() {

    /**
     * Resolved on first use by calling setContext(context) on the application singleton; it
     * supplies allDatas for the remote check below.
     */
    private val myApp: MingouApplication by lazy { MingouApplication.getInstance().setContext(context) }

    override fun onSocketConnectionSuccess(info: ConnectionInfo?, action: String?) {
        super.onSocketConnectionSuccess(info, action)
        Logger.d("Socket 连接成功 IP : " + info?.ip + "  Port : " + info?.port)
        MingouApplication.getInstance().bSocketConnect = true
    }

    @SuppressLint("CheckResult")
    override fun onSocketReadResponse(info: ConnectionInfo?, action: String?, data: OriginalData?) {
        super.onSocketReadResponse(info, action, data)
        // data is force-unwrapped here, so a null frame throws before anything is posted.
        Logger.v("接收数据成功 IP : " + info?.ip + "  Port : " + info?.port +" \nHead : " + StringUtils.getByte(data!!.headBytes) + "\nBody : " + StringUtils.getByte(data.bodyBytes))
        // Subscribers get the raw frame before the remote check, so they see it even when alarm
        // handling is skipped.
        EventBus.getDefault().post(data)
        val myb = myApp.allDatas
        // With remoteOn set, no alarm parsing, notification, storage or reply happens.
        if (myb.remoteOn) {
            return
        }
        val deviceModel = DeviceParse.format(data)
        // The name array has length - 21 bytes, so a length of 21 gives an empty name, and
        // anything smaller would make its size negative.
        if (deviceModel.type == 0x14 && deviceModel.cmd == 0x05 && deviceModel.length>=21) { // 能正确解析出设备报警信息
            val addr = ByteArray(15)
            val model = ByteArray(deviceModel.length - 20 - 1)
            var a = -1
            // a tracks each param's index: indices 0-14 fill addr, 15-20 are the timestamp read
            // below, and 21 onward fill model. Each Int keeps only its low byte.
            for (integer in deviceModel.params) {
                a += 1
                if (a in 0..14) {
                    addr[a]= integer.toByte()
                }
                if (a > 20) {
                    model[a - 21] = integer.toByte()
                }
            }
            @SuppressLint("DefaultLocale")
            val year = String.format("%02X",deviceModel.params[15]).toInt()
            @SuppressLint("DefaultLocale")
            val month = String.format("%02X",deviceModel.params[16]).toInt()
            @SuppressLint("DefaultLocale")
            val day = String.format("%02X",deviceModel.params[17]).toInt()
            @SuppressLint("DefaultLocale")
            val hour = String.format("%02X",deviceModel.params[18]).toInt()
            @SuppressLint("DefaultLocale")
            val minute = String.format("%02X",deviceModel.params[19]).toInt()
            @SuppressLint("DefaultLocale")
            val second = String.format("%02X",deviceModel.params[20]).toInt()
            //创建通知
            val notification = NotificationUtils(context)
            // The notification shows the two-digit year as received; only the stored time adds
            // 2000.
            val channelNotification = notification.getNotification(
                    "报警消息",
                    "\"" + String(model) + "\"" + "于" + year + "年" + month + "月" + day + "日" + hour + "时" + minute + "分" + second + "秒发出" + "报警。")
            notification.notify(channelNotification)
            Logger.i(
                        "设备ID：${String(addr)} \n" +
                    "时间：${year}年${month}月${day}日${hour}时${minute}分${second}秒 \n" +
                    "设备名：${String(model)}"
            )
            // A year byte of 0x25 becomes 2025. DateTime throws on out-of-range fields such as
            // month 13.
            val time = DateTime(2000 + year,month,day, hour, minute, second)
            // The empty success and error handlers start the insert and discard both its result
            // and any error.
            WarnPresenter(context).addWarn(String(addr),String(model), time.millis).subscribe({},{})
            val protocol = CommonProtocol(context)
            protocol.mType = deviceModel.type
            protocol.mAddress = deviceModel.address
            protocol.mChannelType = deviceModel.channelType
            protocol.mChannel = deviceModel.channel
            // The reply reuses the received frame's addressing fields, and mark is passed on as
            // mDelay.
            protocol.mDelay = deviceModel.mark
            val list = arrayListOf<Int>()
            deviceModel.params.forEach {
                list.add(it)
            }
            // The reply command is 0xFF minus the received one, so 0x05 is answered with 0xFA,
            // with every received param echoed back.
            protocol.cmd(0xFF - deviceModel.cmd,list)
        }
    }

    override fun onSocketWriteResponse(info: ConnectionInfo?, action: String?, data: ISendable?) {
        super.onSocketWriteResponse(info, action, data)
    }

    override fun onSocketConnectionFailed(info: ConnectionInfo?, action: String?, e: Exception?) {
        super.onSocketConnectionFailed(info, action, e)
        Logger.d("Socket 连接失败 IP : " + info?.ip + "  Port : " + info?.port)
        // Failure and disconnection both clear the flag that a successful connection sets, so it
        // follows the latest connection event.
        MingouApplication.getInstance().bSocketConnect = false
    }

    override fun onPulseSend(info: ConnectionInfo?, data: IPulseSendable?) {
        super.onPulseSend(info, data)
    }

    override fun onSocketDisconnection(info: ConnectionInfo?, action: String?, e: Exception?) {
        super.onSocketDisconnection(info, action, e)
        Logger.d("Socket 连接中断 IP : " + info?.ip + "  Port : " + info?.port)
        MingouApplication.getInstance().bSocketConnect = false
    }
}
