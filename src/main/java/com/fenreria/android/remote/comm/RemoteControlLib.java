package com.fenreria.android.remote.comm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.fenreria.android.remote.db.DBOperator;
import com.fenreria.android.remote.db.DBParameter;
import com.fenreria.android.remote.db.StudyData;
import com.fenreria.android.remote.lib.LoggerUtils;
import com.fenreria.android.remote.lib.SharedPreferencesUtils;
import com.fenreria.android.remote.lib.StringUtil;
import com.fenreria.android.remote.lib.TypeConversion;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AudioModem;
import unnamed.CardInfo;
import unnamed.DecoderConfig;
import unnamed.FrameBuilder;
import unnamed.HeadsetPlugReceiver;
import unnamed.ResponseTimeoutException;
import unnamed.UserCancelException;

public class RemoteControlLib {

	private final static int STATE_IDLE = 0;
	private final static int STATE_WAITING_FOR_DEVICE = 1;
	private final static int STATE_RECORDING = 2;
	private final static int STATE_DECODING = 3;

	private final static int DECODE_SWIPE_FAIL = 1;
	private final static int DECODE_CRC_ERROR = 2;
	private final static int DECODE_COMM_ERROR = 3;
	private final static int DECODE_UNKNOWN_ERROR = 4;

	public LoggerUtils logger = LoggerUtils
			.getInstance(RemoteControlLib.class);
	private AudioModem command = AudioModem.getInstance();
	private static RemoteControlLib m_Instance;
	public boolean devicestate = false;
	private FrameBuilder CMD = new FrameBuilder();

	Intent intent = new Intent();

	private boolean needexit = false;

	private boolean instop = false;
	private boolean userstop = false;
	public int state = STATE_IDLE;

	private static int ERROR = 1;
	private static int ERROR_FAIL_TO_START = 2;
	private static int ERROR_FAIL_TO_GET_KSN = 3;

	private static int check_success = 1;
	private static int check_false = 2;
	private static int check_exit = 3;
	private static int check_timeout = 4;

	private DecoderConfig phoneParameter;
	private Context context;
	SharedPreferencesUtils shutils;

	DBOperator dboperator;

	private DBParameter dbParameter;

	private AudioManager audioManager;

	private HeadsetPlugReceiver serviceReceiver;

	/**
	 * The context from the first call is kept until deleteCSwiper() clears the instance; later
	 * contexts are ignored.
	 */
	public static RemoteControlLib GetInstance(Context context) {
		if (m_Instance == null) {
			m_Instance = new RemoteControlLib(context);
		}
		return m_Instance;
	}

	/**
	 * Parameters come from the TB_PHONE_PARAMETER row whose modelnumber equals getDeviceName();
	 * with no row, fixed defaults are used. Building the object also changes ringer mode and
	 * volume.
	 */
	private RemoteControlLib(Context context) {
		this.context = context;

		this.shutils = new SharedPreferencesUtils(this.context);
		this.dboperator = DBOperator.GetInstance(this.context);

		String modelNum = RemoteControlLib.getDeviceName();
		dbParameter = getphoneParameter(modelNum);
		if (dbParameter != null) {
			logger.debug("检查配置文件  " + (dbParameter.toString()));
			phoneParameter = new DecoderConfig();

			phoneParameter.headLength = dbParameter.getHeadlength();
			phoneParameter.inSampleRate = dbParameter.getInSampleF();
			phoneParameter.soundEffect = dbParameter.getIsSoundeffect();
			phoneParameter.lastReading = dbParameter.getLastreading();
			phoneParameter.model = dbParameter.getModelnumber();
			phoneParameter.modelNumber = dbParameter.getModelnumber();
			phoneParameter.outSampleRate = dbParameter.getOutSampleF();
			phoneParameter.pauseType = dbParameter.getPausestype();
			phoneParameter.sendSpeed = dbParameter.getSendspeed();
			phoneParameter.decodeParam = dbParameter.getDecodeprm();
			phoneParameter.playTime = dbParameter.getPlaytime();
			phoneParameter.streamVolumeFlags = dbParameter.getStreamVolumeflags();
		} else {
			phoneParameter = new DecoderConfig();
			logger.debug("标准参数");
			phoneParameter.headLength = "300";
			phoneParameter.inSampleRate = "8000";
			phoneParameter.soundEffect = "0";
			phoneParameter.lastReading = "0";
			phoneParameter.model = "unknow";
			phoneParameter.modelNumber = "unknow";
			phoneParameter.outSampleRate = "8000";
			phoneParameter.pauseType = "0";
			phoneParameter.sendSpeed = "1";
			phoneParameter.decodeParam = "1";
			phoneParameter.playTime = "0";
			phoneParameter.streamVolumeFlags = "4";
		}

		setAudioVolume();

	}

