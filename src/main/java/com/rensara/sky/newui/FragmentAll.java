/*
 * Deprecated screen that lists either every device or every scene across all rooms except the
 * hidden one, switched by a segmented control, with pull-to-refresh of device status and a weather
 * line. The type field selects the mode and is read by the adapter, the item click listener and
 * onResume, so the lists and type must change together. While its view exists the fragment
 * registers itself as the settings delegate, and those callbacks reach the UI through
 * messageHandler, whose message codes drive icon updates, toasts and ending the refresh spinner.
 */
package com.rensara.sky.newui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensara.sky.R;
import com.rensara.sky.SystemSettingsDelegate;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.data.DianqiIconView;
import com.rensara.sky.data.RoomNameSceneBean;
import com.rensara.sky.data.SceneBean;
import com.rensara.sky.devices.device;
import com.rensara.sky.devices.updateTransaction;
import com.rensara.sky.ui.DianqiAction;
import com.rensara.sky.ui.SceneAction;
import com.rensara.sky.util.HttpUtil;
import com.rensara.sky.util.L;
import com.rensara.sky.util.SBUtil;
import com.rensara.sky.utils.GlideApp;

import java.util.ArrayList;
import java.util.List;

import org.mitre.ascv.AndroidSegmentedControlView;

@Deprecated
public class FragmentAll extends Fragment implements SystemSettingsDelegate{

	private LayoutInflater inflater;

	private BaseAdapter list_adapter;
	/**
	 * Rows for device mode. Both load methods clear it, so it is empty while scenes are shown.
	 */
	private List<DianqiIconView> devices = new ArrayList<DianqiIconView>();
	/**
	 * Rows for scene mode, likewise emptied whenever devices are loaded.
	 */
	private List<RoomNameSceneBean> scenes = new ArrayList<>();

	private AdapterView.OnItemClickListener mOnItemClickListener = null;


	PullToRefreshListView listView;
	private View mNoMoreView;
	private TextView whether_txtview;
	 
	/**
	 * 1 shows devices and 2 shows scenes; no other value is assigned here.
	 */
	private int type=1;
	private DianqiAction curAction;
	

