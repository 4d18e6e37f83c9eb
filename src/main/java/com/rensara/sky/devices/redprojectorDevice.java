/*
 * Drives a projector through the irDevice base with module 4 and type 41, the same values the TV
 * class uses. Each action sends a learned button from dianqi.yktbtns by position: 0 opens, 1
 * closes, and 2 and 3 select the HDMI inputs. With no dianqi, it sends fixed channel 1 to 4 on its
 * own address. settingOnOff and combineIntructions both pick open or close from the on/off value.
 */
package com.rensara.sky.devices;

import com.rensara.sky.data.YaokongqiBtnBean;

public class redprojectorDevice extends irDevice{
	public redprojectorDevice(){
        super();
        onOff = 0;
        module = 4;
        type = 41;
    }
	
	
    @Override
    public void settingOnOff(int t){
        // A clone only stores the state; no command is sent.
        if(isClone){
            onOff = t;
            return;
        }
        
        if(t > 0){
            open();
        }
        else{
        	close();
        }
        
        // onOff is written here only in scene mode.
        if(isSceneMode){
            onOff = t;
        }
    }
	
	   public void open(){
	        if(dianqi != null){
	            // Two learned buttons must exist even though only button 0 is read; with fewer,
	            // nothing is sent.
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
	            // HDMI1 reads button 2 and so needs three buttons; HDMI2 needs four.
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
	        // Unlike the TV and type 42 classes, the off state here sends close.
	        if(onOff == 1){
	            open();
	        }
	        else{
	        	close();
	        }
	    }
}
