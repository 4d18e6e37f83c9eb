/*
 * Two mutable flags, both starting true, holding a footer's loading and visibility state.
 */
package com.rensara.sky.model

class FooterModel {
    var isLoading: Boolean = true
    var isShow: Boolean = true
}
