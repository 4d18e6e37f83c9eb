/*
 * Gongfang variant of the cinema device (module 66) that sends operation codes under command 0x4D
 * and tracks a current command index from decoded replies.
 */
package com.rensara.sky.devices;

import android.util.Log;

public class cinemaGongfang extends cinemaDevice {
	private String TAG = "cinemaGongfang";
	/**
	 * Declared again here, so it hides cinemaDevice.curCmdIndex; code holding a cinemaDevice
	 * reference reads the inherited field instead.
	 */
	public int curCmdIndex = 0;
	
	public cinemaGongfang() {
		super();
		
		iconName = "protocolGongfang";
		iconCount = 1; 
		module = 66;
	}
	
	public cinemaGongfang(boolean aslearn, int _addr) {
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
		// A nonzero reply code is reported as an error with a null message and skips the
		// delegate's success callback.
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
	// 解释命令
	@Override 
	public boolean decodeCommand(byte[] datas) {
		
		if (!super.decodeCommand(datas)) {
			return false;
		}
 

		int itype = datas[0] & 0xFF;
		
		switch (itype) {
		case 0x01:
			onOff = 1;
			curCmdIndex = 0;
			break;
		case 0x02:
			onOff = 0;
			curCmdIndex = 1;
			break;
		case 0x10:
			int data = datas[2] & 0xFF;
			// Sub-type 2 takes the index from the fifth byte plus one, so a fifth byte of 3 gives
			// index 4; for 0x01 and 0x02 the parent has already set onOff.
			if (data == 2) {
				curCmdIndex = (datas[4] & 0xFF)+1;
			}
			break;
		}
		
		return true;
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
