/*
 * Drives a TV through the irDevice base, with module 4 and type 41, by sending button codes. When
 * dianqi is set, each action uses a learned button from dianqi.yktbtns by position: 0 opens, 1
 * closes, and 2 and 3 select the two HDMI inputs. When dianqi is null, it sends fixed channel 1 to
 * 4 on the device's own address. settingOnOff and combineIntructions pick among these from the
 * on/off value.
 */
package com.rensara.sky.devices;

import com.rensara.sky.data.YaokongqiBtnBean;
import com.rensara.sky.util.L;

public class redBofangTVDiangeDevice extends irDevice{
	public redBofangTVDiangeDevice(){
        super();
        onOff = 0;
        module = 4;
        type = 41;
    }
	
	
    @Override
    public void settingOnOff(int t){
        // A clone only records the requested state and sends nothing.
        if(isClone){
            onOff = t;
            return;
        }
        
        if(t > 0){
            open();
        }
        else{
        	// Turning off goes through closeinScene, not this class's close.
        	closeinScene();
        }
        
        // onOff is written here only in scene mode; otherwise it keeps its old value.
        if(isSceneMode){
            onOff = t;
        }
    }
	
	   public void open(){
	        if(dianqi != null){
	            // At least two learned buttons must exist; with zero or one, nothing is sent.
	            if(dianqi.yktbtns == null || dianqi.yktbtns.size() <= 1){
	                return;
	            }
	            
	            YaokongqiBtnBean item = dianqi.yktbtns.get(0);
	            sendInstruction(item.addr, item.channel);
	        }
	        else{
	            sendInstruction(this.addr, 1);
	        }
	   }
	   
	   public void close(){
	        if(dianqi != null){
	            if(dianqi.yktbtns == null || dianqi.yktbtns.size() <= 1){
	                return;
	            }
	            
	            YaokongqiBtnBean item = dianqi.yktbtns.get(1);
	            sendInstruction(item.addr, item.channel);
	        }
	        else{
	            sendInstruction(this.addr, 2);
	        }
	   }
	   
	   public void HDMI1(){
		   if(dianqi != null){
	            // HDMI1 reads button 2 and so needs three learned buttons; HDMI2 below needs four.
	            if(dianqi.yktbtns == null || dianqi.yktbtns.size() <= 2){
	                return;
	            }
	            
	            YaokongqiBtnBean item = dianqi.yktbtns.get(2);
	            sendInstruction(item.addr, item.channel);
	        }
	        else{
	            sendInstruction(this.addr, 3);
	        }
	   }
	   
	   public void HDMI2(){
		   if(dianqi != null){
	            if(dianqi.yktbtns == null || dianqi.yktbtns.size() <= 3){
	                return;
	            }
	            
	            YaokongqiBtnBean item = dianqi.yktbtns.get(3);
	            sendInstruction(item.addr, item.channel);
	        }
	        else{
	            sendInstruction(this.addr, 4);
	        }
	   }
	   
	   @Override
	   public void combineIntructions(){
	        L.i("combineIntructions red device  onOff = "+onOff);
	        if(onOff == 1){
	            open();
	        }
	        else{
	        	 // In the off state this sends channel 0x1e on the device address instead of
	        	 // calling close or closeinScene.
	        	 sendInstruction(this.addr, 0x1e);
	        }
	    }
}
