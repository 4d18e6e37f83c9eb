/*
 * Builds a form for choosing a switch appliance's address and channel, inflated from
 * layout_input_pq_setting_dialog into this layout. The appliance button lists the type-1
 * DianqiBeans fetched in the constructor and writes the chosen one's addr and channel as
 * hexadecimal text. The gaoji text opens a dialog that edits the same two fields as raw text and
 * writes them back only on OK. The caller reads the results through the public edit fields.
 */
package com.rensara.sky.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.util.SBUtil;

import java.util.List;

public class SelectInputPingpongLayout extends LinearLayout {
	public EditText addr_edit, channel_edit;
	Context mContext;
	List<DianqiBean> typeDianqi = null;
	MingouApplication myApp = null;

	public Button dianqisetting_btn;
	private TextView gaoji_btn;

	public SelectInputPingpongLayout(final Context context, int devType) {
		super(context);
		mContext = context;
		myApp = (MingouApplication) MingouApplication.getInstance();
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_input_pq_setting_dialog, this, true);

		addr_edit = (EditText) findViewById(R.id.addr_edit);
		channel_edit = (EditText) findViewById(R.id.channel_edit);
		gaoji_btn = (TextView) findViewById(R.id.gaoji_btn);

		// Type 1 selects the appliances offered. The list is taken once here and reused on every
		// click of the appliance button.
		typeDianqi = myApp.allDatas.getDianqiByType(1);

		dianqisetting_btn = ((Button) findViewById(R.id.dianqisetting_btn));
		gaoji_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showGaojiDlg();
			}

		});

		dianqisetting_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no type-1 appliances, a toast anchored on addr_edit is shown and no dialog
				// opens.
				if (typeDianqi.size() < 1) {
					SBUtil.showToast(addr_edit, "无开关电器可配置");
					return;
				}

				// names keeps the order of typeDianqi, so which indexes the same bean.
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
								// Integer.toHexString gives lowercase hex with no padding: addr 26
								// becomes "1a" and channel 3 becomes "3". A negative value would
								// come out as eight hex digits of its two's-complement form.
								addr_edit.setText(Integer
										.toHexString(typeDianqi.get(which).addr));
								channel_edit
										.setText(Integer
												.toHexString(typeDianqi
														.get(which).channel));
								dianqisetting_btn
										.setText(typeDianqi.get(which).name);

							}

						});

				dlg.create().show();
			}

		});

	}

	private void showGaojiDlg() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		View contentView = inflater.inflate(
				R.layout.layout_add_addr_channel_dialog, null);
		final EditText addr = (EditText) contentView
				.findViewById(R.id.addr_edit);
		final EditText channel = (EditText) contentView
				.findViewById(R.id.channel_edit);

		// Text is copied without conversion, so the hex written from the list shows up unchanged
		// here and is written back unchanged.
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
