/*
 * Shows one room's appliances or scenes in a pull-to-refresh list, chosen with a segmented
 * control. The type field picks the content, and the adapter, the row-click listener and the
 * message handler all branch on it. The activity registers itself as the settings delegate, so
 * device status callbacks arrive here; they post messages to messageHandler, which redraws icons
 * and ends a running refresh on the thread that created the handler. Tapping a row runs
 * DianqiAction or SceneAction, and a row's toggle runs OnOffAction.
 */
package com.rensara.sky.newui;

import android.content.Context;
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
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.data.DianqiIconView;
import com.rensara.sky.data.RoomNameSceneBean;
import com.rensara.sky.data.SceneBean;
import com.rensara.sky.devices.device;
import com.rensara.sky.devices.updateTransaction;
import com.rensara.sky.ui.DianqiAction;
import com.rensara.sky.ui.SceneAction;
import com.rensara.sky.util.L;
import com.rensara.sky.utils.GlideApp;

import java.util.ArrayList;
import java.util.List;

import org.mitre.ascv.AndroidSegmentedControlView;

public class RoomDianqisActivity extends BaseActivity implements SystemSettingsDelegate {

	private LayoutInflater inflater;

	private BaseAdapter list_adapter;
	private AdapterView.OnItemClickListener mOnItemClickListener = null;
	private PullToRefreshListView mListView = null;
	private View mNoMoreView;

	/**
	 * 1 shows devices and 2 shows scenes.
	 */
	private int type = 1;
	/**
	 * Read from the "INDEX" intent extra, with 1 as the default.
	 */
	int room_index;

	/**
	 * Only one of these lists is filled at a time, because each load method clears both.
	 */
	private List<DianqiIconView> devices = new ArrayList<>();
	private List<RoomNameSceneBean> scenes = new ArrayList<>();

	@Override
	protected void initLayouts() {
		setContentView(R.layout.fragment_roomdianqis);
	}

	@Override
	protected void initDatas() {
		super.initDatas();

		if (myApp == null || myApp.allDatas == null) {
			finish();
			return;
		}
		// As delegate, this receives the callbacks that updateDeviceStatus triggers; onDestroy
		// clears it only while it is still this activity.
		myApp.setting.delegate = this;

		room_index = this.getIntent().getIntExtra("INDEX", 1);

		enableNormalTitle(true, myApp.allDatas.getRoomName(room_index).toUpperCase());

		// loadDevices calls list_adapter, which initViews creates, so initViews must already have
		// run.
		loadDevices();
	}

	@Override
	protected void onDestroy() {
		if (myApp != null && myApp.setting != null && myApp.setting.delegate == this) {
			myApp.setting.delegate = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initListeners() {

		if (mOnItemClickListener == null) {
			mOnItemClickListener = new ItemClickListener();
		}
		// mListView is assigned in initViews, which has to run before this.
		mListView.setOnItemClickListener(mOnItemClickListener);
	}

	@Override
	protected void initViews() {

		inflater = LayoutInflater.from(this);

		enableBack(true);

		final String seg_names[] = RoomDianqisActivity.this.getResources().getStringArray(R.array.main_state_option);

		AndroidSegmentedControlView segView = (AndroidSegmentedControlView) findViewById(R.id.seg_view);
		segView.setOnSelectionChangedListener(new AndroidSegmentedControlView.OnSelectionChangedListener() {
			@Override
			public void newSelection(String old, String newSelection) {
				L.i(old + " / " + newSelection);
				// seg_names[0] is the devices label; any other selection shows scenes.
				if (newSelection.equals(seg_names[0])) {
					type = 1;
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					loadDevices();
				} else {
					type = 2;
					// In scenes mode a running refresh is ended and pulling is turned off, because
					// a refresh only updates device states.
					mListView.onRefreshComplete();
					mListView.setMode(PullToRefreshBase.Mode.DISABLED);
					loadScenes();
				}
			}
		});

		mListView = (PullToRefreshListView) findViewById(R.id.device_list);

		mNoMoreView = getLayoutInflater().inflate(R.layout.no_device_more_footer, null);

		list_adapter = new DianqiAdapter(RoomDianqisActivity.this);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				refleshDianqi();

			}
		});
		// Adding the footer before setAdapter and removing it afterwards makes the list wrap the
		// adapter for header and footer views, which older ListView versions need before a footer
		// can be added once an adapter is set.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.getRefreshableView().addFooterView(mNoMoreView);
		mListView.getRefreshableView().setAdapter(list_adapter);
		mListView.getRefreshableView().removeFooterView(mNoMoreView);

