package com.rensara.sky.data;

/**
 * A LAN module found by the UDP search, also a row of the HLK_devicess table.
 */
public class HLKBean {

    private String id;
    private String ip;
    private String name;
    private String mac;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
