/*
 * Groups several addrDevice sectors behind one addrDevice, keeping the inherited devices list as a
 * combined cache of every sector's devices. Adding goes to the first sector that is not full,
 * removal goes to the first sector that accepts it, and reading or restoring clears the cache so
 * devices() rebuilds it.
 */
package com.rensara.sky.devices;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class comboAddrDevice extends addrDevice {
	public ArrayList<addrDevice> sectors = new ArrayList<addrDevice>();
	public comboAddrDevice() {
		super();
			
		 
	}
	public ArrayList<device> devices() {
		// The cache is rebuilt only when it is empty; if every sector is empty too, the rebuild
		// runs on each call and returns an empty list.
		if (devices.size() == 0) {
			for (addrDevice sector:sectors) {
				for (device dev: sector.devices) {
					devices.add(dev);
				}
			}
		}

		return devices;
	}
	
	@Override 
	// 添加设备到第一个未满的sector上，并返回设备
	public device addDevice(device dev) {
		for(addrDevice device:sectors) {
			if (!device.instructionIsFull()) {
				device target = device.addDevice(dev);
				
				if (findDeviceByTarget(target)	== null) {
					devices.add(target);
				}
				
				return target;
			}
		}
		// Reached when no sector has room, including when sectors is empty.
		return null;
	}
	
	@Override 
	public boolean removeDevice(device dev) { // 移除

		for (int j = 0; j < devices.size(); j++) {
			device device = devices.get(j);
			if (device.equals(dev)) {
				
				devices.remove(j);
				break;
			}
		}
		
		for (int i = 0; i < sectors.size(); i++) {
			addrDevice isector = sectors.get(i);
			if (true == isector.removeDevice(dev)) {
				return true;
			}
		}
		
		return false;
	}
	
	
	@Override 
	public void executeScene() {
		
		instruction ins = instruction.singleInstance();
		
		makeMyInstruction(14, 0);
		
		deviceMgr mgr = deviceMgr.singleInstance();
		mgr.sendInstruction(this, 32, ins.makePackage(), ins.dataLength, true);
		
	}
	
	@Override 
	// 读取接口
	public int readScenes () {
		
		devices.clear();
		
		for (addrDevice device: sectors) {
			device.readScenes();
		}
		
		return 4;
	}
	
	@Override 
	//写入接口
	public int writeScenes () {
		
		for (addrDevice device: sectors) {
			device.writeScenes();
		}
		
		return 4;
	}
	
	@Override 
	public void restoreFromFile() {
		devices.clear();
		
		
		for (addrDevice device: sectors) {
			device.restoreFromFile();
		}
		
	}

}
