/*
 * Models a cinema-control device (module 65) that turns the target on, off, toggles and configures
 * it by building an instruction and handing it to deviceMgr. Each command method fills the shared
 * instruction singleton through makeMyInstruction, sets parameters where needed, then reads
 * makePackage and dataLength from that same singleton, so these steps must stay in this order.
 * Replies decoded in decodeCommand update onOff, and settingOnOff either only stores the value
 * (clones) or sends open or close.
 */
package com.rensara.sky.devices;

import android.util.Log;

public class cinemaDevice extends device {
	private String TAG = "cinemaDevice";
	
	public int curCmdIndex;
	public boolean isLearn = false; 
	
	public cinemaDevice() {
		super();
		onOff = 0;
		module = 65;
	}
	
	/**
	 * Learn mode selects channelType 255 and normal mode selects 0; makeMyInstruction re-applies
	 * the same choice before every instruction.
	 */
	public cinemaDevice(boolean aslearn, int _addr) {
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
	
	@Override 
	public device startClone() {
		cinemaDevice aClone = (cinemaDevice)super.startClone();
		aClone.settingOnOff(onOff);
		return aClone;
	}
	
	@Override 
	public void makeMyInstruction(int param, int len) {
		
		// Resetting channelType and channel on each call keeps any change made to them since
		// construction out of the sent packet.
		if (isLearn) {
			channelType = 255;
		} else {
			channelType = 0;
		}
		channel = 1;
		super.makeMyInstruction(param, len);
	}
	@Override
	public void settingOnOff(int value) {
		// startClone marks copies as clones, so copying onOff into a clone never sends a command.
		if (isClone) {
			onOff = value;
			return;
		}
		
		if (value != 0) {
			open();
		} else {
			close();
		}
		
		// Outside scene mode onOff is left unchanged here and is set by decodeCommand when the
		// 0x01 or 0x02 reply arrives.
		if (isSceneMode) {
			onOff = value;
		}
	}
	
	public void open() {
		instruction ins = instruction.singleInstance();
		 
		
		makeMyInstruction(1, 2);
		 
		deviceMgr mgr = deviceMgr.singleInstance();
		mgr.sendInstruction(this, 1, ins.makePackage(), ins.dataLength, true);
	}
	
	public void pingpong() {
		instruction ins = instruction.singleInstance();
		 
		
		makeMyInstruction(4, 2);
		 
		deviceMgr mgr = deviceMgr.singleInstance();
		mgr.sendInstruction(this, 9, ins.makePackage(), ins.dataLength, true);
	}
	//切换
	public void qiehuan(int type) {
		instruction ins = instruction.singleInstance();
		 
		
		makeMyInstruction(16, 2);
		
		// The first parameter is fixed at 0, so qiehuan(3) sends {0,3} with operation 16 under
		// command 0x3C.
		int[] data = {0,type};
		
		ins.setParams(data);
		
		deviceMgr mgr = deviceMgr.singleInstance();
		mgr.sendInstruction(this, 0x3C, ins.makePackage(), ins.dataLength, true);
	}
	//设置
	public void setting(int cmd, int ccmd, int value, int second,int delay,int power) {
		instruction ins = instruction.singleInstance();
		 
		
		makeMyInstruction(0x33, 6);
		
		int[] data = {cmd,ccmd,value,second,delay,power};
		
		ins.setParams(data);
		
		deviceMgr mgr = deviceMgr.singleInstance();
		mgr.sendInstruction(this, 0x52, ins.makePackage(), ins.dataLength, true);
	}
	public void close() {
		instruction ins = instruction.singleInstance();
		 
		
		makeMyInstruction(2, 2);
		 
		deviceMgr mgr = deviceMgr.singleInstance();
		mgr.sendInstruction(this, 2, ins.makePackage(), ins.dataLength, true);
	}
	
	public void esc() {
		instruction ins = instruction.singleInstance();
		 
		
		makeMyInstruction(3, 2);
		 
		deviceMgr mgr = deviceMgr.singleInstance();
		mgr.sendInstruction(this, 3, ins.makePackage(), ins.dataLength, true);
	}
	
	public void updateOnOff() {
		instruction ins = instruction.singleInstance();

		makeMyInstruction(100, 2);
		 
		deviceMgr mgr = deviceMgr.singleInstance();
		mgr.sendInstruction(this, 11, ins.makePackage(), ins.dataLength, true);
	}
	
	// 解释命令
	@Override 
	public boolean decodeCommand(byte[] datas) {
		
		if (!super.decodeCommand(datas)) {
			return false;
		}
 

		int itype = datas[0] & 0xFF;
		
		// Only 0x01 (on) and 0x02 (off) change state; any other first byte is still accepted and
		// returns true.
		switch (itype) {
		case 0x01:
			onOff = 1;
			break;
		case 0x02:
			onOff = 0;
			break;
		}
		
		return true;
	}
	@Override 
	public void combineIntructions() {
		Log.e(TAG, "combineIntructions");
		super.combineIntructions();
		// Re-applies the stored state, which for a non-clone sends open or close to the device.
		settingOnOff(onOff);
	}

}
