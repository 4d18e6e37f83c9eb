/*
 * Polls a sensor with several readings. updateInfo sends wire code 97 under local id 49, and
 * instructionIsReply decodes the reply into nine readings. It then copies four of them onto the
 * device held by dianqi before notifying the delegate. decodeCommand only tracks power from
 * packets the device pushes.
 */
package com.rensara.sky.devices;

import android.util.Log;

public class airQualityDevice extends device {
	public float temperature = 0;
	public float humidity = 0;
	public long airquality = 0;
	public long light = 0;
	public long pm25 = 0;
	public long co2 = 0;
	public long co = 0;
	public long jiaquan = 0;
	public int tvoc = 0;
	private String TAG = "airQualityDevice";

	public airQualityDevice() {
		onOff = 0;

		this.module = 23;
		this.type = 31;
	}

	public void updateInfo() {
		instruction ins = instruction.singleInstance();
		makeMyInstruction(97, 0x02);
		deviceMgr dm = deviceMgr.singleInstance();
		dm.sendInstruction(this, 49,
				ins.makePackage(), ins.dataLength, true);
	}

	@Override
	public device startClone() {
		return (airQualityDevice) super.startClone();
	}

	/**
	 * A nonzero reply status goes to instructionIsError, and unknown ids return before the
	 * delegate is told.
	 */
	@Override
	public void instructionIsReply(int cmd, byte[] data) {
		instruction ins = instruction.singleInstance();
		ins.dePackage(data);
		if (ins.getReply() != 0) {
			Log.e(TAG, "instructionIsReply:reply fail:" + cmd);
			instructionIsError(cmd, null);
			return;
		}

		int plen = ins.getParamLength();
		switch (cmd) {
		case 49:
			/*
			 * 温度 ：温度高八位（D0-D6）＋温度正负标识（D7）＋温度低八位
			 * 湿度 ：湿度高八位＋湿度低八位 
			 * 光照 ：光照高八位＋光照低八位
			 * 空气质量指数 ：空气质量指数高八位＋空气质量指数低八位 
			 * PM2.5 ：PM2.5高八位＋PM2.5低八位 
			 * 二氧化碳 ：二氧化碳高八位＋二氧化碳低八位 
			 * 一氧化碳 ：一氧化碳高八位＋一氧化碳低八位 
			 * 甲醛 ：甲醛高八位＋甲醛低八位 
			 * TVOC ：TVOC高八位＋TVOC低八位
			 */
			if (plen >= 18) {
				// Each reading is two big-endian bytes from data[9] onward. Temperature keeps its
				// sign in bit 7 of the high byte, so its magnitude is ((high & 0x7f) << 8) + low
				// in tenths; for example, 0x00 0xE6 gives 23.0.
				int high = (data[9] & 0xff);
				int low = (data[10] & 0xff);

				// 正负标识
				int dat = getBit(high, 7);
				// 去掉正负标识位后取数值
				temperature = (float) ((high & 0x7f) << 8) + low;
				temperature = temperature / 10F;
				if (dat < 0)
					temperature = -temperature;

				humidity = (data[11] * 256 + (data[12] & 255));
				humidity = humidity / 10F;
				// A pair of 0xFF bytes is stored as 255 instead of 65535; every other pair is
				// masked to 16 bits.
				if ((data[13] & 255) == 255 && (data[14] & 255) == 255) {
					light = 255;
				} else {
					light = (data[13] * 256 + (data[14] & 255)) & 0xffff;
				}
				if ((data[15] & 255) == 255 && (data[16] & 255) == 255) {
					airquality = 255;
				} else {
					airquality = (data[15] * 256 + (data[16] & 255)) & 0xffff;
				}
				if ((data[17] & 255) == 255 && (data[18] & 255) == 255) {
					pm25 = 255;
				} else {
					pm25 = (data[17] * 256 + (data[18] & 255)) & 0xffff;
				}
				if ((data[19] & 255) == 255 && (data[20] & 255) == 255) {
					co2 = 255;
				} else {
					co2 = (data[19] * 256 + (data[20] & 255)) & 0xffff;
				}
				if ((data[21] & 255) == 255 && (data[22] & 255) == 255) {
					co = 255;
				} else {
					co = (data[21] * 256 + (data[22] & 255)) & 0xffff;
				}
				if ((data[23] & 255) == 255 && (data[24] & 255) == 255) {
					jiaquan = 255;
				} else {
					jiaquan = (data[23] * 256 + (data[24] & 255)) & 0xffff;
				}
				if ((data[25] & 255) == 255 && (data[26] & 255) == 255) {
					tvoc = 255;
				} else {
					tvoc = (data[25] * 256 + (data[26] & 255)) & 0xffff;
				}
				
			}
			break;
		default:
			Log.e(TAG, "instructionIsReply:bad cmd:" + cmd);
			return;
		}
		// Only temperature, humidity, airquality and light reach the dianqi device; pm25, co2, co,
		// jiaquan and tvoc stay on this object.
		if (dianqi != null) {
			airQualityDevice dev = (airQualityDevice) dianqi.getDevice();
			dev.temperature = this.temperature;
			dev.humidity = this.humidity;
			dev.airquality = this.airquality;
			dev.light = this.light;
		}
		deviceMgr dm = deviceMgr.singleInstance();
		dm.delegate.instructionIsReply(this, cmd, 0);
	}

	@Override
	public boolean decodeCommand(byte[] adpu) {
		boolean ret = super.decodeCommand(adpu);
		if (ret == false) {
			return false;
		}
		// Code 1 sets on, and codes 2 and 4 set off; any other code leaves onOff as it is.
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

	@Override
	public void combineIntructions() {
		super.combineIntructions();
	}

	/**
	 * While flag bit 64 is set, no query is sent and 0 is returned.
	 */
	@Override
	public int updateStatus() {
		if (this.hasFlag(64))
			return 0;
		updateInfo();
		return 1;
	}

	
	
	@Override
	public int getUpdateCount() {
		return 1;
	}
}
