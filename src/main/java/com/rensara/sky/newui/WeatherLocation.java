/*
 * Gson model holding a location's name, marked for exposed serialization.
 */
package com.rensara.sky.newui;

import com.google.gson.annotations.Expose;

public class WeatherLocation {
    @Expose
    public String name;
}
