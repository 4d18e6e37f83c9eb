/*
 * Turns a scene payload into SceneItemModel entries, one per 16-byte record, and attaches display
 * data to each. readScene walks the records in order, skips control records, stops at an end
 * marker, copies the fixed fields and eight parameter bytes, then fills in name, room, type and
 * device from the application's shared allDatas store through a fixed chain of fallbacks.
 */
package com.rensara.sky.socket.parse

import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.data.SceneBean
import com.rensara.sky.devices.dummyDevice
import com.rensara.sky.utils.Consts

object SceneParse {
    private val END = 0xff
    private val CONTROL_80 = 0x80
    private val CONTROL_81 = 0x81
    private val CONTROL_82 = 0x82
    private val CONTROL_83 = 0x83
    /**
     * Only whole records are read: with a 33-byte array eightByte is 17, so records start at 1 and
     * 17 and the loop stops at 33; a shorter tail is ignored, and an array under 17 bytes gives an
     * empty list.
     */
    fun readScene(bytes: ByteArray): ArrayList<SceneItemModel> {
        val application = MingouApplication.getInstance()
        val list = ArrayList<SceneItemModel>()
        val readStart = 1
        val size = bytes.size
        val eightByte = size - 16
        var i = readStart
        // Scene items are stored as 16-byte records after a one-byte header
        while (i <= eightByte) {
            val eightBytes = ByteArray(16)
            System.arraycopy(bytes, i, eightBytes, 0, eightBytes.size)
            i += eightBytes.size
            // Records whose first byte is 0x80 through 0x83 produce no item, and parsing carries
            // on with the next record.
            if (eightBytes[0] == CONTROL_80.toByte() || eightBytes[0] == CONTROL_81.toByte() || eightBytes[0] == CONTROL_82.toByte() || eightBytes[0] == CONTROL_83.toByte()) {
                continue
            }
            // Two leading 0xff bytes end the scene; any full records after this one are not read.
            if (eightBytes[0] == END.toByte() && eightBytes[1] == END.toByte()) {
                break
            }
            // Masking with 0xff keeps values above 0x7f in 0 to 255 instead of negative.
            val lightSensor = eightBytes[0].toInt() and 0xff
            val module = eightBytes[1].toInt() and 0xff
            val address = eightBytes[2].toInt() and 0xff
            val channelType = eightBytes[3].toInt() and 0xff
            val channel = eightBytes[4].toInt() and 0xff
            val cmd = eightBytes[5].toInt() and 0xff
            val delay = eightBytes[6].toInt() and 0xff
            val length = eightBytes[7].toInt() and 0xff
            val params = ByteArray(8)
            System.arraycopy(eightBytes, 8, params, 0, params.size)
            val sceneItem = SceneItemModel()
            sceneItem.lightSensor = lightSensor
            sceneItem.module = module
            sceneItem.address = address
            sceneItem.channelType = channelType
            sceneItem.channel = channel
            sceneItem.cmd = cmd
            sceneItem.delay = delay
            sceneItem.length = length
            sceneItem.params = params

            val dianqiBean = application.allDatas.getDianqiBean(module, address, channel, channelType)
            val deviceBean = application.allDatas.getDeviceBean(module, address, channel)
            val sceneBean = application.allDatas.getSceneBean(address, channel)
            val device = dummyDevice(module, address, channel, channelType, cmd)
            // The first match wins: a DianqiBean with a device, then a device bean with a device,
            // then a scene bean, otherwise the dummy device. Room names come from rooms indexed by
            // the bean's roomIndex, so that index has to be in range.
            if (dianqiBean?.device != null) {
                sceneItem.type = dianqiBean.device.type
                sceneItem.name = dianqiBean.device.name
                sceneItem.roomName = application.allDatas.rooms[dianqiBean.roomIndex].name
                sceneItem.device = dianqiBean.device
            } else {
                if (deviceBean?.device != null) {
                    sceneItem.type = Consts.moduleToType(module)
                    sceneItem.name = deviceBean.device.name
                    sceneItem.roomName = application.allDatas.rooms[deviceBean.roomIndex].name
                    sceneItem.device = deviceBean.device
                } else {
                    // A scene match sets only name and room, leaving type and device at the
                    // model's defaults.
                    if (sceneBean != null) {
                        sceneItem.name = sceneBean.name
                        sceneItem.roomName = application.allDatas.rooms[sceneBean.roomIndex].name
                    } else {
                        sceneItem.name = device.name
                        sceneItem.type = device.type
                        sceneItem.device = device
                    }

                }
            }
            list.add(sceneItem)

        }
        return list
    }
}