	/**
	 * Saves the current ringer mode and music volume before changing them. getAudioVolume()
	 * restores from these saved values, so the saves must stay ahead of the changes.
	 */
	private void setAudioVolume() {
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		SharedPreferencesUtils shPreferencesUtils = new SharedPreferencesUtils(
				context);
		int sourceAudioMode = audioManager.getRingerMode();
		shPreferencesUtils.setConfigString("Config", "AudioMode",
				sourceAudioMode + "");
		// 设置音频模式为正常模式
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		int sourceAudioVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		shPreferencesUtils.setConfigString("Config", "AudioVolume",
				sourceAudioVolume + "");
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int streamVolume = 85;
		try {
			streamVolume = dbParameter == null ? 85 : Integer
					.valueOf(dbParameter.getStreamVolume());
		} catch (Exception e) {

		}

		int streamVolumeflags = 0;

		try {
			streamVolumeflags = dbParameter == null ? 0 : Integer
					.valueOf(dbParameter.getStreamVolumeflags());
		} catch (Exception e) {

		}
		// Percent of the maximum, using integer division: a maximum of 15 at 85 gives 1275/100 =
		// 12. With no stored row the flags are 0, not the "4" put in phoneParameter by the
		// constructor.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * streamVolume
				/ 100, streamVolumeflags);
		logger.debug("AudioManager.STREAM_MUSIC:"
				+ audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	private void getAudioVolume() {
		SharedPreferencesUtils shPreferencesUtils = new SharedPreferencesUtils(
				context);
		// 取出原来的模式
		int sourceAudioMode = Integer.valueOf(shPreferencesUtils
				.getConfigString("Config", "AudioMode"));
		audioManager.setRingerMode(sourceAudioMode);

		int sourceAudioVolume = Integer.valueOf(shPreferencesUtils
				.getConfigString("Config", "AudioVolume"));
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				sourceAudioVolume, 0);
	}

	private void startCSwiper() {
		if (this.state == STATE_IDLE)
			startDetector(4, (byte[]) null, (byte[]) null, 30);
		else
			logger.debug("this.state" + this.state);
	}

	private void startCSwiper(int type, byte[] randomNumber, byte[] multipro,
							  int timeout) {
		if (this.state == STATE_IDLE)
			startDetector(type, randomNumber, multipro, timeout);
		else
			logger.debug("this.state" + this.state);
	}

	/**
	 * Connects only when not already connected, applying the phone parameters first. On
	 * IOException myInterrupt() has already run, so callers that also call it on false send the
	 * interrupt twice.
	 */
	private Boolean startConnect(boolean autoPowerDown) {
		Boolean ret = false;
		if (command != null) {
			if (!command.isConnected()) {
				try {
					command.applyConfig(this.phoneParameter);
					command.connect(5000, autoPowerDown, this.phoneParameter);
					ret = true;
				} catch (IOException e) {
					logger.debug("通讯连接，系统异常");
					myInterrupt();
					ret = false;
				}
			} else {
				ret = true;
			}
		}
		return ret;
	}

	private void SstopCSwiper() {
		logger.debug("ss关闭连接 " + this.needexit);
		if (command.isConnected()) {
			command.disconnect();
		}
		this.resetCSwiper();
	}

	public int getState() {
		return this.state;
	}

	public String getKSN() {
		logger.debug("获取KSN");
		String result = "";
		CardInfo cardinfo = SearchDevice();
		if ((cardinfo == null) || (cardinfo.serialNumber == null)) {
			result = "";

		} else {
			logger.debug(StringUtil.BinToHex(cardinfo.serialNumber, 0,
					cardinfo.serialNumber.length));
			result = StringUtil.BinToHex(cardinfo.serialNumber, 0,
					cardinfo.serialNumber.length);
		}

		return result;
	}

	/**
	 * Disconnects, returns to idle, puts back the saved ringer mode and volume, and drops the
	 * singleton. Any caller still holding this object keeps a disconnected instance.
	 */
	public void deleteCSwiper() {
		logger.debug("释放链接");
		SstopCSwiper();
		this.resetCSwiper();
		getAudioVolume();
		RemoteControlLib.m_Instance = null;
	}

	private void pausesCSwiper(boolean pause) {
		logger.debug("设置录音数据暂停:" + pause);
		if ((command != null) && (command.effect != null)) {
			command.effect.setPaused(pause);
		}
	}

	/**
	 * A second caller arriving while instop is set waits for the first to finish, then returns
	 * without resetting anything itself.
	 */
	private void stopCSwiper() {
		logger.error("stopCSwiper(), needexit="+ this.needexit +"  current state is " + this.state);
		if (this.instop) {
			while (this.instop) {

			}
			return;
		} else {
			this.instop = true;
			if (this.state != STATE_IDLE && this.needexit == true) {
				if (phoneParameter.lastReading.equals("0")) {
					pausesCSwiper(true);
				}
			}

			this.pausesCSwiper(false);
			resetCSwiper();
			this.instop = false;
		}
	}


	private void resetCSwiper() {
		logger.debug("resetCSwiper()");
		state = STATE_IDLE;
	}

	private boolean startDetector(int type, byte[] randomNumber,
								  byte[] multipro, int timeout) {
		logger.debug("启动刷卡");
		boolean ret = false;
		if (command.isBusy())
			return ret;
		else {
			if (this.state == STATE_IDLE) {
				this.state = STATE_WAITING_FOR_DEVICE;
				this.sendBroadcast(2);
				userstop = false;
				CardInfo cardinfo = onWaitingCard(type, randomNumber, multipro,
						timeout);
				if (cardinfo != null) {

					this.intent.putExtra("formatID", (String) null);
					this.intent.putExtra("ksn", cardinfo.ksn);
					this.intent.putExtra("encTracks", cardinfo.encTracks);
					this.intent.putExtra("track1Length", cardinfo.track1Length);
					this.intent.putExtra("track2Length", cardinfo.track2Length);
					this.intent.putExtra("track3Length", cardinfo.track3Length);
					this.intent.putExtra("randomNumber", cardinfo.randomNumber);
					this.intent.putExtra("maskedPAN", cardinfo.maskedPan);
					this.intent.putExtra("expiryDate", cardinfo.expiryDate);
					this.intent.putExtra("cardHolderName", (String) null);
					if (cardinfo.mac != null) {
						logger.debug("MAC:" + StringUtil.BinToHex(cardinfo.mac, 0, cardinfo.mac.length));
						this.intent.putExtra("mac",
								StringUtil.BinToHex(cardinfo.mac, 0, cardinfo.mac.length));
					} else this.intent.putExtra("mac", "");

					this.sendBroadcast(10);
					ret = true;

				}
			}
		}
		return ret;
	}

