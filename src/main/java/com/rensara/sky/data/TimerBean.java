/*
 * Timer record holding an enable flag, a weekday bitmask, hour, minute, light level and a target
 * DianqiBean or SceneBean, exposed for Gson. setEnable and isEnable code the flag as 1 or 2. The
 * WEEK_ constants and isWeekSelected read weekCircle as bit flags, buildWeekCircleString renders
 * it as a Chinese repeat label, and mergeInstruction packs the schedule into a command buffer.
 */
package com.rensara.sky.data;

import com.google.gson.annotations.Expose;

public class TimerBean implements Cloneable
{
    /**
     * One bit per weekday, bits 0 to 6; WEEK_1 is bit 0, matching isWeekSelected(0).
     */
    public static short WEEK_1 = 0x01;
    public static short WEEK_2 = 0x02;
    public static short WEEK_3 = 0x04;
    public static short WEEK_4 = 0x08;
    public static short WEEK_5 = 0x10;
    public static short WEEK_6 = 0x20;
    public static short WEEK_7 = 0x40;

    @Expose
    public int onOff = 1; // 1 开定时； 2 关定时

    @Expose
    public int weekCircle = 0; // 7位分别代表一周7天

    @Expose
    public int hour;

    @Expose
    public int minute;

    @Expose
    public int light = 200;

    @Expose
    public int commandCode = 1;

    @Expose
    public DianqiBean dianqi;

    @Expose
    public SceneBean scene;

    public boolean isEnable()
    {
        return onOff == 1;
    }

    public void setEnable(boolean onOff)
    {
        this.onOff = onOff ? 1 : 2;
    }

    /**
     * Shallow copy: dianqi and scene are shared with the original. Null is returned only if
     * super.clone throws, which implementing Cloneable rules out.
     */
    @Override
    protected TimerBean clone()
    {
        Object clone = null;
        try
        {
            clone = super.clone();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return (TimerBean)clone;
    }

    /**
     * False when no dianqi is set; otherwise true only when dianqi.isOn is 1.
     */
    public boolean isCommandOpen()
    {
        if(dianqi == null){
            return false;
        }
        return dianqi.isOn == 1;
    }

    /**
     * dianqi must be set before calling; writes 1 or 0 into dianqi.isOn.
     */
    public void setOnOffCommand(boolean isOpen)
    {
        dianqi.isOn = isOpen ? 1 : 0;
    }

    /**
     * Stores double the argument, e.g. 50 becomes 100.
     */
    public void setLightCommand(int light1)
    {
        int mLight = light1 * 2;
        light = mLight;
    }

    /**
     * first is a 0-based bit index: 0 tests WEEK_1 and 6 tests WEEK_7.
     */
    public boolean isWeekSelected(int first)
    {
        return (weekCircle & (1 << first)) > 0;
    }

    /**
     * Only the low 8 bits are considered: 0 gives "once", all seven day bits (0x7F) give "daily",
     * otherwise the day names are joined by commas, e.g. 0x05 gives "重复:周一,三".
     */
    public String buildWeekCircleString()
    {
        if((weekCircle & 0xFF) == 0){
            return "重复:仅一次";
        }

        if((weekCircle & 0xFF) == (WEEK_1 + WEEK_2 + WEEK_3 + WEEK_4 + WEEK_5 + WEEK_6 + WEEK_7)){
            return "重复:每日";
        }

        String res = "";
        if((weekCircle & WEEK_1) > 0){
            res += "一";
        }
        if((weekCircle & WEEK_2) > 0){
            if(res.length() > 0){
                res += ",";
            }
            res += "二";
        }
        if((weekCircle & WEEK_3) > 0){
            if(res.length() > 0){
                res += ",";
            }
            res += "三";
        }
        if((weekCircle & WEEK_4) > 0){
            if(res.length() > 0){
                res += ",";
            }
            res += "四";
        }
        if((weekCircle & WEEK_5) > 0){
            if(res.length() > 0){
                res += ",";
            }
            res += "五";
        }
        if((weekCircle & WEEK_6) > 0){
            if(res.length() > 0){
                res += ",";
            }
            res += "六";
        }
        if((weekCircle & WEEK_7) > 0){
            if(res.length() > 0){
                res += ",";
            }
            res += "日";
        }

        return "重复:周"+res;
    }

    /**
     * cmdBuffer must hold at least 4 bytes; only positions 0 to 3 are written, each value
     * truncated to its low 8 bits.
     */
    public void mergeInstruction(byte[] cmdBuffer)
    {
        cmdBuffer[0] = (byte)onOff;
        cmdBuffer[1] = (byte)weekCircle;
        cmdBuffer[2] = (byte)hour;
        cmdBuffer[3] = (byte)minute;
    }
}
