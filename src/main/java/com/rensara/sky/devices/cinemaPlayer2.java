/*
 * Second player variant that behaves like cinemaPlayer but reports module 68. It sends operation
 * codes under command 0x4D and forwards replies to deviceMgr's delegate.
 */
package com.rensara.sky.devices;

import android.util.Log;

public class cinemaPlayer2 extends cinemaDevice {
	/**
	 * Shares the tag of cinemaPlayer, so log lines from both classes look the same.
	 */
	private String TAG = "cinemaPlayer";
	
	public cinemaPlayer2() {
		super();
		
		iconName = "protocolPlayer";
		iconCount = 1; 
		module = 68;
	}
	
	public cinemaPlayer2(boolean aslearn, int _addr) {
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
		
		makeMyInstruction((int) (0 + operate), 2);
		
		deviceMgr mgr = deviceMgr.singleInstance();
		
		mgr.sendInstruction(this, 0x4D, ins.makePackage(), ins.dataLength, true);
	}	
	
	@Override 
	public void instructionIsReply(int cmd, byte[] datas) {

		instruction ins = instruction.singleInstance();
		ins.dePackage(datas);
		// A nonzero reply code means failure: report an error without a message and skip the
		// success callback.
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
