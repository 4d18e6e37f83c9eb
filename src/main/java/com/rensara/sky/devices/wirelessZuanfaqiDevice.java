/*
 * Extends the wireless device so it can pass either a hongwai channel or a stored code to the unit
 * addressed by zhuanfa_dizi1 and zhuanfa_dizi2. The study and send methods each build one numbered
 * command that puts those two address values first, then hand it to deviceMgr. send picks
 * hongwaiSend when zhuanfa_function is 0 and wirelessSend otherwise. Only query replies change
 * state, and combineIntructions resends the chosen code instead of the parent's on/off replay.
 */
package com.rensara.sky.devices;

import android.util.Log;

public class wirelessZuanfaqiDevice extends wirelessDevice {
    private String TAG = "wirelessZuanfaqiDevice";

    public int zhuanfa_function;    //0:红外，其他:无线
    public int zhuanfa_dizi1;
    public int zhuanfa_dizi2;
    public int hongwai_channel;

    /**
     * These hide the inherited fields of the same names. setZDYData and sendZDY in the parent use
     * the parent's copies, while wirelessSend and startClone here use these.
     */
    public int pinlv;            //频率
    public int leixing;        //类型
    public int zhouqi;        //周期
    public int dizima1;        //地址码1
    public int dizima2;        //地址码2
    public int shujuma;        //数据码

    public wirelessZuanfaqiDevice() {
        super();

        onOff = 0;
        module = 33;
        brightness = BRIGHTNESS_RANGE_MIN;
        iconName = "deng";
        iconCount = 1;
    }

    @Override
    public device startClone() {
        // The parent clone already copies on/off, delay and its own code fields; this adds the
        // address, the channel and the hiding fields.
        wirelessZuanfaqiDevice device = (wirelessZuanfaqiDevice) super.startClone();
        device.zhuanfa_function = zhuanfa_function;
        device.zhuanfa_dizi1 = zhuanfa_dizi1;
        device.zhuanfa_dizi2 = zhuanfa_dizi2;
        device.hongwai_channel = hongwai_channel;
        device.pinlv = pinlv;
        device.leixing = leixing;
        device.zhouqi = zhouqi;
        device.dizima1 = dizima1;
        device.dizima2 = dizima2;
        device.shujuma = shujuma;
        return device;
    }

    public void send() {
        // 0 selects hongwaiSend; any other value, including negatives, selects wirelessSend.
        if (zhuanfa_function == 0) {
            hongwaiSend();
        } else {
            wirelessSend();
        }
    }

    /**
     * 组网使能
     */
    public void addrStudy() {
        instruction ist = instruction.singleInstance();

        makeMyInstruction(67, 2);
        int[] val = {zhuanfa_dizi1, zhuanfa_dizi2};
        ist.setParams(val);

        deviceMgr dm = deviceMgr.singleInstance();

        byte[] data = ist.makePackage();
        dm.sendInstruction(this, 63, data, ist.dataLength, true);
    }

    public void wirelessSend() {
        instruction ist = instruction.singleInstance();

        makeMyInstruction(70, 8);
        // Eight values: the two address values first, then the six code fields, matching the count
        // passed to makeMyInstruction.
        int[] val = {zhuanfa_dizi1, zhuanfa_dizi2, pinlv, leixing, zhouqi, dizima1, dizima2, shujuma};
        ist.setParams(val);

        deviceMgr dm = deviceMgr.singleInstance();

        byte[] data = ist.makePackage();
        dm.sendInstruction(this, 64, data, ist.dataLength, true);
    }

    public void hongwaiStudy() {
        instruction ist = instruction.singleInstance();

        makeMyInstruction(68, 3);
        int[] val = {zhuanfa_dizi1, zhuanfa_dizi2, hongwai_channel};
        ist.setParams(val);

        deviceMgr dm = deviceMgr.singleInstance();

        byte[] data = ist.makePackage();
        dm.sendInstruction(this, 61, data, ist.dataLength, true);
    }

    public void hongwaiSend() {
        instruction ist = instruction.singleInstance();

        makeMyInstruction(69, 3);
        int[] val = {zhuanfa_dizi1, zhuanfa_dizi2, hongwai_channel};
        ist.setParams(val);

        deviceMgr dm = deviceMgr.singleInstance();

        byte[] data = ist.makePackage();
        dm.sendInstruction(this, 62, data, ist.dataLength, true);
    }

    @Override
    public void instructionIsReply(int type, byte[] rec_data) {

        instruction ist = instruction.singleInstance();
        ist.dePackage(rec_data);
        if (ist.getReply() != 0) {
            Log.e(TAG, "[inchingDevice]instructionIsReply:reply fail:" + type);
            instructionIsError(type, null);
            return;
        }

        int length = ist.getParamLength();
        int para = 0;
        // Replies 61 to 64 from the study and send methods succeed silently through default; only
        // type 8 updates brightness and onOff and notifies the delegate.
        switch (type) {

            case 8:    //查询
                if (length > 0) {
                    para = rec_data[9 + channel] & 0xff;    //亮度
                    brightness = para;
                    onOff = (brightness != 0 ? 1 : 0);
                    Log.e(TAG, "查询状态成功,亮度为:" + brightness + ",开关为:" + onOff);
                } else {
                    para = 0;
                    onOff = 0;
                    brightness = 0;
                }
                break;
            default:
                return;
        }

        deviceMgr dm = deviceMgr.singleInstance();
        if (dm.delegate != null) {
            dm.delegate.instructionIsReply(this, type, para);
        }

    }


    @Override
    public boolean decodeCommand(byte[] command) {
        if (super.decodeCommand(command) == false) {
            return false;
        }

        int status = command[0] & 0xff;
        switch (status) {
            case 1:    //开
                onOff = 1;
                break;
            case 2:    //关
                onOff = 0;
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void combineIntructions() {
        // Does not call super, so neither the base combine step nor the parent's type 32 or on/off
        // replay runs; only send's single command goes out.
        send();
    }
}
