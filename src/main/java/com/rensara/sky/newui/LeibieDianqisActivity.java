/*
 * Lists, across all rooms except the hidden one, the appliances whose type matches one or two
 * codes passed in the intent, inside a pull-to-refresh list. The activity registers itself as the
 * settings delegate in initDatas and clears that in onDestroy. A pull asks the settings object to
 * refresh the status of the listed devices. The callbacks devicesUpdated,
 * deviceDisconnectedWithError and DeviceUpdatedNotify post to messageHandler, which redraws the
 * icons and ends the refresh. Tapping a row runs a DianqiAction, and the row's toggle runs an
 * OnOffAction. The devices list is shared by the adapter, the click listener and the handler, so
 * its indices must match the rows.
 */
package com.rensara.sky.newui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rensara.sky.BaseActivity;
import com.rensara.sky.R;
import com.rensara.sky.SystemSettingsDelegate;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.data.DianqiIconView;
import com.rensara.sky.devices.device;
import com.rensara.sky.devices.updateTransaction;
import com.rensara.sky.ui.DianqiAction;
import com.rensara.sky.util.L;

import java.util.ArrayList;
import java.util.List;

public class LeibieDianqisActivity extends BaseActivity implements SystemSettingsDelegate {
	
	
	/**
	 * Codes read from the TYPE and TYPE2 extras. An appliance is listed when its type equals
	 * either code, and a negative second code turns the second match off.
	 */
	int dianqi_type, dianqi_type2;
	
	@Override
	protected void initLayouts() {
		setContentView(R.layout.activity_leibiedianqis);
	}
	@Override
	protected void initDatas() {
		super.initDatas();
		// Without loaded app data there is nothing to list, so the screen closes right away.
		if (myApp == null || myApp.allDatas == null) {
			finish();
			return;
		}
		myApp.setting.delegate = this;
		Intent intent = getIntent();
		// Both codes default to 1, so with no extras only type-1 appliances are listed.
		dianqi_type = intent.getIntExtra("TYPE", 1);
		dianqi_type2 = intent.getIntExtra("TYPE2", 1);
		String n = intent.getStringExtra("NAME");
		enableNormalTitle(true, n.toUpperCase());

		loadDevices();
	}

