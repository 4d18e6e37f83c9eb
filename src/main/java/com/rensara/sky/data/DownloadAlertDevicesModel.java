/*
 * Wraps the DeviceAlertBean array that Gson maps from the list field.
 */
package com.rensara.sky.data;

import com.google.gson.annotations.Expose;

public class DownloadAlertDevicesModel {
    @Expose
    public DeviceAlertBean[] list;
}
