/*
 * Builds a placeholder device whose name marks an unrecognised instruction and appends a label
 * chosen by module number, which stays empty for unlisted modules. Address 0 adds a broadcast
 * on/off note; any other address adds the address and channel.
 */
package com.rensara.sky.devices;

public class dummyDevice extends device{
	public dummyDevice(int _module, int _addr, int _channel, int _channelType, int _actOpenClose){
		super();
		module = _module;
		type = 0;
		name="未能识别指令";
		String strModule ="";
		if(_module == 1){
			strModule = "开关";
		}
		else if(_module == 3){
			strModule = "调光";
		}
		else if(_module == 2){
			strModule = "点动";
		}
		else if(_module == 4){
			strModule = "红外";
		}
		else if(_module == 5){
			strModule = "地址";
		}
		else if(_module == 8){
			strModule = "协议";
		}
		else if(_module == 10){
			strModule = "AD";
		}
		else if(_module == 33){
			strModule = "无线";
		}
		
		
		if(_addr==0){//地址为0代表广播
			if(_actOpenClose == 1 ) {
				name += "(" + strModule + "模块:广播全开)";
			}else if(_actOpenClose == 2){
				name += "(" + strModule + "模块:广播全关)";
			}else{
				name += "(" + strModule + "模块)";	
			}
		}else{
			String channelName="";
			if(_channelType==1){
				channelName="多通道";
			}else {
				channelName=""+_channel;
			}
			// On/off text is added only for modules 1 and 3; module 3, address 5, channel 2,
			// action 1 gives a suffix ending ":5-2 开)".
			if(_module==1||_module==3){
				if(_actOpenClose == 1){
					channelName = channelName + " 开";
				}else if(_actOpenClose == 2){
					channelName = channelName + " 关";
				}
			}
			name += "(" + strModule + "模块:" + _addr + "-" + channelName + ")";
		}
	}
}
