/*
 * Models a wireless device that is driven by numbered commands and keeps its on/off and brightness
 * state in step with the device's replies. Each command method fills the instruction builder,
 * packs it and passes the bytes to deviceMgr with a reply type. When a reply arrives,
 * instructionIsReply gets that type, updates state and then tells the manager's delegate.
 * settingOnOff picks open or close, combineIntructions replays either the code stored by
 * setZDYData or the current on/off, and decodeCommand applies an incoming command's first byte to
 * onOff.
 */
package com.rensara.sky.devices;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.rensara.sky.ui.OpenCloseStopAction;

public class wirelessDevice extends device implements OpenCloseStopAction {
    private String TAG = "wirelessDevice";
    public static final int BRIGHTNESS_RANGE_MIN = 0;
    public static final int BRIGHTNESS_RANGE_MAX = 200;

    @Expose
    public int pinlv;            //频率
    @Expose
    public int leixing;        //类型
    @Expose
    public int zhouqi;        //周期
    @Expose
    public int dizima1;        //地址码1
    @Expose
    public int dizima2;        //地址码2
    @Expose
    public int shujuma;        //数据码

    /**
     * 1 means on and 0 means off; it is set directly only for clones, in scene mode, by
     * decodeCommand, or once a reply confirms an open, close, brightness or query.
     */
    public int onOff = 0;
    /**
     * Pending brightness; case 7 of instructionIsReply copies it into brightness only after the
     * device answers.
     */
    public int tempBrightness;
    public int brightness;
    public int delay;

    public wirelessDevice() {
        super();
        module = 33;
        brightness = BRIGHTNESS_RANGE_MIN;
        iconName = "deng";
        iconCount = 1;
        delay = 0;
    }

    /**
     * 设置自定义数据
     */
    public void setZDYData(int pinlv, int leixing, int zhouqi, int dizima1, int dizima2, int shujuma) {
        // Only stores the values; nothing is sent until sendZDY, which combineIntructions calls
        // when type is 32.
        this.pinlv = pinlv;
        this.leixing = leixing;
        this.zhouqi = zhouqi;
        this.dizima1 = dizima1;
        this.dizima2 = dizima2;
        this.shujuma = shujuma;
    }

    @Override
    public device startClone() {
        // Copies on/off through settingOnOff, which only records the value when the copy's isClone
        // is set and otherwise sends open or close.
        wirelessDevice device = (wirelessDevice) super.startClone();

        device.settingOnOff(onOff);
        device.delay = delay;
        device.pinlv = pinlv;
        device.leixing = leixing;
        device.zhouqi = zhouqi;
        device.dizima1 = dizima1;
        device.dizima2 = dizima2;
        device.shujuma = shujuma;
        return device;
    }

    @Override
    public void instructionIsReply(int type, byte[] rec_data) {

        instruction ist = instruction.singleInstance();
        ist.dePackage(rec_data);
        // A nonzero reply code goes to instructionIsError and no state changes.
        if (ist.getReply() != 0) {
            Log.e(TAG, "[inchingDevice]instructionIsReply:reply fail:" + type);
            instructionIsError(type, null);
            return;
        }

        int length = ist.getParamLength();
        int para = 0;
        // The sending methods pass 1, 2, 3 and 8 from open, close, stop and updateBrightness to
        // sendInstruction, while pingpong, study and sendZDY pass 9, 48 and 56; those three land
        // in default and reach no delegate.
        switch (type) {
            case 3:
                //暂停
                Log.e(TAG, "暂停成功");
                break;
            case 2:
                Log.e(TAG, "关闭成功");
                onOff = 0;
                break;
            case 1:
                Log.e(TAG, "打开成功");
                onOff = 1;
                break;
            case 7:    //设置亮度
                para = tempBrightness;
                brightness = para;
                onOff = (brightness != 0 ? 1 : 0);
                Log.e(TAG, "设置亮度成功,value为:" + brightness + ",开关为:" + onOff);
                break;
            case 8:    //查询
                if (length > 0) {
                    // The status byte sits at offset 9 plus channel, so with channel 2 it is
                    // rec_data[11], masked to 0..255; any nonzero value counts as on.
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
    public void settingOnOff(int brightness) {
        if (isClone) {
            onOff = brightness;
            return;
        }

        // Any nonzero value opens, so settingOnOff(150) sends command 1, and onOff becomes 1 only
        // when reply type 1 comes back, unless scene mode records it at once.
        if (brightness != 0) {
            open();
        } else {
            close();
        }
        if (isSceneMode) {
            onOff = brightness;
        }
    }

    @Override
    public void open() {
        instruction ist = instruction.singleInstance();

        // The second argument matches how many values setParams then gets: none here, six in
        // sendZDY, one in study. makePackage and dataLength use whatever was last set on the
        // builder, so building and sending stay together.
        makeMyInstruction(1, 0);

        deviceMgr dm = deviceMgr.singleInstance();

        byte[] data = ist.makePackage();
        dm.sendInstruction(this, 1, data, ist.dataLength, true);

    }

    @Override
    public void close() {
        instruction ist = instruction.singleInstance();

        makeMyInstruction(2, 0);

        deviceMgr dm = deviceMgr.singleInstance();

        byte[] data = ist.makePackage();
        dm.sendInstruction(this, 2, data, ist.dataLength, true);

    }

    @Override
    public void stop() {
        instruction ist = instruction.singleInstance();

        makeMyInstruction(3, 0);

        deviceMgr dm = deviceMgr.singleInstance();

        byte[] data = ist.makePackage();
        dm.sendInstruction(this, 3, data, ist.dataLength, true);

    }


    public void sendZDY() {
        instruction ist = instruction.singleInstance();

        makeMyInstruction(65, 6);
        int[] val = {pinlv, leixing, zhouqi, dizima1, dizima2, shujuma};
        ist.setParams(val);

        deviceMgr dm = deviceMgr.singleInstance();

        byte[] data = ist.makePackage();
        dm.sendInstruction(this, 56, data, ist.dataLength, true);

    }

    public void pingpong() {
        instruction ist = instruction.singleInstance();

        makeMyInstruction(4, 0);

        deviceMgr dm = deviceMgr.singleInstance();

        byte[] data = ist.makePackage();
        dm.sendInstruction(this, 9, data, ist.dataLength, true);

    }


    public void study(int groupAddr) {
        instruction ist = instruction.singleInstance();

        makeMyInstruction(50, 1);
        int[] val = {groupAddr};
        ist.setParams(val);

        deviceMgr dm = deviceMgr.singleInstance();

        byte[] data = ist.makePackage();
        dm.sendInstruction(this, 48, data, ist.dataLength, true);

    }

    public void updateBrightness() {
        instruction ist = instruction.singleInstance();

        makeMyInstruction(97, 0);

        deviceMgr dm = deviceMgr.singleInstance();

        byte[] data = ist.makePackage();
        dm.sendInstruction(this, 8, data, ist.dataLength, true);

    }

    @Override
    public boolean decodeCommand(byte[] command) {
        if (super.decodeCommand(command) == false) {
            return false;
        }

        // Only the first byte is read once the base check passes: 1 turns on, 2 turns off, and
        // anything else leaves onOff alone.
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
        super.combineIntructions();

        // Type 32 devices are restored by resending their stored custom code, and all others by
        // replaying the last known on/off state.
        if (type == 32) {
            sendZDY();
        } else {
            settingOnOff(onOff);
        }
    }


}
