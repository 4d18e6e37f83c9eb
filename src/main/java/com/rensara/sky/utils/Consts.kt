/*
 * Holds shared constants: device type codes, device module codes, a timeout, relay endpoint
 * settings, a default JSON configuration and action strings. typeToModule folds many type codes
 * onto fewer module codes. moduleToType reverses only the two dimming cases, so for most inputs
 * the two functions are not inverses.
 */
package com.rensara.sky.utils

object Consts {

    /**
     * These type codes (land, air, new-trend, background-music, curtain) have the same numbers as
     * the matching DEVICE_MODULE constants, so typeToModule's fallback branch returns them
     * unchanged.
     */
    const val DEVICE_TYPE_LAND = 73

    const val DEVICE_TYPE_AIR = 72

    const val DEVICE_TYPE_NEW_TREND = 74

    const val DEVICE_TYPE_BACKGROUND_MUSIC = 75

    const val DEVICE_TYPE_CURTAIN = 76

    const val TIME_OUT = 3L

    const val DEVICE_MODULE_SWITCH = 1

    const val DEVICE_MODULE_INCHING = 2

    const val DEVICE_MODULE_AIR = 72

    const val DEVICE_MODULE_LIGHT = 3

    const val DEVICE_MODULE_IR = 4

    const val DEVICE_MODULE_ADDRESS = 5

    const val DEVICE_MODULE_PRO = 8

    const val DEVICE_MODULE_QUALITY = 23

    const val DEVICE_MODULE_WIRELESS = 33

    const val DEVICE_MODULE_CINEMA_PROJ = 65

    const val DEVICE_MODULE_CINEMA_GONGFANG = 66

    const val DEVICE_MODULE_CINEMA_BOFANGQI = 67

    const val DEVICE_MODULE_CINEMA_DIANGEJI = 68

    const val DEVICE_MODULE_CINEMA_TV = 69

    const val DEVICE_MODULE_ALARM = 20

    const val DEVICE_MODULE_DIMMING_DOUBLE = 70

    const val DEVICE_MODULE_DIMMING_RGB = 71

    const val DEVICE_MODULE_MAIN = 32

    const val DEVICE_MODULE_LAND = 73

    const val DEVICE_MODULE_NEW_TREND = 74

    const val DEVICE_MODULE_BACKGROUND_MUSIC = 75

    const val DEVICE_MODULE_CURTAIN = 76

    /**
     * Success value for the mark field, which DeviceParse fills from the eighth header byte.
     */
    const val MARK_SUCCESS = 0


    /**
     * Takes the first branch that matches. Type 24 is in the first array and yields
     * DEVICE_MODULE_PRO (8), type 54 or 55 yields 71, and a code that no branch lists, such as 73,
     * is returned as it is.
     */
    fun typeToModule(type: Int): Int {
        return when (type) {
            0, 1 -> DEVICE_MODULE_SWITCH
            31 -> DEVICE_MODULE_QUALITY
            8 -> DEVICE_MODULE_LIGHT
            53 -> DEVICE_MODULE_DIMMING_DOUBLE
            54, 55 -> DEVICE_MODULE_DIMMING_RGB
            3 -> DEVICE_MODULE_INCHING
            in arrayOf(2, 4, 7, 9, 24, 25, 26, 27, 28, 29, 34, 39, 40, 46) -> DEVICE_MODULE_PRO
            in arrayOf(17, 21, 33, 37, 38, 41, 42, 43, 44, 45) -> DEVICE_MODULE_IR
            in arrayOf(14, 22, 23, 32, 35) -> DEVICE_MODULE_WIRELESS
            48 -> DEVICE_MODULE_CINEMA_PROJ
            49 -> DEVICE_MODULE_CINEMA_GONGFANG
            50 -> DEVICE_MODULE_CINEMA_BOFANGQI
            51 -> DEVICE_MODULE_CINEMA_DIANGEJI
            52 -> DEVICE_MODULE_CINEMA_TV
            56 -> DEVICE_MODULE_AIR
            else -> type
        }
    }

    /**
     * Only the dimming modules are mapped back: 70 gives 53 and 71 gives 54, so an RGBW type 55
     * comes back as 54. Every other module code, such as 8 or 4, is returned unchanged.
     */
    fun moduleToType(module: Int): Int {
        return when (module) {
            DEVICE_MODULE_DIMMING_DOUBLE -> DEVICE_TYPE_DIMMING_DOUBLE
            DEVICE_MODULE_DIMMING_RGB -> DEVICE_TYPE_DIMMING_RGB
            else -> module
        }
    }

