/*
 * Gson model pairing one location with its current weather conditions.
 */
package com.rensara.sky.newui;

import com.google.gson.annotations.Expose;

public class WeatherResult {
    @Expose
    public WeatherLocation location;
    @Expose
    public WeatherNow now;
}
