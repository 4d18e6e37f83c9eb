/*
 * Turns a received packet into a DeviceModel. The first nine header bytes fill the fixed fields in
 * order, and the body gives parameter values followed by a final check byte. Every byte is read as
 * unsigned.
 */
package com.rensara.sky.utils

import com.rensara.sky.model.DeviceModel
import com.xuhao.didi.core.pojo.OriginalData

object DeviceParse {
    val switchCmd = arrayListOf(0xFE, 0xFD, 0xFB, 0xE0, 0x9E)
    val dimmingCmd = arrayListOf(0xFE, 0xFD, 0xFC, 0xFB, 0xF8, 0xF7, 0xF6, 0xF5, 0xF4, 0xF3, 0xE0, 0x9E)

    fun format(data: OriginalData): DeviceModel {
        val headBytes = data.headBytes
        val bodyBytes = data.bodyBytes
        return format(headBytes, bodyBytes)
    }

    /**
     * headBytes must hold at least nine bytes, or the indexing throws. An empty body leaves params
     * empty and check unset.
     */
    fun format(headBytes: ByteArray, bodyBytes: ByteArray): DeviceModel {
        val deviceModel = DeviceModel()
        deviceModel.header1 = byte2Int(headBytes[0])
        deviceModel.header2 = byte2Int(headBytes[1])
        deviceModel.type = byte2Int(headBytes[2])
        deviceModel.address = byte2Int(headBytes[3])
        deviceModel.channelType = byte2Int(headBytes[4])
        deviceModel.channel = byte2Int(headBytes[5])
        deviceModel.cmd = byte2Int(headBytes[6])
        deviceModel.mark = byte2Int(headBytes[7])
        deviceModel.length = byte2Int(headBytes[8])

        // The last body byte is the checksum; the rest are parameters
        val params = arrayListOf<Int>()
        var index = 0
        bodyBytes.forEach {
            // For example, the body [0x01, 0x80, 0x5A] gives params [1, 128] and check 90.
            if (index < bodyBytes.size - 1) {
                params.add(byte2Int(it))
            } else {
                deviceModel.check = byte2Int(it)
            }
            index ++
        }
        deviceModel.params = params

        return deviceModel
    }

    fun byte2Int(byte: Byte): Int {
        // Masking drops sign extension, so byte -2 becomes 254 and every result falls in 0..255,
        // the same unsigned range as the entries in the command lists.
        return 0xFF and byte.toInt()
    }

}
