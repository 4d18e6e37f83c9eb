package com.rensara.sky.model

/**
 * A drag move reported by ItemDragCallback.
 */
class PositionModel(val fromPosition: Int, val toPosition: Int)
