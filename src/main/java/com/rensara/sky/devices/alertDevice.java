/*
 * Drives a group of points, each an address and channel pair, listed in a SceneBean. bufang and
 * chefang pack the scene's points into per-address channel masks and send wire codes 16 and 17
 * under local ids 68 and 69. updateStatus asks for those addresses with code 98 under id 11.
 * instructionIsReply turns the replies into one onOff value, copies it to the scene and notifies
 * the delegate. The scene must be set with setScene before these calls, because each of them reads
 * scene.bufangs.
 */
package com.rensara.sky.devices;

import android.util.Log;

import com.rensara.sky.data.SceneBean;

import java.util.HashMap;
import java.util.Map;

public class alertDevice extends device {
	private SceneBean scene;
	
	private String TAG = "alertDevice";
	public alertDevice() {
		this.addr = 1;
		this.channel = 0;
		this.module = 20;
		this.type = 18;
	}

	public SceneBean getSceneBean() {
		return scene;
	}

	public void setScene(SceneBean scene) {
		this.scene = scene;
	}

	@Override
	public device startClone() {
		return (alertDevice) super.startClone();
	}

	@Override
	public void instructionIsReply(int cmd, byte[] data) {
		int temp = 0;
		replyInstruction ins = replyInstruction.singleInstance();
		ins.dePackage(data);

		if (ins.getReply() != 0) {
			Log.e(TAG, "instructionIsReply:reply fail:" + cmd);
			instructionIsError(cmd, null);
			return;
		}

		int iParamLength = ins.getParamLength();
		switch (cmd) {
		case 68:
			onOff = 1;
			Log.e(TAG, "布防成功");
			break;
		case 69:
			onOff = 0;
			Log.e(TAG, "撤防成功");
			break;
		case 11:
		case 9:
			if (iParamLength > 0) {
				// data[8] is the byte count of the address/value pairs that start at data[9]. An
				// odd or non-positive count leaves the map empty.
				int len = data[8];
				HashMap<Integer, Integer> di = new HashMap<Integer, Integer>();
				if (len > 0 && (len % 2) == 0) {
					for (int j = 0; j < len / 2; j++) {
						int k = data[9 + j * 2] & 0xff; // 地址
						int v = data[9 + j * 2 + 1]; // 值
						di.put(k, v);
					}
				}
				// The state is on as soon as any listed point has its channel bit set in its
				// address's value. Otherwise it takes the bit of the last point found. If no
				// listed address appears in the reply, onOff keeps its previous value.
				for (int j = 0; j < scene.bufangs.size(); j++) {
					int k = scene.bufangs.get(j).addr;
					int c = scene.bufangs.get(j).channel;
					Integer v = di.get(k);
					if (v != null) {
						temp = device.getBit(v, c);
						onOff = temp > 0 ? 1
								: 0;
						if (onOff == 1) {
							Log.e(TAG, "查询状态为开");
							break;
						}
					}
				}
				Log.e(TAG, "查询状态为关");
			} else {
				onOff = 0;
			}
			break;
		default:
			Log.e(TAG, "instructionIsReply:bad cmd:" + cmd);
			return;
		}

		if (scene != null) {
			scene.setOnOffState(onOff == 1);
		}

		deviceMgr dm = deviceMgr.singleInstance();
		// temp is the last channel bit read, so it stays 0 for the replies to ids 68 and 69.
		dm.delegate.instructionIsReply(this, cmd, temp);
	}

	/**
	 * Points that share an address are merged into one mask. For example, address 3 with channels
	 * 0 and 2 plus address 5 with channel 1 give two pairs, or four parameter bytes. The pairs are
	 * sent in HashMap iteration order, not in list order.
	 */
	public void bufang() {
		instruction ins = instruction.singleInstance();
		HashMap<Integer, Integer> di = new HashMap<Integer, Integer>();
		for (int j = 0; j < scene.bufangs.size(); j++) {
			Integer v = di.get(scene.bufangs.get(j).addr);
			if (v == null) {
				v = setBit(0, scene.bufangs.get(j).channel);
			} else {
				v = setBit(v, scene.bufangs.get(j).channel);
			}
			di.put(scene.bufangs.get(j).addr, v);
		}
		int param_len = di.size() * 2;
		makeMyInstruction(16, param_len);
		int[] params = new int[param_len];
		int i = 0;
		for (Map.Entry<Integer, Integer> entry : di.entrySet()) {
			params[i * 2] = entry.getKey();
			params[i * 2 + 1] = entry.getValue();
			i++;
		}
		ins.setParams(params);
		deviceMgr dm = deviceMgr.singleInstance();
		dm.sendInstruction(this, 68, ins.makePackage(),
				ins.dataLength, true);
	}

	/**
	 * Builds the same masks as bufang but sends wire code 17 under id 69.
	 */
	public void chefang() {
		instruction ins = instruction.singleInstance();
		HashMap<Integer, Integer> di = new HashMap<Integer, Integer>();
		for (int j = 0; j < scene.bufangs.size(); j++) {
			Integer v = di.get(scene.bufangs.get(j).addr);
			if (v == null) {
				v = setBit(0, scene.bufangs.get(j).channel);
			} else {
				v = setBit(v, scene.bufangs.get(j).channel);
			}
			di.put(scene.bufangs.get(j).addr, v);
		}
		int param_len = di.size() * 2;
		makeMyInstruction(17, param_len);
		int[] params = new int[param_len];
		int i = 0;
		for (Map.Entry<Integer, Integer> entry : di.entrySet()) {
			params[i * 2] = entry.getKey();
			params[i * 2 + 1] = entry.getValue();
			i++;
		}
		ins.setParams(params);
		deviceMgr dm = deviceMgr.singleInstance();
		dm.sendInstruction(this, 69, ins.makePackage(),
				ins.dataLength, true);
	}

	@Override
	public int updateStatus() {
		instruction ins = instruction.singleInstance();
		HashMap<Integer, Integer> di = new HashMap<Integer, Integer>();
		for (int j = 0; j < scene.bufangs.size(); j++) {
			Integer v = di.get(scene.bufangs.get(j).addr);
			if (v == null) {
				v = setBit(0, scene.bufangs.get(j).channel);
			} else {
				v = setBit(v, scene.bufangs.get(j).channel);
			}
			di.put(scene.bufangs.get(j).addr, v);
		}
		// Only the addresses are sent here, one byte each, so the parameter length is the number
		// of distinct addresses rather than twice that number.
		int param_len = di.size();
		makeMyInstruction(98, param_len);
		int[] params = new int[param_len];
		int i = 0;
		for (Map.Entry<Integer, Integer> entry : di.entrySet()) {
			params[i] = entry.getKey();
			i++;
		}
		ins.setParams(params);
		deviceMgr dm = deviceMgr.singleInstance();
		dm.sendInstruction(this, 11,
				ins.makePackage(), ins.dataLength, true);
		return 1;
	}

	@Override
	public boolean decodeCommand(byte[] adpu) {
		boolean ret = super.decodeCommand(adpu);
		if (ret == false) {
			return false;
		}
		switch (adpu[0] & 0xff) {
		case 1:
			onOff = 1;
			break;
		case 2:
		case 4:
			onOff = 0;
		}
		
		return true;
	}
	
}
