/*
 * Controls a module-2 device through open, close and stop, two further stop variants, a hold time
 * and a status query. When flag bit 0x40 is set, open, close and stop replay stored raw packets,
 * and the other actions send nothing. Otherwise each builds a packet in the shared instruction
 * buffer and sends it through deviceMgr under a local code from 1 to 6, or 11 for the query.
 * instructionIsReply later uses that code to update onOff and notify the manager's delegate.
 * Clones and scene mode set onOff locally.
 */
package com.rensara.sky.devices;

import android.util.Log;

import com.rensara.sky.ui.OpenCloseStopAction;

public class inchingDevice extends device implements OpenCloseStopAction {
    private String TAG = "inchingDevice";
    /**
     * Raw packets replayed when flag bit 0x40 is set; an entry with len 0 makes that action send
     * nothing.
     */
    simpleData insOpen, insClose,  insStop;

    public inchingDevice() {
        super();
        onOff = 0;
        module = 2;
        insOpen = new simpleData();
        insClose = new simpleData();
        insStop = new simpleData();
    }

    @Override
    public device startClone() {
        inchingDevice inc = (inchingDevice) super.startClone();
        // settingOnOff only stores the value when isClone is set, so in that case the copy sends
        // no packet.
        inc.settingOnOff(this.onOff);
        return inc;
    }

    @Override
    public void instructionIsReply(int cmd, byte[] data) {
        instruction ins = instruction.singleInstance();
        ins.dePackage(data);
        // A nonzero reply code goes to instructionIsError and leaves onOff unchanged.
        if (ins.getReply() != 0) {
            Log.e(TAG, "[inchingDevice]instructionIsReply:reply fail:" + cmd);
            instructionIsError(cmd, null);
            return;
        }
        int dataLen = ins.getParamLength();
        switch (cmd) {
            case 1:
                onOff = 1;
                Log.e(TAG, "打开成功");
                break;
            case 2:
                Log.e(TAG, "关闭成功");
                onOff = 0;
                break;
            case 11://查询状态
                if(dataLen > 0) {
                    // Byte 9 must echo query tag 11; then byte 10 value 0 means on, 16 means off,
                    // and any other value leaves onOff as it was.
                    int tag = data[9]&0xFF;
                    int readOut = data[10];
                    readOut = readOut & 0xFF;
                    if(11 == tag){
                        if(readOut == 0){
                            this.onOff = 1;
                        }
                        if(readOut == 16){
                            this.onOff = 0;
                        }
                    }
                    if (this.onOff==1) {
                        Log.e(TAG, "查询状态为开");
                    } else {
                        Log.e(TAG, "查询状态为关");
                    }
                } else {
                    // A reply with no parameters is taken as off.
                    Log.e(TAG, "关闭成功");
                    onOff = 0;
                }
                break;
            // Codes 3–6 change no state but still reach dianqi and the delegate.
            case 3:
            case 4:
            case 5:
            case 6:
                break;
            default:
                Log.e(TAG, "[inchingDevice]instructionIsReply:bad cmd:" + cmd);
                return;
        }

        if (dianqi != null) {
            dianqi.setOnOffState(this.onOff == 1);
        }
        deviceMgr singleInstance = deviceMgr.singleInstance();
        if(singleInstance.delegate != null) singleInstance.delegate.instructionIsReply(this, cmd, 0);
    }

    @Override
    public void settingOnOff(int id){
        // A clone only records the value and sends nothing.
        if (isClone) {
            onOff = id;
            return;
        }

        // Any nonzero id opens; zero closes.
        if (id != 0) {
            open();
        } else {
            close();
        }
        // In scene mode onOff is set at once instead of waiting for the reply.
        if (isSceneMode) {
            onOff = id;
        }
    }

    @Override
    public void open() {
        // With bit 0x40 set, the stored packet replaces the built one.
        if ((flag & 0x40) != 0) {
            if (insOpen.len > 0) {
                deviceMgr.singleInstance().sendInstruction(this, 1, insOpen.ins, insOpen.len, true);
            }
            return;
        }
        instruction ins = instruction.singleInstance();
        makeMyInstruction(1, 0);
        deviceMgr.singleInstance().sendInstruction(this, 1, ins.makePackage(), ins.dataLength, true);
    }

    @Override
    public void close() {
        if ((flag & 0x40) != 0) {
            if (insClose.len > 0) {
                deviceMgr.singleInstance().sendInstruction(this, 2, insClose.ins, insClose.len, true);
            }
            return;
        }

        instruction ins = instruction.singleInstance();
        makeMyInstruction(2, 0);
        deviceMgr.singleInstance().sendInstruction(this, 2, ins.makePackage(), ins.dataLength, true);
    }

    @Override
    public void stop() {
        if ((flag & 0x40) != 0) {
            if (insStop.len > 0) {
                deviceMgr.singleInstance().sendInstruction(this, 3, insStop.ins, insStop.len, true);
            }
            return;
        }

        instruction ins = instruction.singleInstance();
        makeMyInstruction(3, 0);
        deviceMgr.singleInstance().sendInstruction(this, 3, ins.makePackage(), ins.dataLength, true);
    }

    public void openStop(){
        // Bit 0x40 has no stored packet for this action, so nothing is sent.
        if ((flag & 0x40) != 0) {
            return;
        }
        instruction ins = instruction.singleInstance();
        // Opcode 5 goes out under local code 4 and closeStop's opcode 6 under code 5, so code and
        // opcode differ here.
        makeMyInstruction(5, 0);
        deviceMgr.singleInstance().sendInstruction(this, 4, ins.makePackage(), ins.dataLength, true);
    }

    public void closeStop(){
        if ((flag & 0x40) != 0) {
            return;
        }
        instruction ins = instruction.singleInstance();
        makeMyInstruction(6, 0);
        deviceMgr.singleInstance().sendInstruction(this, 5, ins.makePackage(), ins.dataLength, true);
    }

    public void holdTime(int time){
        if ((flag & 0x40) != 0) {
            return;
        }
        instruction ins = instruction.singleInstance();
        makeMyInstruction(49, 0);
        // The hold time fills the one-byte delay field, so only its low 8 bits are kept.
        ins.setDelay(time);
        deviceMgr.singleInstance().sendInstruction(this, 6, ins.makePackage(), ins.dataLength, true);
    }

    public void updateOnOff() {
        if ((flag & 0x40) != 0) {
            return;
        }
        instruction ins = instruction.singleInstance();
        // Status query opcode 97, tagged with local code 11 so that its reply is parsed above.
        makeMyInstruction(97, 0);
        deviceMgr.singleInstance().sendInstruction(this, 11, ins.makePackage(), ins.dataLength, true);
    }

    @Override
    public boolean decodeCommand(byte[] data) {
        boolean _ret = super.decodeCommand(data);
        if (!_ret) return false;
        int ret = (data[0] & 0xFF);

        // Opcode 1 marks the device open and 2 closed; other opcodes keep onOff.
        switch (ret) {
            case 1:
                onOff = 1;
                break;
            case 2:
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
        // After combining, the current onOff is applied again through settingOnOff, which sends
        // open or close unless this is a clone.
        settingOnOff(onOff);
    }

    @Override
    public int updateStatus() {
        if ((flag & 0x40) != 0) {
            return 0;//标志位0x40置位时不查询状态
        }
        updateOnOff();
        return 1;
    }

    @Override
    public int getUpdateCount() {
        return 1;
    }
}
