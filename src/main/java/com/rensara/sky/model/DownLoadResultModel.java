package com.rensara.sky.model;

import com.google.gson.annotations.Expose;

/**
 * Response of the old HTTP API; message explains a failure.
 */
public class DownLoadResultModel {

    @Expose
    public boolean success;
    @Expose
    public String value;
    @Expose
    public String message;
}
