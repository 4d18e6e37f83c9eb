/*
 * Player variant of the cinema device (module 67) that sends any operation code as a two-byte
 * instruction under command 0x4D and routes replies to deviceMgr's delegate. State decoding is
 * inherited, so only 0x01 and 0x02 replies change onOff.
 */
package com.rensara.sky.devices;

import android.util.Log;

public class cinemaPlayer extends cinemaDevice {
	private String TAG = "cinemaPlayer";
	
	public cinemaPlayer() {
		super();
		
		iconName = "protocolPlayer";
		iconCount = 1; 
		module = 67;
	}
	
	public cinemaPlayer(boolean aslearn, int _addr) {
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
		// A nonzero reply goes to instructionIsError with no message; otherwise the delegate, if
		// set, gets result 0.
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
