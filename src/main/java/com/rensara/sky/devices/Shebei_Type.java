/*
 * Enumerates hardware unit kinds as typed constants: host units, expansion switch, dimmer and
 * pulse boards, and dimming or pulse modules. Each constant carries a hex code through getType.
 * The private constructor means no other instances can exist. toString turns each constant into a
 * display label by comparing object identity, not code. No lookup from code to constant exists
 * here, so callers must keep or compare the constant references themselves.
 */
package com.rensara.sky.devices;

public class Shebei_Type {

    /**
     * None_Type has no branch in toString, so its label is the fallback 未设置.
     */
    public static final Shebei_Type  None_Type = new Shebei_Type(0x01);	//无设备类型
    public static final Shebei_Type  Xiaoguanjia_Type = new Shebei_Type(0x02); 	// SY1000
    public static final Shebei_Type  Yitiji_Type = new Shebei_Type(0x03);		// SY2000
    public static final Shebei_Type  Fuji_Type = new Shebei_Type(0x04);// 辅机SY2000Ex
    /**
     * NET_Type's code 0x08 comes after the 0x05 to 0x07 switch boards in numeric order, and
     * toString labels it SY3000.
     */
    public static final Shebei_Type  NET_Type = new Shebei_Type(0x08);

    public static final Shebei_Type  Extend_LK0810_Type = new Shebei_Type(0x05);//8路开关
    public static final Shebei_Type  Extend_LK0430_Type = new Shebei_Type(0x06);//4路开关
    public static final Shebei_Type  Extend_LK0210_Type = new Shebei_Type(0x07);//3路开关

    public static final Shebei_Type  Extend_LK0700_Type = new Shebei_Type(0x0D);//7路开关
    public static final Shebei_Type  Extend_LK0600_Type = new Shebei_Type(0x0E);//6路开关
    public static final Shebei_Type  Extend_LK0500_Type = new Shebei_Type(0x0F);//5路开关
    public static final Shebei_Type  Extend_LK0200_Type = new Shebei_Type(0x10);//2路开关
    public static final Shebei_Type  Extend_LK0100_Type = new Shebei_Type(0x11);//1路开关


    /**
     * The dimmer codes run 0x11 to 0x18 and the pulse codes 0x19 to 0x20. Extend_DM08_Type and
     * Extend_LK0100_Type are both built with 0x11, so getType returns 17 for both. Only reference
     * comparison, as used in toString, tells them apart.
     */
    public static final Shebei_Type  Extend_DM08_Type = new Shebei_Type(0x11);//8路调光
    public static final Shebei_Type  Extend_DM07_Type = new Shebei_Type(0x12);//7路调光
    public static final Shebei_Type  Extend_DM06_Type = new Shebei_Type(0x13);//6路调光
    public static final Shebei_Type  Extend_DM05_Type = new Shebei_Type(0x14);//5路调光
    public static final Shebei_Type  Extend_DM04_Type = new Shebei_Type(0x15);//4路调光
    public static final Shebei_Type  Extend_DM03_Type = new Shebei_Type(0x16);//3路调光
    public static final Shebei_Type  Extend_DM02_Type = new Shebei_Type(0x17);//2路调光
    public static final Shebei_Type  Extend_DM01_Type = new Shebei_Type(0x18);//1路调光

    public static final Shebei_Type  Extend_MT08_Type = new Shebei_Type(0x19);//8路点动
    public static final Shebei_Type  Extend_MT07_Type = new Shebei_Type(0x1A);//7路点动
    public static final Shebei_Type  Extend_MT06_Type = new Shebei_Type(0x1B);//6路点动
    public static final Shebei_Type  Extend_MT05_Type = new Shebei_Type(0x1C);//5路点动
    public static final Shebei_Type  Extend_MT04_Type = new Shebei_Type(0x1D);//4路点动
    public static final Shebei_Type  Extend_MT03_Type = new Shebei_Type(0x1E);//3路点动
    public static final Shebei_Type  Extend_MT02_Type = new Shebei_Type(0x1F);//2路点动
    public static final Shebei_Type  Extend_MT01_Type = new Shebei_Type(0x20);//1路点动

    /**
     * The four module types take codes 0x09 to 0x0C. These fill the gap between NET_Type and the
     * 7-way switch board.
     */
    public static final Shebei_Type  Extend_DM04400_Type = new Shebei_Type(0x09);// 调光模块DM04400
    public static final Shebei_Type  Extend_DM021000_Type = new Shebei_Type(0x0A);//调光模块 DM021000
    public static final Shebei_Type  Extend_MT0410_Type = new Shebei_Type(0x0B);  //点动模块 MT0410
    public static final Shebei_Type  Extend_MT0810_Type  = new Shebei_Type(0x0C);//点动模块 MT0810

    /**
     * The code is stored once in the private constructor and has no setter.
     */
    private int type;

    private Shebei_Type(int type) {
        this.type = type;
    }

    /**
     * This returns the raw code; it is not unique for the two 0x11 constants noted above.
     */
    public int getType() {
        return type;
    }


    /**
     * Each check uses ==, and Object.equals is not overridden, so every constant matches only its
     * own branch. For example, Extend_DM08_Type skips the earlier Extend_LK0100_Type test and
     * returns 8路调光 even though both codes are 0x11.
     */
    @Override
    public String toString() {
        if (this == Xiaoguanjia_Type)
            return "SY1000";
        if (this == Yitiji_Type)
            return "SY2000";
        if (this == NET_Type)
            return "SY3000";
        if (this == Fuji_Type)
            return "辅机SY2000Ex";
        if (this == Extend_LK0810_Type)
            return "8路开关";
        if (this == Extend_LK0430_Type)
            return "4路开关";
        if (this == Extend_LK0210_Type)
            return "3路开关";

        if (this == Extend_LK0700_Type)
            return "7路开关";
        if (this == Extend_LK0600_Type)
            return "6路开关";
        if (this == Extend_LK0500_Type)
            return "5路开关";
        if (this == Extend_LK0200_Type)
            return "2路开关";
        if (this == Extend_LK0100_Type)
            return "1路开关";

        if (this == Extend_DM08_Type)
            return "8路调光";
        if (this == Extend_DM07_Type)
            return "7路调光";
        if (this == Extend_DM06_Type)
            return "6路调光";
        if (this == Extend_DM05_Type)
            return "5路调光";
        if (this == Extend_DM04_Type)
            return "4路调光";
        if (this == Extend_DM03_Type)
            return "3路调光";
        if (this == Extend_DM02_Type)
            return "2路调光";
        if (this == Extend_DM01_Type)
            return "1路调光";

        if (this == Extend_MT08_Type)
            return "8路点动";
        if (this == Extend_MT07_Type)
            return "7路点动";
        if (this == Extend_MT06_Type)
            return "6路点动";
        if (this == Extend_MT05_Type)
            return "5路点动";
        if (this == Extend_MT04_Type)
            return "4路点动";
        if (this == Extend_MT03_Type)
            return "3路点动";
        if (this == Extend_MT02_Type)
            return "2路点动";
        if (this == Extend_MT01_Type)
            return "1路点动";




        if (this == Extend_DM04400_Type)
            return "调光模块DM04400";
        if (this == Extend_DM021000_Type)
            return "调光模块DM021000";
        if (this == Extend_MT0410_Type)
            return "点动模块MT0410";
        if (this == Extend_MT0810_Type)
            return "点动模块MT0810";
        // Reached by None_Type and by any reference that matched no branch.
        return "未设置";
    }
}
