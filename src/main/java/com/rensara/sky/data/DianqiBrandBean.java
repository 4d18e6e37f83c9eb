/*
 * A name and id pair that Gson fills from its @Expose fields.
 */
package com.rensara.sky.data;

import com.google.gson.annotations.Expose;

/**
 * 电器品牌信息
 *
 */
public class DianqiBrandBean {
    @Expose
    public String name;
    @Expose
    public int id;
}
