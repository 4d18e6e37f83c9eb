/*
 * One queued send to a device: the target, tag, command, code and packet bytes, plus flags for
 * whether a reply is needed and whether it was sent.
 */
package com.rensara.sky.devices;

public class transaction {
    /**
     * tryTimes starts at this value, 0.
     */
    public static final int TRANSACTION_RETRY_TIMES = 0;
    
    public device tarDevice;
    public int tag;
    public byte[] data;
    public int myCmd;
    public int code;
    public boolean needReply;
    public boolean sended;
    public int tryTimes;
    
    public transaction(device dev, int tag, int cmd, int code){
        this.tarDevice = dev;
        this.tag = tag;
        this.myCmd = cmd;
        needReply = true;
        this.tryTimes = TRANSACTION_RETRY_TIMES;
        this.code = code;
    }
}
