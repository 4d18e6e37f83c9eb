package com.rensara.sky.model;

/**
 * A server-side data template; data holds the DataBean JSON (filled in by the detail call).
 */
public class TemplateModel {

    public String id;
    public String name;
    public String data;
}
