/*
 * Callback that receives a room index, scene name, address and channel through its single copy
 * method.
 */
package com.rensara.sky.inter

interface SceneCopyListener {
    fun copy(roomIndex: Int, sceneName: String, address: Int, channel: Int)
}
