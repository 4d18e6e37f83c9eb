/*
 * Holds one device's saved settings and keeps a live device object, dev, in step with them. Gson
 * reads and writes the @Expose fields. initDevice builds dev through DeviceFactory when the type
 * changes, then pushes address, channel, name and the type-specific data into it. setData and the
 * three constructors that take arguments go through initDevice, but the protocol setters only
 * store values, so initDevice must run again before those values reach dev. The icon helpers turn
 * iconname, a numeric string, into an asset URL through a string-array resource, and updateIcon
 * derives that number from type.
 */
package com.rensara.sky.data;

import android.content.res.Resources;

import com.google.gson.annotations.Expose;
import com.rensara.sky.R;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.devices.DeviceFactory;
import com.rensara.sky.devices.device;
import com.rensara.sky.devices.protocolLight;
import com.rensara.sky.devices.protocolZiDingYi;
import com.rensara.sky.devices.wirelessDevice;
import com.rensara.sky.devices.wirelessZuanfaqiDevice;
import com.rensara.sky.util.L;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 电器信息
 *
 */
public class DianqiBean implements Serializable, Cloneable {

    /**
     * Fields marked transient are skipped by Java serialization and, by default, by Gson, so room
     * index, status and the icon view are set again at run time.
     */
    public transient int roomIndex;// 房间索引
    public transient int status = -1; // 状态
    private transient DianqiIconView iconView;

    @Expose
    public String name; //device name
    @Expose
    public int addr = 1; //device address
    @Expose
    public int type = 1; // device type
    @Expose
    private String iconname; // 图标
    @Expose
    public String iconLight = "yl_light_icon_0";
    public int isOn = 0; // 设备是否开
    @Expose
    public int chlType = 0; // insideChannelType
    @Expose
    public int channel; // channel
    @Expose
    public int id; // id
    @Expose
    // 所在的房间
    private String room_uuid = "";

    @Expose
    public int dzm1;

    @Expose
    public int dzm2;

    @Expose
    public int zq;

    @Expose
    public int sjm;

    @Expose
    public int pinlv;
    @Expose
    public int lx;
    //传连关联相关
    @Expose
    public int chuanlian_length = 10;

    // 485自定义
    @Expose
    public int xyzdySpd;
    @Expose
    public int xyzdyJY;
    @Expose
    public String xyzdyData; // 这个才是发送的数据
    @Expose
    public String xyzdyName;

    @Expose
    public WirelessZuanfaqiBean zuanfa;

    // 灯光
    @Expose
    public int lightChl;

    // 遥控器
    @Expose
    public List<YaokongqiBtnBean> yktbtns;

    /**
     * Starts as a plain device; initDevice replaces it through DeviceFactory whenever it is null
     * or its type differs from type.
     */
    protected device dev = new device();

    public DianqiBean() {
    }

    // 场景模式下取得克隆的一个电器对象
    public DianqiBean(DianqiBean dianqiBean, boolean isSceneMode) {
        chuanlian_length = dianqiBean.chuanlian_length;
        this.setData(dianqiBean.name, dianqiBean.iconname, dianqiBean.type, dianqiBean.addr, dianqiBean.channel,
                dianqiBean.chlType);
        this.setWireless_ZDYData(dianqiBean.pinlv, dianqiBean.lx, dianqiBean.zq, dianqiBean.dzm1, dianqiBean.dzm2,
                dianqiBean.sjm);
        this.setProtocolZiDINGYiData(dianqiBean.xyzdySpd, dianqiBean.xyzdyJY, dianqiBean.xyzdyData);
        this.setWireless_ZhuanfaqiData(dianqiBean.zuanfa);
        this.lightChl = dianqiBean.lightChl;
        this.isOn = dianqiBean.isOn;
        this.yktbtns = dianqiBean.yktbtns;

        // 如果是场景中的克隆，机器类型设置为场景模式
        if (isSceneMode) {
            // setData already built dev for this type, so the initDevice call below keeps this
            // same object with its scene flags. That call also pushes in the protocol fields that
            // were copied after setData ran.
            dev.isSceneMode = true;
            dev.isClone = false;
            initDevice();
        } else {
            // Shares the source's device object and drops the one setData just built, so state
            // changed through either bean's getDevice is seen by both; yktbtns is shared the same
            // way.
            this.dev = dianqiBean.dev;
        }

    }

