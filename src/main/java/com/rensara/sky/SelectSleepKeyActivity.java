/*
 * Shows a checklist of inputs from the application's loaded data so the user can tick which ones
 * act as sleep keys for one input, identified by the address and channel passed in the intent.
 * initDatas chooses which inputs to list and builds one boolean per row, pre-ticked from the
 * incoming index list. The adapter reads and writes those booleans as boxes are toggled. save,
 * triggered by the right nav button, rebuilds the index list from them, stores it on the current
 * input and closes the screen.
 */
package com.rensara.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.InputDianqiBean;
import com.rensara.sky.util.L;

import java.util.ArrayList;
import java.util.List;

public class SelectSleepKeyActivity extends BaseActivity {

	private List<InputDianqiBean> devices = new ArrayList<InputDianqiBean>();
	ListView listView;
	private BaseAdapter adapter;
	private Context mContext;
	/**
	 * One flag per listed row, at the same index as devices; this list is the state shared by the
	 * adapter and save.
	 */
	private List<Boolean> sel_stats = new ArrayList<Boolean>();
	private LayoutInflater inflater;
	private int curInputAddr, curInputChannel;
	ArrayList<Integer> selectedkeys;

	@Override
	protected void initTop() {
		enableTop(true);
		enableBack(true);
		enableNormalTitle(true, "起夜绑定");
		enableRightNav(true, "保存");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		Intent intent = getIntent();
		// Without loaded application data there is nothing to list, so the screen closes before
		// reading any extras.
		if (myApp == null || myApp.allDatas == null) {
			finish();
			return;
		}
		// Missing extras fall back to address 1 and channel 1.
		curInputAddr = intent.getIntExtra("curInputAddr", 1);
		curInputChannel = intent.getIntExtra("curInputChannel", 1);
		selectedkeys = intent.getIntegerArrayListExtra("selectedkeys");
		Log.e("SelectSleepKeyActivity", "SelectSleepKeyActivity: selectedkeys = " + selectedkeys);

		List<InputDianqiBean> sels = myApp.allDatas.getInputs();
		// Fewer than 26 inputs are all shown. Otherwise address 1 to 3 shows inputs 0 to 23, and
		// any higher address shows inputs from 24 up to 47. For example, with 40 inputs and
		// address 5, rows 0 to 15 map to inputs 24 to 39.
		if (sels.size() < 17) {//小于17，全显示
			devices = sels;
		}else if (sels.size() < 26) {
			devices = sels;

		} else {
			if (curInputAddr < 4) {
				devices = sels.subList(0, 24);
			} else {
				devices = sels.subList(24, Math.min(sels.size(), 48));
			}
		}  
		for (int i = 0; i < devices.size(); i++) {
			sel_stats.add(i, false);
		}
		
		// Incoming indexes are row positions; any index at or beyond the number of listed rows is
		// skipped.
		for(int i= 0;i < selectedkeys.size();i++){
			int index = selectedkeys.get(i);
			if(index < sel_stats.size())
			sel_stats.set(index, true);
		}
	}

	@Override
	protected void initLayouts() {
		/**
		 * 设置View
		 */
		setContentView(R.layout.activity_selecsleepkey);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		setOnNavRightListener(new OnNavRightListener() {

			@Override
			public void onNavRight() {
				L.d("onNavRight");
				save();
			}
		});

		listView.setOnItemClickListener(null);

	}

	public final class ViewHolder {
		public CheckBox checkbox;
		public TextView name;
	}

	private class DianqiAdapter extends BaseAdapter {
		Context context;

		public DianqiAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int posistion) {
			return posistion;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewgroup) {

			View view;
			ViewHolder holder;

			final TextView txt = new TextView(context);
			txt.setTextColor(0x00ff0000);
			// 决定是否实例化另一个ViewHolder
			if (convertView == null) {
				holder = new ViewHolder();
				// 实例化setView中的子项内容
				convertView = inflater.inflate(R.layout.item_listselect_sleep, null);
				holder.name = (TextView) convertView.findViewById(R.id.txt_item);
				holder.checkbox = (CheckBox) convertView.findViewById(R.id.inuse_cb);
				// 保存ViewHolder以便复用
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			view = convertView;

			Log.e("SelectSleepKeyActivity", "view :before sel_stats = " + position + " / " + sel_stats.get(position));
			// The tag holds the row position, so a recycled checkbox's listener updates this row's
			// flag, not the flag of the row it showed before.
			holder.checkbox.setTag(position);
			// The tag is set before this call, so a listener left over from recycling writes this
			// row's own value back, and the flag stays unchanged.
			holder.checkbox.setChecked(sel_stats.get(position));

			holder.name.setText(devices.get(position).name);
			holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					int pos = (Integer) buttonView.getTag();
					sel_stats.set(pos, isChecked);

				}
			});

			return view;
		}

	}

	@Override
	protected void initViews() {
		super.initViews();

		inflater = LayoutInflater.from(this);
		listView = (ListView) findViewById(R.id.devices_list);

		adapter = new DianqiAdapter(this);
		listView.setAdapter(adapter);
	}

	private void save() {
		// 遍历所有的控制器，看用户选择了哪些控制器
		selectedkeys.clear(); // 清空已选的序号

		// Positions are added in ascending order to the same list object that came in the intent.
		for (int i = 0, sz = sel_stats.size(); i < sz; i++) {
			if (sel_stats.get(i)) {
				selectedkeys.add(i);
			}
		}
		Log.e("SelectSleepKeyActivity", "save : selectedkeys = " + selectedkeys);
		InputDianqiBean curInput = myApp.allDatas.getInput(curInputAddr, curInputChannel);
		// If no input matches the address and channel, nothing is stored and no toast is shown,
		// but the screen still closes.
		if (curInput != null) {
			curInput.setSleepKeys(selectedkeys);
			MingouApplication.toast("'" + curInput.name + "'设置成功");
			
		}
		
		finish();
	}
}
