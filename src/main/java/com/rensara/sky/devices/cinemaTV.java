/*
 * Television variant of the cinema device (module 69); it differs from the player classes by
 * sending operation codes under command 0x4C instead of 0x4D.
 */
package com.rensara.sky.devices;

import android.util.Log;

public class cinemaTV extends cinemaDevice {
	private String TAG = "cinemaTV";
	
	public cinemaTV() {
		super();
		module = 69;
		iconName = "protocolTV";
		iconCount =  1;
	}
	
	public cinemaTV(boolean aslearn, int _addr) {
		this();
		isLearn = aslearn;
		addr = _addr;
		if (aslearn) {
			channelType = 255;
		} else {
			channelType = 0;
		}
		channel = 1;
	}
	
	
	public void send(int operate) {
		
		instruction ins = instruction.singleInstance();
		
		// The operation code is passed straight through as the instruction parameter, with length
		// 2.
		makeMyInstruction((int) (0 + operate), 2);
		
		deviceMgr mgr = deviceMgr.singleInstance();
		
		mgr.sendInstruction(this, 0x4C, ins.makePackage(), ins.dataLength, true);
	}	
	
	 
	@Override 
	public void instructionIsReply(int cmd, byte[] datas) {

		instruction ins = instruction.singleInstance();
		ins.dePackage(datas);
		// A nonzero reply is treated as failure and reported through instructionIsError with a
		// null message.
		if (ins.getReply() != 0) { // 失败
			Log.e(TAG, "[inchingDevice]instructionIsReply:reply fail:" + cmd);
			instructionIsError(cmd, null);
			return;
		}
		
		deviceMgr mgr = deviceMgr.singleInstance();
		if (mgr.delegate != null) {
			mgr.delegate.instructionIsReply(this, cmd, 0);
		}
	}
	
	@Override
	public int getUpdateCount() {
		return 0;
	}
	@Override
	public int updateStatus() {
		return 0;
	}
}
