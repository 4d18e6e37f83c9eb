/*
 * Models an input button as a DianqiBean whose initDevice forces type 30, together with the
 * control target and speed it drives. The constructor derives address, channel and name from a
 * button index. initDevice then builds the device and copies the control fields into it as an
 * inputDevice. setButtonType and setSleepKeys update fields and forward the settings straight to
 * that inputDevice. Speed is kept as a deviceDef code and is translated from a 0–4 index only for
 * the adjust-light button type.
 */
package com.rensara.sky.data;

import com.google.gson.annotations.Expose;
import com.rensara.sky.devices.Input_Button_Type;
import com.rensara.sky.devices.deviceDef;
import com.rensara.sky.devices.inputDevice;

import java.util.ArrayList;

/**
 * 输入设备对象
 * 
 */
public class InputDianqiBean extends DianqiBean {

    @Expose
    public int ctlModule; // 控制模块
    @Expose
    public int ctlAdd; // 控制地址
    @Expose
    public int ctlChannel; // 控制回路
    @Expose
    public int ctlLight = 16;// 控制灯光类型 针对调光

    /**
     * Inverse of the adjust-light mapping in setSpeed: SPEED_1 to SPEED_5 give 0 to 4, and any
     * other stored code gives 0.
     */
    public int getSpeed() {
        if (ctlSpeed == deviceDef.LIGHTDEVICE_SPEED_1) {
            return 0;
        } else if (ctlSpeed == deviceDef.LIGHTDEVICE_SPEED_2) {
            return 1;
        } else if (ctlSpeed == deviceDef.LIGHTDEVICE_SPEED_3) {
            return 2;
        } else if (ctlSpeed == deviceDef.LIGHTDEVICE_SPEED_4) {
            return 3;
        } else if (ctlSpeed == deviceDef.LIGHTDEVICE_SPEED_5) {
            return 4;
        }
        return 0;
    }

    public void setSpeedCode(int speed) {
        ctlSpeed = speed;
    }

    /**
     * For other button types the value is stored raw. For adjust-light, 0 to 4 pick SPEED_1 to
     * SPEED_5, and any other value falls back to SPEED_1. btnType must already be set when this is
     * called.
     */
    public void setSpeed(int speed) {
        // 只有调光按键才设置调光的 速度
        if (Input_Button_Type.DEVICE_BUTTON_TYPE_ADJUSTLIGHT.getCode() != btnType) {
            ctlSpeed = speed;
        } else {
            switch (speed) {
            case 0:
                ctlSpeed = deviceDef.LIGHTDEVICE_SPEED_1;
                break;
            case 1:
                ctlSpeed = deviceDef.LIGHTDEVICE_SPEED_2;
                break;
            case 2:
                ctlSpeed = deviceDef.LIGHTDEVICE_SPEED_3;
                break;
            case 3:
                ctlSpeed = deviceDef.LIGHTDEVICE_SPEED_4;
                break;
            case 4:
                ctlSpeed = deviceDef.LIGHTDEVICE_SPEED_5;
                break;
            default:
                ctlSpeed = deviceDef.LIGHTDEVICE_SPEED_1;
                break;
            }
        }

    }

    @Expose
    public int btnType;

    /**
     * Its initializer runs before the constructor body, so the initDevice call there already sees
     * SPEED_1.
     */
    @Expose
    private int ctlSpeed = deviceDef.LIGHTDEVICE_SPEED_1;

    public InputDianqiBean(int index) {
        super();
        // A negative index makes the custom button at address 1, channel 0.
        if (index < 0) {
            addr = 1;
            channel = 0;
            type = 30;
            btnType = 16;
            name = "自定义";
        } else {
            // Eight channels per address: indexes 0–23 map to addresses 1–3, then addresses jump
            // ahead. For example, index 10 gives address 2, channel 2 and name 按键11, while index
            // 24 gives address 7, channel 0.
            if (index < 24) {
                addr = (index) / 8 + 1;
            } else {
                addr = (index) / 8 + 4;
            }

            channel = (index) % 8;
            type = 30;
            btnType = 16;
            name = "按键" + (index + 1);
        }
        initDevice();
    }

    public void setButtonType(Input_Button_Type type, int ctlModule, int ctlAdd, int ctlChannel, int ctlLight,
                              int ctlSpeed) {
        btnType = type.getCode();
        this.ctlModule = ctlModule;
        this.ctlAdd = ctlAdd;
        this.ctlChannel = ctlChannel;
        this.ctlLight = ctlLight;
        this.setSpeed(ctlSpeed);
        // The cast assumes initDevice left an inputDevice in dev.
        inputDevice idevice = (inputDevice) dev;

        if (Input_Button_Type.DEVICE_BUTTON_TYPE_JINJI.getCode() == btnType
                || Input_Button_Type.DEVICE_BUTTON_TYPE_DOOR.getCode() == btnType
                || Input_Button_Type.DEVICE_BUTTON_TYPE_ALERT.getCode() == btnType) {
            // Passes this.ctlSpeed, the converted code, not the raw parameter of the same name;
            // the JINJI, DOOR and ALERT types also pass the bean's name.
            idevice.setButtonType(type, ctlModule, ctlAdd, ctlChannel, ctlLight, this.ctlSpeed, this.name);
        } else {
            idevice.setButtonType(type, ctlModule, ctlAdd, ctlChannel, ctlLight, this.ctlSpeed);
        }
    }

    /**
     * Packs key positions into five bitmask values: position p sets bit p%8 in ret[p/8+1].
     * Positions 0 and 9 give ret[1]=1 and ret[2]=2, and ret[0] is never sent. Positions must lie
     * in 0–39 to stay inside the array. A null list leaves the bean unchanged.
     */
    public void setSleepKeys(ArrayList<Integer> keyCodes) {
        if (keyCodes == null)
            return;
        btnType = Input_Button_Type.DEVICE_BUTTON_TYPE_SLEEP.getCode();
        int ret[] = new int[6];

        for (int i = 0; i < keyCodes.size(); i++) {
            Integer position = keyCodes.get(i);
            int batch = (position / 8) + 1;
            int settingData = 1 << (position % 8);
            ret[batch] = (ret[batch] | settingData);
        }
        inputDevice idevice = (inputDevice) dev;
        // The five masks take the places of the module, address, channel, light and speed
        // arguments.
        idevice.setButtonType(Input_Button_Type.DEVICE_BUTTON_TYPE_SLEEP, ret[1], ret[2], ret[3], ret[4], ret[5]);

    }

    /**
     * Type is set to 30 before the base call so DeviceFactory builds for that type; if the built
     * device is some other class, the instanceof check skips the copy.
     */
    @Override
    public void initDevice() {
        super.type = 30;
        super.initDevice();
        if (dev instanceof inputDevice) {
            inputDevice idevice = (inputDevice) dev;
            idevice.buttonType = Input_Button_Type.getTypeByCode(btnType);
            idevice.controlModule = ctlModule;
            idevice.controlAdd = ctlAdd;
            idevice.controlChannel = ctlChannel;
            idevice.controlLight = ctlLight;
            idevice.controlSpeed = ctlSpeed;
        }

    }
}
