/*
 * Switches one channel of a module 1 device on and off and keeps onOff in step with replies. When
 * flag 64 is set, open and close send the stored insOpen or insClose bytes, and updateOnOff,
 * pingpong and updateStatus send no query. Otherwise open and close build command 1 or 2 with the
 * shared instruction. instructionIsReply decodes the result, updates onOff and dianqi, and reports
 * to the manager's delegate.
 */
package com.rensara.sky.devices;

import android.util.Log;

public class switcherDevice extends device {
    private String TAG = "switcherDevice";
    
    /**
     * Stored packets that open and close send when flag 64 is set; a len of 0 means nothing is
     * stored.
     */
    simpleData insOpen;
    simpleData insClose;
    
    public switcherDevice(){
    	super();
        onOff = 0;
        module = 1;
        
        insOpen = new simpleData();
        insClose = new simpleData();
        
        type = 1;
    }
    
    @Override
    public void settingOnOff(int t){
        // A clone only stores the value; no packet goes out.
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
        
        // Outside scene mode, onOff changes when the command 1 or 2 reply arrives.
        if(isSceneMode){
            onOff = t;
        }
    }
    
    public void updateOnOff() {
    	if (hasFlag(64)) {
			return;
		}
    	Log.e("updateOnOff", "addr = " + module + " channel = " + channel);
    	instruction ins = instruction.singleInstance();
    	// The reply to command 97 under tag 11 is decoded by the 9/11 branch of
    	// instructionIsReply.
    	makeMyInstruction(97, 0);
    	deviceMgr.singleInstance().sendInstruction(this, 11, 
    			ins.makePackage(), ins.dataLength, true);
    }
    
    public void pingpong() {
		if (hasFlag(64)) {
			return;
		}
		instruction ins = instruction.singleInstance();
		// Command 4 under tag 9 gets the same status decoding as the tag 11 query.
		makeMyInstruction(4, 0);
		deviceMgr.singleInstance().sendInstruction(this, 9, ins.makePackage(), ins.dataLength, true);
	}
    
    @Override
    public device startClone(){
        switcherDevice dev = (switcherDevice)super.startClone();
        
        // Carries this device's on/off value into the clone through settingOnOff.
        dev.settingOnOff(onOff);
        return dev;
    }
    
    @Override
    public void instructionIsReply(int cmd, byte[] data){
        int retOnOff = 0;
        
        replyInstruction reply = replyInstruction.singleInstance();
        reply.dePackage(data);
        int e = reply.getReply();
        if(e != 0){
            Log.e(TAG, "instructionIsReply:reply fail:" + cmd);
            instructionIsError(cmd, null);
            return;
        }
        
        int len = reply.getParamLength();
        switch (cmd) {
        case 1:
        	onOff = 1;
        	Log.e(TAG, "打开成功");
        	break;
        case 2:
        	onOff = 0;
        	Log.e(TAG, "关闭成功");
        	break;
        case 9:
        case 11:
        	// An empty parameter block, or a packet of 9 bytes or fewer, counts as off.
        	if(len <= 0 || data.length <= 9){
        		onOff = 0;
        		break;
        	}
        	// Byte 9 holds channel bits; getBit picks the one for this channel.
        	int val = (data[9] & 0xff);
        	retOnOff = device.getBit(val, this.channel);
        	onOff = retOnOff > 0 ? 1 : 0;
        	if (onOff == 1) {//opened
        		Log.e(TAG, "查询状态为开");
        	}else {//closed
        		Log.e(TAG, "查询状态为关");
        	}
        	break;
        default:
            Log.e(TAG, "instructionIsReply:bad cmd:" + cmd);
            return;
        }
        // retOnOff stays 0 for replies to commands 1 and 2, so the delegate gets 0 for those and
        // the channel bit for queries.
        if (dianqi != null) {
        	dianqi.setOnOffState(onOff == 1 ? true:false);
		}
        
        deviceMgr.singleInstance().delegate.instructionIsReply(this, cmd, retOnOff);
    }
    
    public void open(){
        if(hasFlag(64)){
            // A stored length of 0 means no packet, so nothing is sent.
            if(insOpen != null && insOpen.len > 0){
                deviceMgr.singleInstance().sendInstruction(this, 1, insOpen.ins, insOpen.len, true);
            }
        }
        else{
            instruction ins = instruction.singleInstance();
            makeMyInstruction(1, 0);
            deviceMgr.singleInstance().sendInstruction(this, 1, 
    				ins.makePackage(), ins.dataLength, true);
        }
    }
    
    public void close(){
        if(hasFlag(64))
        {
            if(insClose.len > 0){
                deviceMgr.singleInstance().sendInstruction(this, 2, insClose.ins, insClose.len, true);
            }
        }
        else{
            instruction ins = instruction.singleInstance();
            makeMyInstruction(2, 0);
            deviceMgr.singleInstance().sendInstruction(this, 2, 
    				ins.makePackage(), ins.dataLength, true);
        }
    }
    
    @Override
    public boolean decodeCommand(byte[] ins){
        if(super.decodeCommand(ins) == false)
            return false;
        
        // Command 4 counts as off, the same as command 2.
        int cmd = ins[0] & 0xff;
        switch(cmd){
        case 1:
            onOff = 1;
            break;
        case 2:
        case 4:
            onOff = 0;
            break;
        default:
            break;
        }
        return true;
    }
    
    @Override
    public void combineIntructions(){
        // Runs the base work first, then sends the stored state again.
        super.combineIntructions();
        settingOnOff(onOff);
    }
    
    @Override
    public int updateStatus(){
        // With flag 64 set, no query is sent and 0 updates are counted; otherwise one query is
        // counted.
        if(hasFlag(64)){
            return 0;
        }
        updateOnOff();
        
        return 1;
    }
    
    @Override
    public int getUpdateCount(){
        return 1;
    }
    
}
