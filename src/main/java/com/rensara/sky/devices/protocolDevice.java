/*
 * Base class for protocol devices using module 8. It pairs each command with a module code: open
 * 1/1, close 2/2, pause 3/3, pingpong 4/9, qiehuan 0x10/0x3c and query 0x64/0x0b. Subclasses
 * switch on these module codes in instructionIsReply. settingOnOff routes to open or close, and
 * decodeCommand reads on/off from the first parameter byte.
 */
package com.rensara.sky.devices;

import android.util.Log;

public class protocolDevice extends device {

	public protocolDevice() {
		this.onOff = 0;
		this.module = 8;
	}

	private String TAG = "protocolDevice";

	@Override
	public device startClone() {

		protocolDevice device = (protocolDevice) super.startClone();
		// The copy records the current onOff; it sends only if the copy's isClone is not set.
		device.settingOnOff(this.onOff);
		return device;
	}

	public void makeMyInstruction(int cmd, int type) {
		// Passes straight through to device, giving subclasses a point to override.
		super.makeMyInstruction(cmd, type);
	}

	public void combineIntructions() {
		Log.e(TAG, "combineIntructions");
		super.combineIntructions();
		// After the base step, this re-sends the stored on/off state.
		this.settingOnOff(this.onOff);
	}

	public void settingOnOff(int onOff) {

		// A clone only records the value. Otherwise open or close is sent, and onOff changes here
		// only in scene mode; outside it, a subclass reply handler sets it.
		if (isClone) {
			this.onOff = onOff;
			return;
		} else {

			if (onOff != 0) {
				this.open();
			} else {
				this.close();
			}

			if (isSceneMode) {
				this.onOff = onOff;
			}
		}
	}

	public void open() {
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(1, 2);
		deviceMgr.singleInstance().sendInstruction(this, 0x01, ins.makePackage(), ins.dataLength, true);
	}

	public void pingpong() {
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(4, 2);
		deviceMgr.singleInstance().sendInstruction(this, 0x09, ins.makePackage(), ins.dataLength, true);
	}

	public void qiehuan(int inIndex) {
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(0x10, 2);
		int params[] = { 0, inIndex };
		ins.setParams(params);
		deviceMgr.singleInstance().sendInstruction(this, 0x3c, ins.makePackage(), ins.dataLength, true);
	}

	// 暂停
	public void esc() {
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(3, 2);
		deviceMgr.singleInstance().sendInstruction(this, 0x03, ins.makePackage(), ins.dataLength, true);
	}

	public void close() {
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(2, 2);
		deviceMgr.singleInstance().sendInstruction(this, 0x02, ins.makePackage(), ins.dataLength, true);
	}

	public void updateOnOff() {
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(0x64, 2);
		deviceMgr.singleInstance().sendInstruction(this, 0x0b, ins.makePackage(), ins.dataLength, true);
	}

	@Override
	public boolean decodeCommand(byte params[]) {
		if (!super.decodeCommand(params))
			return false;

		// Only commands 0x01 (on) and 0x02 (off) change state; anything else is accepted
		// unchanged.
		switch (0x0ff & params[0]) {

		case 0x01:
			onOff = 1;
			break;
		case 0x02:
			onOff = 0;
			break;

		default:
			break;
		}

		return true;
	}
}
