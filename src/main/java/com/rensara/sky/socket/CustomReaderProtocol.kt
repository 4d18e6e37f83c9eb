/*
 * Tells the socket library how to cut incoming bytes into frames. Every frame has a fixed 9-byte
 * header, and the body length is chosen by matching marker bytes in that header, falling back to
 * the header's last byte.
 */
package com.rensara.sky.socket

import com.orhanobut.logger.Logger
import com.xuhao.didi.core.protocol.IReaderProtocol

import java.nio.ByteOrder

/**
 * Des:协议头
 * ClassName CustomReaderProtocol.
 */
class CustomReaderProtocol : IReaderProtocol {
    override fun getHeaderLength(): Int {
        return 9
    }
    /**
     * Branches are tested in order, so any header starting with 0x66 always gets a 29-byte body,
     * even if its later bytes match another case.
     */
    override fun getBodyLength(header: ByteArray, byteOrder: ByteOrder): Int {
        if (header[0] == 0x66.toByte()) { // 老协议心跳包
            Logger.v("66 AA 老协议心跳包，暂时固定 29位 包体")
            return  29
        } else if (header[2] == 0x05.toByte() && header[6] == 0xB8.toByte() && header[7] == 0x00.toByte() && header[8] == 0x0F.toByte()) { // 读情景
            Logger.v("读情景 扇区 + 512字节 + 校验和 固定 514位 包体")
            return  514
        } else if (header[2] == 0x40.toByte() && header[6] == 0xFD.toByte() && header[7] == 0x00.toByte()) { // 读备份
            val num = String.format("%02X ", header[8])
            Logger.v("读备份 512字节 * "+num+" + 校验和 固定 513位 包体")
            // header[8] is read unsigned as a block count, so 0x03 gives 3 * 512 + 1 = 1537 body
            // bytes, including the trailing byte that the log calls a checksum.
            return  (header[8].toInt() and 0xFF) * 512 + 1
        } else if (header[2] == 0x20.toByte() && header[6] == 0x99.toByte() && header[7] == 0x00.toByte() && header[8] == 0x0F.toByte()) { // 读定时数据
            Logger.v("读定时数据  512字节 + 校验和 固定 513位 包体")
            return  513
        } else {
            // The last header byte, read unsigned, plus one extra byte: 0x0A gives 11 and 0xFF
            // gives 256.
            return  (header.last().toInt() and 0xFF) + 1
        }
    }
}
