/*
 * Top-level Gson model holding the array of weather results.
 */
package com.rensara.sky.newui;

import com.google.gson.annotations.Expose;

public class WeatherResults {
    @Expose
    public WeatherResult[] results;
}
