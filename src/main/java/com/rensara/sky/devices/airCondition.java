/*
 * Models an air conditioner on the device bus. The setter and query methods build a packet through
 * the shared instruction singleton and pass it to deviceMgr with a local command id.
 * instructionIsReply later receives that same id with the raw reply and updates onOff,
 * temperature, mode and wind. Setters first park the requested value in a temp field, which is
 * copied into the live field only when the matching reply arrives, except on clones and in scene
 * mode. A successful mode change schedules one follow-up temperature query a second later.
 */
package com.rensara.sky.devices;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class airCondition extends protocolDevice {
	/**
	 * Delay in seconds before the follow-up temperature query after a mode change; it is
	 * multiplied by 1000 when the timer is scheduled.
	 */
	public final static int AC_DELAY_QUERY_TEMPERATURE = 1;
	private Timer timer = null;
	
	/**
	 * Created on the first mode reply and then reused; the follow-up query runs on the thread that
	 * created it instead of on the timer's thread.
	 */
	private Handler handler;
	
	private TimerTask timetask;
	public String TAG = "airCondition"; // 报错信息
	public final static int AC_TEMPERATURE_NUMBER = 10;// 温度
	public final static int AC_TEMPERATURE_RANGE_MAX = 33;

	public final static int AC_TEMPERATURE_RANGE_MIN = 16;
	public int roomTemperature;
	public int temperature;
	public int wind;
	public int mode;
	/**
	 * Pending values written by the setters; they are copied into temperature, mode and wind only
	 * when the set reply with id 21, 22 or 23 succeeds.
	 */
	int tempTemperature; // 临时温度
	int tempMode;// 临时模式
	int tempWind;// 临时风速
	/**
	 * For any deviceDef.VERSION other than 0 or 1, mode stays at the int default 0.
	 */
	public airCondition() {
		iconName = "kongtiao";
		iconCount = 24;
		this.roomTemperature = AC_TEMPERATURE_RANGE_MIN;
		this.temperature = AC_TEMPERATURE_RANGE_MIN;
		this.wind = deviceDef.AC_WIND_LOW;
		this.type = 2;
		if (deviceDef.VERSION == 0) {
			this.mode = deviceDef.AC_MODE_AUTO;
		} else if (deviceDef.VERSION == 1) {
			this.mode = deviceDef.AC_MODE_WIND;
		}
	}

	/**
	 * Copies the setpoints onto the clone through the setters, so they are clamped. When the
	 * clone's isClone is set, each setter only stores the value and sends nothing.
	 */
	@Override
	public device startClone() {
		airCondition ac = (airCondition) super.startClone();
		ac.settingTemperature(temperature);
		ac.settingMode(mode);
		ac.settingWind(wind);
		return ac;
	}

	
	
	public  void timerInvalidate() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}


	/**
	 * The cmd here is the local id given to sendInstruction, not the wire code, and parameters
	 * start at data[9]. A nonzero reply status goes to instructionIsError and leaves state
	 * untouched. Unknown ids and id 22 return early; every other id updates dianqi and notifies
	 * the delegate with replyValue, which stays 0 for the power commands.
	 */
	@Override
	public void instructionIsReply(int cmd, final byte[] data) {
		int replyValue = 0;
		instruction ins = instruction.singleInstance();
		ins.dePackage(data);
		
		if (ins.getReply() != 0) {
			Log.e(TAG, "[airCondition]instructionIsReply:reply fail:" + cmd);
			this.instructionIsError(cmd, null);
			return;
		}
		int iParamLength = ins.getParamLength();
		switch (cmd) {
		case 1:// 打开空调
			onOff = 1;
			Log.e(TAG, "打开成功");
			break;
		case 2:// 关闭空调
			onOff = 0;
			Log.e(TAG, "关闭成功");
			break;
		case 11: // 查询开关状态
			if (iParamLength > 0) {
				replyValue = (int) data[10] & 0xff;
				onOff = replyValue > 0 ? 1 : 0;
				if (onOff == 1) {
					Log.e(TAG, "查询状态为开");
				} else {
					Log.e(TAG, "查询状态为关");
				}
			} else {
				onOff = 0;
			}
			break;
		case 37: // 查询空调温度
			// The temperature comes as tenths of a degree in two big-endian bytes, truncated by
			// integer division; bytes 0x00 0xFA give 250 / 10 = 25.
			if (iParamLength > 0) {
				int t = (((((int) data[9]) & 0xff) << 8) + (((int) data[10]) & 0xff)) / 10; // 从高字节到低字节获取温度
				if (25 == cmd) { // 如果查询到的是房间温度
					roomTemperature = t; // 转存到房间温度里
					Log.e(TAG, "查询到房间温度为:" + roomTemperature);
				} else {
					temperature = t; // 否则是设定温度
					Log.e(TAG, "查询到空调温度为:" + temperature);
				}
				replyValue = t;
			} else { // 如果查询到长度为0
				if (25 == cmd) { // 查询到房间温度
					roomTemperature = AC_TEMPERATURE_RANGE_MIN; // roomtemperature为最小温度
				} else {
					temperature = AC_TEMPERATURE_RANGE_MIN;
				}
			}
			break;
		case 24: // 查询空调温度
		// Ids 24 and 25 answer updateTemperature and updateRoomTemperature; both decode the same
		// two-byte value but store it in different fields.
		case 25: // 查询房间温度
			if (iParamLength > 0) {
				int t = (((((int) data[9]) & 0xff) << 8) + (((int) data[10]) & 0xff)) / 10; // 从高字节到低字节获取温度
				if (25 == cmd) { // 如果查询到的是房间温度
					roomTemperature = t; // 转存到房间温度里
					Log.e(TAG, "查询到房间温度为:" + roomTemperature);
				} else {
					temperature = t; // 否则是设定温度
					Log.e(TAG, "查询到空调温度为:" + temperature);
				}
				replyValue = t;
			} else { // 如果查询到长度为0
				if (25 == cmd) { // 查询到房间温度
					roomTemperature = AC_TEMPERATURE_RANGE_MIN; // roomtemperature为最小温度
				} else {
					temperature = AC_TEMPERATURE_RANGE_MIN;
				}
			}
			break;
		case 26: // 查询空调模式
			if (iParamLength > 0) {
				mode = (int) data[10] & 0xff;
				replyValue = mode;
				Log.e(TAG, "查询模式成功,模式为:" + mode);
			} else {
				mode = deviceDef.AC_MODE_AUTO;
			}
			break;
		case 27: // 查询空调风速
			if (iParamLength > 0) {
				wind = (int) data[10] & 0xff;
				replyValue = wind;
				Log.e(TAG, "查询风速成功,风速为:" + wind);
			} else {
				wind = deviceDef.AC_WIND_LOW;
			}
			break;
		case 35:// 查询空调状态
			// The status reply packs power at data[9], wind at data[10], mode at data[11] and the
			// setpoint in tenths at data[12..13]. An empty reply resets all four to their
			// defaults.
			if (iParamLength > 0) {
				onOff = (((int) data[9]) & 0xff) > 0 ? 1
						: 0;
				wind = (int) data[10] & 0xff;
				mode = (int) data[11] & 0xff;
				temperature = (((((int) data[12]) & 0xff) << 8) + (((int) data[13]) & 0xff)) / 10;
				Log.e(TAG, "查询空调状态成功,开关:" + onOff + ",风速:" + wind + ",模式:" + mode
						+ ",温度:" + temperature);
			} else {
				onOff = 0;
				mode = deviceDef.AC_MODE_AUTO;
				wind = deviceDef.AC_WIND_LOW;
				temperature = AC_TEMPERATURE_RANGE_MIN;
			}
			break;
		case 21: // 设置空调温度
			// The reply does not echo the value, so the value sent by settingTemperature is taken
			// from tempTemperature.
			temperature = tempTemperature;
			replyValue = temperature;
			Log.e(TAG, "设置温度成功,温度为:" + temperature);
			break;
		case 22: // 设置空调模式
			mode = tempMode;
			Log.e(TAG, "设置模式成功,模式为:" + mode);
			timerInvalidate();
			if (handler == null)
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							updateTemperatureAdditional();
							timerInvalidate();
						}
						super.handleMessage(msg);
					}
				};
			// A TimerTask runs on the Timer's own thread, so it only posts message 1, and the
			// handler then runs the query and clears the timer. The return below skips the dianqi
			// update and the delegate call for this reply.
			timer = new Timer();
			timetask = new TimerTask() {

				@Override
				public void run() {
					Log.e(TAG, "###timer shijian dao .");
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);

				}
			};
			
			// 一秒钟之后再运行timertask
			timer.schedule(timetask, AC_DELAY_QUERY_TEMPERATURE * 1000);
			return;
		case 23: // 设置空调风速
			wind = tempWind;
			replyValue = wind;
			Log.e(TAG, "设置风速成功,风速为:" + wind);
			break;
		default:
			Log.e(TAG, "[airCondition]instructionIsReply:bad cmd: " + cmd);
			return;
		}

		if (dianqi != null) {
			dianqi.setOnOffState(onOff == 1);
		} else {
			 Log.e(TAG, "bean is null");
		}
		deviceMgr dm = deviceMgr.singleInstance();
		if (dm.delegate != null) {
			dm.delegate.instructionIsReply(this, cmd, replyValue);
		}
	}

	/**
	 * Clamps the value into 16..33, so 40 becomes 33, then sends it in tenths as two big-endian
	 * bytes: 26 gives 260, sent as 0x01 and 0x04. In scene mode, temperature changes at once and
	 * the command is still sent.
	 */
	public void settingTemperature(int temp) {
		if (temp < AC_TEMPERATURE_RANGE_MIN) {
			temp = AC_TEMPERATURE_RANGE_MIN;
		} else if (temp > AC_TEMPERATURE_RANGE_MAX) {
			temp = AC_TEMPERATURE_RANGE_MAX;
		}
		tempTemperature = temp;
		if (isClone) {
			temperature = tempTemperature;
			return;
		}
		if (isSceneMode) {
			temperature = tempTemperature;
		}

		int send = tempTemperature * 10;
		instruction ins = instruction.singleInstance();
		makeMyInstruction(16, 2);
		ins.setParams(new int[] { (send & 0xff00) >> 8, send & 0xff });
		deviceMgr dm = deviceMgr.singleInstance();
		dm.sendInstruction(this, 21,
				ins.makePackage(), ins.dataLength, true);
	}

	/**
	 * Values above AC_MODE_MAX become AC_MODE_MAX - 1 and negatives become 0. The mode is sent as
	 * the second parameter byte, behind a zero byte.
	 */
	public void settingMode(int mode) {
		if (mode > deviceDef.AC_MODE_MAX) {
			mode = deviceDef.AC_MODE_MAX - 1;
		} else if (mode < 0) {
			mode = 0;
		}
		tempMode = mode;
		if (isClone) {
			this.mode = tempMode;
			return;
		}
		if (isSceneMode) {
			this.mode = tempMode;
		}
		instruction ins = instruction.singleInstance();
		makeMyInstruction(17, 2);
		ins.setParams(new int[] { 0x00, tempMode });
		deviceMgr dm = deviceMgr.singleInstance();
		dm.sendInstruction(this, 22,
				ins.makePackage(), ins.dataLength, true);
	}

	public void settingWind(int dat) {
		if (dat >= deviceDef.AC_WIND_MAX) {
			dat = deviceDef.AC_WIND_MAX - 1;
		} else if (dat < 0) {
			dat = 0;
		}
		tempWind = dat;
		if (isClone) {
			this.wind = tempWind;
			return;
		}
		if (isSceneMode) {
			this.wind = tempWind;
		}
		instruction ins = instruction.singleInstance();
		makeMyInstruction(18, 0x02);
		ins.setParams(new int[] { 0, dat });
		deviceMgr dm = deviceMgr.singleInstance();
		dm.sendInstruction(this, 23, ins.makePackage(),
				ins.dataLength, true);
	}

	/**
	 * Each query sends a fixed wire code with no parameters under its own local id; here code 101
	 * is answered under id 25, which fills roomTemperature.
	 */
	public void updateRoomTemperature() {
		instruction ins = instruction.singleInstance();
		makeMyInstruction(101, 0x02);
		deviceMgr dm = deviceMgr.singleInstance();
		dm.sendInstruction(this, 25,
				ins.makePackage(), ins.dataLength, true);
	}

	public void updateTemperature() {
		instruction ins = instruction.singleInstance();
		makeMyInstruction(102, 0x02);
		deviceMgr dm = deviceMgr.singleInstance();
		dm.sendInstruction(this, 24,
				ins.makePackage(), ins.dataLength, true);
	}

	/**
	 * Sends the same wire query as updateTemperature but under id 0x25 (37), so the reply is
	 * handled by case 37 instead of case 24. The handler calls this after a mode change.
	 */
	public void updateTemperatureAdditional() {
		instruction ins = instruction.singleInstance();
		makeMyInstruction(102, 0x02);
		deviceMgr dm = deviceMgr.singleInstance();
		dm.sendInstruction(this, 0x25, ins.makePackage(), ins.dataLength, true);
	}

	public void updateMode() {
		instruction ins = instruction.singleInstance();
		makeMyInstruction(103, 0x02);
		deviceMgr dm = deviceMgr.singleInstance();
		dm.sendInstruction(this, 26, ins.makePackage(),
				ins.dataLength, true);
	}

	public void updateWind() {
		instruction ins = instruction.singleInstance();
		makeMyInstruction(104, 0x02);
		deviceMgr dm = deviceMgr.singleInstance();
		dm.sendInstruction(this, 0x1b, ins.makePackage(), ins.dataLength, true);
	}

	public void updateInfo() {
		instruction ins = instruction.singleInstance();
		makeMyInstruction(109, 0x02);
		deviceMgr dm = deviceMgr.singleInstance();
		dm.sendInstruction(this, 35,
				ins.makePackage(), ins.dataLength, true);
	}

	@Override
	public int updateStatus() {
		Log.i("test", "updateStatus");
		updateOnOff();
		return 1;
	}

	// 解码发送过来的空调的命令
	@Override
	public boolean decodeCommand(final byte[] adpu) {
		boolean ret = super.decodeCommand(adpu);
		if (ret == false)
			return false;
		// adpu[0] holds the wire codes the setters use: 16 for temperature, 17 for mode and 18 for
		// wind. Other codes accepted by the superclass change nothing here. For 16, bytes 0x00
		// 0xE6 at adpu[3..4] give 230 / 10 = 23.
		switch (adpu[0] & 0xff) {
		case 16: // 温度
			temperature = (((((int) adpu[3]) & 0xff) << 8) + (((int) adpu[4]) & 0xff)) / 10; // 从第四个字节和第五个字节里取
			break;
		case 17: // 模式
			mode = (int) adpu[4] & 0xff;
			break;
		case 18: // 风速
			wind = (int) adpu[4] & 0xff;
			break;
		}
		return true;// true代表成功解析了数据
	}

	@Override
	public void initSceneStatus() {
		super.initSceneStatus();
		// Clears the four lowest flag bits (1, 2, 4, 8) after the base reset, which is the same as
		// flag &= ~0xF.
		flag &= ~1;
		flag &= ~2;
		flag &= ~4;
		flag &= ~8;
	}

	@Override
	public void combineIntructions() {
		super.combineIntructions();
	}

	@Override
	public int getUpdateCount() {
		return 1;
	}
}
