package com.rensara.sky.model;

/**
 * An alarm message of a device; warnTime is in milliseconds.
 */
public class AlarmModel {

    public String deviceId;
    public String name;
    public long warnTime;
}