	@Override
	protected void onDestroy() {
		// The delegate is cleared only if it is still this activity, so a screen that has since
		// taken the delegate keeps it.
		if (myApp != null && myApp.setting != null && myApp.setting.delegate == this) {
			myApp.setting.delegate = null;
		}
		super.onDestroy();
	}
	private AdapterView.OnItemClickListener mOnItemClickListener = null;
	@Override
	protected void initListeners() {
		// Built once and reused if initListeners runs again.
		if (mOnItemClickListener == null)
			mOnItemClickListener = new ItemClickListener();
		mListView.setOnItemClickListener(mOnItemClickListener);
	}
	@Override
	protected void initViews() {
		inflater = LayoutInflater.from(LeibieDianqisActivity.this);
		enableBack(true);
		mListView = (PullToRefreshListView) findViewById(R.id.device_list);
		// 空记录
		mNoMoreView = getLayoutInflater().inflate(R.layout.no_device_more_footer, null);
		list_adapter = new DianqiAdapter(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新下拉刷新的标签
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				refleshDianqi();
			}
		});

		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The footer is added before setAdapter and then removed. This makes the ListView wrap the
		// adapter with header and footer support, which older platform versions require before a
		// footer can be added after setAdapter.
		mListView.getRefreshableView().addFooterView(mNoMoreView);
		//设定适配器  
		mListView.getRefreshableView().setAdapter(list_adapter);
		mListView.getRefreshableView().removeFooterView(mNoMoreView);
		
		enableBack(true);
		// initDatas also sets the title from the NAME extra, so whichever of the two runs last
		// decides the title shown.
		enableNormalTitle(true, "红外按键设置");
	}
	/**
	 * When the device manager is missing, what 1 is sent at once so the pull-to-refresh spinner
	 * still stops. Otherwise the update runs for the listed devices and finishes through
	 * devicesUpdated, which sends what 1.
	 */
	public void refleshDianqi() {
		if (myApp == null || myApp.setting == null || myApp.setting.devicemgr == null) {
			messageHandler.sendEmptyMessage(1);
			return;
		}
		L.d("=============== Roomsfragment refleshDianqi " + " / status = " + myApp.setting.devicemgr.status);
		myApp.setting.updateDevicesStatusbyList(devices);
	}
	// 设备图标管理
	private LayoutInflater inflater;
	private PullToRefreshListView mListView = null;
	private View mNoMoreView;
	private BaseAdapter list_adapter;
	/**
	 * Filled by loadDevices, and its order defines the row order in the adapter.
	 */
	private List<DianqiIconView> devices = new ArrayList<DianqiIconView>();

	// 加载所有房间设备
	private void loadDevices() {
		// The list is rebuilt from scratch for each room. Because of the else-if, an appliance is
		// added at most once even when both codes match. For example, with TYPE=5 and TYPE2=-1
		// only type-5 appliances are added. Each entry keeps its room index i and appliance index
		// j.
		devices.clear();
		int ms = myApp.allDatas.getRoomsSize();
		L.d(dianqi_type + " / " + dianqi_type2);
		for (int i = 0; i < ms; i++) {
			String rname = myApp.allDatas.getRoomName(i);
			if (rname.equals(MingouApplication.hideRoomName))
				continue;
			List<DianqiBean> tmps = myApp.allDatas.getRoomDianqiBeans(i);
			int t2 = tmps.size();
			for (int j = 0; j < t2; j++) {
				DianqiBean tdb = tmps.get(j);
				if (tdb.type == dianqi_type) {
					L.i(rname + tdb.name + " (" + i + "," + j + ")");
					// The row label is the room name and the appliance name joined by a hyphen.
					devices.add(new DianqiIconView(tdb, rname + "-" + tdb.name, i, j));
				} else if (dianqi_type2 >= 0 && tdb.type == dianqi_type2){
					L.i(rname + tdb.name + " (" + i + "," + j + ")");
					devices.add(new DianqiIconView(tdb, rname + "-" + tdb.name, i, j));
				}
			}
		}
		list_adapter.notifyDataSetChanged();

	}
	@Override
	public void SceneUpdatedNotify(device theDevice) {
		
	}
	@Override
	public void InitQingJingMoshi(boolean onoff) {
		
	}
	@Override
	public void SceneModeReaded(device dev, boolean onoff) {
		
	}
	@Override
	public void SceneModeWrited(device dev, boolean onoff) {
		
	}
	/**
	 * what 2 redraws the icon of one device, and only when its bean and icon view exist. what 1
	 * redraws every listed icon, ends the pull-to-refresh and refreshes the rows.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message message) {
			if (message.what == 2) {
				device dev = (device)message.obj;
				L.i(" === updateIcons name : " + dev.name);
				if (dev.getBean() != null && dev.getBean().getIconView() != null)
					dev.getBean().getIconView().updateIcon();
			} else 
			if (message.what == 1) {
				for (DianqiIconView iconView : devices) {
					iconView.updateIcon();
				}
				mListView.onRefreshComplete();
				list_adapter.notifyDataSetChanged();
			}

		}
	};

	@Override
	public void SceneModeExecuted(String scene_name, boolean onoff) {
		
	}
	@Override
	public void irDeviceIsReply(device tdev, boolean autosave, boolean autolearn, String irName) {
		
	}
	@Override
	public void deviceDisconnectedWithError(String error) {
		// A disconnect is treated like a finished update, so the spinner stops and the icons are
		// redrawn.
		Message msg = new Message();
		msg.what = 1;
		messageHandler.sendMessage(msg);
	}
	@Override
	public void devicesUpdated(updateTransaction ut) {
		if (ut != null)
			L.i(" === 状态更新完成:" + ut.done + "/" + ut.total);
		Message msg = new Message();
		msg.what = 1;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void DeviceUpdatedNotify(device dev, int value) {
		// The device object is passed along so only its own icon is redrawn.
		Message msg = new Message();
	    msg.what = 2;  
	    msg.obj = dev;
	    messageHandler.sendMessage(msg);

	}

	public final class ViewHolder {
		public ImageView iv_item;
		public TextView name;
		public ToggleButton toggle;
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener {

	    /**
	     * The ListView's click positions are one higher than the indices in devices, so the first
	     * appliance arrives as position 1 and is read as devices[0].
	     */
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,
	            long id) {
	        //position即是点击列表项的索引
	    	DianqiIconView iconView = devices.get(position-1);
	    	L.d("pressed ======= index = " + position + " type = " + iconView.bean.type);
			DianqiAction da = new DianqiAction(LeibieDianqisActivity.this, iconView);
			da.doAction();
	    }
	}	// class item click
	////////////////////// adapter //////////////////////////////////////
	private class DianqiAdapter extends BaseAdapter {
		Context contex;
		public DianqiAdapter(Context context) {
			super();
			contex = context;
		}

		@Override
		public int getCount() {
			return (devices == null) ? 0 : devices.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated for every call and convertView is not reused, so each row's
			// views are fresh.
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_listleibie, null);
			holder.name = (TextView) convertView.findViewById(R.id.name_txtview);//设置名字
			holder.iv_item = (ImageView) convertView.findViewById(R.id.iv_item);  
			holder.toggle = (ToggleButton) convertView.findViewById(R.id.toggleBtn);
			convertView.setTag(holder);  //为View添加一个标签对象

			// Binds this row's image and name views to the DianqiIconView, so later updateIcon
			// calls draw into this row.
			DianqiIconView iconView = devices.get(position);  
			iconView.setIconView(holder.iv_item);
			iconView.setNameView(holder.name);

				// The toggle depends on the appliance type. Types 46, 40, 39 and 28 get mute
				// on/off labels and start unchecked. Types 45, 43, 42 and 44 get a single mute
				// label. Types 41 and 24 switch between HDMI1 and HDMI2 and start checked. Type 31
				// hides the toggle. Every other type shows on or off from isOn == 1.
				if (iconView.bean.type == 46 || iconView.bean.type == 40 || iconView.bean.type == 39 || iconView.bean.type == 28) {
					holder.toggle.setTextOff("静音关");
					holder.toggle.setTextOn("静音开");
					holder.toggle.setChecked(false);
				} else if (iconView.bean.type == 45 || iconView.bean.type == 43 || iconView.bean.type == 42 || iconView.bean.type == 44) {
					holder.toggle.setTextOff("静音");
					holder.toggle.setTextOn("静音");
					holder.toggle.setChecked(false);
				} else if (iconView.bean.type == 41 || iconView.bean.type == 24) {
					holder.toggle.setTextOff("HDMI2");
					holder.toggle.setTextOn("HDMI1");
					holder.toggle.setChecked(true);
				} else if (iconView.bean.type == 31) {
					holder.toggle.setVisibility(View.INVISIBLE);
				} else { //默认是开／关
					holder.toggle.setChecked((iconView.bean.isOn == 1) ? true : false);
				}
			
			//为Toggle开关添加监听器
				holder.toggle.setOnClickListener(new View.OnClickListener() {  
					
					@Override  
					public void onClick(View v) {  
						ToggleButton toggle = (ToggleButton)v;  
						// The row's entry is looked up again when clicked. isChecked already holds
						// the state after the tap and is passed on to OnOffAction.
						DianqiIconView iconView = devices.get(position);
						OnOffAction oAct = new OnOffAction(iconView);
						oAct.doAction(toggle.isChecked());
					}
				});
			
			
			return convertView;  
		}
	}// class DianqiAdapter

}
