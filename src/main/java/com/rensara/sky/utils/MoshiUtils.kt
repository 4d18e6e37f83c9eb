/*
 * Sends a command byte array over OkSocket to the ip and port kept in UserStore. With remote mode
 * on, the bytes are Base64-encoded into a MainModel together with a device id and password. That
 * model is serialized to msgpack with MoshiPack, and readByteArray appends a line separator. With
 * remote mode off, the raw bytes are sent unchanged.
 */
package com.rensara.sky.utils

import android.content.Context
import android.text.TextUtils

import com.daveanthonythomas.moshipack.MoshiPack
import com.orhanobut.logger.Logger
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.model.MainModel
import com.rensara.sky.socket.CustomSendable
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.util.Base64
import com.squareup.moshi.MsgpackWriter
import com.xuhao.didi.socket.client.sdk.OkSocket

import okio.Buffer

object MoshiUtils {

    fun sendMessage(context: Context, bytes: ByteArray) {
        val application = MingouApplication.getInstance().setContext(context)
        val store: UserStore = UserStore(application)
        var sendByte: ByteArray
        if (application.allDatas.remoteOn) {
            val model = MainModel()
            // TextUtils.isEmpty treats null and "" alike, so either one falls back to the stored
            // deviceId; the password below follows the same rule.
            model.deviceId = if (TextUtils.isEmpty(application.allDatas.remoteId))
                store.deviceId
            else
                application.allDatas.remoteId
            model.devicePwd =
                if (TextUtils.isEmpty(application.setting.userDatas.RemotePwd))
                    store.devicePass
                else
                    application.setting.userDatas.RemotePwd
            model.cmd = Base64.encode(bytes)
            sendByte = readByteArray(model)
        } else {
            sendByte = bytes
        }
        // This logs the original bytes, not the wrapped remote frame.
        Logger.w("准备发送数据： " + StringUtils.getByte(bytes))
        OkSocket.open(store.ip, store.port).send(CustomSendable(sendByte))
    }

    private fun readByteArray(main: MainModel): ByteArray {
        val moshiPack = MoshiPack()
        val moshi = moshiPack.moshi
        val buffer = Buffer()
        moshi
            .adapter(MainModel::class.java)
            .toJson(
                MsgpackWriter(buffer),
                main
            )
        val main_data: ByteArray = buffer.readByteArray()
        val ending: ByteArray = System.lineSeparator().toByteArray()
        // The frame is the msgpack bytes followed by the separator bytes, e.g. a 40-byte payload
        // plus "\n" gives 41 bytes.
        val data = ByteArray(main_data.size  + ending.size)
        System.arraycopy(main_data, 0, data, 0, main_data.size)
        System.arraycopy(ending, 0, data, main_data.size, ending.size)

        return data
    }

}