	/**
	 * Maps the exchange to a check code. An ack gives check_success, any other or unparsable reply
	 * check_false, cancel and I/O errors check_exit, and no reply in 3000 ms check_timeout.
	 * Callers resend once only on check_false.
	 */
	private int sendcmdwithack(byte[] cmd) {
		int ret = check_false;
		try {
			// When lastReading is "0" the audio effect is paused for the exchange; the callers
			// unpause it on every exit path.
			if (phoneParameter.lastReading.equals("0")) {
				pausesCSwiper(true);
			}
			byte[] response = command.sendAndReceive(cmd, 3000);
			ret = isSueecePan(response, cmd);

		} catch (UserCancelException e) {
			logger.debug("用户取消操作异常");
			ret =  check_exit;
		} catch (ResponseTimeoutException e) {
			logger.debug("超时");
			ret =  check_timeout;
		} catch (IOException e) {
			logger.debug("系统异常");
			ret =  check_exit;
		}
		return ret;
	}

	private CardInfo onWaitingCard(int type, byte[] randomNumber,
			byte[] multipro, int timeout) {
		int ret = check_false;

		if (!startConnect(true)) {
			logger.debug("系统异常");
			myInterrupt();
			return null;
		}
		byte[] cmd = CMD.buildFrame(type, randomNumber, multipro, timeout);
		needexit = true;
		ret = sendcmdwithack(cmd);
		if (ret == check_false) {
			ret = sendcmdwithack(cmd);
		}

		if (ret == check_timeout) {
			needexit = false;
			this.intent.putExtra("errcode", ERROR);
			this.intent.putExtra("errormsg", "设备异常");
			pausesCSwiper(false);
			this.sendBroadcast(8);
			return null;
		} else {
			if (ret == check_exit) {
				myInterrupt();
				return null;
			} else {
				if (ret == check_success) {
					while (!this.userstop) {
						try {
							state = STATE_RECORDING;
							this.sendBroadcast(3);
							// timeout is in seconds here; the default of 30 from startCSwiper()
							// waits 30000 ms.
							byte[] response = command.receiveData(timeout * 1000);
							// Indexes here are on the raw frame, so response[3..5] are body bytes
							// 1..3. 02 03 81 is a failed swipe, which is reported and followed by
							// another wait; this is the only path that loops.
							if (response != null && response.length > 5) {
								if (response[3] == 0x02 && response[4] == 0x03
										&& response[5] == (byte) (0x81)) {
									DecodeError(DECODE_SWIPE_FAIL);
								} else {
									this.sendBroadcast(4);
									logger.debug("get card no");
									this.sendBroadcast(5);
									CardInfo cardInfo = parseEncCardNo(type,
											response);
									pausesCSwiper(false);
									return cardInfo;
								}
							} else {
								DecodeError(DECODE_CRC_ERROR);
								pausesCSwiper(false);
								return null;
							}

						} catch (UserCancelException e) {
							logger.debug("用户取消操作");
							myInterrupt();
							return null;
						} catch (ResponseTimeoutException e) {
							logger.debug("刷卡超时错误");
							Timeout();
							return null;
						} catch (IOException e) {
							logger.debug("系统异常");
							myInterrupt();
							return null;
						}

					}
					myInterrupt();
					return null;
				} else {
					this.intent.putExtra("errcode", ERROR);
					this.intent.putExtra("errormsg", "设备异常");
					this.sendBroadcast(8);
					return null;
				}
			}
		}
	}

	/**
	 * Expects a raw frame. Body byte 1 of 0x06 with byte 2 of 0x00 or 0xF3 is a learned key, which
	 * also clears needexit.
	 */
	private StudyData parseStudyDate(int viewid, int keyid, byte[] response) {
		StudyData pd = null;
		if (response != null) {
			byte[] resultdata = frameBody(response);
			if (resultdata == null || resultdata.length < 3) {
				DecodeError(DECODE_COMM_ERROR);
				return pd;
			}
			logger.error("recv command ="
					+ StringUtil.BinToHex(resultdata, 0, resultdata.length));
			if (resultdata[1] == 0x06) {
				if (resultdata[2] == (byte) 0x00) {
					needexit = false;
					pd = parseStudy(viewid, keyid, resultdata);
				}
				if (resultdata[2] == (byte) 0xF3) {
					logger.debug("命令码正确");
					needexit = false;
					pd = parseStudy(viewid, keyid, resultdata);
				}
			} else {
				if (resultdata[1] == 0x06 && resultdata[1] == 0x01) {
					logger.debug("刷卡器放回刷卡超时");
					Timeout();
				} else {
					DecodeError(DECODE_COMM_ERROR);
				}
			}
		}
		return pd;
	}