    /**
     * 设备类型
     */

    const val DEVICE_TYPE_CURTAIN_NEW = 25

    const val DEVICE_TYPE_PROTOCOL_ZIDINYI = 34

    const val DEVICE_TYPE_AIR_QUALITY = 31

    const val DEVICE_TYPE_AIR_CONDITTION = 2

    const val DEVICE_TYPE_FLOOR_HEATING = 4

    const val DEVICE_TYPE_FRESH_AIR = 7

    const val DEVICE_TYPE_JOG = 3

    const val DEVICE_TYPE_LIGHT = 8

    const val DEVICE_TYPE_DIMMING_DOUBLE = 53

    const val DEVICE_TYPE_DIMMING_RGB = 54

    const val DEVICE_TYPE_DIMMING_RGBW = 55

    const val DEVICE_TYPE_MUSIC = 9

    const val DEVICE_TYPE_AIR_LAND = 56

    val DEFAULT_STRING: String? = null

    /**
     * Code outside Consts can read this but can't reassign it, and nothing in Consts reassigns it.
     */
    var isNew = true
        private set

    /**
     * Reads the sky.relay.ip system property again on every access and uses the built-in host when
     * the property is unset.
     */
    val IP: String
        get() = System.getProperty("sky.relay.ip", "203.0.113.10")

    /**
     * Also read on every access; Integer.getInteger returns 8083 when sky.relay.port is unset or
     * isn't a valid integer.
     */
    val PORT: Int
        get() = Integer.getInteger("sky.relay.port", 8083)

    /**
     * A JSON string with a rooms array, where each room has devices (addr, channel, type) and
     * scenes (addr, channel, sector), plus a settings object.
     */
    var DEFAULT_DATA =
        "{\"rooms\":[{\"name\":\"时序电源\",\"devices\":[{\"id\":1,\"name\":\"播放器电源\",\"iconname\":\"16\",\"addr\":7,\"channel\":0,\"type\":1},{\"id\":1,\"name\":\"影院功放电源\",\"iconname\":\"15\",\"addr\":7,\"channel\":1,\"type\":1},{\"id\":1,\"name\":\"KTV功放电源\",\"iconname\":\"8\",\"addr\":7,\"channel\":2,\"type\":1},{\"id\":1,\"name\":\"无线话筒电源\",\"iconname\":\"10\",\"addr\":7,\"channel\":3,\"type\":1},{\"id\":1,\"name\":\"点歌机电源\",\"iconname\":\"17\",\"addr\":7,\"channel\":4,\"type\":1},{\"id\":1,\"name\":\"效果器电源\",\"iconname\":\"7\",\"addr\":7,\"channel\":5,\"type\":1},{\"id\":1,\"name\":\"屏幕电源\",\"iconname\":\"9\",\"addr\":7,\"channel\":6,\"type\":1},{\"id\":1,\"name\":\"投影仪电源\",\"iconname\":\"14\",\"addr\":7,\"channel\":7,\"type\":1}],\"scenes\":[{\"id\":1,\"iconname\":\"1\",\"name\":\"感应\",\"addr\":9,\"channel\":0,\"sector\":0},{\"id\":1,\"iconname\":\"2\",\"name\":\"播放\",\"addr\":9,\"channel\":1,\"sector\":0},{\"id\":1,\"iconname\":\"3\",\"name\":\"暂停\",\"addr\":9,\"channel\":2,\"sector\":0}]},{\"name\":\"房间3\",\"devices\":[{\"id\":1,\"name\":\"主灯2\",\"addr\":1,\"iconname\":\"1\",\"channel\":3,\"type\":1},{\"id\":1,\"name\":\"空调\",\"addr\":1,\"channel\":3,\"type\":2}],\"scenes\":[{\"id\":1,\"iconname\":\"3\",\"name\":\"离家\",\"addr\":1,\"channel\":1,\"sector\":2}]}],\"settings\":{\"VideoUID\":\"VIDEO_UID_PLACEHOLDER\", \"VideoUser\":\"\", \"VideoPwd\":\"\", \"Light_Speed\":2}}"
        private set

    var ACTION_EZ_VOICE_ACCOUNT_CHANGED =
        "com.rensara.sky.ACTION_EZ_VOICE_ACCOUNT_CHANGED"
        private set

    var ACTION_IP_CHANGED =
        "com.yongli.sky.ACTION_IP_CHANGED"
        private set

}
