/*
 * Builds the heartbeat frame that the socket library sends: a four-byte big-endian length prefix,
 * then the bytes of the text "pulse".
 */
package com.rensara.sky.socket

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset

/**
 * Des:心跳包
 * ClassName CustomPulseSendable.
 */
class CustomPulseSendable : IPulseSendable {
    override fun parse(): ByteArray {
        val charset = Charset.defaultCharset()
        val body = "pulse".toByteArray(charset)
        val bodyLength = body.size
        // Integer.SIZE / Byte.SIZE is 32 / 8 = 4 prefix bytes; under UTF-8 the body is 5 bytes, so
        // the frame is 9 bytes.
        val allLength = Integer.SIZE / java.lang.Byte.SIZE + bodyLength
        val result = ByteBuffer.allocate(allLength)
        result.order(ByteOrder.BIG_ENDIAN)
        result.putInt(bodyLength)
        result.put(body)
        return result.array()
    }
}
