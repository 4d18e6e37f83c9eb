package com.rensara.sky.model;

import com.google.gson.annotations.Expose;

/**
 * Template names from the old HTTP API.
 */
public class TempListModel {

    @Expose
    public boolean success;
    @Expose
    public String[] list;
}
