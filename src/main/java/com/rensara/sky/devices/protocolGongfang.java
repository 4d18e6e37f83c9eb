/*
 * Protocol device that sends numbered commands on module 0x4d and tracks curCmdIndex from decoded
 * commands. It has no status query. Replies only forward to the delegate, without touching onOff
 * or dianqi.
 */
package com.rensara.sky.devices;

import android.util.Log;

public class protocolGongfang extends protocolDevice {

	private String TAG = "protocolGongfang";

	/**
	 * Set to 0 by open, 1 by close, and index + 1 by a 0x10 command whose third byte is 0x02.
	 */
	public int curCmdIndex = 0; // 切换若成功要+1

	public void send(int inNum) {
		instruction ins = instruction.singleInstance();
		// The command number is inNum itself, always sent with type 2.
		this.makeMyInstruction(0 + inNum, 2);
		deviceMgr.singleInstance().sendInstruction(this, 0x4d, ins.makePackage(), ins.dataLength, true);
	}

	public protocolGongfang(){
		iconName = "protocolGongfang";
		iconCount = 1;
	}

	/**
	 * Zero updates, which matches updateStatus sending nothing.
	 */
	public int getUpdateCount() {
		return 0;
	}
	
	public int updateStatus()
	{
		return 0;
	}
	

	@Override
	public void qiehuan(int inIndex) {
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(0x10, 2);
		int params[] = { 0, inIndex };
		ins.setParams(params);
		deviceMgr.singleInstance().sendInstruction(this, 0x3c, ins.makePackage(), ins.dataLength, true);
	}

	@Override
	public void instructionIsReply(int module, byte[] dat) {
		instruction ins = instruction.singleInstance();
		ins.dePackage(dat);
		// A failed reply goes to instructionIsError; a successful one is passed on with value 0.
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

	@Override
	public boolean decodeCommand(byte params[]) {
		if (!super.decodeCommand(params))
			return false;

		switch (0x0ff & params[0]) {

		case 0x01:
			onOff = 1;
			curCmdIndex = 0;
			break;
		case 0x02:
			onOff = 0;
			curCmdIndex = 1;
			break;
		case 0x10:
			// For example, params[4] = 3 gives curCmdIndex 4. Afterwards, control falls through
			// into default, which does nothing.
			if ((params[2] & 0xFF) == 0x02) {
				curCmdIndex = ((params[4] & 0xff) + 1);
			}
		default:
			break;
		}

		return true;
	}
}
