package com.rensara.sky.model

/**
 * The "add" tile of a list; type 1 adds an appliance, type 2 a scene.
 */
class SpaceModel(val type: Int)
