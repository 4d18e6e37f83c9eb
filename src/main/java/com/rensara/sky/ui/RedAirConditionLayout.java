/*
 * Air-conditioner remote panel. Buttons change an in-memory state (power, temperature, mode, fan
 * level, timer, extra-function bits), and each change is drawn on the display views and sent
 * through the irDevice. Most buttons first check bOn and do nothing while the unit is off. Mode,
 * fan, temperature and timer changes go through sendCmd, which redraws with updateLED and then
 * sends the full control instruction. Power, swing and extra-function buttons send their own
 * separate instructions. The timer and extra-function settings are chosen in pop-up dialogs built
 * by showTimerDlg and showOtherDlg.
 */
package com.rensara.sky.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.devices.irDevice;
import com.rensara.sky.util.L;

public class RedAirConditionLayout extends RelativeLayout
{
	/**
	 * True once the on button is pressed; updateLED reads it to show or blank the whole display.
	 */
	public boolean bOn = false;

	/**
	 * Swing states for up-down and left-right airflow; each button flips its flag and sends it,
	 * and the matching indicator shows while the flag is true.
	 */
	private boolean onWindVertical = false;
	private boolean onWindHorizontal = false;
	
	private ImageView modeImgView;
	private ImageView windImgView;
	private ImageView windVerticalView;
	private ImageView windHorizontalView;
	private ImageView sleepImgView;
	
	private int curFeng = 1;
	/**
	 * Indexed by modeValue - 1, so modeValue must stay in 1..5; cold_btn sets 1 and warm_btn sets
	 * 2, matching the first two icons.
	 */
	private final int[] mode_ids = {
			R.drawable.mode_cold_white,
			R.drawable.mode_warm_white,
			R.drawable.mode_wind_white,
			R.drawable.mode_drying_white,
			R.drawable.mode_auto_white
	};
	/**
	 * Indexed directly by windValue; the fan button cycles 1, 2, 3, 5, and the default is 5.
	 */
	private final int[] feng_ids = {
			R.drawable.wind_amount_white_1,
			R.drawable.wind_amount_white_1,
			R.drawable.wind_amount_white_2,
			R.drawable.wind_amount_white_4,
			R.drawable.wind_amount_white_auto,
			R.drawable.wind_amount_white_auto
	};
	private final int[] shuijingfeng_ids = {
			R.id.feng_textView1,
			R.id.feng_textView2,
			R.id.feng_textView3,
	};
	private int curMode = 0;
	private TextView curTempText;

	/**
	 * Settings sent by sendCmd; the temperature buttons keep tempValue within 16..30, and
	 * zhongheValue stays 0 in this class.
	 */
	private int tempValue,modeValue,windValue,timerValue,zhongheValue;
	/**
	 * Bit set of extra functions (2, 4, 8, 16), each toggled from the extra-function dialog; it is
	 * not part of the sendCmd instruction.
	 */
	private byte otherValue;
	private Context mContext;
	private irDevice mDev;

	public RedAirConditionLayout(Context context,String devicename,irDevice ir)
	{
		super(context);
		mContext = context;
		mDev = ir;
		LayoutInflater inflater = ( LayoutInflater ) getContext().getSystemService
				( Context.LAYOUT_INFLATER_SERVICE );
        inflater.inflate( R.layout.red_aircondition_dlg, this, true );
		
        curTempText = (TextView)findViewById(R.id.wendu_text);
        modeImgView = (ImageView)findViewById(R.id.mode_imgview);
        windImgView = (ImageView)findViewById(R.id.wind_imgview);
        
        windVerticalView = (ImageView)findViewById(R.id.wind_vertical_imgview);
        windHorizontalView = (ImageView)findViewById(R.id.wind_horizonal_imgview);
        sleepImgView = (ImageView)findViewById(R.id.air_sleep_imgview);
        
        // Loads the display font from the app's assets on each construction.
        curTempText.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/liquidno.ttf"));
		if(devicename != null){
			TextView nameText = (TextView)findViewById(R.id.dialog_dianqiname);
			nameText.setText(devicename);
		}
		
		initListener();
		// Defaults are set before the first updateLED. With bOn still false, that call only hides
		// the display, and the indexed icon lookups run only after power on, when modeValue is
		// already 1.
		setDefaultOpenMode();
		updateLED();
	}
	
