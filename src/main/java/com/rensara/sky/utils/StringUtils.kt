package com.rensara.sky.utils

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Byte, hex and text helpers for the gateway protocol and the forms.
 */
object StringUtils {

    /**
     * Hex dump for the logs, e.g. "FE FD 01".
     */
    @JvmStatic
    fun getByte(bytes: ByteArray): String {
        return bytes.joinToString(" ") { String.format("%02X", it.toInt() and 0xFF) }
    }

    /**
     * Hex without separators, e.g. "FEFD01" (the activation code).
     */
    @JvmStatic
    fun getByte2(bytes: ByteArray): String {
        return bytes.joinToString("") { String.format("%02X", it.toInt() and 0xFF) }
    }

    /**
     * True for a non-empty run of hex digits, e.g. "1a", "FF" or an 8-digit activation code.
     */
    @JvmStatic
    fun isHexInt(str: String): Boolean {
        return str.matches(Regex("[0-9a-fA-F]+"))
    }

    @JvmStatic
    fun isLetterOrNumber(str: String): Boolean {
        return str.matches(Regex("[a-zA-Z0-9]+"))
    }

    /**
     * The low 16 bits, high byte first: 260 gives [0x01, 0x04].
     */
    @JvmStatic
    fun intToBytes(value: Int): ByteArray {
        return byteArrayOf((value shr 8).toByte(), value.toByte())
    }

    /**
     * Reverses intToBytes: the first two bytes, high byte first, unsigned.
     */
    @JvmStatic
    fun byteArrayToInt(bytes: ByteArray): Int {
        return ((bytes[0].toInt() and 0xFF) shl 8) or (bytes[1].toInt() and 0xFF)
    }

    /**
     * The whole file, or null when it can't be read.
     */
    @JvmStatic
    fun getFileByte(path: String): ByteArray? {
        return try {
            File(path).readBytes()
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun formatTime(time: Long, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
    }
}
