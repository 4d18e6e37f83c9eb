package com.rensara.sky.model

/**
 * A scene icon choice: its name and its image path.
 */
class SceneIconModel(val name: String, val path: String)
