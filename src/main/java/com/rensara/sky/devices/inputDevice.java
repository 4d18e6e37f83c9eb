/*
 * Represents one input-button channel of an addressed module, of type 30, and configures what that
 * button controls. readButtonType sends opcode 51 under code 46, and its reply copies the button's
 * raw settings into read_bytes. setButtonType sends opcode 50 under code 47 with the type code,
 * target module, address, channel, level and speed, and optionally a UTF-8 name. For codes 46 and
 * 47, a successful reply reaches the manager's delegate.
 */
package com.rensara.sky.devices;

import android.util.Log;

import com.rensara.sky.util.L;

import java.io.UnsupportedEncodingException;

public class inputDevice extends addrDevice{
    private String TAG = "inputDevice";
    public Input_Button_Type buttonType = Input_Button_Type.DEVICE_BUTTON_TYPE_SCENE;
    simpleData insClose, insOpen;
    public inputDevice(){
        super();
        type = 30;
    }
    public inputDevice(int x){
        super();//addr从1开始
        // A flat index maps to eight channels per address, with addresses starting at 1: x=10
        // gives addr 2, channel 2.
        addr = x / 8 + 1;
        channel = x % 8;
        type = 30;
    }
    public int getChannelIndex(){
        // Uses addr*8 with no offset, so addr 2, channel 2 returns 18.
        return addr*8 + channel;
    }

    @Override
    public device startClone() {
        inputDevice d = (inputDevice) super.startClone();
        return d;
    }

    @Override
    public void instructionIsReply(int cmd, byte[] data) {
        instruction ins = instruction.singleInstance();
        ins.dePackage(data);
        if (ins.getReply() != 0) {
            Log.e(TAG, "instructionIsReply:reply fail:" + cmd);
            instructionIsError(cmd, null);
            return;
        }
        int dataLen = ins.getParamLength();
        switch (cmd) {
            case 46://读取按键信息
                if(dataLen > 5){
                    // Byte 8 is the parameter count; the copy runs only if that many bytes follow
                    // index 9, otherwise read_bytes keeps its old value.
                    int len = data[8];
                    if (len >= 0 && len <= data.length - 9) {
                        read_bytes = new byte[len];
                        System.arraycopy(data, 9, read_bytes, 0, len);
                    }
                } else {
                    // With five or fewer parameter bytes, onOff is set to 0 and read_bytes is left
                    // unchanged.
                    onOff = 0;
                }
                break;
            case 47://设定按键类型
                Log.e(TAG, "设定按键类型成功");
                break;
            default:
                Log.e(TAG, "instructionIsReply:bad cmd:" + cmd);
                return;
        }
        deviceMgr.singleInstance().delegate.instructionIsReply(this,cmd,0);
    }

    public byte[] read_bytes;
    /*
     * 读取按钮设置信息(包含名称\类型等)
     * */
    public void readButtonType(){
        instruction ins = instruction.singleInstance();
        makeMyInstruction(51, 1);
        deviceMgr.singleInstance().sendInstruction(this, 46, ins.makePackage(), ins.dataLength, true);
    }

    /*
     * 设定按钮类型
     * */

    public int controlModule, controlAdd, controlLight, controlChannel, controlSpeed;
    public void setButtonType(Input_Button_Type type,
                              int controlModule,//控制模块
                              int controlAdd,  //控制模块地址
                              int controlChannel, //控制通道
                              int controlLight,
                              int controlSpeed){
        this.buttonType = type;
        this.controlModule = controlModule;
        this.controlAdd = controlAdd;
        this.controlChannel = controlChannel;
        this.controlLight = controlLight;
        this.controlSpeed = controlSpeed;
        if(controlModule==3){
            this.controlSpeed=controlSpeed;
        }
        instruction ins = instruction.singleInstance();
        makeMyInstruction(50, 6);  //length

        int[] params = new int[6];
        params[0] = this.buttonType.getCode();
        params[1] = this.controlModule;
        params[2] = this.controlAdd;
        // For modules 1 and 3 the channel is sent as a bit mask, so channel 3 becomes 1<<3 = 8;
        // other modules send the number itself.
        if (controlModule== 3||controlModule== 1) {
            params[3]=1<<(this.controlChannel);
        }else {
            params[3] = this.controlChannel;
        }
        L.i("this.controlChannel = "+this.controlChannel+" / " + params[3]);
        params[4] = this.controlLight;
        // setParams casts each value to a byte, so values above 255 keep only their low 8 bits.
        params[5] = this.controlSpeed;

        ins.setParams(params);
        deviceMgr.singleInstance().sendInstruction(this, 47, ins.makePackage(), ins.dataLength, true);
    }

    public void setButtonType(Input_Button_Type type,
                              int controlModule,//控制模块
                              int controlAdd,  //控制模块地址
                              int controlChannel, //控制通道
                              int controlLight,
                              int controlSpeed,
                              String name
                                 ){
        this.buttonType = type;
        this.controlModule = controlModule;
        this.controlAdd = controlAdd;
        this.controlChannel = controlChannel;
        this.controlLight = controlLight;
        this.controlSpeed = controlSpeed;
        if(controlModule==3){
            this.controlSpeed=controlSpeed;
        }
        // Cut to five characters before encoding; characters that take three UTF-8 bytes each
        // still produce up to 15 name bytes.
        if(name.length()>5){
            name = name.substring(0,5);
        }
        // If encoding fails, the empty array stays and only the six fixed parameters are sent.
        byte[] buf = new byte[0];
        try {
            buf = name.getBytes("UTF8");
            L.i("===== name = " + name + " length = " + buf.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        instruction ins = instruction.singleInstance();
        makeMyInstruction(50, buf.length + 6);  //length
        int[] params = new int[buf.length + 6];
        params[0] = this.buttonType.getCode();
        params[1] = this.controlModule;
        params[2] = this.controlAdd;
        if(controlModule==3||controlModule==1){
            params[3]=1<<(this.controlChannel);
        }else{
            params[3] = this.controlChannel;
        }

        L.i("this.controlChannel = "+this.controlChannel+" / " + params[3]);
        params[4] = this.controlLight;
        params[5] = this.controlSpeed;
        for(int i=0;i<buf.length;i++){
            // Name bytes follow from parameter offset 6; negative bytes survive because setParams
            // casts them back to byte.
            params[i+6] = buf[i];
        }
        ins.setParams(params);
        deviceMgr.singleInstance().sendInstruction(this, 47, ins.makePackage(), ins.dataLength, true);
    }

    @Override
    public void combineIntructions() {
        super.combineIntructions();
    }

}