	private void initListener()
	{
		ImageButton kaiguan_on_btn = (ImageButton)findViewById(R.id.on_btn);
		kaiguan_on_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				// State and display change before the instruction is sent; this button doesn't
				// check bOn, so pressing it again resends power-on.
				bOn = true;
				updateLED();
				mDev.airOnInstruction();
			}
		});
		
		ImageButton kaiguan_off_btn = (ImageButton)findViewById(R.id.off_btn);
		kaiguan_off_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				bOn = false;
				updateLED();
				mDev.airOffInstruction();
			}
		});
		
		Button temp_add_btn = (Button)findViewById(R.id.tempadd_btn);
		temp_add_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Ignored while off; e.g. at 30 a press raises the value to 31, clamps it back to
				// 30 and still resends the same command.
				if( !bOn )return;
				tempValue++;
				if(tempValue > 30)
					tempValue = 30;
				sendCmd();
			}
		});
		
		Button temp_minus_btn = (Button)findViewById(R.id.tempminus_btn);
		temp_minus_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if( !bOn )return;
				tempValue--;
				if(tempValue < 16)
					tempValue = 16;
				sendCmd();
			}
		});
		
		Button mode_btn = (Button)findViewById(R.id.mode_btn);
		mode_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if( !bOn )return;
				// Cycles through 1 to 5 and wraps: from 5, the value becomes 6 and then 1.
				modeValue++;
				if(modeValue > 5){
					modeValue = 1;
				}
				sendCmd();
			}
		});
		
		Button feng_btn = (Button)findViewById(R.id.windlevel_btn);
		feng_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if( !bOn )return;
				// Cycles 1, 2, 3, then 5 (a step to 4 jumps to 5), then back to 1; from the
				// default 5, the first press gives 1.
				windValue++;
				if(windValue > 5)
					windValue = 1;
				else if(windValue > 3)
					windValue = 5;
				sendCmd();
			}
		});
		
		ImageButton cold_btn = (ImageButton)findViewById(R.id.cold_btn);
		cold_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if( !bOn )return;
				modeValue = 1;
				sendCmd();
			}
		});
		
		ImageButton warm_btn = (ImageButton)findViewById(R.id.warm_btn);
		warm_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if( !bOn )return;
				modeValue = 2;
				sendCmd();
			}
		});
		
		ImageButton timer_btn = (ImageButton)findViewById(R.id.timer_btn);
		timer_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if( !bOn )return;
				showTimerDlg();
			}
		});
		
		ImageButton other_btn = (ImageButton)findViewById(R.id.other_btn);
		other_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if( !bOn )return;
				showOtherDlg();
			}
		});
		
		Button wind_h_btn = (Button)findViewById(R.id.wind_h_btn);
		wind_h_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if( !bOn )return;
				// Swing goes out through its own instruction rather than sendCmd, so the display
				// is redrawn here after the send.
				onWindHorizontal = !onWindHorizontal;
				mDev.airWindLeftRightInstruction(onWindHorizontal);
				updateLED();
			}
		});
		
		Button wind_v_btn = (Button)findViewById(R.id.wind_v_btn);
		wind_v_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if( !bOn )return;
				onWindVertical = !onWindVertical;
				mDev.airWindUpDownInstruction(onWindVertical);
				updateLED();
			}
		});
	}

	private void setDefaultOpenMode()
	{
		// Power-on defaults: 26 degrees, mode 1, fan 5, no timer and no extra functions. The on
		// button doesn't reset them, so they persist across power toggles.
		tempValue = 26;
		timerValue = 0;
		otherValue = 0;
		modeValue = 1;
		windValue = 5;
		zhongheValue = 0;
	}
	
	private void updateLED()
	{
		// While on, every indicator is redrawn from the current state; while off, all are hidden
		// but the state is left unchanged.
		if(bOn){
			curTempText.setVisibility(VISIBLE);
			modeImgView.setVisibility(VISIBLE);
			windImgView.setVisibility(VISIBLE);

			curTempText.setText(tempValue + " ℃");
			if(onWindVertical)
				windVerticalView.setVisibility(VISIBLE);
			else
				windVerticalView.setVisibility(INVISIBLE);
			if(onWindHorizontal)
				windHorizontalView.setVisibility(VISIBLE);
			else
				windHorizontalView.setVisibility(INVISIBLE);
			// bit 8: sleep mode
			if((otherValue & 8) > 0)
				sleepImgView.setVisibility(VISIBLE);
			else
				sleepImgView.setVisibility(INVISIBLE);
			
			modeImgView.setImageResource(mode_ids[modeValue - 1]);
			windImgView.setImageResource(feng_ids[windValue]);
		}
		else {
			curTempText.setVisibility(INVISIBLE);
			modeImgView.setVisibility(INVISIBLE);
			windImgView.setVisibility(INVISIBLE);
			sleepImgView.setVisibility(INVISIBLE);
			windVerticalView.setVisibility(INVISIBLE);
			windHorizontalView.setVisibility(INVISIBLE);
			sleepImgView.setVisibility(INVISIBLE);
		}
	}
	
	private void sendCmd()
	{
		updateLED();
		// The full state goes out on every call, so changing one field still resends mode, fan,
		// temperature and timer together.
		mDev.airControllInstruction(modeValue,windValue,tempValue,timerValue,zhongheValue);

	}
	
	private void showTimerDlg()
	{

		LayoutInflater factory = LayoutInflater.from(mContext);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View textEntryView = factory.inflate(R.layout.air_timer_dlg, null);

		final NumberPicker np = (NumberPicker)textEntryView.findViewById(R.id. minuteicker);
		final TextView strTxtView = (TextView)textEntryView.findViewById(R.id. str_txtview);

		// Picker index i (0..30) is shown as i*30 minutes, but timerValue stores the index:
		// choosing the entry shown as 90 stores 3.
		String[] nums = new String[31];
	    for(int i=0;i <=30; i++)
	      nums[i]=""+ i*30 ;
		    np.setDisplayedValues(nums);
		    np.setMinValue(0);
		    np.setMaxValue(30);
		    // timerValue is also read from the picker on OK, so pressing OK without moving the
		    // picker sends the shown value.
		    np.setValue(1);
		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker numberPicker, int i, int i1) {
				// The summary text changes only after the picker moves, so it keeps its layout
				// text until the first change.
				strTxtView.setText("定时:"+ i1 * 30 + "分钟");
				timerValue = i1;
			}
		});
		final AlertDialog pupUpDialog = builder.create();
		pupUpDialog.setView(textEntryView , 0, 0, 0, 0);
		pupUpDialog.show();
		
		Button ok_btn = (Button)textEntryView.findViewById(R.id.okbtn);
		ok_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				timerValue = np.getValue();
				// Sends the chosen timer together with the current settings, and redraws before
				// closing.
				sendCmd();
				pupUpDialog.dismiss();
			}
		});
	}
	
	private void showOtherDlg()
	{
		LayoutInflater factory = LayoutInflater.from(mContext);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View textEntryView = factory.inflate(R.layout.air_other_dlg, null);
		final AlertDialog pupUpDialog = builder.create();
		pupUpDialog.setView(textEntryView , 0, 0, 0, 0);
		pupUpDialog.show();
		
		Button jieneng_btn = (Button)textEntryView.findViewById(R.id.jieneng_btn);
		jieneng_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				L.i("RedAirConditionLayout.this.otherValue & irDevice.RedAirCmdCode_Jieneng = " + (RedAirConditionLayout.this.otherValue & 2));
				// onOff is the opposite of the current bit: if bit 2 is clear, the instruction
				// asks to switch the function on, and the XOR below then flips the bit to match.
				boolean onOff = (((RedAirConditionLayout.this.otherValue & 2) > 0)) ? false : true;
				mDev.airOtherInstruction(2, onOff);
				RedAirConditionLayout.this.otherValue = (byte)(RedAirConditionLayout.this.otherValue ^ 2);
						
						L.i("RedAirConditionLayout.this.otherValue = " + RedAirConditionLayout.this.otherValue);
				updateLED();
			}
		});
		
		Button huanqi_btn = (Button)textEntryView.findViewById(R.id.huanqi_btn);
		huanqi_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Same toggle pattern for bit 4; updateLED draws only bit 8, so this one changes
				// nothing on the display.
				boolean onOff = ((RedAirConditionLayout.this.otherValue & 4) > 0) ? false : true;
				mDev.airOtherInstruction(4, onOff);
				RedAirConditionLayout.this.otherValue = (byte)(RedAirConditionLayout.this.otherValue ^ 4);
				updateLED();
			}
		});
		
		Button feng_btn = (Button)textEntryView.findViewById(R.id.feng_btn);
		feng_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Bit 0x10 (16), toggled the same way.
				boolean onOff = ((RedAirConditionLayout.this.otherValue & 0x10) > 0) ? false : true;
				mDev.airOtherInstruction(16, onOff);
				RedAirConditionLayout.this.otherValue = (byte)(RedAirConditionLayout.this.otherValue ^ 0x10);
				updateLED();
			}
		});
		
		Button sleep_btn = (Button)textEntryView.findViewById(R.id.sleep_btn);
		sleep_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				L.i("RedAirConditionLayout.this.otherValue & irDevice.RedAirCmdCode_Shuimian = " + (RedAirConditionLayout.this.otherValue & 8));
				// Bit 8 also drives sleepImgView in updateLED, so this is the one extra function
				// visible on the display.
				boolean onOff = ((RedAirConditionLayout.this.otherValue & 8) > 0) ? false : true;
				mDev.airOtherInstruction(8, onOff);
				RedAirConditionLayout.this.otherValue = (byte)(RedAirConditionLayout.this.otherValue ^ 8);
				updateLED();
			}
		});
		
		Button ok_btn = (Button)textEntryView.findViewById(R.id.okbtn);
		ok_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Closing with OK also resends the full control instruction, which carries none of
				// the bits toggled in this dialog.
				sendCmd();
				pupUpDialog.dismiss();
			}
		});
	}
}
