package com.rensara.sky.model

/**
 * A scene icon choice: its name and the path the image loader opens for its asset icon.
 */
class SceneIconModel(val name: String, icon: String) {
    val path = "file:///android_asset/$icon"
}
