package com.rensara.sky.model;

import com.google.gson.annotations.Expose;

/**
 * Response of the old HTTP API; message explains a failure.
 */
public class RemoteCmdModel {

    @Expose
    public boolean success;
    @Expose
    public String value;
    @Expose
    public String message;
}
