package com.rensara.sky.event

/**
 * An EventBus message: type names what happened (a ScenarioConfigurationProvider constant) and
 * action carries its argument, e.g. the scene item id.
 */
class EventBusCmd(val type: String) {
    var action: String? = null
}
