/*
 * Builds a control panel with a power toggle, five mode labels, up to five wind labels and a
 * temperature seek bar, seeded from the constructor arguments. Selection is shown by painting the
 * chosen label black and the rest white; setCurMode and setCurFeng do this and also store the
 * current index. deviceDef.VERSION picks between a five-step wind list that wraps and a three-step
 * list that stops at its ends. Mode and wind changes reach the listener only while bOn is 1;
 * temperature, power and OK are always reported.
 */
package com.rensara.sky.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.devices.deviceDef;
import com.rensara.sky.util.L;
import com.zcw.togglebutton.ToggleButton;

public class KongtiaoLayout extends RelativeLayout {

    private TextView curTempText;
    private KongtiaoActionListener listener = null;
    public int dangqianwendu = deviceDef.KONGTIAO_CHUSHI_WENDU;
    public int bOn = 0;
    // 空调模式
    private final int[] mode_ids = { R.id.moshi_textView1,
	    R.id.moshi_textView2, R.id.moshi_textView3, R.id.moshi_textView4,
	    R.id.moshi_textView5 };
    private final int[] kongtiaoMode = { 0,1,2,3,4};

    private final int[] feng_ids = { R.id.feng_textView1, R.id.feng_textView2,
	    R.id.feng_textView3, R.id.feng_textView4, R.id.feng_textView5 };
    // 空调风速
    private final int[] kongtiao_feng = { 1, 2, 3, 5, 6 };
    // 水晶风速
    private final int[] shuijingfeng_ids = { R.id.feng_textView1,
	    R.id.feng_textView2, R.id.feng_textView3 };
    // 当前模式
    private int curMode = 0;
    // 当前风速 空调的风速或者是水晶的风速
    private int curFeng = 1;

