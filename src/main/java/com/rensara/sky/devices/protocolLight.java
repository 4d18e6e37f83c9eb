/*
 * Protocol light that addresses one channel. pingpong carries light_channel as its first
 * parameter. Query and toggle replies both read the state from byte 10.
 */
package com.rensara.sky.devices;

import android.util.Log;

public class protocolLight extends protocolDevice {

	private String TAG = "protocolLight";
	// 通道号
	public int light_channel;

	public protocolLight() {
		iconName = "chuanglian";
		iconCount = 1;
	}
	
	public void pingpong() {
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(4, 2);
		// Unlike the base pingpong, this sends {light_channel, 0}.
		int[] params = new int[] { light_channel, 0 };
		ins.setParams(params);
		deviceMgr.singleInstance().sendInstruction(this, 0x09, ins.makePackage(), ins.dataLength, true);
	}
	
	public int getUpdateCount() {
		return 1;
	}
	
	public int updateStatus()
	{
		// Sends one query, which matches getUpdateCount.
		this.updateOnOff();
		return 1;
	}
	
	public void instructionIsReply(int module, byte[] dat) {
		instruction ins = instruction.singleInstance();
		ins.dePackage(dat);
		if (ins.getReply() != ((byte) 0)) {
			Log.e(TAG, "[inchingDevice]instructionIsReply:reply fail:" + module);
			instructionIsError(module, null);
			return;
		}

		switch (module) {
		case 0x01:
			Log.e(TAG, "打开成功");
			onOff = 1;
			break;
		case 2:
			Log.e(TAG, "关闭成功");
			onOff = 0;
			break;
		case 0xb:
		// Query (0x0b) and pingpong (0x09) replies both carry the state at dat[10]; any non-zero
		// value means on.
		case 0x09:
			Log.e(TAG, "查询开关成功,开关为:" + onOff);
			onOff = ((dat[10] & 0xFF) > 0 ? 1 : 0);
			break;
		default:
			Log.e(TAG, "[backgroundMusic]instructionIsReply:bad cmd: " + module);
			return;
		}

		if (this.dianqi != null) {
			dianqi.setOnOffState(onOff == 1 ? true : false);
		}

		deviceMgr devMgr = deviceMgr.singleInstance();
		if (devMgr.delegate != null) {
			devMgr.delegate.instructionIsReply(this, module, 0);
		}
	}
}
