/*
 * Stores a decoded reply frame as plain fields, with a getter and setter for each. Nothing is
 * validated, so each value is whatever the parser set, and params stays null until setParams is
 * called.
 */
package com.rensara.sky.model;

import java.util.List;

/**
 * A reply frame from the host, split by DeviceParse.format: the nine header bytes, the body
 * bytes before the checksum as params (0..255 each), and the checksum byte.
 */
public class DeviceModel {

    private int header1;
    private int header2;
    private int type;
    private int address;
    private int channelType;
    private int channel;
    private int cmd;
    private int mark;
    /**
     * length is stored as received; nothing here checks it against params.size().
     */
    private int length;
    /**
     * This is the list object passed to setParams, not a copy, so later changes to that list show
     * through getParams.
     */
    private List<Integer> params;
    /**
     * No method here computes check or compares it against the other bytes.
     */
    private int check;

    public int getHeader1() {
        return header1;
    }

    public void setHeader1(int header1) {
        this.header1 = header1;
    }

    public int getHeader2() {
        return header2;
    }

    public void setHeader2(int header2) {
        this.header2 = header2;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAddress() {
        return address;
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public List<Integer> getParams() {
        return params;
    }

    public void setParams(List<Integer> params) {
        this.params = params;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }
}
