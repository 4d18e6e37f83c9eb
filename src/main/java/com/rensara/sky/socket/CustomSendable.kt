/*
 * Wraps a ready-made byte array so the socket library sends it unchanged.
 */
package com.rensara.sky.socket

import com.xuhao.didi.core.iocore.interfaces.ISendable

/**
 * Des:重写parse方法
 * ClassName CustomSendable.
 */
class CustomSendable(val data: ByteArray) : ISendable {
    override fun parse(): ByteArray {
        return data
    }
}