    // 利用已存在的电器对象，生成其克隆对象。拷贝所有的key数据
    public DianqiBean(DianqiBean dianqiBean) {
        // Unlike the scene-mode constructor, this one does not re-run initDevice after the
        // protocol setters, and dev is replaced by the source's object. iconLight, room_uuid and
        // the transient fields keep their defaults.
        chuanlian_length = dianqiBean.chuanlian_length;
        this.setData(dianqiBean.name, dianqiBean.iconname, dianqiBean.type, dianqiBean.addr, dianqiBean.channel,
                dianqiBean.chlType);
        this.setWireless_ZDYData(dianqiBean.pinlv, dianqiBean.lx, dianqiBean.zq, dianqiBean.dzm1, dianqiBean.dzm2,
                dianqiBean.sjm);
        this.setProtocolZiDINGYiData(dianqiBean.xyzdySpd, dianqiBean.xyzdyJY, dianqiBean.xyzdyData);
        this.setWireless_ZhuanfaqiData(dianqiBean.zuanfa);
        this.lightChl = dianqiBean.lightChl;
        this.isOn = dianqiBean.isOn;

        this.dev = dianqiBean.dev;
        this.yktbtns = dianqiBean.yktbtns;
    }

    /**
     * setData runs initDevice, so the device exists once construction returns; the protocol fields
     * stay zero or null until they are set and initDevice runs again.
     */
    public DianqiBean(String name, String iconname, int type, int addr, int channel, int chanleType) {
        this.setData(name, iconname, type, addr, channel, chanleType);
    }

    public String getRoom_uuid() {
        return room_uuid;
    }

    public void setRoom_uuid(String room_uuid) {
        this.room_uuid = room_uuid;
    }

