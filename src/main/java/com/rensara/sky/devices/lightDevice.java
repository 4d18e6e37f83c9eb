/*
 * Controls a dimmable light with brightness from 0 to 200. A requested level is clamped and held
 * in tempBrightness, and outside scene mode brightness is only committed when a reply for module 7
 * arrives. Replies are unpacked with replyInstruction. They update brightness and onOff, then
 * notify dianqi and the deviceMgr delegate. Turning on and off is done as a brightness command at
 * 200 or 0.
 */
package com.rensara.sky.devices;

import android.util.Log;

import com.rensara.sky.application.MingouApplication;

public class lightDevice extends device {

	private String TAG = "lightDevice";
	public static final int BRIGHTNESS_RANGE_MIN = 0;
	public static final int BRIGHTNESS_RANGE_MAX = 200;
	public int onOff = 0;

	public int brightness; // 200档
	public int speed; // 1 速度
	/**
	 * Holds the last clamped request. Each settingBrightness overwrites it, even if the earlier
	 * request is still waiting for its reply.
	 */
	public int tempBrightness; // 临时亮度
	/**
	 * Indexed by the app's light-speed setting. An index outside 0 to 4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int speeds[] = { deviceDef.LIGHTDEVICE_SPEED_1, deviceDef.LIGHTDEVICE_SPEED_2,
			deviceDef.LIGHTDEVICE_SPEED_3, deviceDef.LIGHTDEVICE_SPEED_4, deviceDef.LIGHTDEVICE_SPEED_5 };

	public lightDevice() {
		this.module = 3;
		brightness = 0;
		iconName = "deng";
		iconCount = 1;
		this.delay = 0;
		speed = deviceDef.LIGHTDEVICE_SPEED_1;
	}

	@Override
	public device startClone() {
		// settingOnOff and settingBrightness only record values if the copy from super.startClone
		// has isClone set; otherwise they send packets. Brightness is applied second, so it
		// decides the copy's stored level.
		lightDevice hd = (lightDevice) super.startClone();
		hd.settingOnOff(this.onOff);
		hd.settingBrightness(brightness);
		hd.delay = this.delay;
		hd.speed = this.speed;
		return hd;
	}

	public void open() {
		settingBrightness(BRIGHTNESS_RANGE_MAX);
	}

	public void close() {
		settingBrightness(BRIGHTNESS_RANGE_MIN);
	}

	// 暂停
	public void stop() {
		instruction ins = instruction.singleInstance();
		this.makeMyInstruction(3, 2);
		deviceMgr.singleInstance().sendInstruction(this, 0x03, ins.makePackage(), ins.dataLength, true);
	}

	/**
	 * Clamps without sending anything: for example, 250 becomes 200 and -5 becomes 0.
	 */
	public void setTempBrightness(int value) {
		if (value < BRIGHTNESS_RANGE_MIN)
			value = BRIGHTNESS_RANGE_MIN;
		else if (value > BRIGHTNESS_RANGE_MAX)
			value = BRIGHTNESS_RANGE_MAX;

		this.tempBrightness = value;
	}

	public void settingBrightness(int value) {
		if (value < BRIGHTNESS_RANGE_MIN)
			value = BRIGHTNESS_RANGE_MIN;
		else if (value > BRIGHTNESS_RANGE_MAX)
			value = BRIGHTNESS_RANGE_MAX;
		this.tempBrightness = value;

		// A clone just stores the level. In scene mode the level is stored at once; otherwise
		// brightness waits for the module 7 reply.
		if (isClone) {
			this.brightness = this.tempBrightness;
			return;
		} else {
			if (isSceneMode) {
				this.brightness = tempBrightness;
			}
			instruction ins = instruction.singleInstance();
			this.makeMyInstruction(7, 2);
			ins.setDelay(this.delay);
			MingouApplication app = MingouApplication.getInstance();
			// The speed is re-read from app settings on every send, so the speed field always
			// follows the current setting rather than the cloned value.
			int speedId = app.allDatas.getLight_Speed();
			this.speed = speeds[speedId];
			int[] params = { value, this.speed };
			ins.setParams(params);
			deviceMgr.singleInstance().sendInstruction(this, 0x07, ins.makePackage(), ins.dataLength, true);
		}

	}

	public void updateBrightness() {
		instruction ins = instruction.singleInstance();
		// This is a query whose reply is parsed under case 0x08 below.
		this.makeMyInstruction(0x61, 0);
		deviceMgr.singleInstance().sendInstruction(this, 0x08, ins.makePackage(), ins.dataLength, true);
	}

	@Override
	public void instructionIsReply(int module, byte[] dat) {
		replyInstruction ins = replyInstruction.singleInstance();
		ins.dePackage(dat);
		// A non-zero reply code goes to instructionIsError, and nothing is changed or notified.
		if (ins.getReply() != ((byte) 0)) {
			Log.e(TAG, "[inchingDevice]instructionIsReply:reply fail:" + module);
			instructionIsError(module, null);
			return;
		}
		int length = ins.getParamLength();
		int brightnessNow = 0;
		switch (module) {
		case 0x08: // 更新亮度
			if (length > 0) {
				if (this.channel < length) {
					// Each channel's level sits at offset channel + 9. For example, channel 2 with
					// a parameter length of 4 reads dat[11], and 0xff masking gives 0 to 255. If
					// channel ≥ length, the stored state is left alone and 0 is reported.
					brightnessNow = (dat[this.channel + 9] & 0x0ff);
					brightness = brightnessNow;
					onOff = (brightness == 0 ? 0 : 1);
					Log.e(TAG, "查询状态成功,亮度为:" + brightness + ",开关为:" + onOff);
				}
			} else {
				brightnessNow = 0;
				brightness = 0;
				onOff = 0;
			}
			break;
		case 7:
			// The pending request is committed only now.
			brightness = brightnessNow = tempBrightness;
			onOff = (brightness == 0 ? 0 : 1);
			Log.e(TAG, "设置亮度成功,value为:" + brightness + ",开关为:" + onOff);
			break;
		case 3:
			Log.e(TAG, "暂停成功");
			break;
		case 2:
			Log.e(TAG, "关闭成功");
			onOff = 0;
			break;
		case 1:
			Log.e(TAG, "打开成功");
			onOff = 1;
			break;
		// Unrecognised modules return before any notification.
		default:
			return;
		}

		if (this.dianqi != null) {
			dianqi.setOnOffState(onOff == 1 ? true : false);
		}

		deviceMgr devMgr = deviceMgr.singleInstance();
		if (devMgr.delegate != null) {
			// The delegate receives the level just read or committed; for modules 1, 2 and 3 this
			// is 0.
			devMgr.delegate.instructionIsReply(this, module, brightnessNow);
		}
	}

	public void settingOnOff(int onOff) {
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

	@Override
	public boolean decodeCommand(byte params[]) {
		if (!super.decodeCommand(params))
			return false;

		switch (0x0ff & params[0]) {
		case 0x07: // 设置亮度
			// For command 0x07, delay comes from byte 1, brightness from byte 3 and speed from
			// byte 4. The speed is stored as the raw byte, not as an index into speeds.
			brightness = (params[3] & 0x0ff);
			delay = (params[1] & 0x0ff);
			speed = (params[4] & 0x0ff);
			onOff = (brightness != 0) ? 1 : 0;
			break;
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

	public void combineIntructions() {
		// After the base step, this re-sends the current brightness, which also restores on/off.
		super.combineIntructions();
		settingBrightness(brightness);
	}
}
