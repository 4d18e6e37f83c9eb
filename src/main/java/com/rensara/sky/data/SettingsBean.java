/*
 * Gson-exposed app settings with defaults: admin password, gateway address and port, remote access
 * and scene confirmation flags.
 */
package com.rensara.sky.data;

import com.google.gson.annotations.Expose;

public class SettingsBean {

    /**管理员密码*/
    @Expose
    public String AdminPwd;

    @Expose
    public int Light_Speed = 2;

    /*设备IP*/
    @Expose
    public String DeviceIp = System.getProperty("sky.gateway.ip", "192.168.1.200");
    /*设备端口*/
    @Expose
    public String DevicePort = "8080";

    /*3G是否自动播放*/
    @Expose
    public int Autoplay_3G;

    @Expose
    public String RemoteId = "";
    @Expose
    public int RemoteOn = 0;

    /*场景二次确认*/
    @Expose
    public int sceneSecondConfirm = 1;
}
