/*
 * Player on top of protocolDevice that sends numbered commands on module 0x4d. It runs no status
 * queries, so getUpdateCount and updateStatus are 0. Successful replies are forwarded to the
 * delegate with value 0 and do not change onOff.
 */
package com.rensara.sky.devices;

import android.util.Log;

public class protocolPlayer extends protocolDevice {

	private String TAG = "protocolPlayer";
	public protocolPlayer(){
		iconName = "protocolPlayer";
		iconCount = 1;
	}
	
	public int getUpdateCount() {
		return 0;
	}
	
	public int updateStatus()
	{
		return 0;
	}
	
	public void send(int inNum) {
		instruction ins = instruction.singleInstance();
		// The command number is inNum itself, always sent with type 2.
		this.makeMyInstruction(0 + inNum, 2);
		deviceMgr.singleInstance().sendInstruction(this, 0x4d, ins.makePackage(), ins.dataLength, true);
	}

	@Override
	public void instructionIsReply(int module, byte[] dat) {
		instruction ins = instruction.singleInstance();
		ins.dePackage(dat);
		// A failed reply goes to instructionIsError and is not forwarded.
		if (ins.getReply() != ((byte) 0)) {
			Log.e(TAG, "[inchingDevice]instructionIsReply:reply fail:" + module);
			instructionIsError(module, null);
			return;
		}

		deviceMgr devMgr = deviceMgr.singleInstance();
		if (devMgr.delegate != null) {
			devMgr.delegate.instructionIsReply(this, module, 0);
		}
	}

}
