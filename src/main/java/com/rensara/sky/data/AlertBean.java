/*
 * A Gson-exposed pair of alert detail text and its when string.
 */
package com.rensara.sky.data;

import com.google.gson.annotations.Expose;

public class AlertBean {

    @Expose
    public String detail;
    @Expose
    public String when;
}
