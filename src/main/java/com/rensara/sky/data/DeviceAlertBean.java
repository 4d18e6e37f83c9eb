/*
 * A Gson-exposed record pairing a user id and a device id with a name.
 */
package com.rensara.sky.data;

import com.google.gson.annotations.Expose;

public class DeviceAlertBean {

    @Expose
    public String userId;
    @Expose
    public String deviceId;
    @Expose
    public String name;
}
