/*
 * Control panel activity for a single player device. initDatas looks the device up by the room and
 * device indices passed in the Intent, and onClick turns each button press into an integer code
 * sent to that device. The mute, play and accompaniment buttons keep local flags that flip on each
 * press and choose between two codes.
 */
package com.rensara.sky.newui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.rensara.sky.BaseActivity;
import com.rensara.sky.R;
import com.rensara.sky.devices.protocolPlayer;
import com.rensara.sky.util.L;

/**
 * 点歌机面板
 * */
public class DiangePanelActivity extends BaseActivity implements View.OnClickListener,View.OnLongClickListener,View.OnTouchListener {

	/**
	 * Assigned in initDatas and used by onClick to send, so it must be set before any button press
	 * is handled.
	 */
	private protocolPlayer mCurDevice;
	
	private boolean isMute = false;
	private boolean isPowerOn = false;
	private boolean isPlay = false;
	private boolean isYuanchang = false;
	
	@Override
	protected void initViews() {
	}

	@Override
	protected void initTop(){
		enableTop(true);  
        enableBack(true);
        enableNormalTitle(true, "点歌机");
	}
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
	}
	 

	@Override
	protected void initLayouts() {
		setContentView(R.layout.fragment_song);  
	}
 

	@Override
	protected void initListeners() {			
		super.initListeners();
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		Intent intent = getIntent();
		String roomName = intent.getStringExtra("NAME");
		int roomIndex = intent.getIntExtra("ROOMINDEX", 0);
		int deviceIndex = intent.getIntExtra("DIANQIINDEX", 0);

		// Both indices default to 0 when the extras are missing. The device found at that position
		// must be a protocolPlayer, or this cast throws ClassCastException.
		mCurDevice = (protocolPlayer) myApp.getRoomDevice(roomIndex, deviceIndex);
		
		enableNormalTitle(true, roomName);
	}

	@Override
	@SuppressLint("InflateParams")
	public void onClick(View v) {
		L.i("onClick "+v.getId() );
		// Starts at 1, and the power button sends exactly that because its case leaves the value
		// unchanged.
		int color = 1;
		switch(v.getId()) {
		case R.id.text_tv_power:
			 
			break;
		case R.id.text_tv_power_off:
			color = 2;
			break;
		case R.id.text_tv_mute:
			// The flag flips before the code is chosen, so the first press sends 3, the next sends
			// 4, and so on alternately.
			isMute = !isMute;
			if(isMute) {
				color = 3;
			} else {
				color = 4;
			}
			break;
		case R.id.text_tv_play:
			isPlay = !isPlay;

			if(isPlay) {
				color = 5;
			} else {
				color = 6;
			}

			break;
		case R.id.text_tv_next:
			color = 7;
			break;
		case R.id.text_tv_banchang:
			isYuanchang = !isYuanchang;
			if(isYuanchang) {
				color = 8;
			} else {
				color = 9;
			}
			break;
		case R.id.text_tv_replay:
			color = 10;
			break;
		case R.id.text_tv_vol_add:
			color = 11;
			break;
		case R.id.text_tv_vol_minus:
			color = 12;
			break;
		case R.id.text_tv_mac_add:
			color = 13;
			break;
		case R.id.text_tv_mac_minus:
			color = 14;
			break;
		default:  
        	// Unknown ids are handed to the base class and return early, so nothing is sent to the
        	// device.
        	super.onClick(v);
        	return;
		}

		mCurDevice.send(color);
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the event unconsumed, so normal handling continues.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	   
}
