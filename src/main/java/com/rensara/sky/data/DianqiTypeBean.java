/*
 * One type entry with its id, type code and name, plus its array of DianqiBrandBean entries.
 */
package com.rensara.sky.data;

import com.google.gson.annotations.Expose;

/**
 * 电器类型信息
 *
 */
public class DianqiTypeBean {
    @Expose
    public int id;
    @Expose
    public int type;
    @Expose
    public DianqiBrandBean[] brand;
    @Expose
    public String name;
}
