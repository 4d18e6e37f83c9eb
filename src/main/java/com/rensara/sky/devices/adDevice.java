/*
 * Models a dimmable output whose level runs from 0 to 200, sent with a delay and a speed.
 * Set-level requests go out through the shared instruction builder and deviceMgr. The requested
 * level is held in tempBrightness until a success reply for command 7 commits it to brightness.
 * Replies update onOff and brightness, push the on/off state to the linked record and notify the
 * manager's delegate. Clones only record values, and decodeCommand and combineIntructions read
 * back and replay saved commands.
 */
package com.rensara.sky.devices;

import android.util.Log;

public class adDevice extends device {
    private String TAG = "adDevice";

    /**
     * On/off is 1 or 0 and mirrors brightness: any non-zero level counts as on.
     */
    public int onOff = 0;
    public int brightness = 0;
    /**
     * This is the pending level from the last settingBrightness call. It is committed to
     * brightness only when command 7 succeeds.
     */
    public int tempBrightness;
    public int delay;
    public int speed;
    public  final  static int AD_BRIGHTNESS_RANGE_MIN = 0;
    public  final  static int AD_BRIGHTNESS_RANGE_MAX = 200;

    public adDevice()
    {
        module = 10;
        delay = 0;
        speed = deviceDef.ADDEVICE_SPEED_0;
    }

    @Override
    public device startClone() {
        // Values are copied into the clone through its setters. When the copy's isClone flag is
        // set, those setters only store values and send nothing.
        adDevice device =(adDevice) super.startClone();

        device.settingBrightness (brightness);
        device.settingOnOff (onOff);
        device.delay = delay;
        device.speed = speed;
        return device;
    }

    @Override
    public void instructionIsReply(int cmd, byte[] data) {
        int bri = 0;
        instruction ctro = instruction.singleInstance();
        ctro.dePackage(data);
        // A non-zero reply code goes to the error path and leaves onOff and brightness unchanged.
        if(ctro.getReply()!=0)
        {
            Log.e(TAG, "[lightDevice]instructionIsReply:reply fail: " + cmd);
            instructionIsError(cmd,null);
            return;
        }
        int length = ctro.getParamLength();
        switch(cmd)
        {
            case 1:
            {
                Log.e(TAG,"打开成功");
                onOff = 1;
            }
            break;
            case 2:
            {
                Log.e(TAG,"关闭成功");
                onOff = 0;
            }
            break;
            case 7:
            {
                // Example: settingBrightness(250) stores 200 as pending. A successful reply to
                // command 7 then sets brightness to 200 and onOff to 1.
                bri = tempBrightness;
                brightness = bri;
                onOff = brightness==0?0:1;
                Log.e(TAG,"设置亮度成功,value为:" + brightness );
            }
            break;
            case 8:
            {
                if(length>0)
                {
                    // Each channel's level sits at offset channel+9 in the reply. The & 0xff turns
                    // the signed byte into 0 to 255, so channel 2 reads data[11].
                    bri = data[channel+9] & 0xff;
                    brightness = bri;
                    onOff = brightness==0?0:1;
                    Log.e(TAG,"查询状态成功,亮度为:" + brightness +",开关为:" + onOff);
                }
                else
                {
                    // An empty status reply is treated as fully off.
                    brightness = 0;
                    onOff = 0;
                }
            }
            break;
            default:
            {
                Log.e(TAG, "[lightDevice]instructionIsReply:bad cmd: " + cmd);
                // An unknown command returns here, so neither the record nor the delegate hears
                // about it.
                return;
            }
        }
        if(dianqi!=null)
        {
            dianqi.setOnOffState(onOff==1?true:false);
        }
        deviceMgr mgr = deviceMgr.singleInstance();
        if(mgr.delegate!=null)
        {
            // The delegate receives bri, which stays 0 for commands 1 and 2.
            mgr.delegate.instructionIsReply(this, cmd, bri);
        }
    }

    @Override
    public void settingOnOff(int on_off) {
        // A clone only records the requested state and sends nothing.
        if(isClone)
        {
            onOff = on_off;
            return;
        }

        // On and off are sent as full or zero level, so the reply arrives as command 7, not 1 or
        // 2.
        if(on_off!=0)
            open();
        else
            close();

        // In scene mode onOff is recorded at once instead of waiting for a device reply.
        if(isSceneMode)
        {
            onOff = on_off;
        }
    }

    public void open(){
        settingBrightness(AD_BRIGHTNESS_RANGE_MAX);
    }

    public void close(){
        settingBrightness(AD_BRIGHTNESS_RANGE_MIN);
    }

    public void settingBrightness(int bri){
        int temp_bri ;

        // The request is clamped to 0..200, so -5 becomes 0 and 300 becomes 200.
        if(bri<AD_BRIGHTNESS_RANGE_MIN) temp_bri = AD_BRIGHTNESS_RANGE_MIN;
        else if( bri>AD_BRIGHTNESS_RANGE_MAX) temp_bri = AD_BRIGHTNESS_RANGE_MAX;
        else
            temp_bri = bri;

        tempBrightness = temp_bri;

        // A clone keeps only the pending value. Nothing is sent and brightness itself stays
        // unchanged.
        if(isClone)
        {
            temp_bri = tempBrightness;
            return;
        }

        if(isSceneMode)
            temp_bri = tempBrightness;

        instruction ctro = instruction.singleInstance();
        // Command 7 takes two parameters, the level and the speed. The delay is set on the shared
        // builder before the package is made, so the build steps must stay in this order.
        makeMyInstruction(7,2);
        ctro.setDelay(delay);
        ctro.setParams(new int []{temp_bri, speed});
        deviceMgr.singleInstance().sendInstruction(this, 7, ctro.makePackage(), ctro.dataLength, true);
    }

    public void updateBrightness()
    {
        instruction ctro = instruction.singleInstance();
        // The status query is built with code 97 but sent under id 8. Its reply is therefore
        // handled by the case 8 branch of instructionIsReply.
        makeMyInstruction(97,0);
        deviceMgr.singleInstance().sendInstruction(this, 8, ctro.makePackage(), ctro.dataLength, true);
    }

    @Override
    public boolean decodeCommand(byte[] data) {
        // If the base class rejects the bytes, nothing is parsed here.
        if(super.decodeCommand(data)==false) return false;

        int cmd = data[0] & 0xff;
        switch(cmd)
        {
            case 1: {
                onOff = 1;
            }
            break;
            case 2: {
                onOff = 0;
            }
            break;
            case 7: {
                // The layout of a saved command 7 is command at byte 0, delay at byte 1, level at
                // byte 3 and speed at byte 4. For example, bytes 7, 2, x, 150, 1 give delay 2,
                // brightness 150, speed 1 and onOff 1.
                brightness = data[3] & 0xff;
                delay = data[1] & 0xff;
                speed = data[4] & 0xff;
                onOff = brightness==0?0:1;
            }
            break;
        }

        return true;
    }

    @Override
    public void combineIntructions() {
        super.combineIntructions();

        // Outside clone mode the on/off state is replayed first and the level second, so the last
        // level sent is the stored brightness. With onOff 1 and brightness 80, 200 is sent and
        // then 80.
        settingOnOff(onOff);
        settingBrightness(brightness);
    }
}
