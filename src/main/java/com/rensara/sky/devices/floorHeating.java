/*
 * Models a floor-heating controller that tracks an on/off state, a set-point and a room
 * temperature, kept within 16–33 when set or defaulted. Setters and queries build a packet in the
 * shared instruction buffer and pass it to deviceMgr with a local command code (21, 24 or 25).
 * instructionIsReply later switches on that code, which can also be 1, 2 or 11, decodes the reply
 * into fields and forwards the value to the manager's delegate. decodeCommand reads a
 * set-temperature command (opcode 16) back into temperature.
 */
package com.rensara.sky.devices;

import android.util.Log;

public class floorHeating extends protocolDevice {

    private String TAG = "floorHeating";

    /**
     * tempTemperature holds the clamped set-point between sending command 21 and its reply, which
     * copies it into temperature.
     */
    int tempWind, tempMode;//风速，模式
    int tempTemperature;
    public int roomTemperature;//房间温度
    public int temperature;//温控温度
    public static final int FH_TEMPERATURE_RANGE_MIN = 16;
    public static final int FH_TEMPERATURE_RANGE_MAX = 33;

    public floorHeating() {
        super();
        iconName = "dinuan";
        iconCount = 2;
        roomTemperature=FH_TEMPERATURE_RANGE_MIN;
        temperature=FH_TEMPERATURE_RANGE_MIN;
    }

    @Override
    public device startClone() {
        // settingTemperature only assigns fields when isClone is set, so in that case copying the
        // set-point sends no packet.
        floorHeating d = (floorHeating) super.startClone();
        d.settingTemperature(temperature);
        return d;
    }

    @Override
    public void instructionIsReply(int cmd, byte[] data) {
        int reply = 0;

        instruction ins = instruction.singleInstance();
        ins.dePackage(data);
        // A nonzero reply code in byte 7 goes to instructionIsError and leaves all state
        // unchanged.
        if (ins.getReply() != 0) {
            Log.e(TAG, "[lightDevice]instructionIsReply:reply fail: " + cmd);
            instructionIsError(cmd, null);
            return;
        }
        int dataLen = ins.getParamLength();


        switch (cmd) {
            case 1://打开
                onOff = 1;
                Log.e(TAG, "打开成功");
                break;
            case 2://关闭
                onOff = 0;
                Log.e(TAG, "关闭成功");
                break;
            case 11://查询开关状态
                if(dataLen > 0) {
                    // Status comes from byte 10, the second parameter byte; any nonzero value
                    // counts as on.
                    int readOut = data[10];
                    readOut = readOut & 0xFF;
                    reply = readOut;
                    if(readOut > 0){
                        onOff = 1;
                    } else {
                        onOff = 0;
                    }
                } else {
                    onOff = 0;
                }
                if (onOff==1) {
                    Log.e(TAG, "查询状态为开");
                } else {
                    Log.e(TAG, "查询状态为关");
                }

                break;
            case 24://查询温控温度
            case 25://查询房间温度
                if (dataLen > 0) {

                    // The temperature arrives in tenths, high byte first: 0x00,0xDC is 220, giving
                    // 22; integer division drops the fraction.
                    int hi = data[9];
                    hi = hi & 0xFF;
                    hi = hi << 8;
                    int lo = data[10];
                    lo = lo & 0xFF;
                    reply = (hi + lo) / 10;
                    if(25==cmd) {
                        roomTemperature = reply;
                    }else{
                        temperature=reply;
                    }
                } else {//查询不到温度，默认最低温度值
                   // With no parameters, the queried field falls back to the 16-degree minimum.
                   if(25==cmd) {
                        roomTemperature =FH_TEMPERATURE_RANGE_MIN;
                    }else{
                        temperature=FH_TEMPERATURE_RANGE_MIN;
                    }
                }
                Log.e(TAG, "query温度成功,温度为:" + temperature);
                break;
            case 21://设定温度
                // Command 21's reply carries no value, so the set-point cached by
                // settingTemperature becomes the confirmed one.
                reply = tempTemperature;
                temperature = reply;
                break;
            default:
                // Unknown codes return here, before dianqi and the delegate are notified.
                Log.e(TAG, "[floorheating]instructionIsReply:bad cmd: " + cmd);
                return;
        }

        if (dianqi != null) {
            dianqi.setOnOffState(onOff == 1);
        }

        deviceMgr mgr = deviceMgr.singleInstance();
        if (mgr.delegate != null) {
            mgr.delegate.instructionIsReply(this, cmd, reply);
        }
    }

    public void settingTemperature(int temp) {
        // Out-of-range input is clamped: 40 becomes 33 and 10 becomes 16.
        if (temp < FH_TEMPERATURE_RANGE_MIN) {
            temp = FH_TEMPERATURE_RANGE_MIN;
        } else if (temp > FH_TEMPERATURE_RANGE_MAX) {
            temp = FH_TEMPERATURE_RANGE_MAX;
        }

        tempTemperature = temp;
        if (isClone) {
            temperature = tempTemperature;
            return;
        }
        instruction ins = instruction.singleInstance();
        // In scene mode the set-point is applied locally at once, and the packet is still sent.
        if (isSceneMode) {
            temperature = tempTemperature;
        }
        // The device takes tenths in two bytes, high first: 25 becomes 250, sent as 0x00, 0xFA.
        temp *= 10;
        makeMyInstruction(16, 2);
        int[] t = new int[2];
        t[0] = (temp & 0xFF00) >> 8;
        t[1] = temp & 0xFF;
        ins.setParams(t);
        deviceMgr.singleInstance().sendInstruction(this, 21, ins.makePackage(), ins.dataLength, true);
    }

    public void updateRoomTemperature() {
        instruction ins = instruction.singleInstance();
        // Query opcode 101 is sent under local code 25 so that its reply updates roomTemperature;
        // opcode 102 below uses code 24 and updates temperature.
        makeMyInstruction(101, 2);
        deviceMgr.singleInstance().sendInstruction(this, 25, ins.makePackage(), ins.dataLength, true);
    }

    public void updateTemperature() {
        instruction ins = instruction.singleInstance();
        makeMyInstruction(102, 2);
        deviceMgr.singleInstance().sendInstruction(this, 24, ins.makePackage(), ins.dataLength, true);
    }

    @Override
    public int updateStatus() {
        // Only on/off is polled here; temperatures need explicit update calls, matching the single
        // update reported by getUpdateCount.
        updateOnOff();
        return 1;
    }

    @Override
    public boolean decodeCommand(byte[] data) {
        boolean _ret = super.decodeCommand(data);
        if (!_ret) {
            return false;
        }
        // In this command layout, byte 0 is the opcode and bytes 3–4 hold tenths: 0x01,0x04 is
        // 260, so 26.
        int ret = (data[0] & 0xFF);
        //设定温度指令，参数为温度x10
        if (ret == 16) {
            int hi = data[3];
            hi = hi & 0xFF;
            hi = hi << 8;
            int lo = data[4];
            lo = lo & 0xFF;
            temperature = (hi + lo) / 10;
        }
        return true;
    }

    @Override
    public void initSceneStatus() {
        super.initSceneStatus();
        // Clears flag bits 1 and 2 after the base scene setup.
        flag = flag & (~1);
        flag = flag & (~2);
    }

    @Override
    public int getUpdateCount() {
        return 1;//将多次更新转换为一次
    }

    @Override
    public void combineIntructions() {
        super.combineIntructions();
    }
}
