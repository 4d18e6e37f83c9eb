/*
 * Drives an infrared TV remote panel. initViews sizes each key from the window width and routes
 * clicks, long clicks and touches to this activity. initDatas looks up the target device from the
 * intent's room and appliance indexes. onClick maps the pressed key to a numeric command that it
 * passes to mCurDevice.send. Power and mute are tracked locally as toggles, and the number pad
 * opens in a dialog whose keys report back to the same onClick, so one switch serves both screens
 * while unknown ids go to BaseActivity.
 */
package com.rensara.sky;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.rensara.sky.devices.protocolTV;

import et.song.global.ETGlobal;
import et.song.tool.ETWindow;

public class TVPanelActivity extends BaseActivity implements View.OnClickListener,View.OnLongClickListener,View.OnTouchListener{
	/**
	 * Assigned in initDatas from the intent indexes; every branch of onClick that breaks out of
	 * the switch sends through it.
	 */
	private protocolTV mCurDevice;
	private int mLongKey=0;
	/**
	 * Local records of the TV's mute and power state, starting unmuted and off; they flip on every
	 * press and are never read back from the device.
	 */
	private boolean isMute=false;
	private boolean isPowerOn=false;
	// first input-source command; cycles up to 41 and wraps back here
	private int tvavCmd=38;

	@Override
	protected void initTop() {
		enableTop(true);
		enableBack(true);
		
		enableNormalTitle(true,"红外按键设置");
	}
	

    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initLayouts() {
		setContentView(R.layout.fragment_tv);
	}
    
	
	@Override
	protected void initViews() {
		// Stores the window size in ETGlobal's static fields, then raises it to at least 320 by
		// 240, so every key size computed below stays positive.
		ETGlobal.W =  ETWindow.GetWindowWidth(this);
		ETGlobal.H = ETWindow.GetWindowHeight(this);
		if(ETGlobal.W<320)
		{
			ETGlobal.W=320;
		}
		if(ETGlobal.H<240)
		{
			ETGlobal.H=240;
		}
		String strW = String.valueOf(ETGlobal.W);
		Log.i("W", strW);
		String strH = String.valueOf(ETGlobal.H);
		Log.i("H", strH);
		
		TextView button = (TextView)findViewById(R.id.text_tv_power);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		button.setBackgroundResource(R.drawable.ic_power_selector);
		LayoutParams layoutParams = button.getLayoutParams();
		// Power, home and OK keys are square, a fifth of the width left after an 80-pixel margin:
		// at W=320 that is (320-80)/5 = 48 pixels.
		layoutParams.width = (ETGlobal.W - 80) /5;
		layoutParams.height = (ETGlobal.W - 80) /5;
		
		button = (TextView)findViewById(R.id.text_tv_home);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		button.setBackgroundResource(R.drawable.ic_home_selector);
		layoutParams = button.getLayoutParams();
		layoutParams.width = (ETGlobal.W - 80) /5;
		layoutParams.height = (ETGlobal.W - 80) /5;
		
		button = (TextView)findViewById(R.id.text_tv_mute);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		button.setBackgroundResource(R.drawable.btn_style_white);
		layoutParams = button.getLayoutParams();
		// Small keys are a quarter of the width left after a 160-pixel margin, with height three
		// quarters of that: at W=320 they are 40 wide and (160*3)/16 = 30 high.
		layoutParams.width = (ETGlobal.W - 160) /4;
		layoutParams.height = (ETGlobal.W - 160) *3/16;
		
		button = (TextView)findViewById(R.id.text_tv_menu);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		button.setBackgroundResource(R.drawable.btn_style_white);
		layoutParams = button.getLayoutParams();
		layoutParams.width = (ETGlobal.W - 160) /4;
		layoutParams.height = (ETGlobal.W - 160) *3/16;
		
		// 123
		button = (TextView)findViewById(R.id.text_tv_123);
		button.setOnClickListener(this);
		button.setBackgroundResource(R.drawable.btn_style_white);
		layoutParams = button.getLayoutParams();
		layoutParams.width = (ETGlobal.W - 160) /4;
		layoutParams.height = (ETGlobal.W - 160) *3/16;
		
		button = (TextView)findViewById(R.id.text_tv_back);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		button.setBackgroundResource(R.drawable.btn_style_white);
		layoutParams = button.getLayoutParams();
		layoutParams.width = (ETGlobal.W - 160) /4;
		layoutParams.height = (ETGlobal.W - 160) *3/16;
		
		button = (TextView)findViewById(R.id.text_tv_ok);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		button.setBackgroundResource(R.drawable.ic_button_ok_selector);
		layoutParams = button.getLayoutParams();
		layoutParams.width = (ETGlobal.W - 80) /5;
		layoutParams.height = (ETGlobal.W - 80) /5;
		
		
		button = (TextView)findViewById(R.id.text_tv_vol_add);
		button.setOnClickListener(this);
		// Volume and channel keys also get the touch listener; onTouch returns false, so taps
		// still reach onClick. Their size is left to the layout file.
		button.setOnTouchListener(this);
		button.setOnLongClickListener(this);
		button.setBackgroundResource(R.drawable.ic_button_round_selector);
		
		button = (TextView)findViewById(R.id.text_tv_ch_add);
		button.setOnClickListener(this);
		button.setOnTouchListener(this);
		button.setOnLongClickListener(this);
		button.setBackgroundResource(R.drawable.ic_button_round_selector);
		

		button = (TextView)findViewById(R.id.text_tv_vol_sub);
		button.setOnClickListener(this);
		button.setOnTouchListener(this);
		button.setOnLongClickListener(this);
		button.setBackgroundResource(R.drawable.ic_button_round_selector);
		

		button = (TextView)findViewById(R.id.text_tv_ch_sub);
		button.setOnClickListener(this);
		button.setOnTouchListener(this);
		button.setOnLongClickListener(this);
		button.setBackgroundResource(R.drawable.ic_button_round_selector);
		
		
		button = (TextView)findViewById(R.id.text_tv_up);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		button.setBackgroundResource(R.drawable.ic_button_up_selector);
		layoutParams = button.getLayoutParams();
		// Up and down keys keep a 360:150 shape: at W=320 the width is 80 and the height is
		// (int)(80*150/360) = 33.
		layoutParams.width = (ETGlobal.W - 80) /3;
		layoutParams.height = (int)(layoutParams.width * 150./360.);
		
		
		
		button = (TextView)findViewById(R.id.text_tv_down);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		button.setBackgroundResource(R.drawable.ic_button_down_selector);
		layoutParams = button.getLayoutParams();
		layoutParams.width = (ETGlobal.W - 80) /3;
		layoutParams.height = (int)(layoutParams.width * 150./360.);
		TextView downButton = button;
		
		// left and right are the down button rotated: width and height swapped
		button = (TextView)findViewById(R.id.text_tv_left);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		button.setBackgroundResource(R.drawable.ic_button_left_selector);
		layoutParams = button.getLayoutParams();
		// These read the down key's already computed params, so this block must stay after the
		// down key is sized; at W=320, left and right come out 33 wide by 80 high.
		layoutParams.width = downButton.getLayoutParams().height;
		layoutParams.height = downButton.getLayoutParams().width;
		
		button = (TextView)findViewById(R.id.text_tv_right);
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		button.setBackgroundResource(R.drawable.ic_button_right_selector);
		layoutParams = button.getLayoutParams();
		layoutParams.width = downButton.getLayoutParams().height;
		layoutParams.height = downButton.getLayoutParams().width;
	}
    
    
	
