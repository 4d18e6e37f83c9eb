/*
 * Builds and sends infrared commands for one device. Each method first calls makeMyInstruction
 * with a command and a type, may load six parameter values into the shared instruction singleton,
 * and then passes the packed bytes, their length and a module code to deviceMgr.sendInstruction.
 * The instruction object is one shared instance, so building and sending have to happen in that
 * order within one call, with no other device building in between. The air-conditioner methods all
 * use command 5, type 6 and module 0x4b and differ only in their six parameters.
 */
package com.rensara.sky.devices;

import com.rensara.sky.util.L;

public class irDevice extends device {

	public static final int ChannelType_RED_TV = 0x20;// 电视
	public static final int ChannelType_RED_BOFANGQI = 0x10;// 播放器
	public static final int ChannelType_RED_PROJECTOR = 0x40;// 投影仪
	public static final int ChannelType_RED_DIANGE = 0x30; // 点歌
	public static final int ChannelType_RED_GONGFANG = 0x50; // 公放

	public irDevice() {
		// Module 4 is fixed at construction; the light sets 3 and the protocol devices set 8.
		this.module = 4;
	}

	public void airOnInstruction() {
		instruction ins = instruction.singleInstance();
		// This is the same as airControllInstruction(1, 5, 0x1a, 0, 0). The parameter order is a
		// leading 1, then power, mode, temperature, wind and zhonghe, so the temperature slot
		// holds 0x1a (26).
		this.makeMyInstruction(5, 6);
		int newparams[] = { 1, 1, 5, 0x1a, 0, 0 };
		ins.setParams(newparams);
		deviceMgr.singleInstance().sendInstruction(this, 0x4b, ins.makePackage(), ins.dataLength, true);
	}

	public void airOffInstruction() {
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(5, 6);
		// This differs from airOnInstruction only in the leading slot, which is 0 instead of 1.
		int newparams[] = { 0, 1, 5, 0x1a, 0, 0 };
		ins.setParams(newparams);
		deviceMgr.singleInstance().sendInstruction(this, 0x4b, ins.makePackage(), ins.dataLength, true);
	}

	/**
	 * Mode codes go in the third parameter slot of airControllInstruction, and wind codes go in
	 * the fifth.
	 */
	public static final int RedAirMode_Hold = 0x00, RedAirMode_Cold = 0x01, RedAirMode_Hot = 0x02,
			RedAirMode_Wind = 0x03, RedAirMode_Wet = 0x04, RedAirMode_Auto = 0x05;

	public static final int RedAirWind_Hold = 0x00, RedAirWind_Low = 0x01, RedAirWind_Middle = 0x02,
			RedAirWind_High = 0x03, RedAirWind_Auto = 0x05;

	/**
	 * Zhonghe values are distinct bits from 0x01 to 0x08 and go in the sixth slot. The CmdCode
	 * values are also distinct bits and are passed as airOtherInstruction's cmdCode.
	 */
	public static final int RedAirZhonghe_Hold = 0x00, RedAirZhonghe_Gan = 0x01, RedAirZhonghe_Jian = 0x02,
			RedAirZhonghe_Deng = 0x04, RedAirZhonghe_Qiang = 0x08;

	public static final int RedAirCmdCode_Jieneng = 0x02, RedAirCmdCode_Shuimian = 0x08, RedAirCmdCode_Huanqi = 0x04,
			RedAirCmdCode_Shaofeng = 0x10;

	/**
	 * None of the values is range-checked. Each int goes to setParams exactly as given, after the
	 * fixed leading 1.
	 */
	public void airControllInstruction(int power, int mode, int temperature, int wind, int zhonghe) {
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(5, 6);
		int newparams[] = { 1, power, mode, temperature, wind, zhonghe };
		ins.setParams(newparams);
		deviceMgr.singleInstance().sendInstruction(this, 0x4b, ins.makePackage(), ins.dataLength, true);
	}