    /**
     * Object.clone makes a shallow copy, so dev, yktbtns, zuanfa and iconView are the same objects
     * in both beans. Since the class implements Cloneable, the catch branch, which would return
     * null, is not reached in practice.
     */
    @Override
    public DianqiBean clone() {
        DianqiBean o = null;
        try {
            o = (DianqiBean) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return o;
    }

    /**
     * Only stores the values; they reach dev the next time initDevice runs, where type 32 forwards
     * them to wirelessDevice.setZDYData.
     */
    public void setWireless_ZDYData(int pinlv, int lx, int zq, int dzm1, int dzm2, int sjm) {
        this.pinlv = pinlv;
        this.lx = lx;
        this.zq = zq;
        this.dzm1 = dzm1;
        this.dzm2 = dzm2;
        this.sjm = sjm;
    }

    public void setWireless_ZhuanfaqiData(WirelessZuanfaqiBean zuanfa) {
        this.zuanfa = zuanfa;
    }

    public void setLightChannel(int channel) {
        this.lightChl = channel;
    }

    /**
     * Only stores the values; on the next initDevice, type 34 passes them to
     * protocolZiDingYi.setData.
     */
    public void setProtocolZiDINGYiData(int xyzdySpd, int xyzdyJY, String xyzdyData) {
        this.xyzdySpd = xyzdySpd;
        this.xyzdyJY = xyzdyJY;
        this.xyzdyData = xyzdyData;
    }

    public DianqiIconView getIconView() {
        return iconView;
    }

    public void setIconView(DianqiIconView iconView) {
        this.iconView = iconView;
    }

    public device getDevice() {
        return dev;
    }

    public void setDevice(device dev) {
        this.dev = dev;
    }

    /**
     * Reuses dev when its type already equals type, so flags and state set on that object survive
     * repeated calls. A null dev or a type change builds a new one through DeviceFactory, and that
     * state is lost.
     */
    public void initDevice() {
        if (dev == null || dev.type != type) {
            dev = DeviceFactory.buildFrom(this);
        }
        dev.addr = addr;
        dev.channel = channel;
        dev.name = name;
        dev.type = type;
        dev.channelType = chlType;

        // 实际设置设备属性
        dev.setBean(this);
        
        // Each branch casts dev to the class expected for that type and relies on DeviceFactory
        // having built that class; type 17 only makes sure yktbtns is a non-null list.
        if (dev.type == 17) {
            if (yktbtns == null)
                yktbtns = new ArrayList<YaokongqiBtnBean>();
        } else if (dev.type == 34) {
            ((protocolZiDingYi) dev).setData(xyzdySpd, xyzdyJY, xyzdyData);
        } else if (dev.type == 32) {
            ((wirelessDevice) dev).setZDYData(pinlv, lx, zq, dzm1, dzm2, sjm);
        } else if (dev.type == 26) {
            ((protocolLight) dev).light_channel = lightChl;
        } else if (dev.type == 35) {
            // With no zuanfa data, the device's forwarding fields keep whatever values they had.
            if (zuanfa != null) {
                wirelessZuanfaqiDevice zhuanfaqiDevice = (wirelessZuanfaqiDevice) dev;
                zhuanfaqiDevice.zhuanfa_function = zuanfa.func;
                zhuanfaqiDevice.zhuanfa_dizi1 = zuanfa.dz1;
                zhuanfaqiDevice.zhuanfa_dizi2 = zuanfa.dz2;
                zhuanfaqiDevice.hongwai_channel = zuanfa.chl;
                zhuanfaqiDevice.pinlv = zuanfa.pinlv;
                zhuanfaqiDevice.leixing = zuanfa.lx;
                zhuanfaqiDevice.zhouqi = zuanfa.zq;
                zhuanfaqiDevice.dizima1 = zuanfa.dzm1;
                zhuanfaqiDevice.dizima2 = zuanfa.dzm2;
                zhuanfaqiDevice.shujuma = zuanfa.sjm;
            }
        }

    }

    /**
     * Every call re-runs initDevice, so changing the type here can swap dev for a new object; the
     * InputDianqiBean override resets type to 30 first.
     */
    public void setData(String dianqiName, String iconname, int type, int addr, int channel, int chanleType) {
        this.name = dianqiName;
        this.iconname = iconname;
        this.type = type;
        this.addr = addr;
        this.channel = channel;
        this.chlType = chanleType;
        this.initDevice();
    }

    // 设置灯的开关状态
    public void setOnOffState(boolean on) {
        if (on) {
            this.isOn = 1;
        } else
            this.isOn = 0;
    }

    /**
     * A null iconname reads as "1" but is not stored, unlike getIconNameWithState, which writes
     * it.
     */
    public String getIconType() {
        if (iconname == null)
            return "1";
        return iconname;
    }

    /**
     * Returns null when the name is not a number or its value is past the end of the resource
     * array; for example, "3" gives index 3 of dianqi_type_icon.
     */
    private String getDianqiIconName(String sImageName) {
        // 获取图片的类型
        int imageType = 0;
        try {
            imageType = Integer.parseInt(sImageName);
        } catch (NumberFormatException e) {
            return null;
        }
        Resources resource = MingouApplication.getInstance().setting.getContext().getResources();
        String[] imageList = resource.getStringArray(R.array.dianqi_type_icon);
        if (imageType < imageList.length)
            return imageList[imageType];
        return null;

    }

    public String getIconLight(boolean isOn) {
        String iconPath;
        if (iconLight == null) {
            iconPath = "file:///android_asset/" + "yl_light_icon_0" + (isOn ? "_on" : "") + ".png";
        } else {
            iconPath = "file:///android_asset/" + iconLight + (isOn ? "_on" : "") + ".png";
        }
        return iconPath;
    }

    public String getIconNameWithState() {
        String iconPath;
        // Side effect: a null iconname is stored as "1", while this call returns the fixed
        // simpledeng_1.png asset.
        if (iconname == null) {
            iconname = "1";
            iconPath = "file:///android_asset/" + "simpledeng_1" + ".png";
            return iconPath;
        }
        // 找不到对应图标时返回原始图标名
        iconPath = iconname;
        String dianqiIconName = getDianqiIconName(iconname);
        if ((dianqiIconName != null)) {
            if (type == 0)
                iconPath = "file:///android_asset/" + dianqiIconName;
            else
                iconPath = "file:///android_asset/" + dianqiIconName;
        }

        // 调试模式
        {
            L.d("addr = " + this.addr + " channel = " + this.channel + " onoff = " + this.isOn + " name = "
                    + name + "-" + iconname + " type = " + this.type);
        }
        return iconPath;
    }

    /**
     * Maps type to an icon number, which getDianqiIconName later uses as the array index. For
     * example, type 37 gives "2", and any type not listed gives "1".
     */
    public void updateIcon() {
        int index;
        switch (type) {
        case 2:
        case 37:
        case 56:
        case 72:
            index = 2;
            break;
        case 22:
        case 25:
        case 76:
            index = 3;
            break;
        case 4:
        case 73:
            index = 4;
            break;
        case 7:
        case 74:
            index = 5;
            break;
        case 8:
        case 13:
            index = 6;
            break;
        case 17:
        case 33:
            index = 7;
            break;
        case 9:
        case 75:
            index = 8;
            break;
        case 28:
        case 44:
        case 52:
            index = 9;
            break;
        case 31:
            index = 12;
            break;
        case 38:
            index = 13;
            break;
        case 41:
        case 48:
            index = 14;
            break;
        case 30:
        case 32:
        case 34:
        case 35:
        case 39:
        case 42:
        case 49:
            index = 15;
            break;
        case 40:
        case 43:
        case 50:
            index = 16;
            break;
        case 45:
        case 46:
        case 51:
            index = 17;
            break;
        case 29:
            index = 18;
            break;
        case 27:
            index = 19;
            break;
        default:
            index = 1;
        }

        // Overwrites whatever iconname held before, including a value set through setData.
        iconname = index + "";

    }

}
