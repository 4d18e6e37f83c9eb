/*
 * Inflates a panel with an on/off toggle, a temperature seek bar and an OK button, all seeded from
 * the constructor arguments. The seek bar position is an offset from DINUAN_CHUSHI_WENDU, and the
 * public fields dangqianwendu and bOn mirror what is on screen. User actions go to the listener
 * set by setListener. All three handlers call it without a null check, so it must be set before
 * the panel is used.
 */
package com.rensara.sky.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.devices.deviceDef;
import com.zcw.togglebutton.ToggleButton;

public class DinuanLayout extends RelativeLayout {

    
    private TextView curTempText;
    private ToggleButton toggleBut = null;
    private SeekBar type6seekBar = null;
    private DinuanActionListener listener = null;
    private String TAG = "DinuanLayout";
    
    /**
     * After any drag this is base plus seek progress; it is updated on every progress step but
     * reported only when the drag ends.
     */
    public  int dangqianwendu = deviceDef.DINUAN_CHUSHI_WENDU;
    public int bOn = 0;
    
    public DinuanLayout(Context context, String devname, int OnOff, int nwendu) {
	super(context);
	String infService = Context.LAYOUT_INFLATER_SERVICE;
	LayoutInflater li = (LayoutInflater) getContext().getSystemService(
		infService);
	li.inflate(R.layout.dinuan_dlg, this, true);
	curTempText = (TextView)findViewById(R.id.wendu_text);
	
	toggleBut = (ToggleButton) findViewById(R.id.type6kaiguanBtn);
	type6seekBar = (SeekBar) findViewById(R.id.type6seekBar);
	bOn = OnOff;
	if (bOn == 0) {
		toggleBut.setToggleOff();
	} else {
		toggleBut.setToggleOn();
	}
	// Initial values are installed before the listeners are attached, so seeding fires no
	// callbacks; a temperature three above the base sets progress 3.
	type6seekBar.setProgress(nwendu -deviceDef.DINUAN_CHUSHI_WENDU);
	dangqianwendu = nwendu;
	curTempText.setText(dangqianwendu + " ℃");
	
	Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/liquidno.ttf");
    curTempText.setTypeface(face);
	
	Button okBtn = (Button) findViewById(R.id.okbtn);
	okBtn.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			listener.Dinuan_SetOk();
		}
	});
	if (devname != null) {
		TextView nametext = (TextView) findViewById(R.id.dialog_dianqiname);
		nametext.setText(devname);
	}

	type6seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Sends the value once per drag, when the finger lifts, rather than on each step.
			listener.Dinuan_SetTemp(dangqianwendu);
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		    Log.e(TAG, "progress :" + progress);
			dangqianwendu = deviceDef.DINUAN_CHUSHI_WENDU + progress;
			curTempText.setText(dangqianwendu + " ℃");
		}
	});
	
	toggleBut.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

		@Override
		public void onToggle(boolean on) {
			if (on) {
				bOn = 1;
				listener.Dinuan_SetOnOff(1);
			} else {
				bOn = 0;
				listener.Dinuan_SetOnOff(0);
			}
		}
	});
    }

    public DinuanActionListener getListener() {
        return listener;
    }

    public void setListener(DinuanActionListener listener) {
        this.listener = listener;
    }
}
