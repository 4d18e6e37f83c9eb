/*
 * Mutable data holder pairing a type code with a data string and its unit string.
 */
package com.rensara.sky.model

data class EnvironmentModel(
    var type: Int,
    var data: String,
    var unit: String
)