		enableBack(true);

	}

	/**
	 * Ends the refresh at once when there is no device manager or the room has no devices.
	 * Otherwise the update finishes through devicesUpdated, which ends the refresh.
	 */
	public void refleshDianqi() {
		if (myApp == null) {
			return;
		}
		if (myApp.setting == null || myApp.setting.devicemgr == null) {
			// Sending message 1 instead of ending the refresh here sends every end of a refresh
			// through messageHandler, which also redraws the icons.
			messageHandler.sendEmptyMessage(1);
			return;
		}

		L.d("=============== Roomsfragment refleshDianqi index = " + room_index + " / status = "
				+ myApp.setting.devicemgr.status);

		List<DianqiBean> beans = myApp.allDatas.getRoomDianqiBeans(room_index);

		if (beans == null || beans.size() < 1) {
			messageHandler.sendEmptyMessage(1);
			return;
		}
		myApp.setting.updateDeviceStatus(room_index);

	}

	private void loadDevices() {
		devices.clear();
		scenes.clear();
		List<DianqiBean> dianqilist= myApp.allDatas.getRoomDianqiBeans(room_index);


		int size = dianqilist.size();

		for (int i = 0; i < size; i++) {

			DianqiBean bean = dianqilist.get(i);

			// Each view keeps the room index and its position i in the room's list.
			DianqiIconView  view = new DianqiIconView(bean, bean.name, room_index, i);
			devices.add(view);
		}

		list_adapter.notifyDataSetChanged();
	}

	private void loadScenes() {
		devices.clear();
		scenes.clear();

		List<SceneBean> scenelist =myApp.allDatas.getRoomSceneBeans(room_index);

		int size = scenelist.size();
		for (int i = 0; i < size; i++) {
			SceneBean bean = scenelist.get(i);
			// Each scene is wrapped with an empty room name, this room's index and its position,
			// which SceneAction receives later.
			RoomNameSceneBean roomNameSceneBean = new RoomNameSceneBean();
			roomNameSceneBean.roomName = "";
			roomNameSceneBean.scenebean = bean;
			roomNameSceneBean.room_index = room_index;
			roomNameSceneBean.dianqi_index = i;
			scenes.add(roomNameSceneBean);
		}

		list_adapter.notifyDataSetChanged();
	}


	public final class ViewHolder {

		public ImageView iv_item;
		public TextView name;
		public ToggleButton toggle;
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// positions are shifted by one for the list's refresh header
			if (type == 1) {
				// Example: position 1 is the first row and reads index 0.
				DianqiIconView dianqi = devices.get(position - 1);
				L.d("pressed ======= index = " + position + " type = " + dianqi.bean.type);

				DianqiAction action = new DianqiAction(RoomDianqisActivity.this, dianqi);
				action.doAction();
			} else if (type == 2) {

				RoomNameSceneBean scene = scenes.get(position - 1);

				SceneAction action = new SceneAction(RoomDianqisActivity.this, scene.scenebean, scene.room_index, scene.dianqi_index);

				action.doAction();

			}

		}

	}

	private class DianqiAdapter extends BaseAdapter {
		Context context;

		public DianqiAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {

			if (devices == null)
				return 0;

			// The count follows the current mode, so switching mode and then calling
			// notifyDataSetChanged changes the row count.
			if (type == 1) {
				return devices.size();
			} else {
				return scenes.size();
			}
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a new row and ignores convertView.
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_listmain, null);

			holder.name = (TextView) convertView.findViewById(R.id.name_txtview);
			holder.iv_item = (ImageView) convertView.findViewById(R.id.icon_imgview);
			holder.toggle = (ToggleButton) convertView.findViewById(R.id.toggleBtn);

			convertView.setTag(holder);

			if (type == 1) {
				DianqiIconView deviceIconView = devices.get(position);

				deviceIconView.setIconView(holder.iv_item);

				deviceIconView.setNameView(holder.name);

				// For these types the toggle gets fixed labels and starts unchecked instead of
				// showing the bean's state.
				if (deviceIconView.bean.type == 46 || deviceIconView.bean.type == 40 || deviceIconView.bean.type == 39 || deviceIconView.bean.type == 28) {
					holder.toggle.setTextOff("静音关");
					holder.toggle.setTextOn("静音开");
					holder.toggle.setChecked(false);
				} else if (deviceIconView.bean.type == 45 || deviceIconView.bean.type == 43 || deviceIconView.bean.type == 42 || deviceIconView.bean.type == 44) {
					holder.toggle.setTextOff("静音");
					holder.toggle.setTextOn("静音");
					holder.toggle.setChecked(false);
				} else if (deviceIconView.bean.type == 41 || deviceIconView.bean.type == 24) {
					holder.toggle.setTextOff("HDMI2");
					holder.toggle.setTextOn("HDMI1");
					// Types 41 and 24 start checked with the HDMI1 label; for type 24, checked
					// becomes index 1 in OnOffAction.
					holder.toggle.setChecked(true);
				} else if (deviceIconView.bean.type == 31) {
					// The value 4 is View.INVISIBLE, so the row keeps its space but has no toggle.
					holder.toggle.setVisibility(4);
				} else {
					// For other types the toggle shows the stored state, where isOn equal to 1
					// means on.
					holder.toggle.setChecked(deviceIconView.bean.isOn == 1);
				}
				holder.toggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// By the time onClick runs, the toggle's checked state has already
						// flipped, and that new state is what doAction receives.
						ToggleButton tb = (ToggleButton) v;
						OnOffAction action = new OnOffAction(devices.get(position));
						action.doAction(tb.isChecked());
					}
				});

			} else {
				holder.name.setText(scenes.get(position).getName());
				GlideApp.with(holder.iv_item).load(scenes.get(position).scenebean.getIconName()).into(holder.iv_item);
				// Scene rows use no toggle; tapping the row runs the scene.
				holder.toggle.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * These delegate callbacks are not used on this screen.
	 */
	@Override
	public void SceneModeWrited(device device, boolean succes) {

	}

	@Override
	public void SceneModeExecuted(String name, boolean succes) {

	}

	@Override
	public void SceneModeReaded(device device, boolean succes) {

	}

	@Override
	public void irDeviceIsReply(device device, boolean checked, boolean answered, String message) {

	}

	@Override
	public void DeviceUpdatedNotify(device device, int nSourceID) {

		// The device travels in obj so that the handler can redraw only that device's icon.
		Message msg = new Message();
		msg.what = 2;
		msg.obj = device;
		messageHandler.sendMessage(msg);

	}

	@Override
	public void InitQingJingMoshi(boolean IslinkOnly) {

	}

	@Override
	public void SceneUpdatedNotify(device device) {

	}

	/**
	 * Arrives once a status update ends; trans can be null, in which case only the log line is
	 * skipped.
	 */
	@Override
	public void devicesUpdated(updateTransaction trans) {
		if (trans != null) {
			L.i(" === 状态更新完成:" + trans.done + "/" + trans.total + " room  = " + this.room_index);
		}
		Message msg = new Message();
		msg.what = 1;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void deviceDisconnectedWithError(String error) {
		// A disconnect also posts message 1, so the pull-to-refresh spinner does not keep running.
		Message msg = new Message();
		msg.what = 1;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Created on the thread that builds the activity, so handled messages touch the views on that
	 * thread.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 2 redraws one device's icon, and only when its bean and icon view both
			// exist.
			if (msg.what == 2) {
				device dev = (device) msg.obj;
				L.i(" === updateIcons name : " + dev.name);

				if (dev.getBean() != null) {

					if (dev.getBean().getIconView() != null) {
						dev.getBean().getIconView().updateIcon();
					}
				}
			} else if (msg.what == 1) {
				// In scenes mode message 1 is ignored, because no device rows are on screen.
				if (type == 2)
					return;
				for (DianqiIconView bean : devices) {
					bean.updateIcon();
				}
				mListView.onRefreshComplete();
				list_adapter.notifyDataSetChanged();
			}

		}
	};

}
