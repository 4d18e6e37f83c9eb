/*
 * Gson model for current conditions: description text and temperature string.
 */
package com.rensara.sky.newui;

import com.google.gson.annotations.Expose;

public class WeatherNow {
    @Expose
    public String text;
    @Expose
    public String temperature;
}