	private CardInfo parseEncCardNo(int type, byte[] response) {
		if (response == null)
			return null;
		else {
			CardInfo cardinfo = new CardInfo();
			byte[] resultdata = frameBody(response);
			if (resultdata == null || resultdata.length < 4) {
				DecodeError(DECODE_COMM_ERROR);
				return cardinfo;
			}
			// 02 03 83 means the card data comes in a second frame, read with a 20 s limit. 02 03
			// 01 is a device-side timeout, and 02 03 00 means the data is in this frame.
			if (resultdata[1] == 0x02 && resultdata[2] == 0x03
					&& resultdata[3] == (byte) (0x83)) {
				try {
					byte[] _response = command.receiveData(20000);
					if (_response != null) {
						needexit = false;
						cardinfo = parseCardData(type, _response);

						return cardinfo;
					} else {
						DecodeError(DECODE_CRC_ERROR);
						return null;
					}
				} catch (UserCancelException e) {
					logger.debug("用户取消操作");
					myInterrupt();
					return null;
				} catch (ResponseTimeoutException e) {
					logger.debug("刷卡超时错误");
					Timeout();
					return null;
				} catch (IOException e) {
					myInterrupt();
					logger.debug("系统异常");
					return null;
				}
			} else {
				if (resultdata[1] == 0x02 && resultdata[2] == 0x03
						&& resultdata[3] == (byte) 0x01) {
					logger.debug("刷卡器放回刷卡超时");
					Timeout();
					return null;
				} else {
					if (resultdata[1] == 0x02 && resultdata[2] == 0x03
							&& resultdata[3] == 0x00) {
						needexit = false;
						cardinfo = parseCardData(type, response);
						return cardinfo;
					} else {
						DecodeError(DECODE_COMM_ERROR);
						return cardinfo;
					}
				}
			}
		}
	}

	private boolean isSueece(byte[] response) {
		byte[] resultdata = frameBody(response);
		if (resultdata == null || resultdata.length < 4)
			return false;
		return resultdata[1] == 0x03 && resultdata[2] == 0x01
				&& resultdata[3] == (byte) 0x80;
	}

	/**
	 * Strips the 2-byte length prefix. Returns null when the prefix is missing, negative, or
	 * larger than the bytes left; extra trailing bytes are dropped. A 9-byte frame whose prefix
	 * reads 5 gives the 5 bytes at indexes 2..6.
	 */
	private static byte[] frameBody(byte[] frame) {
		if (frame == null || frame.length < 2)
			return null;
		int len = TypeConversion.bytesToShortEx(frame, 0);
		if (len < 0 || len > frame.length - 2)
			return null;
		byte[] body = new byte[len];
		System.arraycopy(frame, 2, body, 0, len);
		return body;
	}

	/**
	 * cmd holds the received frame and send the frame that was sent. An ack is body bytes 1..2
	 * equal to 06 80; body byte 0 is only logged.
	 */
	private int isSueecePan(byte[] cmd, byte[] send) {
		logger.debug("send :" + TypeConversion.byte2hex(send));
		logger.debug("read :" + TypeConversion.byte2hex(cmd));
		if (cmd == null)
			return check_false;
		else {
			byte[] resultdata = frameBody(cmd);
			if (resultdata == null || resultdata.length < 3)
				return check_false;
			int commandlen = TypeConversion.bytesToShortEx(cmd, 0);
			logger.debug("commandlen" + commandlen);
			logger.debug("当前电量:" + resultdata[0]);
			logger.debug("body :" + TypeConversion.byte2hex(resultdata));
			if (resultdata[1] == 0x06 && resultdata[2] == (byte) 0x80) {
				return check_success;
			} else {
				return check_false;
			}
		}
	}

	private StudyData parseStudy(int viewId, int keyId, byte[] response) {
		if (response != null && response.length >= 8) {
			logger.debug("parseStudy"
					+ StringUtil.BinToHex(response, 0, response.length));
			StudyData pd = new StudyData();
			pd.setViewid(String.valueOf(viewId));
			pd.setKeyid(String.valueOf(keyId));
			// datalen is only logged; the stored key data is every byte from index 8 to the end of
			// the body.
			int datalen = response[3] * 256 + response[4];
			logger.debug("data len" + datalen);
			byte[] buffer = new byte[response.length - 8];
			System.arraycopy(response, 8, buffer, 0, buffer.length);
			logger.debug("keydata"
					+ StringUtil.BinToHex(buffer, 0, buffer.length));
			pd.setData(StringUtil.BinToHex(buffer, 0, buffer.length));

			if (response[2] == 0x00) {
				logger.debug("终端已保存键值");
				pd.setTsave("0");
			} else {
				logger.debug("终端未保存键值");
				pd.setTsave("1");
			}



			DBOperator dboperator = DBOperator.GetInstance(context);

			Map whereClause = new HashMap();
			whereClause.put("viewid=", String.valueOf(viewId));
			whereClause.put("keyid=", String.valueOf(keyId));
			// Delete then insert keeps at most one stored row per (viewid, keyid).
			dboperator.del("TB_REMOTEDATA", whereClause);

			dboperator.insert("TB_REMOTEDATA", pd);
			return pd;
		} else {
			return null;
		}
	}

