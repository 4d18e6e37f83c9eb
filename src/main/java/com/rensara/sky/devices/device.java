/*
 * Base device that adds an optional DianqiBean, delegate notifications, cloning and Parcel support
 * to basedevice. Sent, error and reply events are forwarded to deviceMgr's delegate when one is
 * set. startClone makes a scene-mode copy flagged as a clone, and clone clears that flag so the
 * copy acts as a live device. Parcel fields are written and read in the same order after the
 * basedevice fields.
 */
package com.rensara.sky.devices;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.rensara.sky.data.DianqiBean;

/* 设备基类，表示一个设备
 * 
 */

public class device extends basedevice {
	private String TAG = "device";
	
	protected DianqiBean dianqi = null;
	
	
	public device() {
		super();
	}
	
	public void setBean( DianqiBean _dianqi) {
		dianqi = _dianqi;
	}
	
	public DianqiBean getBean() {
		return dianqi;
	}
	
	public void instructionIsSent(int cmd) {
		deviceMgr mgr = deviceMgr.singleInstance();
		if (mgr.delegate != null) {
			mgr.delegate.instructionIsSent(this, cmd);
		}
	}
	public void instructionIsError(int cmd, String error) {
		 
		Log.e(TAG, "instructionIsError " + cmd );
		deviceMgr mgr = deviceMgr.singleInstance();

		if (mgr.delegate != null) {
			
			
			mgr.delegate.instructionIsError(this, cmd, error);
		}
	}
	
	
	public device startClone() {
		device aClone = null;
		try {
			// Reflection creates an instance of the runtime subclass, so every subclass needs an
			// accessible no-argument constructor.
			aClone = (device) getClass().newInstance();
		} catch (Exception e) {
			Log.e(TAG, "startClone Exception: " + e.toString());
		}  
		aClone.name 		 = name;
		aClone.remark 		 = remark;
		aClone.id = id;
		aClone.module = module;
		aClone.addr = addr;
		aClone.channel = channel;
		aClone.channelType = channelType;
		aClone.type = type;
		aClone.imagetype = imagetype;
		aClone.imagePath = imagePath;
		aClone.iconName = iconName;
		aClone.iconCount = iconCount;
		aClone.x = x;
		aClone.y = y;
		
		// Clones always run in scene mode, so decodeCommand accepts commands for them, and
		// lightSensor starts at 0.
		aClone.isSceneMode = true;
		aClone.isClone = true;//克隆设备
		aClone.lightSensor = 0;
		
		return aClone;
	}
	@Override 
	public device clone() {
		device aClone = startClone();
		aClone.isClone = false;
		
		return aClone;
	}
	
	// 解释命令
	public boolean decodeCommand(byte[] datas) {
		
		// Outside scene mode every command is rejected, and cinemaDevice and its subclasses return
		// false before reading any bytes.
		if (!isSceneMode) {
			return false;
		}
		return true;
	}
	 
	public int updateStatus() {
		return 0;
	}
	
 
	public int getUpdateCount() {
		return 0;
	}
	
	public void instructionIsReply(int cmd, byte[] datas) {
		
	}
	
	// 具有合并指令功能的设备会实现这个函数
	public void combineIntructions() {
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeSerializable(this.dianqi);
		dest.writeString(this.TAG);
		dest.writeString(this.msg);
	}
	
	public static final Parcelable.Creator<device> CREATOR = new Parcelable.Creator<device>() {
		@Override
		public device createFromParcel(Parcel source) {
			// Always rebuilds a plain device, whatever subclass was written.
			return new device(source);
		}

		@Override
		public device[] newArray(int size) {
			return new device[size];
		}
	};
	
	protected device(Parcel in) {
		super(in);
		
		this.dianqi = (DianqiBean)in.readSerializable();
		TAG = in.readString();
		msg = in.readString();
	}
	
	public String msg = "";
}