    public KongtiaoLayout(Context context, String devname, int OnOff,
	    int nwendu, int mode, int windspeed) {
	super(context);
	String infService = Context.LAYOUT_INFLATER_SERVICE;
	LayoutInflater li = (LayoutInflater) getContext().getSystemService(
		infService);
	li.inflate(R.layout.kongtiao_dlg, this, true);
	curTempText = (TextView) findViewById(R.id.wendu_text);
	
	Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/liquidno.ttf");
	curTempText.setTypeface(face);

	Button okBtn = (Button) findViewById(R.id.okbtn);
	okBtn.setOnClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View v) {
		listener.Kongtiao_SetOk();
	    }
	});

	ToggleButton toggle = (ToggleButton) findViewById(R.id.type5kaiguanBtn);
	SeekBar type5seekbar = (SeekBar) findViewById(R.id.type5seekBar);
	if (devname != null) {
	    TextView nametext = (TextView) findViewById(R.id.dialog_dianqiname);
	    nametext.setText(devname);
	}
	
	// A mode outside 0 to 4 leaves curMode at 0 with no label highlighted.
	if (mode >= 0 && mode <= 4) {
	    setCurMode(mode);
	}

	// Clamps into the seek range so progress is never negative or beyond KONGTIAO_PROGRESS_MAX; a
	// value below the base becomes the base, which is progress 0.
	if (nwendu < deviceDef.KONGTIAO_CHUSHI_WENDU) {
	    nwendu = deviceDef.KONGTIAO_CHUSHI_WENDU;
	} else if (nwendu > deviceDef.KONGTIAO_PROGRESS_MAX
		+ deviceDef.KONGTIAO_CHUSHI_WENDU) {
	    nwendu = deviceDef.KONGTIAO_PROGRESS_MAX
		    + deviceDef.KONGTIAO_CHUSHI_WENDU;
	}

	int progress = (int) (nwendu - deviceDef.KONGTIAO_CHUSHI_WENDU);
	dangqianwendu = nwendu;
	curTempText.setText(dangqianwendu + " ℃");
	type5seekbar.setProgress(progress);

	bOn = OnOff;
	if (bOn == 0) {
	    toggle.setToggleOff();
	} else {
	    toggle.setToggleOn();
	}

	// Version 0 receives a wind value and looks up its index, so a value not in the table, such as
	// 4, leaves no wind label highlighted. Version 1 takes the value directly as an index.
	if (deviceDef.VERSION == 0) {
	    if (windspeed >= 0 && windspeed <= 6) {
		for (int i = 0; i < kongtiao_feng.length; i++) {
		    if (windspeed == kongtiao_feng[i]) {
			setCurFeng(i);
			break;
		    }
		}

	    }
	} else if (deviceDef.VERSION == 1) {
	    // 水晶空调
	    if (windspeed >= 0 && windspeed<3) {
                setCurFeng(windspeed);
            }
	}

	ImageView modeUp = (ImageView) findViewById(R.id.moshi_up);
	ImageView modeDown = (ImageView) findViewById(R.id.moshi_down);
	modeUp.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		int nextmode = curMode + 1;
		// Wraps from the last mode back to 0.
		if (nextmode >= mode_ids.length) {
		    nextmode = 0;
		}

		L.d("  === nextmode : " + nextmode);
		setCurMode(nextmode);

		// While the power is off only the highlight changes; the new mode is not sent later when
		// power comes on.
		if (bOn == 1) {
		    listener.Kongtiao_SetMode(nextmode);
		}
	    }
	});

	modeDown.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Stepping down from mode 0 wraps to 4.
		int nextmode = curMode - 1;
		if (nextmode < 0) {
		    nextmode = mode_ids.length - 1;
		}

		L.d("  === nextmode : " + nextmode);
		setCurMode(nextmode);

		if (bOn == 1) {
		    listener.Kongtiao_SetMode(nextmode);
		}
	    }
	});

	ImageView fengUp = (ImageView) findViewById(R.id.feng_up);
	ImageView fengDown = (ImageView) findViewById(R.id.feng_down);
	// Moves to the next index, toward higher wind values; version 0 wraps from 4 to 0, and version
	// 1 ignores the click at index 2.
	fengDown.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		int nextfeng = curFeng + 1;
		if (deviceDef.VERSION == 0) {
		    if (nextfeng >= feng_ids.length) {
			nextfeng = 0;
		    }
		} else if (deviceDef.VERSION == 1) {
		    if (nextfeng > 2)
			return;
		}
		L.d("  === nextfeng : " + nextfeng);
		setCurFeng(nextfeng);
		if (bOn == 1) {
		    listener.Kongtiao_SetWind(kongtiao_feng[nextfeng]);
		}
	    }
	});

	fengUp.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		int nextfeng = curFeng - 1;
		// From index 0 it wraps to 4; version 1 stops at index 0.
		if (nextfeng < 0) {
		    if (deviceDef.VERSION == 1)
			return;
		    nextfeng = feng_ids.length - 1;
		}

		L.d("  === nextfeng : " + nextfeng);
		setCurFeng(nextfeng);
		if (bOn == 1) {
		    listener.Kongtiao_SetWind(kongtiao_feng[nextfeng]);
		}
	    }
	});

	type5seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	    @Override
	    public void onStopTrackingTouch(SeekBar seekBar) {
		// Reported on release whatever the power state, unlike mode and wind.
		listener.Kongtiao_SetTemp(dangqianwendu);
	    }

	    @Override
	    public void onStartTrackingTouch(SeekBar seekBar) {
	    }

	    @Override
	    public void onProgressChanged(SeekBar seekBar, int progress,
		    boolean fromUser) {
		dangqianwendu = (int) (deviceDef.KONGTIAO_CHUSHI_WENDU +
			progress);
		curTempText.setText(dangqianwendu + " ℃");
	    }
	});

	toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
	    @Override
	    public void onToggle(boolean on) {
		if (on) {
		    bOn = 1;
		    listener.Kongtiao_SetOnOff(1);
		} else {
		    bOn = 0;
		    listener.Kongtiao_SetOnOff(0);
		}
	    }
	});
    }

    /**
     * i must lie in 0 to 4 or the array lookup throws; every label is reset first so only one
     * stays black.
     */
    public void setCurMode(int i) {
	curMode = i;
	for (int k = 0; k < mode_ids.length; k++) {
	    TextView moshi = (TextView) findViewById(mode_ids[k]);
	    moshi.setTextColor(getResources().getColor(R.color.white));
	}

	TextView moshi = (TextView) findViewById(mode_ids[curMode]);
	moshi.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * For a VERSION other than 0 or 1, only the index is stored and no label changes.
     */
    public void setCurFeng(int i) {
	curFeng = i;
	if (deviceDef.VERSION == 0) {
	    for (int k = 0; k < feng_ids.length; k++) {
		if (k == i) {
		    TextView fengTextView = (TextView) findViewById(feng_ids[k]);
		    fengTextView.setTextColor(getResources().getColor(
			    R.color.black));
		} else {
		    TextView fengTextView = (TextView) findViewById(feng_ids[k]);
		    fengTextView.setTextColor(getResources()
			    .getColor(R.color.white));
		}
	    }
	} else if (deviceDef.VERSION == 1) {
	    for (int k = 0; k < shuijingfeng_ids.length; k++) {
		if (k == i) {
		    TextView fengTextView = (TextView) findViewById(shuijingfeng_ids[k]);
		    fengTextView.setTextColor(getResources().getColor(
			    R.color.black));
		} else {
		    TextView fengTextView = (TextView) findViewById(shuijingfeng_ids[k]);
		    fengTextView.setTextColor(getResources()
			    .getColor(R.color.white));
		}
	    }
	}
    }

    public KongtiaoActionListener getListener() {
	return listener;
    }

    /**
     * Must be set before user interaction; the OK, seek and toggle handlers call it without a null
     * check.
     */
    public void setListener(KongtiaoActionListener listener) {
	this.listener = listener;
    }
}
