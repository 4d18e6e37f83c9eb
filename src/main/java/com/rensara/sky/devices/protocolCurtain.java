/*
 * Curtain on top of protocolDevice, adding stop, set-percent and two study commands. Status is
 * read with the inherited updateOnOff query on module 0x0b. Replies for open, close and the query
 * update onOff, then notify dianqi and the delegate.
 */
package com.rensara.sky.devices;

import android.util.Log;

import com.rensara.sky.ui.OpenCloseStopAction;

public class protocolCurtain extends protocolDevice implements OpenCloseStopAction {

	private String TAG = "protocolCurtain";

	public protocolCurtain() {
		iconName = "chuanglian";
		iconCount = 1;
	}

	@Override
	public void stop() {
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(0x10, 2);
		deviceMgr.singleInstance().sendInstruction(this, 0x2d, ins.makePackage(), ins.dataLength, true);
	}

	public void setPercent(int inNum) {
		instruction ins = instruction.singleInstance();
		// Sends {0, inNum} on module 0x41; inNum is not range-checked.
		this.makeMyInstruction(7, 2);
		int params[] = { 0, inNum };
		ins.setParams(params);
		Log.e("cettain", "setPercent");
		deviceMgr.singleInstance().sendInstruction(this, 0x41, ins.makePackage(), ins.dataLength, true);
	}

	public void studyWithDirection(int inNum) {
		instruction ins = instruction.singleInstance();
		// Direction study sends command 0x32 on module 0x42, and the other study method sends
		// command 8 on module 0x43.
		this.makeMyInstruction(0x32, 2);
		int params[] = { 0, inNum };
		ins.setParams(params);
		deviceMgr.singleInstance().sendInstruction(this, 0x42, ins.makePackage(), ins.dataLength, true);
	}

	public void studyWithXingchen(int inNum) {
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(8, 2);
		int params[] = { 0, inNum };
		ins.setParams(params);
		deviceMgr.singleInstance().sendInstruction(this, 0x43, ins.makePackage(), ins.dataLength, true);
	}

	// 查询电器状态逻辑
	public int updateStatus() {
		// Sends one query, which matches the 1 returned by getUpdateCount.
		this.updateOnOff();
		return 1;
	}

	@Override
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
			Log.e(TAG, "查询开关成功,开关为:" + onOff);
			// Any non-zero byte at offset 10 counts as open.
			onOff = ((dat[10] & 0xFF) > 0 ? 1 : 0);
			break;
		default:
			// Replies to stop, set-percent and the study commands land here and return without
			// notifying.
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

	public int getUpdateCount() {
		return 1;
	}

}