	@Override
	protected void initListeners() {
		super.initListeners();
	}
    
	@Override
	protected void initDatas() {
		super.initDatas();
		
		// ROOMINDEX and DIANQIINDEX default to 0 and select the device through myApp; the cast
		// throws ClassCastException if that entry is not a protocolTV.
		Intent intent =getIntent();
		String name=intent.getStringExtra("NAME");
		int roomIndex=intent.getIntExtra("ROOMINDEX", 0);
		int dianqiIndex=intent.getIntExtra("DIANQIINDEX", 0);
		mCurDevice=(protocolTV)myApp.getRoomDevice(roomIndex, dianqiIndex);
		enableNormalTitle(true,name);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public void onClick(View view) {
		// Every case that breaks assigns its own cmd before the send at the end, and the cases
		// that return send nothing.
		int cmd = 1;
		mLongKey=0;
		
		switch (view.getId()) {
		case R.id.text_tv_power:
			// The first press sets isPowerOn and sends 1; the next clears it and sends 2,
			// alternating from then on.
			isPowerOn=!isPowerOn;
			if(isPowerOn)
			{
				cmd=1;
			}
			else
			{
				cmd=2;	
			}
			break;
		case R.id.text_tv_mute:
			// The first press sets isMute and sends 4; the next clears it and sends 3.
			isMute=!isMute;
			if(isMute)
				cmd=4;
			else
				cmd=3;
			break;
		case R.id.text_tv_menu:
			cmd=53;
			break;
		case R.id.text_tv_back:
			cmd=32;//发送返回指令，
			break;
		case R.id.text_tv_up:
			cmd=48;
			break;
		case R.id.text_tv_down:
			cmd=49;
			break;
		case R.id.text_tv_left:
			cmd=50;
			break;
		case R.id.text_tv_right:
			cmd=51;
			break;
		case R.id.text_tv_ok:
			cmd=52;
			break;
		case R.id.text_tv_home:
			cmd=54;
			break;
		case R.id.text_tv_vol_add:
			cmd=34;
			break;
		case R.id.text_tv_ch_add:
			cmd=36;
			break;
		case R.id.text_tv_vol_sub:
			cmd=35;
			break;
		case R.id.text_tv_ch_sub:
			cmd=37;
			break;
		case R.id.text_tv_select:
			cmd=33;
			break;
		case R.id.text_tv_123:
		{
			// Builds the number pad in a dialog and makes this activity the listener of each key,
			// so digit, select and AV taps come back through this same switch; the dialog stays
			// open between taps.
			View view1 = LayoutInflater.from(this).inflate(R.layout.fragment_tv_123, null);

				
			TextView button = (TextView)view1.findViewById(R.id.text_tv_1);

			button.setOnClickListener(this);
			button.setOnLongClickListener(this);
			button.setBackgroundResource(R.drawable.btn_style_white);
				
			button = (TextView)view1.findViewById(R.id.text_tv_2);
			button.setOnClickListener(this);
			button.setOnLongClickListener(this);
			button.setBackgroundResource(R.drawable.btn_style_white);
				
			button = (TextView)view1.findViewById(R.id.text_tv_3);
			button.setOnClickListener(this);
			button.setOnLongClickListener(this);
			button.setBackgroundResource(R.drawable.btn_style_white);
				
			button = (TextView)view1.findViewById(R.id.text_tv_4);
			button.setOnClickListener(this);
			button.setOnLongClickListener(this);
			button.setBackgroundResource(R.drawable.btn_style_white);
				
			button = (TextView)view1.findViewById(R.id.text_tv_5);
			button.setOnClickListener(this);
			button.setBackgroundResource(R.drawable.btn_style_white);
			button.setOnLongClickListener(this);
				
			button = (TextView)view1.findViewById(R.id.text_tv_6);
			button.setOnClickListener(this);
			button.setBackgroundResource(R.drawable.btn_style_white);
			button.setOnLongClickListener(this);
				
			button = (TextView)view1.findViewById(R.id.text_tv_7);
			button.setOnClickListener(this);
			button.setOnLongClickListener(this);
			button.setBackgroundResource(R.drawable.btn_style_white);
				
			button = (TextView)view1.findViewById(R.id.text_tv_8);
			button.setOnClickListener(this);
			button.setOnLongClickListener(this);
			button.setBackgroundResource(R.drawable.btn_style_white);
				
			button = (TextView)view1.findViewById(R.id.text_tv_9);
			button.setOnClickListener(this);
			button.setOnLongClickListener(this);
			button.setBackgroundResource(R.drawable.btn_style_white);

			button = (TextView)view1.findViewById(R.id.text_tv_select);
			button.setOnClickListener(this);
			button.setOnLongClickListener(this);
			button.setBackgroundResource(R.drawable.btn_style_white);

			button = (TextView)view1.findViewById(R.id.text_tv_0);
			button.setOnClickListener(this);
			button.setOnLongClickListener(this);
			button.setBackgroundResource(R.drawable.btn_style_white);

			button = (TextView)view1.findViewById(R.id.text_tv_av);
			button.setOnClickListener(this);
			button.setOnLongClickListener(this);
			button.setBackgroundResource(R.drawable.btn_style_white);
			new AlertDialog.Builder(this)
			.setTitle(R.string.str_num)
			.setView(view1)
			.create().show();
		}
			// Returns so the 123 key itself sends no command.
			return;
		// 123
		case R.id.text_tv_1:
			// Digits 1 to 9 send 17 to 25 in order and 0 sends 16, so each digit's code is 16 plus
			// the digit.
			cmd=17;
			break;
		case R.id.text_tv_2:
			cmd=18;
			break;
		case R.id.text_tv_3:
			cmd=19;
			break;
		case R.id.text_tv_4:
			cmd=20;
			break;
		case R.id.text_tv_5:
			cmd=21;
			break;
		case R.id.text_tv_6:
			cmd=22;
			break;
		case R.id.text_tv_7:
			cmd=23;
			break;
		case R.id.text_tv_8:
			cmd=24;
			break;
		case R.id.text_tv_9:
			cmd=25;
			break;
		case R.id.text_tv_0:
			cmd=16;
			break;
		case R.id.text_tv_av:
			// Sends the current value, then advances it; once 41 has gone out the counter is 42
			// and is reset, so successive taps send 38, 39, 40, 41, 38 and so on.
			cmd=tvavCmd++;
			if(tvavCmd>41)
				tvavCmd=38;
			break;
		default:
			// Any id not listed goes to BaseActivity and returns before the send.
			super.onClick(view);
			return;
		}
		mCurDevice.send(cmd);
	}
	
	@Override
	public boolean onLongClick(View view) {
		// Returning false leaves the long press unconsumed, so the release is still handled as a
		// normal click.
		return false;
	}


	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false lets the view's own touch handling run, which is what produces the
		// click.
		return false;
	}



}
