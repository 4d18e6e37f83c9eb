/*
 * Builds a music-player control panel from the music_dlg layout and forwards each user action to a
 * MusicActionListener. The constructor inflates the views and fills in the device name, power
 * toggle, source spinner and volume bar from its arguments. It then wires each widget to one
 * listener call. The power state in bOn is shared by the toggle, spinner and seek bar handlers:
 * source and volume changes are forwarded only while it equals 1, while the transport, volume-step
 * and OK buttons call the listener regardless. setListener has to be called before the user
 * touches any control, because each handler calls the listener directly.
 */
package com.rensara.sky.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensara.sky.R;
import com.zcw.togglebutton.ToggleButton;

public class MusicLayout extends RelativeLayout
{
	/**
	 * Last progress reported by the seek bar; it is sent as the volume when the user lets go of
	 * the thumb.
	 */
	private int curprogress = 0;
	/**
	 * Power state as an int, with 1 meaning on; it is set from the constructor's on argument and
	 * rewritten by the toggle handler.
	 */
	private int bOn = 0;
	private Spinner source_spinner;
	private TextView curVolume;
	/**
	 * Stays null until setListener is called; every handler dereferences it without a check, so a
	 * click before then throws NullPointerException.
	 */
	private MusicActionListener listener = null;
	public MusicLayout(Context context, String devicename, int on,int source,int  tempprogress)
	{
		super(context);
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(  
	            Context.LAYOUT_INFLATER_SERVICE);  
	    inflater.inflate(R.layout.music_dlg, this, true); 
	    
	    ToggleButton toggleButton = (ToggleButton)findViewById(R.id.type7kaiguanBtn);
        SeekBar tempSeekBar = (SeekBar)findViewById(R.id.type7seekBar);
		
        curVolume = (TextView)findViewById(R.id.type7progress);
        source_spinner = (Spinner)findViewById(R.id.source_spinner);
		source_spinner.setSelection(source);
		source_spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Source changes are dropped while power is off, so the spinner can move without
				// reaching the device.
				if(bOn == 1)
					listener.Music_SetSource(i);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterView){

			}
		});
		
		Button pre_btn = (Button) findViewById(R.id.prev_btn);
		pre_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.Music_Prev_Song();
			}
		});
		Button next_btn = (Button) findViewById(R.id.next_btn);
		next_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.Music_Next_Song();
			}
		});
		Button play_btn = (Button) findViewById(R.id.play_btn);
		play_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.Music_Play();
			}
		});
		Button pause_btn = (Button) findViewById(R.id.pause_btn);
		pause_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.Music_Pause();
			}
		});
		Button minus_btn = (Button) findViewById(R.id.minus_btn);
		minus_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.Music_VolumeMinus();
			}
		});
		Button plus_btn = (Button) findViewById(R.id.plus_btn);
		plus_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.Music_VolumePlus();
			}
		});
		Button ok_btn = (Button) findViewById(R.id.okbtn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.Music_SetOk();
			}
		});
        
        if(devicename != null){
			TextView nameText = (TextView)findViewById(R.id.dialog_dianqiname);
			nameText.setText(devicename);
		}
		bOn = on;
		if(on == 0)
			toggleButton.setToggleOff();
		else
			toggleButton.setToggleOn();

		// Progress is set before the seek bar listener is attached, so curprogress and the
		// percentage label are filled in by hand here; e.g. tempprogress 40 shows "40%".
		tempSeekBar.setProgress(tempprogress);
		curVolume.setText(tempprogress+ "%");
		curprogress = tempprogress;
		tempSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Volume is sent once per drag, when the thumb is released, using the value
				// onProgressChanged last stored.
				if(bOn == 1)
					listener.Music_SetTemp(curprogress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				curprogress = progress;
				curVolume.setText(progress + "%");
			}
		});
		toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on_or_off) {
				// bOn is updated before the listener is told, so the gates in the spinner and seek
				// bar handlers see the new state straight away.
				if (on_or_off) {
					bOn = 1;
					listener.Music_SetOnOff(1);
				} else {
					bOn = 0;
					listener.Music_SetOnOff(0);
				}
			}
		});
	}
	public MusicActionListener getListener() {
		return listener;
	}
	public void setListener(MusicActionListener listener) {
		this.listener = listener;
	}

}
