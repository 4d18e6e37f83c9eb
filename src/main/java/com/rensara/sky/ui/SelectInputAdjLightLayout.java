/*
 * Builds a form for choosing a dimmable appliance's address and channel, plus a top brightness and
 * a speed. It inflates layout_input_adjlight_setting_dialog into itself and exposes the edit
 * fields, seek bar and spinner as public fields for the caller to read. The appliance button lists
 * the type-8 DianqiBeans fetched in the constructor and copies the chosen one's addr and channel
 * as decimal text. The gaoji text opens a dialog that edits the same two fields by hand. The seek
 * bar is held at 8 or higher, and its label shows twice the progress.
 */
package com.rensara.sky.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.util.SBUtil;

import java.util.List;

public class SelectInputAdjLightLayout extends LinearLayout {
	/**
	 * Public so the code that hosts this layout can read the chosen address and channel, whether
	 * they were filled from the appliance list or typed in the advanced dialog.
	 */
	public EditText addr_edit, channel_edit;
	Context mContext;
	List<DianqiBean> typeDianqi = null;
	MingouApplication myApp = null;

	public Button dianqisetting_btn;
	public SeekBar light_seekBar;
	public TextView light_textview, speed_textview;
	public Spinner lightspeed_spinner;

	private TextView gaoji_btn;

	public SelectInputAdjLightLayout(final Context context) {
		super(context);
		myApp = (MingouApplication) MingouApplication.getInstance();
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(
				R.layout.layout_input_adjlight_setting_dialog, this, true);

		addr_edit = (EditText) findViewById(R.id.addr_edit);
		channel_edit = (EditText) findViewById(R.id.channel_edit);
		light_seekBar = (SeekBar) findViewById(R.id.light_seekBar);
		lightspeed_spinner = (Spinner) findViewById(R.id.lightspeed_spinner);
		light_textview = (TextView) findViewById(R.id.light_textview);
		speed_textview = (TextView) findViewById(R.id.speed_textview);
		gaoji_btn = (TextView) findViewById(R.id.gaoji_btn);
		dianqisetting_btn = ((Button) findViewById(R.id.dianqisetting_btn));
		// Type 8 selects the appliances this form offers. The list is taken once here and reused
		// by every click on the appliance button.
		typeDianqi = myApp.allDatas
				.getDianqiByType(8);

		gaoji_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showGaojiDlg();
			}

		});

		light_seekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Progress below 8 is pushed back to 8, and setProgress calls this
						// listener again with 8, which sets the label. The shown brightness
						// therefore never drops under 16 (8 × 2); for example, dragging to 3 snaps
						// to 8 and shows 16.
						int p = seekBar.getProgress();
						// 下限是16
						if (p < 8) {
							light_seekBar.setProgress(8);
							return;
						}
						// The label doubles the progress, so progress 50 shows 100.
						light_textview.setText("最高亮度：" + p * 2);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Sets the same doubled label once more when the drag ends.
						int p = seekBar.getProgress();
						light_textview.setText("最高亮度：" + p * 2);
					}

				});

		lightspeed_spinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Casts the selected row to TextView and shrinks it to 12sp on each
						// selection. This relies on the spinner's item view being a TextView.
						TextView tv = (TextView) arg1;
						tv.setTextSize(12.0f);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});

		// Finds the same view already held in dianqisetting_btn.
		Button button = (Button) findViewById(R.id.dianqisetting_btn);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no type-8 appliances, a toast anchored on addr_edit is shown and no dialog
				// opens.
				if (typeDianqi.size() < 1) {
					SBUtil.showToast(addr_edit, "无调光电器可配置");
					return;
				}
				// names keeps the order of typeDianqi, so the dialog's which index maps straight
				// back to the chosen bean.
				String[] names = new String[typeDianqi.size()];
				for (int i = 0; i < typeDianqi.size(); i++) {
					names[i] = typeDianqi.get(i).name;
				}

				AlertDialog.Builder dlg = new AlertDialog.Builder(context);
				dlg.setTitle("请选择电器");

				dlg.setItems(names,
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Written in decimal by string concatenation: an addr of 18
								// becomes "18".
								addr_edit
										.setText("" + typeDianqi.get(which).addr);
								channel_edit
										.setText("" + typeDianqi.get(which).channel);
								dianqisetting_btn
										.setText(typeDianqi.get(which).name);

							}

						});

				dlg.create().show();
			}

		});

	}

	/**
	 * Copies the current address and channel into separate fields in a new dialog. Only OK writes
	 * them back, so Cancel leaves the form untouched. setView with zero spacing is applied to the
	 * created AlertDialog before it is shown.
	 */
	private void showGaojiDlg() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		View contentView = inflater.inflate(
				R.layout.layout_add_addr_channel_dialog, null);
		final EditText addr = (EditText) contentView
				.findViewById(R.id.addr_edit);
		final EditText channel = (EditText) contentView
				.findViewById(R.id.channel_edit);

		addr.setText(addr_edit.getText().toString());
		channel.setText(channel_edit.getText().toString());

		dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				addr_edit.setText(addr.getText().toString());

				channel_edit.setText(channel.getText().toString());

			}

		});

		dlg.setTitle("高级设置");

		dlg.setNegativeButton("取消", null);
		AlertDialog dlgd = dlg.create();
		dlgd.setView(contentView, 0, 0, 0, 0);
		dlgd.show();
	}

}
