package com.rensara.sky.model;

/**
 * One entry of the appliance guide: a base device (module -1) or an extension module at a bus
 * address and channel (-1 when it has none). deviceId is the picked brand id or list position.
 */
public class GuideModel {

    private String name;
    private int module;
    private int type;
    private int deviceId;
    private int address;
    private int channel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getModule() {
        return module;
    }

    public void setModule(int module) {
        this.module = module;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }
}
