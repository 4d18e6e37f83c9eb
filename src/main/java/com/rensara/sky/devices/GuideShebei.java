/*
 * Holds a device entry described either by numeric type, address, channel and id, or by a
 * Shebei_Type with an optional address. Which fields hold real values depends on the constructor
 * used.
 */
package com.rensara.sky.devices;

public class GuideShebei {
    public int deviceType;    /* 设备类型 */
    public int addr = 0;    /* 地址 */
    public int channel = 0;    /* 通道 */
    public int deviceId;
    public Shebei_Type  type;

    public GuideShebei(int deviceType , int addr , int channel, int deviceId)
    {
        this.deviceType = deviceType;
        this.addr = addr;
        this.channel = channel;
        this.deviceId  = deviceId;
    }

    /**
     * Here deviceType, channel and deviceId stay 0 and addr keeps its initial 0. The four-int
     * constructor instead leaves type null.
     */
    public GuideShebei(Shebei_Type type)
    {
        this.type = type;
    }
    public GuideShebei(Shebei_Type type , int addr)
    {
        this.type = type;
        this.addr = addr;
    }
}
