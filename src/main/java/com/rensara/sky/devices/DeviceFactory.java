/*
 * Turns a stored appliance record into a live device object. The record's numeric type code picks
 * the device subclass, and several codes can share one subclass. After that, the record's type,
 * address, channel, name and channel type are copied onto the new object, whatever subclass was
 * chosen. Only the static buildFrom does any work, so no instance of the factory is needed.
 */
package com.rensara.sky.devices;

import com.rensara.sky.data.DianqiBean;

public class DeviceFactory{
    public  DeviceFactory()
    {

    }

    /**
     * Returns a fresh device on every call and never reuses an earlier one. It reads dianqi's
     * fields directly, so the argument must be non-null.
     */
    static public device buildFrom(DianqiBean dianqi)
    {
        // This plain device is what comes back for any type code the switch does not list, such as
        // 5, 6 or 10. Those records still get their fields copied below.
        device device=new device();
        switch (dianqi.type) {
            case 1:
                device = new  switcherDevice();
                break;
            // Grouped case labels fall through to one constructor. Types 2, 56 and 72 all build an
            // airCondition, and the subclass alone does not tell these codes apart.
            case 2:
            case 56:
            case 72:
                device = new airCondition();
                break;
            case 3:
                device = new inchingDevice ();
                break;
            case 4:
            case 73:
                device = new floorHeating();
                break;
            case 7:
            case 74:
                device = new xinfeng();
                break;
            case 8:
                device = new adjustLight();
                break;
            case 9:
            case 75:
                device = new backgroundMusic();
                break;
            case 13:
                device = new adDevice();
                break;
            case 17:
                device = new remoteController();
                break;
            case 22:
            case 23:
            // The braces only scope the statement. The break after them still ends this group, so
            // codes 22, 23 and 32 all give a wirelessDevice.
            case 32: {
                device = new wirelessDevice();
            }
            break;
            case 24:
                device = new protocolProjector();
                break;
            case 25:
            case 29:
            case 76:
                device = new protocolCurtain();
                break;
            case 26:
                device = new protocolLight();
                break;
            case 27:
                device = new protocolDevice();
                break;
            case 28:
                device = new protocolTV();
                break;
            case 30:
                device = new inputDevice();
                break;
            case 31:
                device = new airQualityDevice();
                break;
            case 33:
            case 37:
            case 38:
                device = new irDevice();
                break;
            case 34:
                device = new  protocolZiDingYi();
                break;
            case 35:
                device = new wirelessZuanfaqiDevice();
                break;

            case 39:
                device = new protocolGongfang();
                break;

            case 40:
            case 46:
                device = new protocolPlayer();
                break;

            case 41:
                device = new redprojectorDevice();
                break;

            case 42:
                device = new redgongfangDevice();
                break;

            case 43:
            case 44:
            case 45:
                device = new redBofangTVDiangeDevice();
                break;
            // Codes 48 to 52 each map to their own cinema device subclass, one code per class.
            case 48:
                device = new cinemaDevice();
                break;
            case 49:
                // 电影工房
                device = new cinemaGongfang ();
                break;
            case 50:
                device = new cinemaPlayer();
                break;
            case 51:
                device  = new cinemaPlayer2 ();
                break;
            case 52:
                device = new cinemaTV();
                break;
        }
        // These copies run after the switch for every branch, including the default. This is what
        // lets a device keep its exact original code, for example 72 rather than 2.
        device.type=dianqi.type;
        device.addr=dianqi.addr;
        device.channel=dianqi.channel;
        device.name=dianqi.name;
        // The record's chlType field is stored under the device's channelType name.
        device.channelType=dianqi.chlType;
        return device;

    }
}
