/*
 * A delay step whose delayValue is copied to clones and shown in its name.
 */
package com.rensara.sky.devices;

/*
 * 延时控件
 */

public class timerDevice extends device{
    private String TAG = "dummyDevice";

    public int delayValue;
    
    public timerDevice(){
        module = 240;
        name = "延时";
        delayValue = 0;
    }
    
    @Override
    public device startClone(){
        timerDevice tdy = (timerDevice) super.startClone();
        tdy.delayValue = delayValue;
        return tdy;
    }

    @Override
    public String getName(){
        // delayValue counts 10 ms units, so 25 shows as 250 followed by 毫秒.
        return name + (delayValue * 10) + "毫秒";
    }

    
}
