/*
 * Gson-exposed record pairing a name, addr and channel with float x and y values.
 */
package com.rensara.sky.data;

import com.google.gson.annotations.Expose;

public class YaokongqiBtnBean {
    @Expose
    public String name;
    @Expose
    public int addr;
    @Expose
    public int channel;
    @Expose
    public float x;
    @Expose
    public float y;
}
