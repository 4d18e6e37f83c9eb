/*
 * Keeps a scene as an ordered list of member devices and converts it to and from the 16-byte scene
 * records exchanged with the hardware. readScenes sends a read request whose command-14 reply
 * reaches instructionIsReply, which passes the payload to decodeSceneModeData to rebuild the
 * members. writeScenes packs the members through makeInstructionHead and mergeInstructions into a
 * 512-byte block plus a checksum byte. restoreFromFile and parseSceneData decode stored or
 * supplied bytes with the same record layout, and the command-72 reply to new_executeScene updates
 * the on/off state of stored beans. The devices list is the shared state: reading and restoring
 * clear it, then decoding appends to it.
 */
package com.rensara.sky.devices;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.util.L;
import com.rensara.sky.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class addrDevice extends device {
	/**
	 * Order matters: mergeInstructions writes members' instructions in list order, and decoding
	 * appends members in record order.
	 */
	public ArrayList<device> devices;		// bottom device Address of group;
	/**
	 * Sent as the instruction delay field by readScenes and writeScenes; when an owner is set and
	 * sector is above 0, makeInstructionHead writes no header record.
	 */
	public int sector;
	/**
	 * Name under which FileAndMem saves and reads this scene's raw bytes.
	 */
	public String key;
	public int loop;
	public int editable;
	/**
	 * Carried in byte 8 of the 0x81 0x0a 0xff header record, both when decoding and when building
	 * the header.
	 */
	public int threshold;
	
	/**
	 * When non-null, header sensor and threshold are read from it as an addrDevice, and
	 * setThreshold copies the value into it as a comboAddrDevice, so it must be of that type.
	 */
	public device owner;
	
	public static final int LIGHT_SENSOR_NONE = 0;
	public static final int LIGHT_SENSOR_DAY = 1;
	public static final int LIGHT_SENSOR_NIGHT = 2;
	
	public static final int LIGHT_SENSOR_MODE_NONE = 160 - 32;
	public static final int LIGHT_SENSOR_MODE_ANLOG = 160 - 31;
	public static final int LIGHT_SENSOR_MODE_DIGITAL = 160 -30;
	public static final int LIGHT_SENSOR_MODE_CLOCK = 160- 29;
	
	/**
	 * 512 content bytes hold 32 records of 16 bytes, or 31 after a header record, which is the
	 * count instructionIsFull compares against.
	 */
	public static final int ADDRDEVICE_SCENE_INSTRUCTION_SIZE = 16;
	public static final int ADDRDEVICE_SCENE_INSTRUCTION_MAXCOUNT = 31;
	public static final int ADDRDEVICE_SCENE_CONTENT_SIZE = 512;
	
	private String TAG = "addrDevice";

	public addrDevice() {
		super();
		module = 0x05;
		devices = new ArrayList<device>();
		owner = null;
	}
	
	/**
	 * Returns an empty list when there are no members; names follow member order.
	 */
	public ArrayList<String> getDevicesName(){
		ArrayList<String> names = new ArrayList<String>();
		if(devices.size() == 0)
			return names;
		
		for(device d : devices){
			names.add(d.name);
		}
		return names;
	}
	
	public void setThreshold(int threshold){
		this.threshold = threshold;
		if(owner != null){
			((comboAddrDevice)owner).threshold = threshold;
		}
	}
	/**
	 * Lookup hook used by addDevice; as written here it always returns null.
	 */
	public device findDeviceByTarget(device target){
		return null;
	}

	
	/**
	 * Since findDeviceByTarget returns null in this class, each call appends a new clone, gives it
	 * the original's dianqi reference and initialises its scene status, so callers then change the
	 * member rather than the registered device.
	 */
	public device addDevice(device device){
		device find = findDeviceByTarget(device);
		if(find == null){
			find = (device) device.clone();
			find.dianqi = device.dianqi;
			this.devices.add(find);
			find.initSceneStatus();
		}
		return find;
	}
	
	/**
	 * Removes only the first member that equals d and reports whether one was found.
	 */
	public boolean removeDevice(device d){
		if(devices == null)
			return false;
		
		for(int i = 0; i < devices.size(); i++){
			if(devices.get(i).equals(d)){
				devices.remove(i);
				return true;
			}
		}
		
		return false;
	}
	
	// 判断情景模式数据是否合法
	public boolean examineSceneData(byte cmdReq[]) {
		// A timer record (byte 0 is 0x00, byte 1 is 0xF0) is accepted whatever its other bytes;
		// otherwise byte 5 must be 1, 2, 4, 7, 0x41 or 0x10 to 0x15, and any other value is logged
		// and rejected.
		if ((cmdReq[0] & 0xFF) == 0x00 && (cmdReq[1] & 0xFF) == 0xF0) {
			return true;
		}
		
		switch ((cmdReq[5] & 0xFF)) {
			case 1:
			case 2:
			case 4:
			case 7:
			case 0x41:
				return true;
			
			case 0x10:
			case 0x11:
			case 0x12:
			case 0x13:
			case 0x14:
			case 0x15:
				return true;
		}
		
		Log.e(TAG, "[error]->examineSceneData: bad cmd: " + (cmdReq[5] & 0xFF));
		return false;
	}

	/**
	 * Decodes records across the whole array with the same layout as decodeSceneModeData, but
	 * appends to existing members unless len is 0, which clears them first; len is not otherwise
	 * used as a bound and nothing is saved to file.
	 */
	public void parseSceneData(byte[] data, int len) {
		if (len == 0)
			this.devices.clear();
		
		MingouApplication app = MingouApplication.getInstance();
		
		byte cmdReq[] = new byte[data.length];
		byte cmdExe[] = new byte[data.length];
		
		// Stops at a 0xFF 0xFF 0xFF record or when fewer than 16 bytes remain; a 40-byte array
		// yields records at offsets 0 and 16 only.
		for(int location = 0; location + ADDRDEVICE_SCENE_INSTRUCTION_SIZE <= data.length; ) {
			// 0x80 0x00 0x00 is the plain header record built by makeInstructionHead and carries
			// no member data.
			if (data[location] == (byte) 0x80
				&& data[location + 1] == (byte) 0x00
				&& data[location + 2] == (byte) 0x00) {
				
			} 
			else if (data[location] == (byte) 0x81
					&& data[location + 1] == (byte) 0x0a
					&& data[location + 2] == (byte) 0xff) {
				// The light-sensor header keeps the threshold in byte 8, as makeInstructionHead
				// writes it.
				this.threshold = data[location + 8] & 0xFF;
			} else if (data[location] == (byte) 0xff
					&& data[location + 1] == (byte) 0xff
					&& data[location + 2] == (byte) 0xff)
				break;
			else {
				// Record layout: byte 0 light sensor, 1 module, 2 channel, 3 and 4 further lookup
				// keys, 5 the command byte checked by examineSceneData, 6 delay.
				int sensor = data[location + 0] & 0xFF;
				int module = data[location + 1] & 0xFF;
				int channel = data[location + 2] & 0xFF;					
				int loop = data[location + 4] & 0xFF;
				int data_2 = data[location + 3] & 0xFF;
				int data_3 = data[location + 5] & 0xFF;
				int delay = data[location + 6] & 0xFF;
				// cmdReq holds this record and everything after it; cmdExe starts at byte 5, so
				// decodeCommand sees the command byte first.
				System.arraycopy(data, location + 0, cmdReq, 0, data.length - location); 
				System.arraycopy(data, location + 5, cmdExe, 0, data.length - (location + 5));
				if (this.examineSceneData(cmdReq)) {	
					// A timer record looks up module 0xF0; when nothing matches it becomes a
					// timerDevice with the delay from byte 2, any other unmatched record becomes a
					// dummyDevice holding the instruction so a later write still includes it.
					device target = app.getDevice(module, channel, loop, data_2);
					if(target == null) {
						Log.e(TAG, String.format("%02X ", cmdReq[0]) + " : " 
								+ String.format("%02X ", cmdReq[1]) + " : "
								+ String.format("%02X ", cmdReq[2]));
						if ((cmdReq[0] & 0xFF) == 0x00 && (cmdReq[1] & 0xFF) == 0xF0) {
							timerDevice tmpDevice = new timerDevice();
							tmpDevice.delayValue = (cmdReq[2] & 0xFF);
							this.devices.add(tmpDevice);
						} else {
							dummyDevice tmpDevice = new dummyDevice(module, channel, loop, data_2, data_3);
							this.devices.add(tmpDevice);
							tmpDevice.lightSensor = sensor;
							tmpDevice.delay = delay;
							tmpDevice.addInstruction(cmdReq, ADDRDEVICE_SCENE_INSTRUCTION_SIZE);
						}
					} else {
						L.i("target channel = " + target.channel + " / " + target.name);
						// The registered device is cloned into the scene; for module 4 the clone's
						// channel is replaced by the record's loop byte.
						target = this.addDevice(target);
						if (target.module == 4)
							target.channel = loop;
						
						L.i("target module = " + target.module);
						target.lightSensor = sensor;
						target.delay = delay;
						
						target.addInstruction(cmdReq, ADDRDEVICE_SCENE_INSTRUCTION_SIZE);
						target.decodeCommand(cmdExe);
					}				
				}
				
			}
			location += ADDRDEVICE_SCENE_INSTRUCTION_SIZE;
		}
		
		// Members flagged needCheck snapshot their instruction set here; mergeInstructions later
		// merges and writes that saved set instead of instructionSet.
		for (int i = 0; i < this.devices.size(); i++) {
			device target = this.devices.get(i);
			if (target.needCheck != 0) {
				target.saveOrgInstructionSet();
			}
		}
	}
	
	// 收到数据处理
	public void decodeSceneModeData(byte[] data, int len) {
		MingouApplication app = MingouApplication.getInstance();
		
        // Saves the data through FileAndMem only when key.txt is missing from the app's files
        // directory, so later replies do not replace it and restoreFromFile can rebuild the scene
        // offline.
        File file = new File(app.getFilesDir(), key + ".txt");
        if (!file.exists()) {
			if (deviceDef.bPrintLog)
				Log.e(TAG, "文件:" + key + " 不存在,数据保存到此文件中");
            app.FileAndMem.SaveByteTxtFile(key, data);
        }
		
		// len must be a whole number of records: 512 passes as 32 records, 520 is rejected before
		// any member is added.
		if (len % ADDRDEVICE_SCENE_INSTRUCTION_SIZE != 0) {
			Log.e(TAG, "[error]->handleSceneModeData, bad len: " + len);
			return;
		}
				
		byte cmdReq[] = new byte[data.length];
		byte cmdExe[] = new byte[data.length];
		// Bounded by both len and the array, so bytes beyond len, such as a trailing checksum, are
		// never decoded.
		for (int location = 0; location < len && location + ADDRDEVICE_SCENE_INSTRUCTION_SIZE <= data.length;) {
			if (data[location] == (byte) 0x80 && data[location + 1] == (byte) 0x00 && data[location + 2] == (byte) 0x00) {
				
			} else if(data[location] == (byte) 0x81 && data[location + 1] == (byte) 0x0a && data[location + 2] == (byte) 0xff) {
				this.threshold = data[location + 8] & 0xFF;
			} else if (data[location] == (byte) 0xff && data[location + 1] == (byte) 0xff && data[location + 2] == (byte) 0xff)
				break;
			else {
				int sensor = data[location + 0] & 0xFF;
				int module = data[location + 1] & 0xFF;
				int channel = data[location + 2] & 0xFF;					
				int loop = data[location + 4] & 0xFF;
				int data_2 = data[location + 3] & 0xFF;
				int data_3 = data[location + 5] & 0xFF;
				int delay = data[location + 6] & 0xFF;
				System.arraycopy(data, location + 0, cmdReq, 0, data.length - location); 
				System.arraycopy(data, location + 5, cmdExe, 0, data.length - (location + 5));
				if (this.examineSceneData(cmdReq)) {	
					// Unmatched records still become timerDevice or dummyDevice members, as in
					// parseSceneData.
					device target = app.getDevice(module, channel, loop, data_2);
					if(target == null) {
						if (deviceDef.bPrintLog)
							Log.e(TAG, "[error]->handleSceneModeData: can't find device,so i ignore this instruction.");
						Log.e(TAG, String.format("%02X ", cmdReq[0]) + " : " 
								+ String.format("%02X ", cmdReq[1]) + " : "
								+ String.format("%02X ", cmdReq[2]));
						if ((cmdReq[0] & 0xFF) == 0x00 && (cmdReq[1] & 0xFF) == 0xF0) {
							timerDevice tmpDevice = new timerDevice();
							tmpDevice.delayValue = (cmdReq[2] & 0xFF);
							this.devices.add(tmpDevice);
						} else {
							dummyDevice tmpDevice = new dummyDevice(module, channel, loop, data_2, data_3);
							this.devices.add(tmpDevice);
							tmpDevice.lightSensor = sensor;
							tmpDevice.delay = delay;
							tmpDevice.addInstruction(cmdReq, ADDRDEVICE_SCENE_INSTRUCTION_SIZE);
						}
						
					} else {
						
						L.i("target channel = " + target.channel + " / " + target.name);
						target = this.addDevice(target);
						if (target.module == 4)
							target.channel = loop;
						
						L.i("target module = " + target.module);
						target.lightSensor = sensor;
						target.delay = delay;
						
						target.addInstruction(cmdReq, ADDRDEVICE_SCENE_INSTRUCTION_SIZE);
						target.decodeCommand(cmdExe);
					}				
				} else {
					if (deviceDef.bPrintLog)
						Log.e(TAG, "[error]->handleSceneModeData: fail to examineSceneData,so i ignore this instruction.");
				}
				
			}
			location += ADDRDEVICE_SCENE_INSTRUCTION_SIZE;
		}
        for (int i = 0; i < this.devices.size(); i++) {
            device target = this.devices.get(i);
            if (target.needCheck != 0) {
                target.saveOrgInstructionSet();
            }
        }
        int num = devices.size();
        Log.e(TAG, "key:" + key + ",devices size:" + num);
	}



	/**
	 * Handles replies to this class's requests: 14 from readScenes, 15 from writeScenes, 32 from
	 * executeScene, 72 from new_executeScene. A non-zero reply code goes to instructionIsError and
	 * an unknown cmd just returns; neither notifies the delegate.
	 */
	@Override
	public void instructionIsReply(int cmd, byte[] data) {
		instruction u = instruction.singleInstance();
		u.dePackage(data);
		if (u.getReply() != 0) {
			Log.e(TAG, "[addrDevice]instructionIsReply:reply fail:" + cmd);
			instructionIsError(cmd, null);
			return;
		}
		
		int len = data.length;
		switch (cmd) {
			case 14:
				// Payload starts at offset 10 and the final byte is left out: a 523-byte reply
				// copies 513 bytes and decodes 512, i.e. 32 records; shorter replies are logged
				// and dropped.
				if (len < 11) {
					Log.e(TAG, "[addrDevice]instructionIsReply:bad len:" + len);
					return;
				}
				byte upload[] = new byte[len];
				System.arraycopy(data, 10, upload, 0, len - 10);
	            this.decodeSceneModeData(upload, len - 11);
				break;
			// Write and execute replies carry nothing to parse; only the delegate is notified.
			case 15:
			case 32:
				break;
			case 72:
        		// Entries start at offset 9, each led by a mode byte that fixes its size: 4 bytes
        		// for modes 1 and 2, 6 for mode 3, 5 for modes 8 and 33. Mode -1 ends the list,
        		// and a truncated entry also stops parsing.
        		int loc = 9;
        		while(loc < len - 1) {
        			Log.e(TAG, "[addrDevice]loc : " + loc + " length = " + len);
        			// The byte is signed, so 0xFF reads as -1.
        			int mode = data[loc];
        			System.out.print("NEW_EXECUTE_SCENE mode " + mode);
        			if (mode == -1)
        				break;
        			if(mode == 1) {// switch
        				if (loc + 4 > len)
        					break;
        				byte swi[] = new byte[4];
        				System.arraycopy(data, loc, swi, 0, 4);
        				deviceMgr.singleInstance().printInstruction(swi, swi.length);
        				decode_switch(swi);
        				loc += 4;
        			}else if(mode == 2) {// inching
        				if (loc + 4 > len)
        					break;
        				byte swi[] = new byte[4];
        				System.arraycopy(data, loc, swi, 0, 4);
                		deviceMgr.singleInstance().printInstruction(swi, swi.length);
        				decode_inching(swi);
        				loc += 4;
        			}else if(mode == 3) {// adjlight
        				if (loc + 6 > len)
        					break;
        				byte swi[] = new byte[6];
        				System.arraycopy(data, loc, swi, 0, 6);
                		deviceMgr.singleInstance().printInstruction(swi, swi.length);
        				decode_adjlight(swi);
        				loc += 6;
        			}else if(mode == 8) {
        				if (loc + 5 > len)
        					break;
        				byte swi[] = new byte[5];
        				System.arraycopy(data, loc, swi, 0, 5);
                		deviceMgr.singleInstance().printInstruction(swi, swi.length);
        				decode_protocol(swi);
        				loc += 5;
        			}else if(mode == 33){
        				if (loc + 5 > len)
        					break;
        				byte swi[] = new byte[5];
        				System.arraycopy(data, loc, swi, 0, 5);
                		deviceMgr.singleInstance().printInstruction(swi, swi.length);
        				decode_wireless(swi);
        				loc += 5;
        			} else {
        				// unknown mode: its length is unknown, so the rest can't be parsed
        				break;
        			}
        		}
				break;
			default:
				Log.e(TAG, "[addrDevice]instructionIsReply:bad cmd:" + cmd);
				return;
		}

		// Reached only for 14, 15, 32 and 72 after a zero reply code.
		deviceMgr devicemgr = deviceMgr.singleInstance();
		if (devicemgr.delegate != null)
			devicemgr.delegate.instructionIsReply(this, cmd, 0);
	}

	/**
	 * Entry layout: byte 1 gateway, 2 address, 3 channel, 4 state where only 1 means on; updates
	 * the stored type-8 bean if one is found.
	 */
	private void decode_protocol(byte cmd[]) {
		MingouApplication app = MingouApplication.getInstance();
		
		byte gateway = cmd[1];
		byte addr = cmd[2];
		byte channel = cmd[3];

		boolean onoff = (cmd[4] == 1) ? true : false;
		DianqiBean d = app.allDatas.getDianqiBean(8, gateway, channel, addr);
		if(d != null)
			d.setOnOffState(onoff);
		

		deviceMgr devicemgr = deviceMgr.singleInstance();
		// app.setting.doUpdateDevices runs only when a deviceMgr delegate is set; the bean is
		// updated either way.
		if (devicemgr.delegate != null)
			app.setting.doUpdateDevices();
	}
	
	/**
	 * Same layout as decode_protocol, applied to type-33 beans.
	 */
	private void decode_wireless(byte cmd[]) {
		MingouApplication app = MingouApplication.getInstance();
		
		byte gateway = cmd[1];
		byte addr = cmd[2];
		byte channel = cmd[3];

		boolean onoff = (cmd[4] == 1) ? true : false;
		DianqiBean d = app.allDatas.getDianqiBean(33, gateway, channel, addr);
		if(d != null)
			d.setOnOffState(onoff);
		

		deviceMgr devicemgr = deviceMgr.singleInstance();
		if (devicemgr.delegate != null)
			app.setting.doUpdateDevices();		
	}
	
	/**
	 * Bytes 2 to 5 are brightness for channels 0 to 3: 0xFF leaves a channel untouched, 0 turns it
	 * off, anything else on. Bytes 00 32 FF 01 give channel 0 off, 1 on, 2 unchanged, 3 on.
	 */
	private void decode_adjlight(byte cmd[]) {
		MingouApplication app = MingouApplication.getInstance();
		
		byte gateway = cmd[1];
		for (int i = 0; i < 4; i++) {
			DianqiBean d = app.allDatas.getDianqiBean(3, gateway, i, (byte) 0x00);
			int bd = cmd[i + 2] & 0xFF;
			Log.e(TAG, "decode_adjlight : "+i+" bright = " + bd);
			if(d != null && bd != 0xFF)
				d.setOnOffState((bd > 0 ? true : false));
		}		
		
		deviceMgr devicemgr = deviceMgr.singleInstance();
		if (devicemgr.delegate != null)
			app.setting.doUpdateDevices();
	}
	
	/**
	 * Byte 1 gateway, 2 channel, 3 state where only 1 means on, for a type-2 bean.
	 */
	private void decode_inching(byte cmd[]) {
		MingouApplication app = MingouApplication.getInstance();
		
		byte gateway = cmd[1];
		byte channel = cmd[2];

		boolean onoff = (cmd[3] == 1) ? true : false;
		DianqiBean d = app.allDatas.getDianqiBean(2, gateway, channel, (byte) 0x00);
		if(d != null)
			d.setOnOffState(onoff);
		

		deviceMgr devicemgr = deviceMgr.singleInstance();
		if (devicemgr.delegate != null)
			app.setting.doUpdateDevices();
	}
	
	/**
	 * Byte 2 is a mask of affected channels and byte 3 a mask of their states: mask 0x05 with
	 * state 0x04 turns channel 0 off and channel 2 on, leaving the rest untouched.
	 */
	private void decode_switch(byte cmd[]) {
		MingouApplication app = MingouApplication.getInstance();
		
		byte gateway = cmd[1];
		byte channel = cmd[2];

		byte channels[] = { (byte) 0x01, (byte) 0x02, (byte) 0x04, (byte) 0x08, (byte) 0x10, (byte) 0x20, (byte) 0x40, (byte) 0x80 };
		for(int i = 0; i < channels.length; i++) {
			if((channels[i] & channel) != 0) {
				DianqiBean d = app.allDatas.getDianqiBean(1, gateway, i, (byte) 0x00);
				boolean onoff = ((channels[i] & cmd[3]) == 0 ? false : true);
				if(d != null)
					d.setOnOffState(onoff);
			}
		}

		deviceMgr devicemgr = deviceMgr.singleInstance();
		if (devicemgr.delegate != null)
			app.setting.doUpdateDevices();
	}
	
	// 执行情景
	public void new_executeScene() {
		// Builds instruction type 16 and tags the request 72, so the reply is parsed for
		// per-device states.
		instruction u = instruction.singleInstance();
		
		makeMyInstruction(16, 0);	
		deviceMgr devicemgr = deviceMgr.singleInstance();	
		devicemgr.sendInstruction(this, 72, u.makePackage(), u.dataLength, true);
	}
	// 执行情景
	public void executeScene() {
		// Builds instruction type 14 tagged 32; that reply is only acknowledged.
		instruction u = instruction.singleInstance();
		
		makeMyInstruction(14, 0);
		deviceMgr devicemgr = deviceMgr.singleInstance();
		devicemgr.sendInstruction(this, 32, u.makePackage(), u.dataLength, true);
	}
	
	@Override
	public void combineIntructions() {
		// After the base class combines instructions, the scene is executed at once.
		super.combineIntructions();
		executeScene();
	}
	// 读取情景
	public int readScenes() {
		// Members are cleared before sending so the command-14 reply rebuilds the list; the
		// returned 1 does not depend on the reply.
		this.devices.clear();
		instruction u = instruction.singleInstance();
		
		makeMyInstruction(71, 0);
		u.setDelay(this.sector);
		deviceMgr devicemgr = deviceMgr.singleInstance();
		devicemgr.sendInstruction(this, 14, u.makePackage(), u.dataLength, true, 3);
		
		return 1;
	}
	
	/**
	 * Returns the first non-zero lightSensor in member order, or 0 when none has one; this picks
	 * the header type.
	 */
	public int lightSensor() {
		device target = null;
		int lightSensor = 0;
		for(int i = 0; i < this.devices.size(); i++) {
			target = this.devices.get(i);
			if (target.lightSensor != 0) {
				lightSensor = target.lightSensor;
				break;
			}
		}
		
		return lightSensor;
	}
	
	public int makeInstructionHead(byte instruct[]) {
		// Owned with sector above 0: no header and 0 returned, so mergeInstructions gives all 32
		// slots to instructions.
		if(this.owner != null && this.sector > 0)
			return 0;
		
		// Otherwise the owner's sensor and threshold are used if owned, else this scene's own.
		addrDevice addr = this.owner != null ? (addrDevice)this.owner : this;
		int lightSensor = addr.lightSensor();
		for(int i = 0; i < ADDRDEVICE_SCENE_INSTRUCTION_SIZE; i++)
			instruct[i] = 0x00;
		
		if (lightSensor == 0)
			instruct[0] = (byte) 0x80;
		else {
			instruct[0] = (byte) 0x81;
			instruct[1] = (byte) 0x0a;
			instruct[2] = (byte) 0xff;
			instruct[4] = (byte) 0x01;
			instruct[5] = (byte) 0x62;
			instruct[8] = (byte) addr.threshold;
		}
		
		return ADDRDEVICE_SCENE_INSTRUCTION_SIZE;
	}
	// 合并情景指令	
	public boolean mergeInstructions(byte instruct[]) {
		// instruct must hold at least 513 bytes: 512 content bytes prefilled with 0xFF so unused
		// slots read as empty, then the checksum byte.
		for(int i = 0; i < ADDRDEVICE_SCENE_CONTENT_SIZE; i++)
			instruct[i] = (byte) 0xFF;
		int start = makeInstructionHead(instruct);
		// inscount is the free record slots, 32 or 31 after a header; sum is an 8-bit total of all
		// 512 content bytes.
		int sum = 0, inscount = ADDRDEVICE_SCENE_CONTENT_SIZE / ADDRDEVICE_SCENE_INSTRUCTION_SIZE - (start != 0 ? 1 : 0), i = 0;
		if(start > 0) {
			for(i = 0; i < start; i++)
				sum = (sum + ((int) instruct[i] & 0xFF)) & 0xFF;
		}
		
		for(i = 0; i < this.devices.size(); i++) {
			device target = this.devices.get(i);
			ArrayList<Object> instructions = null;
			if (target.needCheck != 0) {
				target.mergeInstruction();
				instructions = target.orgInstructionSet;
			} else
				instructions = target.instructionSet;
			
			// Ordinary members give their stored 16-byte instructions with byte 0 replaced by the
			// member's light sensor; any other length aborts with false.
			if (target.module != 0xF0) {
				for(int j = 0; j < instructions.size() && inscount > 0; j++) {
					byte cmd[] = ByteToObjectUtils.ObjectToByte(instructions.get(j));
					if (cmd.length != ADDRDEVICE_SCENE_INSTRUCTION_SIZE) {
						Log.e(TAG, "[error]->mergeInstructions: bad logic.");
						return false;
					}
					
					cmd[0] = (byte) target.lightSensor;
					System.arraycopy(cmd, 0, instruct, start, ADDRDEVICE_SCENE_INSTRUCTION_SIZE);
					start += ADDRDEVICE_SCENE_INSTRUCTION_SIZE;
					for(int ins = 0; ins < ADDRDEVICE_SCENE_INSTRUCTION_SIZE; ins++)
						sum = (sum + ((int) cmd[ins] & 0xFF)) & 0xFF;
					inscount--;
					if (inscount == 0)
						break;					
				}
			} else {
				// Module 0xF0 members are treated as timerDevice and written as one record with
				// 0xF0 in byte 1 and the delay in byte 2, the form decoders turn back into a
				// timerDevice.
				timerDevice time = (timerDevice) target;
				byte cmd[] = new byte[ADDRDEVICE_SCENE_INSTRUCTION_SIZE];
				cmd[1] = (byte) 0xF0;
				cmd[2] = (byte) time.delayValue;
				System.arraycopy(cmd, 0, instruct, start, ADDRDEVICE_SCENE_INSTRUCTION_SIZE);
				start += ADDRDEVICE_SCENE_INSTRUCTION_SIZE;
				for(int ins = 0; ins < ADDRDEVICE_SCENE_INSTRUCTION_SIZE; ins++)
					sum = (sum + ((int) cmd[ins] & 0xFF)) & 0xFF;
				inscount--;				
			}
			
			if (inscount == 0) {
				break;
			}
		}
				
		// Unused slots still count as 16 bytes of 0xFF each: a plain 0x80 header with no members
		// sums 0x80 plus 496 bytes of 0xFF, giving 0x90.
		while (inscount > 0) {
			for(i = 0; i < ADDRDEVICE_SCENE_INSTRUCTION_SIZE; i++)
				sum = (sum + 0xFF) & 0xFF;
			inscount--;
		}
		
		instruct[ADDRDEVICE_SCENE_CONTENT_SIZE] = (byte) (sum & 0xFF);
		
		return true;
	}
	
	/**
	 * Logs the first length bytes as hex; nothing for null data or non-positive length.
	 */
	private void addrprintReceiveData(byte[] data, int length) {
		if (data == null || length <= 0)
			return;
		
		StringBuilder sbRecv = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sbRecv.append(String.format("%02X ", data[i]));
		}
		
		Log.e(TAG, "数据: " + sbRecv.toString());
	}
	
	/**
	 * Builds the same 522-byte write block as writeScenes and logs it without sending.
	 */
	public void test() {
		instruction u = instruction.singleInstance();
		
		makeMyInstruction(70, ADDRDEVICE_SCENE_CONTENT_SIZE);

		u.setDelay(this.sector);
		byte mdata[] = u.getData();
		
		mdata[0] = (byte) instruction.INSTRUCTION_HEADER_1;
		mdata[1] = (byte) instruction.INSTRUCTION_HEADER_2;
		mdata[8] = 15;
		byte tempdata[] = new byte[mdata.length];
		System.arraycopy(mdata, 9, tempdata, 0, mdata.length - 9);
        addrprintReceiveData(mdata, 522);
		if(!this.mergeInstructions(tempdata)) {
			System.arraycopy(tempdata, 0, mdata, 9, mdata.length - 9);
		} else {
			System.arraycopy(tempdata, 0, mdata, 9, mdata.length - 9);
		}
		Logger.i(StringUtils.getByte(mdata));
	}
	
	// 写入情景
	public int writeScenes() {
		// Bytes 0 and 1 get the instruction headers, byte 8 is set to 15, and content plus
		// checksum follow from offset 9; the 522 bytes sent are 9 + 512 + 1. Returns 0 without
		// sending when merging fails.
		instruction u = instruction.singleInstance();
		
		makeMyInstruction(70, ADDRDEVICE_SCENE_CONTENT_SIZE);

		u.setDelay(this.sector);
		byte mdata[] = u.getData();
		
		mdata[0] = (byte) instruction.INSTRUCTION_HEADER_1;
		mdata[1] = (byte) instruction.INSTRUCTION_HEADER_2;
		mdata[8] = 15;
		byte tempdata[] = new byte[mdata.length];
		// Merging works on a copy shifted by 9 so content offsets start at 0; the result is copied
		// back either way.
		System.arraycopy(mdata, 9, tempdata, 0, mdata.length - 9);
        addrprintReceiveData(mdata, 522);
		if(!this.mergeInstructions(tempdata)) {
			System.arraycopy(tempdata, 0, mdata, 9, mdata.length - 9);
			return 0;
		} else {
			System.arraycopy(tempdata, 0, mdata, 9, mdata.length - 9);
		}
		deviceMgr.singleInstance().printInstruction(mdata, mdata.length);
		
		deviceMgr devicemgr = deviceMgr.singleInstance();
		devicemgr.sendInstruction(this, 15, mdata, 522, true);
		
		return 1;
	}
	
	/**
	 * len is not used; the whole array is saved under key.
	 */
	public void storeToFile(byte[] data, int len) {
		MingouApplication app = MingouApplication.getInstance();
		
		app.FileAndMem.SaveByteTxtFile(key, data);
	}

	/**
	 * The file is decoded up to its last whole 16-byte record; any trailing bytes are ignored.
	 */
	public void restoreFromFile() {
		MingouApplication app = MingouApplication.getInstance();
		
		byte[] data = app.FileAndMem.ReadByteTxtFile(key);
		if (data == null)
			return;
		int len = data.length - data.length % ADDRDEVICE_SCENE_INSTRUCTION_SIZE;
		// Cleared here because decoding only appends; the file already exists, so decoding does
		// not rewrite it.
		this.devices.clear();
		this.decodeSceneModeData(data, len);
	}
	
	/**
	 * Counts instructionSet entries, not orgInstructionSet, and reports full at 31, the slots left
	 * after a header record.
	 */
	public boolean instructionIsFull() {
		int instructionCount = 0;
		
		for (int i = 0; i < this.devices.size(); i++) {
			device target = this.devices.get(i);
			instructionCount += target.instructionSet.size();
		}
		
		return (instructionCount >= ADDRDEVICE_SCENE_INSTRUCTION_MAXCOUNT) ? true : false;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side alone breaks
	 * unparcelling.
	 */
	protected addrDevice(Parcel in) {
		super(in);
		sector = in.readInt();
		devices = in.createTypedArrayList(device.CREATOR);
		key = in.readString();
		loop = in.readInt();
		editable = in.readInt();
		threshold = in.readInt();
		owner = in.readParcelable(device.class.getClassLoader());
		TAG = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(sector);
		dest.writeTypedList(devices);
		dest.writeString(key);
		dest.writeInt(loop);
		dest.writeInt(editable);
		dest.writeInt(threshold);
		dest.writeParcelable(owner, flags);
		dest.writeString(TAG);
	}
	
	public static final Parcelable.Creator<addrDevice> CREATOR = new Parcelable.Creator<addrDevice>() {
		@Override
		public addrDevice createFromParcel(Parcel in) {
			return new addrDevice(in);
		}

		@Override
		public addrDevice[] newArray(int size) {
			return new addrDevice[size];
		}
	};

	public boolean isCombochannelType(int channelType, int channelCount) {
		// Any positive channelCount counts as combo whatever the type; otherwise only types 4, 5,
		// 6 and 11 do.
		if (channelCount > 0) return true;
		
		if (channelType == 4
			|| channelType == 5
			|| channelType == 6
			|| channelType == 11) {
			return true;
		}
		
		return false;
	}
}
