/*
 * Expands one GuideModel into DianqiBean entries. For modules 1, 2, 3, 70 and 71 it makes one bean
 * per channel from 0 up to 8 minus the model's deviceId. For any other module it makes a single
 * bean that keeps the model's channel and stores deviceId as chlType. Each name is a label
 * followed by the address as two hex digits, then the channel. initDevice runs on every bean
 * before it is added.
 */
package com.rensara.sky.utils

import com.rensara.sky.data.DianqiBean
import com.rensara.sky.model.GuideModel

object GuideUtils {

    fun getDevices(item: GuideModel): ArrayList<DianqiBean> {
        //根据智能模组扩展设备列表
        val models = ArrayList<DianqiBean>()
        if (arrayOf(1, 3, 2, 70, 71).contains(item.getModule())) {
            // deviceId 2 gives channels 0..5, six beans; a deviceId of 8 or more gives an empty
            // list.
            for (k in 0 until 8 - item.getDeviceId()) {
                val dianqi = DianqiBean()
                dianqi.addr = item.getAddress()
                dianqi.channel = k
                dianqi.type = item.getType()
                when (item.getModule()) {
                    // The channel is two decimal digits here, e.g. address 0x1a and channel 3 give
                    // "开关1a03".
                    1 //开关
                    ->
                        dianqi.name = "开关" + String.format("%02x", dianqi.addr) + String.format(
                            "%02d",
                            dianqi.channel
                        )
                    // The name checks run in order, so a name containing "电机正反转" never reaches the
                    // second test, and any other motor name falls back to "点动".
                    2 //电机
                    -> if (item.getName().contains("电机正反转")) {
                        dianqi.name = "电机正反转" + String.format("%02x", dianqi.addr) + String.format(
                            "%02d",
                            dianqi.channel
                        )
                    } else if (item.getName().contains("电机干接点转")) {
                        dianqi.name = "电机干接点转" + String.format("%02x", dianqi.addr) + String.format(
                            "%02d",
                            dianqi.channel
                        )
                    } else {
                        dianqi.name = "点动" + String.format("%02x", dianqi.addr) + String.format(
                            "%02d",
                            dianqi.channel
                        )
                    }
                    3 //调光
                    -> dianqi.name = "调光" + String.format("%02x", dianqi.addr) + String.format(
                        "%02d",
                        dianqi.channel
                    )
                    70 //双色温
                    -> dianqi.name = "双色温调光" + String.format(
                        "%02x",
                        dianqi.addr
                    ) + String.format("%02d", dianqi.channel)
                    // Only type 0x36 is labelled RGB; every other type under this module is
                    // labelled RGBW.
                    71 //rgb
                    -> if (item.getType() == 0x36) {
                        dianqi.name = "RGB调光" + String.format(
                            "%02x",
                            dianqi.addr
                        ) + String.format("%02d", dianqi.channel)
                    } else {
                        dianqi.name = "RGBW调光" + String.format(
                            "%02x",
                            dianqi.addr
                        ) + String.format("%02d", dianqi.channel)
                    }
                }
                dianqi.initDevice()
                models.add(dianqi)
            }
        } else {
            val dianqi = DianqiBean()
            dianqi.type = item.getType()
            dianqi.addr = item.getAddress()
            dianqi.chlType = item.getDeviceId()
            dianqi.channel = item.getChannel()
            // Every module code not listed, including unknown ones, is named "背景音乐".
            val name: String = when (item.getModule()) {
                72//空调
                -> "空调"
                73//地暖
                -> "地暖"
                76//窗帘
                -> "窗帘"
                74//新风
                -> "新风"
                else//背景音乐
                -> "背景音乐"
            }
            // Unlike the multi-channel branch, the channel here is hex, so channel 10 becomes "0a"
            // rather than "10".
            dianqi.name =
                name + String.format("%02x", item.getAddress()) + String.format(
                    "%02x",
                    item.getChannel()
                )
            dianqi.initDevice()
            models.add(dianqi)
        }
        return models
    }
}
