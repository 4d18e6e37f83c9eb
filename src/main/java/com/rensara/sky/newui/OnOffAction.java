/*
 * Turns an on/off request for one appliance bean into the command its device type needs, using the
 * device taken from the bean at construction. Depending on the bean's type code, doAction sends a
 * stored infrared remote button, calls a protocol device's switch or send method with an index,
 * uses the infrared air on/off instructions, or falls back to the device's generic settingOnOff.
 * Every branch except the fallback casts the device or reads yktbtns by position, so the bean's
 * type must match its device class and button list.
 */
package com.rensara.sky.newui;

import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.data.DianqiIconView;
import com.rensara.sky.data.YaokongqiBtnBean;
import com.rensara.sky.devices.device;
import com.rensara.sky.devices.irDevice;
import com.rensara.sky.devices.protocolDevice;
import com.rensara.sky.devices.protocolGongfang;
import com.rensara.sky.devices.protocolPlayer;
import com.rensara.sky.devices.protocolTV;
import com.rensara.sky.util.L;

public class OnOffAction {
    private DianqiBean dianqiBean;
    private device mCurDevice;

    public OnOffAction(DianqiIconView view) {
        dianqiBean = view.bean;
        mCurDevice = dianqiBean.getDevice();
    }

    public OnOffAction(DianqiBean self) {
        dianqiBean = self;
        mCurDevice = dianqiBean.getDevice();
    }

    /**
     * Only asks the device to check its on state; nothing is returned here.
     */
    public void isOn() {
        if (mCurDevice == null) {
            L.d("mCurDevice == null");
            return;
        }
        mCurDevice.isOn();

    }

    public void doAction(boolean bIsOn) {

        if (bIsOn) {
            L.e("开");
        } else {
            L.e("关");
        }
        if (mCurDevice == null) {
            L.d("mCurDevice == null");
            return;
        }

        // Type 41 sends remote button 2 for on and button 3 for off, so yktbtns needs at least
        // four entries; the button's addr and channel go through a new irDevice.
        if (dianqiBean.type == 41) {
            YaokongqiBtnBean yk;
            int nIndex = 2;
            if (bIsOn) {
                nIndex = 2;
            } else {
                nIndex = 3;
            }
            yk = (YaokongqiBtnBean) dianqiBean.yktbtns.get(nIndex);
            irDevice irDev = new irDevice();
            irDev.sendInstruction(yk.addr, yk.channel);
        }
        else if (dianqiBean.type == 24) {
            // Type 24 switches with index 1 for on and 2 for off.
            int nIndex = 2;
            if (bIsOn) {
                nIndex = 1;
            } else {
                nIndex = 2;
            }

            protocolDevice mDevice = (protocolDevice) mCurDevice;
            mDevice.qiehuan(nIndex);

        } else if (dianqiBean.type == 39 || dianqiBean.type == 40 || dianqiBean.type == 46) {

            // Types 39, 40 and 46 send 3 for on and 4 for off; 40 and 46 both go through
            // protocolPlayer.
            int nIndex = 4;
            if (bIsOn) {
                nIndex = 3;
            } else {
                nIndex = 4;
            }
            if (dianqiBean.type == 39) {
                protocolGongfang Dun = (protocolGongfang) mCurDevice;
                Dun.send(nIndex);
            } else if (dianqiBean.type == 40) {
                protocolPlayer tv = (protocolPlayer) mCurDevice;
                tv.send(nIndex);
            } else if (dianqiBean.type == 46) {

                protocolPlayer tv = (protocolPlayer) mCurDevice;
                tv.send(nIndex);
            }

        } else if (dianqiBean.type == 28) {
            // Type 28 uses the opposite indices: 4 for on, 3 for off.
            int nIndex = 3;
            if (bIsOn) {
                nIndex = 4;
            } else {
                nIndex = 3;
            }

            protocolTV tvDevice = (protocolTV) mCurDevice;
            tvDevice.send(nIndex);
        } else if ((dianqiBean.type == 42) || (dianqiBean.type == 43) || (dianqiBean.type == 44)) {
            {
                // Types 42 to 44 send button 1 and type 45 sends button 2 whatever bIsOn is, so
                // both toggle states send the same command.
                YaokongqiBtnBean yk = (YaokongqiBtnBean) dianqiBean.yktbtns.get(1);
                irDevice irDev = new irDevice();
                irDev.sendInstruction(yk.addr, yk.channel);
            }
        } else if (dianqiBean.type == 45) {
             {
                YaokongqiBtnBean yk = (YaokongqiBtnBean) dianqiBean.yktbtns.get(2);
                irDevice irDev = new irDevice();
                irDev.sendInstruction(yk.addr, yk.channel);
            }
        } else if (dianqiBean.type == 37) {

            irDevice irDev = (irDevice) mCurDevice;
            if (bIsOn) {
                irDev.airOnInstruction();
            } else {
                irDev.airOffInstruction();
            }
        } else {
            // Any other type is switched with settingOnOff, 1 for on and 0 for off.
            if (bIsOn) {
                mCurDevice.settingOnOff(1);
            } else {
                mCurDevice.settingOnOff(0);
            }
        }

    }

}
