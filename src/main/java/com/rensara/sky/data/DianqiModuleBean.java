/*
 * A name, module number and type, together with the array of DianqiTypeBean entries nested under
 * them for Gson.
 */
package com.rensara.sky.data;

import com.google.gson.annotations.Expose;

/**
 * 电器模块
 *
 */
public class DianqiModuleBean {
    @Expose
    public String name;
    @Expose
    public int module;
    @Expose
    public int type;
    @Expose
    public DianqiTypeBean[] types;
}