	MingouApplication myApp = null;
	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that built the fragment. Code 1 refreshes every icon, ends the spinner and redraws the list;
	 * 2 updates the icon of the device in obj; 3 shows the string in obj as a toast; 4 only ends
	 * the spinner.
	 */
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) { 
			if(msg.what == 2)
			{ 
				device curdevice = (device)msg.obj;
				L.i(" === "+"updateIcons name : "+curdevice.name );
				// Skipped when the device has no bean or its bean has no icon view yet.
				if(curdevice.getBean()!=null && curdevice.getBean().getIconView()!=null)
				{
					curdevice.getBean().getIconView().updateIcon();
				}
			} else if(msg.what == 1){
				for(DianqiIconView iconview : devices)
				{
					iconview.updateIcon();
				}
				listView.onRefreshComplete();
				list_adapter.notifyDataSetChanged();
			}else if(msg.what == 3)
			{
				String tip = (String)msg.obj;
				SBUtil.showToast(listView, tip);
			}else if(msg.what == 4)
				listView.onRefreshComplete();

	    }  
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = MingouApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_all, container, false);

		L.i("fragmentAll ---- onCreateView");
		this.inflater = inflater;
		if(mOnItemClickListener == null)
			mOnItemClickListener = new ItemClickListener();
		// Registers this fragment for device and scene callbacks; onDestroyView undoes the
		// registration.
		myApp.setting.delegate = this;
		listView = (PullToRefreshListView) view.findViewById(R.id.device_list);

		mNoMoreView = inflater.inflate(R.layout.no_device_more_footer, null);
		
		whether_txtview = (TextView) view.findViewById(R.id.whether_txtview);
		
		list_adapter = new DianqiAdapter(getActivity());
		
		//天气
		loadWeather();

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Update the LastUpdatedLabel 
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);  
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// reflesh 
				refleshDianqi();
			}
		});
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); 
		//刷新加footer
		listView.getRefreshableView().addFooterView(mNoMoreView);
		listView.getRefreshableView().setAdapter(list_adapter);
		listView.getRefreshableView().removeFooterView(mNoMoreView);
		listView.setOnItemClickListener(mOnItemClickListener);

		// Device mode is the starting state, matching type's initial value of 1.
		loadAllDevices();

		final String[] segNames = getActivity().getResources().getStringArray(R.array.all_state_option);
		final AndroidSegmentedControlView seg = (AndroidSegmentedControlView) view.findViewById(R.id.seg_view);
		seg.setOnSelectionChangedListener(new AndroidSegmentedControlView.OnSelectionChangedListener() {
			@Override
			public void newSelection(String oldSelection, String newSelection) {
				L.i(oldSelection + " / " + newSelection);
				// The selection is matched by label text against the string array. Entry 0 chooses
				// devices with pull-to-refresh on, and entry 1 chooses scenes with pull-to-refresh
				// off.
				if( newSelection.equals(segNames[0]) ) {
					type = 1;
					listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					loadAllDevices();
				}
				else if( newSelection.equals(segNames[1]) ) {
					type = 2;
					listView.setMode(PullToRefreshBase.Mode.DISABLED);
					loadAllScenes();
				} else {
					// Any other label snaps the control back to the index of the current mode.
					if( type == 1 )
						seg.setSelectedIndex(0);
					else if( type == 2 )
						seg.setSelectedIndex(1);
				}
			}
		});
		return view;
	}
	
	public void refleshDianqi()
	{
		// With no device manager there is nothing to query, so the spinner is stopped at once with
		// code 4.
		if(myApp!=null && myApp.setting!=null && myApp.setting.devicemgr != null){
			L.d("=============== Roomsfragment "+" refleshDianqi " + " / status = " + myApp.setting.devicemgr.status);
			
			//去set连接
			if(myApp.allDatas.getRemoteOn() || myApp.setting.devicemgr.isConnected()) {
				// Hands the current device rows to the settings layer for a status update.
				myApp.setting.updateDevicesStatusbyList(devices);
			} else {
				// Without remote mode or a live connection, the spinner is scheduled to stop after
				// one second so it does not hang, and the status request is still issued.
				Message msg = new Message();
				msg.what = 4;
				messageHandler.sendMessageDelayed(msg, 1000);
				
				myApp.setting.updateDevicesStatusbyList(devices);
			}
		} else
			messageHandler.sendEmptyMessage(4);
	}

	@Override
	public void onResume() {
		super.onResume();
		L.i("fragmentALl ---- onResume");
		// Rebuilds the rows for the active mode each time the fragment resumes.
		if(type == 1)
			loadAllDevices();
		else
			loadAllScenes();
		list_adapter.notifyDataSetChanged();
		
	}

	@Override
	public void onDestroyView() {
		// Clears the delegate only if it still points here, so a delegate set later by another
		// screen is not removed.
		if(myApp != null && myApp.setting != null && myApp.setting.delegate == this)
			myApp.setting.delegate = null;
		super.onDestroyView();
	}

	private void loadAllDevices() {
		devices.clear();
		scenes.clear();
		int size = myApp.allDatas.getRoomsSize();
		// Zero or one room gives an empty list; for example, a single room yields no rows at all.
		// The adapter is still notified so that old rows disappear.
		if(size <= 1) {
			list_adapter.notifyDataSetChanged();
			return;
		}

		for(int k=0; k<size; k++) {
			String roomname = myApp.allDatas.getRoomName(k);
			// The hidden room contributes no rows.
			if(roomname.equals(MingouApplication.hideRoomName)) {
				continue;
			}

			List<DianqiBean> dianqis = myApp.allDatas.getRoomDianqiBeans(k);
			int len = dianqis.size();
			for(int j=0; j<len; j++) {
				DianqiBean dianqi = dianqis.get(j);
				// The label joins room and device names with a dash, so room "Hall" and device
				// "Lamp" give "Hall-Lamp". k and j keep the room and device positions for later
				// actions.
				DianqiIconView dqiconview = new DianqiIconView(dianqi, roomname+"-"+dianqi.name, k, j);
				devices.add(dqiconview);
			}
		}

		list_adapter.notifyDataSetChanged();
	}

	private void loadWeather() {
		String url = "https://api.seniverse.com/v3/weather/now.json?key=YOUR_SENIVERSE_KEY&location=ip&language=zh-Hans&unit=c";
		RequestParams params = new RequestParams();
		HttpUtil.getClient().get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String response) {
				L.e("downloadTemplate", " onSuccess" + response);
				
				// Only fields marked with @Expose are mapped, so WeatherResults must mark every
				// field it wants read.
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
				WeatherResults weatherResults = gson.fromJson(response, WeatherResults.class);
				// With zero results the weather text keeps its previous value. Otherwise the first
				// result's place, condition and temperature are shown, followed by a degree
				// suffix.
				if (weatherResults.results.length > 0) {
					whether_txtview.setText(weatherResults.results[0].location.name + " " + weatherResults.results[0].now.text + " " + weatherResults.results[0].now.temperature + "度");
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Failures are only logged, and the weather line stays as it was.
				L.e("hck", " onFailure" + content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	private void loadAllScenes() {
		devices.clear();
		scenes.clear();
		int size = myApp.allDatas.getRoomsSize();
		if(size <= 1) {
			list_adapter.notifyDataSetChanged();
			return;
		}

		for(int k=0; k<size; k++) {
			String roomname = myApp.allDatas.getRoomName(k);
			if(roomname.equals(MingouApplication.hideRoomName)) {
				continue;
			}

			List<SceneBean> scenebeans = myApp.allDatas.getRoomSceneBeans(k);
			int len = scenebeans.size();
			for(int j=0; j<len; j++) {
				SceneBean scenebean = scenebeans.get(j);
				RoomNameSceneBean rnsb = new RoomNameSceneBean();
				rnsb.roomName = roomname;
				rnsb.scenebean = scenebean;
				// Scene position j is stored in dianqi_index and passed to SceneAction as its
				// third argument.
				rnsb.room_index = k;
				rnsb.dianqi_index = j;
				L.i(roomname + scenebean.name + " (" +k+ "," + j + ")");
				scenes.add(rnsb);
			}
		}

		list_adapter.notifyDataSetChanged();
	}

	@Override
	public void devicesUpdated(updateTransaction trans) {
		L.i("devicesUpdated");
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override 
		public void onItemClick(AdapterView<?> l, View view, int index, long arg3) {
			// the list has a header row, so positions start at 1
			if(type == 1) {
				// The first data row arrives as index 1 and maps to devices.get(0).
				DianqiIconView icon = devices.get(index-1);
				L.d("pressed" + " ======= " + "index = " + index + " type = " + icon.bean.type);

				// Stored in the curAction field, unlike the scene branch, which uses a local
				// variable.
				curAction = new DianqiAction(getActivity(), icon);
				curAction.doAction();
			} else if(type == 2) {
				RoomNameSceneBean devicebean = (RoomNameSceneBean) scenes.get(index-1);
				SceneAction curAction = new SceneAction(getActivity(), devicebean.scenebean, devicebean.room_index, devicebean.dianqi_index);
				curAction.doAction();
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
			// type selects which list supplies the count, so it must match the list that was last
			// loaded.
			if(devices == null)
				return 0;

			if(type == 1)
				return devices.size();
			return scenes.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than a row object; callers read devices or scenes
			// directly.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not used, so each row gets
			// its own holder and listeners.
			ViewHolder holder = new ViewHolder();
			final View root= inflater.inflate(R.layout.item_listmain,null);
			holder.name = (TextView) root.findViewById(R.id.name_txtview);
			holder.iv_item = (ImageView) root.findViewById(R.id.fragment_classfify_item_iv);
			
			holder.toggle = (ToggleButton) root.findViewById(R.id.toggleBtn);

			root.setTag(holder);

			if(type == 1) {
				DianqiIconView icon = devices.get(position);
				icon.setIconView(holder.iv_item);						
				icon.setNameView(holder.name);
				
				// Toggle labels and initial state depend on the device type number. Two groups get
				// mute labels, one group gets HDMI labels and starts checked, type 31 hides the
				// toggle, and all others reflect isOn == 1.
				if (icon.bean.type == 46 || icon.bean.type == 40 || icon.bean.type == 39
						|| icon.bean.type == 28) {
					holder.toggle.setTextOff("静音关");
					holder.toggle.setTextOn("静音开");
					holder.toggle.setChecked(false);
				} else if (icon.bean.type == 45 || icon.bean.type == 43 || icon.bean.type == 42
						|| icon.bean.type == 44) {
					holder.toggle.setTextOff("静音");
					holder.toggle.setTextOn("静音");
					holder.toggle.setChecked(false);
				} else if (icon.bean.type == 41 || icon.bean.type == 24) {
					holder.toggle.setTextOff("HDMI2");
					holder.toggle.setTextOn("HDMI1");
					holder.toggle.setChecked(true);
				} else if (icon.bean.type == 31) {
					holder.toggle.setVisibility(View.INVISIBLE);
				} else {					
					holder.toggle.setChecked(icon.bean.isOn == 1);
				}
				
				holder.toggle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToggleButton tb = (ToggleButton) v;

						// position is captured as final, so the click acts on the device at that
						// row. The toggle's checked state after the click is passed to doAction.
						OnOffAction curAction = new OnOffAction(devices.get(position));
						curAction.doAction(tb.isChecked());
					}
				});
			} else {
				holder.name.setText(scenes.get(position).getName());
				// Scene icons are loaded by name through Glide, and the toggle is hidden in scene
				// mode.
				GlideApp.with(holder.iv_item).load(scenes.get(position).scenebean.getIconName()).into(holder.iv_item);
				holder.toggle.setVisibility(View.INVISIBLE);
			}
			return root;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}				
	}

	public final class ViewHolder {
		public TextView name;
		public ImageView iv_item; // icon
		public ToggleButton toggle;
	}

	@Override
	public void SceneModeExecuted(final String scene_name, boolean isSuccess) {
		// Only failures are reported, as a fixed trial-expiry notice shown as a toast through the
		// handler.
		if(!isSuccess) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = "试用期已满,请输入正确的激活码";
			messageHandler.sendMessage(msg);
		}

	}

	@Override
	public void SceneModeReaded(device dv, boolean isSuccess) {

	}

	@Override
	public void SceneModeWrited(device dv, boolean isSuccess) {

	}

	@Override
	public void DeviceUpdatedNotify(final device dv, int sceneid) {
		// Empty messages are ignored, and a non-empty one becomes a toast on the handler's thread.
		// dv.msg must not be null here.
		if(!dv.msg.isEmpty()) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = dv.msg;
			messageHandler.sendMessage(msg);
		}
	}

	@Override
	public void deviceDisconnectedWithError(String error) {

	}

	@Override
	public void irDeviceIsReply(device dv, boolean isGlobalOnline, boolean isAdd, String msg) {

	}

	@Override
	public void SceneUpdatedNotify(device dev) {
		
	}

	@Override
	public void InitQingJingMoshi(boolean isSuccess) {
		
	}
}
