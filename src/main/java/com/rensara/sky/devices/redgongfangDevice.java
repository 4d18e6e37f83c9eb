/*
 * Drives a type 42 device on module 4 through the irDevice base. open and close send learned
 * button 0 or 1 from dianqi when it is set, which needs at least two buttons; otherwise they send
 * channel 1 or 2 on the device address. HDMI sends a channel computed from its argument, and
 * combineIntructions either opens or sends channel 0x1e.
 */
package com.rensara.sky.devices;

import com.rensara.sky.data.YaokongqiBtnBean;

public class redgongfangDevice extends irDevice {
	public redgongfangDevice() {
		super();
        onOff = 0;
        module = 4;
        type = 42;
	}

	@Override
	public void settingOnOff(int t) {
		if (isClone) {
			onOff = t;
			return;
		}

		if (t > 0) {
			open();
		} else {
			close();
		}
		if (isSceneMode) {
			onOff = t;
		}
	}

	public void open() {
		if (dianqi != null) {
			if (dianqi.yktbtns == null || dianqi.yktbtns.size() <= 1) {
				return;
			}
			YaokongqiBtnBean item = dianqi.yktbtns.get(0);
			sendInstruction(item.addr, item.channel);
		} else {
			sendInstruction(this.addr, 1);
		}
	}

	public void close() {
		if (dianqi != null) {
			if (dianqi.yktbtns == null || dianqi.yktbtns.size() <= 1) {
				return;
			}
			YaokongqiBtnBean item = dianqi.yktbtns.get(1);
			sendInstruction(item.addr, item.channel);
		} else {
			sendInstruction(this.addr, 2);
		}
	}
	
	public void HDMI(int type){
		  // The input number becomes channel type + 14, so 1 gives 15 and 2 gives 16; dianqi
		  // buttons are not used here.
		  sendInstruction(this.addr, type + 14);
	}
	

    @Override
    public void combineIntructions(){
        if(onOff == 1){
            open();
        }
        else{ 
        	 sendInstruction(this.addr, 0x1e);
        }
    }
}
