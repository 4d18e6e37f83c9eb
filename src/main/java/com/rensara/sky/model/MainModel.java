package com.rensara.sky.model;

/**
 * Remote-mode envelope packed with MessagePack: the gateway's id and password and the command
 * frame in Base64. Field names are the packed keys.
 */
public class MainModel {

    private String deviceId;
    private String devicePwd;
    private String cmd;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDevicePwd() {
        return devicePwd;
    }

    public void setDevicePwd(String devicePwd) {
        this.devicePwd = devicePwd;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }
}