	public void airWindUpDownInstruction(boolean isOn) {
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(5, 6);
		// Swing on puts 0x21 in the first slot here, 0x41 for left-right, and the caller's code in
		// airOtherInstruction. All three off branches send the identical parameters {0x1, 0, 0, 0,
		// 0, 0}.
		int paramsOn[] = { 0x21, 0, 0, 0, 0, 0 };
		int paramsOff[] = { 0x1, 0, 0, 0, 0, 0 };
		if (isOn) {
			ins.setParams(paramsOn);
		} else {
			ins.setParams(paramsOff);
		}

		deviceMgr.singleInstance().sendInstruction(this, 0x4b, ins.makePackage(), ins.dataLength, true);

	}

	public void airWindLeftRightInstruction(boolean isOn) {
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(5, 6);
		int paramsOn[] = { 0x41, 0, 0, 0, 0, 0 };
		int paramsOff[] = { 0x1, 0, 0, 0, 0, 0 };
		if (isOn) {
			ins.setParams(paramsOn);
		} else {
			ins.setParams(paramsOff);
		}
		deviceMgr.singleInstance().sendInstruction(this, 0x4b, ins.makePackage(), ins.dataLength, true);
	}

	public void airOtherInstruction(int cmdCode, boolean isOn) {
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(5, 6);

		L.i("airOtherInstruction cmdCode = " + cmdCode + " isOn = " + isOn);
		int paramsOn[] = { cmdCode, 0, 0, 0, 0, 0 };
		int paramsOff[] = { 0x1, 0, 0, 0, 0, 0 };
		if (isOn) {
			ins.setParams(paramsOn);
		} else {
			ins.setParams(paramsOff);
		}
		deviceMgr.singleInstance().sendInstruction(this, 0x4b, ins.makePackage(), ins.dataLength, true);
	}

	public void heatInstruction(int inChannel) {
		// The given value overwrites the stored channel before the packet is built. settingOnOff
		// passes 1 for on and 2 for off, and decodeCommand later reads channel 1 as on.
		super.channel = inChannel;
		instruction ins = instruction.singleInstance();

		this.makeMyInstruction(1, 0);
		deviceMgr.singleInstance().sendInstruction(this, 74, ins.makePackage(), ins.dataLength, true);
	}

	/**
	 * Stores the address and channel on the device, then builds command 3, type 2 and sends it on
	 * module 0x28. sendInstruction(int, int) does the same with command 1 on module 0x27.
	 */
	public void learnInstruction(int inAddr, int inChannel) {
		this.addr = inAddr;
		this.channel = inChannel;
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(3, 2);
		deviceMgr.singleInstance().sendInstruction(this, 0x28, ins.makePackage(), ins.dataLength, true);
	}

	public void sendInstruction(int inAddr, int inChannel) {
		this.addr = inAddr;
		this.channel = inChannel;
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(1, 2);
		deviceMgr.singleInstance().sendInstruction(this, 0x27, ins.makePackage(), ins.dataLength, true);

	}

	/**
	 * The no-argument overloads reuse whatever addr and channel are already stored.
	 */
	public void learnInstruction() {
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(3, 2);
		deviceMgr.singleInstance().sendInstruction(this, 0x28, ins.makePackage(), ins.dataLength, true);
	}

	public void sendInstruction() {
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(1, 2);
		deviceMgr.singleInstance().sendInstruction(this, 0x27, ins.makePackage(), ins.dataLength, true);

	}

	public void combineIntructions() {
		this.sendInstruction();
	}

	public void closeinScene() {
		// Sends on the current address with channel 0x1E. This replaces the stored channel, so
		// later no-argument sends also use 0x1E.
		this.sendInstruction(this.addr, 0x1E);
	}

	/**
	 * A clone only records the value and sends nothing. Otherwise a packet is sent, and onOff is
	 * updated here only in scene mode.
	 */
	public void settingOnOff(int onOff) {
		if (isClone) {
			this.onOff = onOff;
		} else {
			if (onOff != 0) {
				this.heatInstruction(1);
			} else {
				this.heatInstruction(2);
			}

			if (isSceneMode) {
				this.onOff = onOff;
			}
		}

	}

	@Override
	public boolean decodeCommand(byte params[]) {
		if (!super.decodeCommand(params))
			return false;

		// For example, channel 1 gives onOff 1, while channel 2 or 0x1E gives 0.
		onOff = (1 == super.channel ? 1 : 0);
		L.i("decodeCommand red device = channel" + super.channel);
		return true;
	}

}
