/*
 * Decodes a timer table into TimerBean objects from fixed 20-byte records, resolving each record's
 * target through the application's allDatas store into a copied scene or DianqiBean.
 */
package com.rensara.sky.socket.parse

import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.data.SceneBean
import com.rensara.sky.data.TimerBean

object TimerParse {
    fun decodeTimerData(buffer: ByteArray, len: Int): ArrayList<TimerBean> {
        val timers = ArrayList<TimerBean>()
        // Only len sizes the loop, so a trailing partial record is ignored.
        val count = len / 20
        for (i in 0..count - 1) {
            val start = i * 20
            // Parsing stops at the first record whose first two bytes are both 0x00 or both 0xff.
            if ((buffer[start + 0].toInt().and(0xff) == 0x00 && buffer[start + 1].toInt().and(0xff) == 0x00) || (buffer[start + 0].toInt().and(0xff) == 0xff && buffer[start + 1].toInt().and(0xff) == 0xff))
                break
            val timer = TimerBean()
            timer.onOff = buffer[start + 0].toInt()
            timer.weekCircle = buffer[start + 1].toInt()
            // Hour and minute are BCD-encoded
            var cc = buffer[start + 2]
            // For 0x23 this gives 2 * 10 + 3 = 23.
            timer.hour = (cc / 16) * 10 + (cc % 16)
            cc = buffer[start + 3]
            timer.minute = (cc / 16) * 10 + (cc % 16)
            val module = buffer[start + 4].toInt().and(0xff)
            val address = buffer[start + 5].toInt().and(0xff)
            val channelType = buffer[start + 6].toInt().and(0xff)
            val channel = buffer[start + 7].toInt().and(0xff)
            val cmd = buffer[start + 8].toInt().and(0xff)


            val instance = MingouApplication.getInstance()
            val light = buffer[start + 11].toInt().and(0xff)
            // Commands 1 and 2 set commandCode and command 7 takes a level from byte 11; any other
            // command leaves both unset.
            if (cmd == 1) {
                timer.commandCode = 1
            } else if (cmd == 2) {
                timer.commandCode = 2
            } else if (cmd == 7) {
                timer.light = light
            }

            // Module 5 is looked up as a scene, any other module as a device including channel
            // type. A match is copied, set to scene mode and its instructions combined; without
            // one the timer is still added.
            if (module == 5) {
                val sceneBean = instance.allDatas.getSceneBean(module, address, channel)
                if (sceneBean != null) {
                    timer.scene = SceneBean(sceneBean)
                    timer.scene.device.isSceneMode = true
                    timer.scene.device.combineIntructions()
                }
            } else {

                val deviceBean = instance.allDatas.getDeviceBean(module, address, channel,channelType)
                if (deviceBean != null) {
                    timer.dianqi = DianqiBean(deviceBean)
                    timer.dianqi.device.isSceneMode = true
                    timer.dianqi.device.combineIntructions()
                }
            }

            timers.add(timer)
        }
        return timers
    }
}
