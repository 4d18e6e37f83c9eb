package com.rensara.sky.model.response;

/**
 * A downloaded backup; data is the saved DataBean JSON.
 */
public class DownloadResonse {

    public String data;
}