	/**
	 * Layout of the body after the 2-byte frame length, by index: 1..3 status (02 03 00 means card
	 * data follows), 4..5 a body length, 6..8 the three track lengths, 9 random length, 10 KSN
	 * length, 11 masked PAN length. Data starts at 12, or at 15 when type has bit 0x08, and runs:
	 * tracks, random, KSN, PAN, a 4-byte expiry, then an 8-byte MAC when type has bit 0x02.
	 */
	private CardInfo parseCardData(int type, byte[] data) {

		byte[] resultdata = frameBody(data);
		if (resultdata == null || resultdata.length < 4) {
			DecodeError(DECODE_COMM_ERROR);
			return null;
		}

		short commandlen = TypeConversion.bytesToShortEx(data, 0);

		CardInfo cardInfo = new CardInfo();

		if (resultdata[1] == 0x02 && resultdata[2] == 0x03
				&& resultdata[3] == 0x00) {
			int cardbodylen = resultdata.length > 5 ? TypeConversion
					.bytesToShortEx(resultdata, 4) : 0;
			byte track1Length;
			byte track2Length;
			byte track3Length;
			byte randomLength;
			byte ksnLength;
			byte pivLength;
			// A body field of 6 or less, an outer length of 10 or less, or a body of 11 bytes or
			// fewer is reported as an unknown decode error and yields null.
			if (cardbodylen > 6 && commandlen > 10 && resultdata.length > 11) {
				track1Length = resultdata[6];
				track2Length = resultdata[7];
				track3Length = resultdata[8];

				cardInfo.track1Length = resultdata[6];
				cardInfo.track2Length = resultdata[7];
				cardInfo.track3Length = resultdata[8];

				int trackLength = track1Length + track2Length + track3Length;

				randomLength = resultdata[9];
				ksnLength = resultdata[10];
				pivLength = resultdata[11];
				int offset = 12;
				// Expected body length. With tracks 16+24+0, random 8, KSN 10 and PAN 12 this is
				// 40+2+4+8+10+12 = 76. Add 3 when bit 0x08 is set, then 12 with a MAC or 4
				// without, so 88 with a MAC.
				int totalLength = trackLength + 2 + 4 + randomLength + ksnLength + pivLength;

				// With bit 0x08 set, bytes 12..14 replace the reported track lengths. The copy
				// offsets below still use the lengths from bytes 6..8.
				byte keyIndex = (byte) (type & 0x08);
				if (keyIndex != (byte) 0x00) {
					if (resultdata.length < 15) {
						return cardInfo;
					}

					totalLength = totalLength + 3;
					cardInfo.track1Length = resultdata[12];
					cardInfo.track2Length = resultdata[13];
					cardInfo.track3Length = resultdata[14];
					offset = 15;
				}

				byte macFlag = (byte) (type & 0x02);
				if (macFlag != (byte) 0x00) {
					totalLength = totalLength + 12;
				} else {
					totalLength = totalLength + 4;
				}

				// Lengths are signed bytes, so a length of 0x80 or more reads as negative and is
				// rejected. The same numbers as above give 12+40+8+10+12+4+8 = 94 as the least
				// body length with a MAC.
				if (track1Length < 0 || track2Length < 0 || track3Length < 0
						|| randomLength < 0 || ksnLength < 0 || pivLength < 0
						|| resultdata.length < offset + trackLength + randomLength
								+ ksnLength + pivLength + 4
								+ (macFlag != (byte) 0x00 ? 8 : 0)) {
					return cardInfo;
				}

				int srcLength = cardbodylen;
				int destLength = commandlen;

				// The field at body[4..5] must cover totalLength, and the outer frame length must
				// exceed it by at least 6. Otherwise the CardInfo is returned holding only track
				// lengths.
				if (srcLength < totalLength
						|| (destLength - srcLength) < 6) {
					return cardInfo;
				}

				if (trackLength != 0) {
					byte[] track = new byte[trackLength];
					System.arraycopy(resultdata, offset, track, 0, trackLength);
					cardInfo.encTracks = TypeConversion.byte2hex(resultdata, offset, trackLength);
				}

				byte[] iv;
				if (randomLength != 0) {
					iv = new byte[randomLength];
					System.arraycopy(resultdata, offset + trackLength, iv, 0,
							randomLength);
				}

				byte[] kd;
				if (ksnLength != 0) {
					kd = new byte[ksnLength];
					System.arraycopy(resultdata, offset + trackLength
							+ randomLength, kd, 0, ksnLength);
					cardInfo.serialNumber = kd;

					cardInfo.ksn = StringUtil.BinToHex(kd, 0, kd.length);
				}

				byte[] mac;
				if (macFlag != (byte) 0x00) {
					mac = new byte[8];
					System.arraycopy(resultdata, offset + trackLength
							+ randomLength + ksnLength + pivLength + 4, mac, 0,
							8);
					cardInfo.mac = mac;
				}
				// From here offset points past tracks, random and KSN, at the masked PAN; the
				// expiry follows it as 4 ASCII bytes.
				offset = offset + trackLength;
				int randomOffset = offset;
				offset = offset + randomLength + ksnLength;
				try {

					cardInfo.maskedPan = TypeConversion.asciiToString(resultdata, offset,
							pivLength);
					cardInfo.expiryDate = TypeConversion.asciiToString(
							resultdata, offset + pivLength, 4);
					cardInfo.randomNumber = TypeConversion.byte2hex(resultdata,
							randomOffset, randomLength);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			} else {
				DecodeError(DECODE_UNKNOWN_ERROR);
				return null;
			}

		} else if (resultdata[1] == 0x02 && resultdata[2] == 0x03
				&& resultdata[3] == (byte) 0x01) {
			Timeout();
			return null;
		} else {
			DecodeError(DECODE_COMM_ERROR);
			return null;
		}

		return cardInfo;
	}

	private CardInfo SearchDevice() {
		int time_searchdevice = 3000;

		if (command.isBusy()) {
			return null;
		} else {
			userstop = false;
			byte[] receivedata;
			try {
				if (!startConnect(true)) {
					logger.debug("创建链接异常");
					myInterrupt();
					return null;
				}
				try {

					// Wait is 1500 ms plus headLength, e.g. 1800 with the default "300". The 3000
					// stays when headLength is not a number.
					time_searchdevice = 1500
							+ Integer.valueOf(phoneParameter.headLength);

				} catch (Exception e) {

				}

				if (phoneParameter.lastReading.equals("0")) {
					pausesCSwiper(true);
				}

				receivedata = command.sendAndReceive(FrameBuilder.header,
						time_searchdevice);
				logger.debug("search device is " + receivedata);
			} catch (UserCancelException e) {
				logger.debug("用户取消操作异常");
				myInterrupt();
				return null;
			} catch (ResponseTimeoutException e) {
				logger.debug("超时操作异常");
				pausesCSwiper(false);
				this.sendBroadcast(7);
				return null;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				return null;
			}
			pausesCSwiper(false);

			CardInfo cardInfo = parseKsn(receivedata);
			// Even on success the connection is closed, audio restored and the singleton cleared.
			// So getKSN() and open() leave no live instance, and a later GetInstance builds a
			// fresh one.
			deleteCSwiper();

			return cardInfo;
		}

	}

	private CardInfo parseKsn(byte[] data) {
		logger.debug(TypeConversion.byte2hex(data));
		CardInfo cardInfo = new CardInfo();
		if (data != null) {
			byte[] resultdata = frameBody(data);
			if (resultdata == null || resultdata.length < 5) {
				DecodeError(DECODE_COMM_ERROR);
				return cardInfo;
			}
			logger.debug(TypeConversion.byte2hex(resultdata));
			logger.debug("当前电量:" + resultdata[0]);
			// Body must be 01 00 00, then a KSN length at index 4 that fits in what remains. With
			// a 15-byte body the length may be at most 10, and the KSN is read from index 5.
			if (resultdata[1] == 0x01 && resultdata[2] == 0x00
					&& resultdata[3] == 0x00 && resultdata[4] >= 0
					&& resultdata[4] <= resultdata.length - 5) {
				int ksnLen = resultdata[4];
				logger.debug("datalen :" + ksnLen);
				byte[] ksnData = new byte[ksnLen];
				System.arraycopy(resultdata, 5, ksnData, 0, ksnData.length);
				cardInfo.serialNumber = ksnData;
				logger.debug("serial no: "
						+ StringUtil.BinToHex(cardInfo.serialNumber, 0,
								cardInfo.serialNumber.length));
				try {
					cardInfo.ksn = TypeConversion.asciiToString(ksnData, 0, ksnData.length);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			} else {
				this.intent.putExtra("errcode", ERROR_FAIL_TO_GET_KSN);
				this.intent.putExtra("errormsg", "读取KSN命令错误");
				this.sendBroadcast(8);
			}

			return cardInfo;
		} else {
			DecodeError(DECODE_CRC_ERROR);
			return cardInfo;
		}
	}

	/**
	 * A receiver that already exists is registered again with a new filter;
	 * unregisterServiceReceiver() is the only place it is cleared.
	 */
	private void registerServiceReceiver() {
		if (serviceReceiver == null) {
			logger.debug("serviceReceiver create");
			serviceReceiver = new HeadsetPlugReceiver(this, (byte) 0);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.HEADSET_PLUG");
			context.registerReceiver(serviceReceiver, intentFilter);
			logger.debug("register ServiceReceiver");
		} else {
			logger.debug("serviceReceivera");
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.HEADSET_PLUG");
			context.registerReceiver(serviceReceiver, intentFilter);
			logger.debug("register ServiceReceiver");
		}
	}

	private void unregisterServiceReceiver() {
		if (serviceReceiver != null) {
			context.unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
			logger.debug("unregister ServiceReceiver");
		} else {
			logger.debug("serviceReceiver 为空");
		}
	}

	/**
	 * Leaves state as it is; callers that need idle set it themselves.
	 */
	private void DecodeError(int returnID) {
		this.needexit = false;

		this.intent.putExtra("errresult", returnID);
		this.sendBroadcast(9);
	}

	private void Timeout() {
		this.needexit = false;
		logger.debug("interrupt by TIMEOUT");
		pausesCSwiper(false);

		this.sendBroadcast(7);
	}

	/**
	 * Unlike Timeout() and DecodeError(), this returns the state to idle and clears userstop.
	 */
	private void myInterrupt() {
		logger.debug("interrupt by user");
		pausesCSwiper(false);
		resetCSwiper();
		userstop = false;
		this.sendBroadcast(6);
	}

	private DBParameter getphoneParameter(String modelNum) {
		Map whereClause = new HashMap();
		whereClause.put("modelnumber=", modelNum);
		logger.debug("手机型号:" + modelNum);
		this.dboperator = DBOperator.GetInstance(this.context);
		List getList = dboperator.queryBeanList("TB_PHONE_PARAMETER",
				whereClause);
		DBParameter pd = null;
		if (getList != null && getList.size() > 0) {
			pd = (DBParameter) getList.get(0);
		}
		return pd;
	}

	/**
	 * Integer.valueOf throws NumberFormatException if sendSpeed is not a number.
	 */
	private int getsample() {
		if (phoneParameter != null)
			return Integer.valueOf(phoneParameter.sendSpeed);
		return 0;
	}

	public StudyData startStudy(int keyid) {
		return startStudy(1, keyid);
	}

	private void ETstartStudy() {
		if (this.state == STATE_IDLE) {
			logger.debug("启动学习");
			command.isBusy();
			if (this.state == STATE_IDLE) {
				this.state = STATE_WAITING_FOR_DEVICE;
				userstop = false;
				onETStudy(1, 1);
				this.state = STATE_IDLE;
			}
		} else
			logger.debug("this.state" + this.state);
	}

	private StudyData startStudy(int viewId, int keyId) {
		StudyData pd = null;
		if (this.state == STATE_IDLE) {
			logger.debug("启动学习");
			command.isBusy();
			if (this.state == STATE_IDLE) {
				this.state = STATE_WAITING_FOR_DEVICE;
				userstop = false;
				pd = onWaitingStudy(viewId, keyId);
				this.state = STATE_IDLE;
			}
			return pd;
		} else {
			logger.debug("this.state" + this.state);
			return pd;
		}
	}

	private void onETStudy(int viewId, int keyId) {
		int ret = check_false;
		if (!startConnect(true)) {
			logger.debug("系统异常");
			myInterrupt();
			return;
		}

		byte[] cmdarry = this.CMD.buildCommandType6(viewId, keyId);

		needexit = true;
		ret = sendcmdwithack(cmdarry);
		if (ret == check_false) {
			logger.debug("第一次发送失败");
			ret = sendcmdwithack(cmdarry);
		}

		if (ret == check_timeout) {
			logger.debug("未收到应答");
			needexit = false;
			this.intent.putExtra("errcode", ERROR);
			this.intent.putExtra("errormsg", "设备异常");
			pausesCSwiper(false);
			this.state = STATE_IDLE;
		}

		if (ret == check_exit) {
			myInterrupt();
			this.state = STATE_IDLE;
		}

		if (ret == check_success) {
			logger.error("学习码发送成功");

		} else {
			this.intent.putExtra("errcode", ERROR);
			this.intent.putExtra("errormsg", "设备异常");
			this.sendBroadcast(8);
		}
		this.state = STATE_IDLE;
	}

	private StudyData onWaitingStudy(int viewId, int keyId) {
		int ret = check_false;
		StudyData pd = null;
		if (!startConnect(true)) {
			logger.debug("系统异常");
			myInterrupt();
			return pd;
		}

		byte[] cmdarry = this.CMD.buildCommandType6(viewId, keyId);

		needexit = true;
		ret = sendcmdwithack(cmdarry);
		if (ret == check_false) {
			logger.debug("第一次发送失败");
			ret = sendcmdwithack(cmdarry);
		}

		if (ret == check_timeout) {
			logger.debug("未收到应答");
			needexit = false;
			this.intent.putExtra("errcode", ERROR);
			this.intent.putExtra("errormsg", "设备异常");
			pausesCSwiper(false);
			this.state = STATE_IDLE;
			return pd;
		}

		if (ret == check_exit) {
			myInterrupt();
			this.state = STATE_IDLE;
			return pd;
		}

		if (ret == check_success) {
			logger.error("继续等待");
			logger.debug("=============");
			if (userstop) {
				myInterrupt();
				this.state = STATE_IDLE;
				return pd;
			}

			try {
				state = STATE_RECORDING;
				this.sendBroadcast(3);
				byte[] response = command.receiveData(40000);
				logger.error("received card data is "
						+ TypeConversion.byte2hex(response));
				if (response != null && response.length > 3) {
					// 主动退出学习功能
					if (response.length > 4 && response[3] == 0x6 && response[4] == (byte) 0xF4) {
						return pd;
					}

					// 用户未学习超时
					if (response.length > 4 && response[3] == 0x06 && response[4] == 0x01) {
						logger.debug("用户学习超时");
						Timeout();
						return pd;
					}
					this.sendBroadcast(4);
					logger.debug("get key no");
					this.sendBroadcast(5);

					pd = parseStudyDate(viewId, keyId, response);
					pausesCSwiper(false);
					this.state = STATE_IDLE;
					return pd;
				} else {
					DecodeError(DECODE_CRC_ERROR);
					pausesCSwiper(false);
					this.state = STATE_IDLE;
					return pd;
				}

			} catch (UserCancelException e) {
				logger.debug("用户取消操作");
				myInterrupt();
				this.state = STATE_IDLE;
				return pd;
			} catch (ResponseTimeoutException e) {
				logger.debug("刷卡超时错误");
				Timeout();
				this.state = STATE_IDLE;
				return pd;
			} catch (IOException e) {
				logger.debug("系统异常");
				myInterrupt();
				this.state = STATE_IDLE;
				return pd;
			}
		} else {
			this.intent.putExtra("errcode", ERROR);
			this.intent.putExtra("errormsg", "设备异常");
			this.sendBroadcast(8);
			this.state = STATE_IDLE;
			return pd;
		}

	}

	private boolean startSend(int keyid) {
		return startSend(1, keyid);
	}

	public boolean startSend(int viewid, int keyid) {
		boolean ret = false;// 返回接收到，客户端请求的答案
		if (this.state == STATE_IDLE) {
			logger.debug("启动发送");
			command.isBusy();
			if (this.state == STATE_IDLE) {
				this.state = STATE_WAITING_FOR_DEVICE;
				userstop = false;
				ret = onWaitingSend(viewid, keyid);

				this.state = STATE_IDLE;
				return ret;
			}
		} else {
			logger.debug("this.state" + this.state);
			return ret;
		}
		return ret;
	}

	public void ETstartSend(byte[] cmdarry) {
		if (!startConnect(true)) {
			logger.debug("系统异常");
			myInterrupt();

			this.state = STATE_IDLE;
			return;
		}

		byte[] mSendCmdArry = this.CMD.wrapData(cmdarry);

		command.sendData(mSendCmdArry);
		logger.debug("发送完成");
		pausesCSwiper(false);
		// Each send also releases the instance, restoring audio and clearing the singleton.
		deleteCSwiper();

	}

	private boolean onWaitingSend(int viewId, int keyId) {
		int ret = check_false;// 返回接收到，客户端请求的答案

		if (!startConnect(true)) {
			logger.debug("系统异常");
			myInterrupt();

			this.state = STATE_IDLE;
			return ret != check_false;
		}

		Map whereClause = new HashMap();
		whereClause.put("viewid=", String.valueOf(viewId));
		whereClause.put("keyid=", String.valueOf(keyId));

		StudyData pd = null;
		List getList = dboperator.queryBeanList("TB_REMOTEDATA", whereClause);
		if (getList.size() > 0) {
			pd = (StudyData) getList.get(0);
		}

		byte[] sendcmdarry = null;

		// Returns false without sending when nothing has been learned for this pair; startSend
		// resets the state to idle afterwards.
		if (pd == null || pd.getData().length() == 0) {
			logger.debug("键值不存在,请先学习");
			return false;
		} else {
			// Tsave "0" sends only the view and key ids via buildCommandType9. Otherwise the
			// stored hex key data is converted back to bytes and wrapped.
			if (pd.getTsave().equals("0")) {
				logger.debug("终端已经保存键值直接发送keyid");
				sendcmdarry = this.CMD.buildCommandType9(viewId, keyId);
			} else {
				logger.debug("终端未保存键值直接发送keydata");
				byte[] keymsg = StringUtil.HexToBin(pd.getData());
				logger.debug("keydata len :" + keymsg.length);

				sendcmdarry = this.CMD.wrapData(keymsg);
			}

			logger.debug("发送数据:"
					+ StringUtil.BinToHex(sendcmdarry, 0, sendcmdarry.length));
			needexit = true;
			if (phoneParameter.lastReading.equals("0")) {
				pausesCSwiper(true);
			}
			logger.debug("command.write");
			command.sendData(sendcmdarry);
			logger.debug("search device is null");
		}
		pausesCSwiper(false);
		this.state = STATE_IDLE;
		return true;

	}

	/**
	 * Indexes are on the raw frame; byte 2 of 0x08 or 0x09 with byte 3 of 0x00 counts as success.
	 */
	private boolean parseSend(byte[] data) {
		logger.debug("parseSend:"
				+ StringUtil.BinToHex(data, 0, data.length));
		if (data.length > 3 && (data[2] == 0x08 || data[2] == 0x09) && data[3] == 0x00) {
			return true;
		} else {
			return false;
		}
	}

	private static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the maker. Maker "ABC" with model "ABC 1" gives "ABC 1", and with model
		// "Z1" gives "ABC Z1". The prefix test is case-sensitive.
		if (model.startsWith(manufacturer)) {
			return model.toUpperCase();
		}
		return manufacturer.toUpperCase() + " " + model.toUpperCase();
	}

	@SuppressWarnings("unused")
	private static String getDeviceOS() {
		String os = Build.VERSION.RELEASE;
		return os.toUpperCase();
	}

	public int open() {
		String ksn = getKSN();
		logger.debug("ksn" + ksn);
		if (ksn.length() > 1) {
			return 0;
		} else {
			return -1;
		}

	}

	public int close() {

		deleteCSwiper();
		return 0;
	}

	public int write(byte[] buf, int size) {
		// Only an exact match of the first size bytes with this fixed hex string starts learning.
		// Any other buffer is wrapped and sent by ETstartSend.
		if (StringUtil.BinToHex(buf, 0, size).equals("301040")) {
			logger.debug("学习命令");
			ETstartStudy();
		} else {
			logger.debug("其他命令");
			ETstartSend(buf);
		}
		return 0;
	}

	public int read(byte[] buf, int size) throws IOException{

		byte[] response = command.receiveData(40000);
		logger.error("received card data is "
				+ TypeConversion.byte2hex(response));
		if (response != null && response.length > 4) {
			// 主动退出学习功能
			if (response[3] == 0x6 && response[4] == (byte) 0xF4) {
				return -1;
			}

			// 用户未学习超时
			if (response[3] == 0x6 && response[4] == 0x01) {
				logger.debug("用户学习超时");
				Timeout();
				deleteCSwiper();
				return -1;
			}
			this.sendBroadcast(4);
			logger.debug("get key no");
			this.sendBroadcast(5);

			StudyData pd = parseStudyDate(1, 1, response);
			pausesCSwiper(false);
			this.state = STATE_IDLE;
			if (pd == null) {
				deleteCSwiper();
				return -1;
			}
			byte[] rspData = StringUtil.HexToBin(pd.getData());
			// Data longer than buf is cut to buf.length; the return value is the number of bytes
			// copied.
			int len = Math.min(rspData.length, buf.length);
			System.arraycopy(rspData, 0, buf, 0, len);
			logger.debug("返回数据:"
					+ StringUtil.BinToHex(buf, 0, len));
			logger.debug("返回数据长度:" + len);
			// Each successful read releases the instance as close() does.
			deleteCSwiper();
			return len;
		} else {
			DecodeError(DECODE_CRC_ERROR);
			pausesCSwiper(false);
			this.state = STATE_IDLE;
			return 0;
		}

	}

	private void sendBroadcast(int action) {
	}

	public int ioctl(int request) {
		return 0;
	}

}
