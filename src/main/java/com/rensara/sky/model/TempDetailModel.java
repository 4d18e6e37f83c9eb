package com.rensara.sky.model;

import com.google.gson.annotations.Expose;

/**
 * Response of the old HTTP API.
 */
public class TempDetailModel {

    @Expose
    public boolean success;
    @Expose
    public String value;
}
