/*
 * Lets the user edit the list of devices that make up one scene and write it back. The scene is
 * picked from the app's data by the room and scene indexes in the launching Intent. The settings
 * object then reads its current contents; socket replies whose header matches the scene's address
 * are decoded into the scene device. Result callbacks reach this activity through the delegate
 * interface and are forwarded to a Handler that refreshes the list or shows a toast. Each row
 * shows controls chosen by the entry's module or type, and those controls change the in-memory
 * entries directly. The toolbar action sends the edited scene back through the settings object.
 */
package com.rensara.sky.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.SystemSettingsDelegate;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.SceneBean;
import com.rensara.sky.devices.cinemaDevice;
import com.rensara.sky.devices.cinemaGongfang;
import com.rensara.sky.devices.device;
import com.rensara.sky.devices.irDevice;
import com.rensara.sky.devices.lightDevice;
import com.rensara.sky.devices.protocolDevice;
import com.rensara.sky.devices.protocolGongfang;
import com.rensara.sky.devices.protocolProjector;
import com.rensara.sky.devices.redgongfangDevice;
import com.rensara.sky.devices.redprojectorDevice;
import com.rensara.sky.devices.timerDevice;
import com.rensara.sky.devices.updateTransaction;
import com.rensara.sky.protocol.AddressProtocol;
import com.rensara.sky.store.preference.UserStore;
import com.rensara.sky.util.L;
import com.rensara.sky.util.SBUtil;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

//电器控制类
public class SceneEditListActivity extends BaseActivity implements SystemSettingsDelegate {
	private ListView listView;
	private LayoutInflater inflater;
	private BaseAdapter adapter;
	private int mSecneIndex=0;
	private int mRoomIndex=0;
	private int mArea=0;

	private Context mContext;
	private MingouApplication myApp;
	private SceneBean mScene;
	private AddressProtocol mAddressProtocol;

	/**
	 * Receives every packet from the shared socket connection, so it first checks the header
	 * against this scene's address and ignores the rest.
	 */
	private SocketActionAdapter mSceneSocketActionAdapter = new SocketActionAdapter() {

		@Override
		public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
			super.onSocketReadResponse(info, action, data);
			if (mAddressProtocol.comparison(data.getHeadBytes())) {
				byte[] body = data.getBodyBytes();
				// Bodies shorter than two bytes carry no payload once the first and last bytes are
				// removed, so they are dropped.
				if (body == null || body.length < 2) {
					return;
				}
				byte[] bodyBytes = new byte[body.length];

				// Copies body[1] through body[length-2] into the start of bodyBytes, dropping the
				// first and last byte. For a 6-byte body, 4 bytes are copied, and that count of 4
				// is what the decoder is told to read. The buffer keeps the full body length, so
				// its tail stays zero.
				System.arraycopy(body,1,bodyBytes,0,body.length-2);

				mScene.getDevice().decodeSceneModeData(bodyBytes,body.length-2);
			}
		}
	};

	/**
	 * Created on the thread that builds the activity, so the delegate callbacks below hand work to
	 * that thread's looper by message instead of touching views themselves. what=1 means the scene
	 * read finished and the list must be redrawn; 2 and 3 mean the write succeeded or failed.
	 * Every handled case closes the wait dialog opened before the read or write.
	 */
	Handler updateViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			L.i(" === update secne succeses  " +mRoomIndex);
			if(msg.what == 1) {
				adapter.notifyDataSetChanged();
				cancelWaitDialog();
			}else if(msg.what == 2) {
				Button btn = (Button)findViewById(R.id.save_btn);
				SBUtil.showToast(btn,"保存情景成功");
				cancelWaitDialog();
			}else if(msg.what == 3) {
				Button btn = (Button)findViewById(R.id.save_btn);
				SBUtil.showToast(btn,"保存情景失败");
				cancelWaitDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		myApp = MingouApplication.getInstance().setContext(this);
		setContentView(R.layout.activity_sceneeditlist);
	}

	@Override
	public void onContentChanged(){
		super.onContentChanged();
		Toolbar toolbar = (Toolbar) findViewById(com.luck.picture.lib.R.id.toolbar);
		setSupportActionBar(toolbar);
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		TextView mBarText = findViewById(R.id.text_info);
		mBarText.setText("情景电器配置");
		initViews();
		initDatas();
		// initDatas has already called finish when no scene was found; listeners, the socket
		// receiver and the address protocol are then skipped.
		if (mScene == null)
			return;
		initListeners();
		UserStore userStore= new UserStore(this);
		// Opens the connection with the stored IP and port to register the receiver; onDestroy
		// uses the same pair to unregister it.
		OkSocket.open(userStore.getIp(),userStore.getPort()).registerReceiver(mSceneSocketActionAdapter);
		mAddressProtocol = new AddressProtocol(this,mScene.addr,mScene.channel);
	}

	@Override
	protected void onDestroy() {
		UserStore userStore = new UserStore(this);
		OkSocket.open(userStore.getIp(),userStore.getPort()).unRegisterReceiver(mSceneSocketActionAdapter);
		// Clears the shared delegate only if it still points here, so a delegate set by another
		// screen in the meantime is left in place.
		if (myApp != null && myApp.setting != null && myApp.setting.delegate == this)
			myApp.setting.delegate = null;
		super.onDestroy();
	}

	/**
	 * Reads ROOMINDEX and SCENEINDEX from the Intent, both defaulting to 0, and finishes the
	 * activity when app data is missing or the scene index is past the end of the room's list.
	 */
	protected void initDatas(){
		Intent intent;
		intent=this.getIntent();
		if(null==myApp||null==myApp.allDatas||null==myApp.setting) {
			this.finish();
			return;
		}
		mRoomIndex = intent.getIntExtra("ROOMINDEX",0);
		mSecneIndex = intent.getIntExtra("SCENEINDEX",0);
		List<SceneBean> list = myApp.allDatas.getRoomSceneBeans(mRoomIndex);
		if(mSecneIndex < list.size())
			mScene = list.get(mSecneIndex);
		if(mScene == null) {
			this.finish();
			return;
		}

		if(mScene.getDevice() != null) {
			showWaitDialog();
			// The delegate must be set before the read starts so that SceneModeReaded reaches this
			// activity and closes the wait dialog.
			myApp.setting.delegate = this;
			myApp.setting.startReadScene(mScene.getDevice());
		}
	}

	/**
	 * Shows a picker for a delay step; index -1 appends a new step, an index of 0 or more edits
	 * the existing entry at that position.
	 */
	private void addYanshiTimer(final int index){
		RelativeLayout linear = new RelativeLayout(mContext);

		final NumberPicker aNumberPicker = new NumberPicker(mContext);
		List<String> data = new ArrayList<>();     //创建数据源
		// Builds 254 labels; label k reads (k+1)*10 milliseconds, so index 0 is 10 ms and index
		// 253 is 2540 ms.
		for(int i=1;i<255;i++)
			data.add("延时" +i*10+"毫秒");

		int data_size = data.size();
		aNumberPicker.setDisplayedValues((String[]) data.toArray(new String[data_size]));
		aNumberPicker.setMinValue(0);
		aNumberPicker.setMaxValue(data_size-1); //最大值为data_size - 1
		if (index >= 0 && mScene.getDevice().devices.get(index).module == 240) {
			// The stored delayValue is one more than the picker index. delayValue 5 opens on index
			// 4, shown as 50 ms. The value is clamped to 0..253 so an out-of-range stored value
			// still opens on a valid row.
			aNumberPicker.setValue(Math.max(0, Math.min(data_size - 1, ((timerDevice) mScene.getDevice().devices.get(index)).delayValue - 1)));
		}
		RelativeLayout.LayoutParams linearParams =new RelativeLayout.LayoutParams(50, 50);
		RelativeLayout.LayoutParams innerLayoutParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		innerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		linear.setLayoutParams(linearParams);
		linear.addView(aNumberPicker, innerLayoutParams);



		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("延时指令设置");
		builder.setView(linear);
		builder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.e("", "add delay command Value : "+aNumberPicker.getValue());
						// A negative index appends a new timer; otherwise the entry at index is
						// edited, but only if its module is 240. When editing, the picker opens on
						// the entry's current delay.
						if( index < 0 ){
							timerDevice dev = new timerDevice();
							// Stores picker index + 1, so delayValue ranges 1..254 and matches the
							// label's multiplier of 10 ms.
							dev.delayValue = aNumberPicker.getValue()+1;
							mScene.getDevice().addDevice(dev).combineIntructions();
							L.d(" === onActivityResult() size = "+ mScene.getDevice().devices.size());
						}else {
							device dev = mScene.getDevice().devices.get(index);
							if (dev.module == 240) {
								((timerDevice) dev).delayValue = aNumberPicker.getValue()+1;
								((timerDevice) dev).combineIntructions();
							}
						}
						adapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		// 2. Get the AlertDialog from create()
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Opens the device picker with request code 1024; the chosen room and device come back in
	 * onActivityResult.
	 */
	private void addDianqi(){
		SelectDeviceActivity.Companion.start(this, 1024);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker returns no data, so nothing is added. Missing extras default to room
		// 0 and device 0.
		if( data == null )
			return;
		int roomIndex= data.getIntExtra("roomIndex",0);
		int dianqiIndex= data.getIntExtra("dianqiIndex",0);

		if( requestCode == 1024){
			L.d("=============== sceneedit add new  roomindex = "+ roomIndex+" dianqiIndex = "+ dianqiIndex);
			// Appends the device of the chosen room entry to this scene and then rebuilds the
			// scene's combined instructions.
			mScene.getDevice().addDevice(myApp.getRoomDianqiBean_Without_AIR_QUALITY(roomIndex,dianqiIndex).getDevice()).combineIntructions();
			L.d(" === onActivityResult() size = "+ mScene.getDevice().devices.size());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Long press deletes an entry after confirmation; the two buttons add a device or a delay
	 * step.
	 */
	private void initListeners(){
		listView.setLongClickable(true);
		listView.setOnItemLongClickListener((AdapterView<?> arg0, View arg1, final int arg2, long arg3) -> {
			android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(this);
			ad.setIcon(R.mipmap.ic_launcher);
			ad.setTitle(getResources().getString(R.string.exit_show));
			ad.setMessage("请确认是否删除此电器？");
			ad.setNegativeButton(R.string.str_cancel, null);
			ad.setPositiveButton(R.string.str_ok, (DialogInterface.OnClickListener) (dialog, which) -> {
				// Removes by list position; the adapter's positions are the same indexes into the
				// scene's device list.
				mScene.getDevice().devices.remove(arg2);
				adapter.notifyDataSetChanged();
			});
			ad.show();
			return true;
		});

		Button addBtn = (Button) findViewById(R.id.adddianqi_btn);
		addBtn.setOnClickListener((View v) -> {
			addDianqi();
		});

		Button addYanshiBtn = (Button) findViewById(R.id.addyanshi_btn);
		addYanshiBtn.setOnClickListener((View v) -> {
			addYanshiTimer(-1);
		});
	}

	/**
	 * Asks for confirmation, then starts writing the whole scene device. The outcome arrives in
	 * SceneModeWrited, which posts message 2 or 3 to close the wait dialog.
	 */
	private void saveCurScene(){
		new android.app.AlertDialog.Builder(this)
				.setTitle("请确认")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage("是否要保存此情景？")
				.setPositiveButton("确定", (DialogInterface dialog, int which) -> {
					showWaitDialog();
		    		myApp.setting.startWriteScene(mScene.getDevice());
				})
				.setNegativeButton("取消",null)
				.show();
	}

	/**
	 * Must run before initDatas and initListeners, which use listView, inflater and adapter.
	 */
	protected void initViews() {
			inflater = LayoutInflater.from(this);
			listView = (ListView) findViewById(R.id.devices_list);
			adapter = new DianqiAdapter(this);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new DianqiItemClickListener());
	}


	//延时
	public void showDelayDlg(int index){
		final int position;
		position = index;

		RelativeLayout linear = new RelativeLayout(mContext);

		final NumberPicker aNumberPicker = new NumberPicker(mContext);
		aNumberPicker.setMaxValue(255);
		aNumberPicker.setMinValue(0);
		aNumberPicker.setValue(((device)mScene.getDevice().devices.get(position)).delay);
		RelativeLayout.LayoutParams linearParams =new RelativeLayout.LayoutParams(50, 50);
		RelativeLayout.LayoutParams innerLayoutParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		innerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		linear.setLayoutParams(linearParams);
		linear.addView(aNumberPicker, innerLayoutParams);



		// 1. Instantiate an AlertDialog.Builder with its constructor
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("延时设置");
		builder.setView(linear);
		builder.setCancelable(false).setPositiveButton("Ok", (DialogInterface dialog, int which) -> {
			Log.e("", "New Quantity Value : "+aNumberPicker.getValue());
			device d = (device)mScene.getDevice().devices.get(position);
			d.delay = aNumberPicker.getValue();
			// After the new delay is stored, the entry's current setting is applied again. Lights
			// reapply their brightness, custom types 32–35 recombine their instructions, and all
			// others reapply their present on/off state.
			if( d.module == 3) {
				((lightDevice) mScene.getDevice().devices.get(position)).settingBrightness(((lightDevice) mScene.getDevice().devices.get(position)).brightness);
			}else if(d.type == 34 || d.type == 32 || d.type == 33 || d.type == 35){
				d.combineIntructions();
			}else {
				int onOff = mScene.getDevice().devices.get(position).isOn() ? 1 : 0;
				mScene.getDevice().devices.get(position).settingOnOff(onOff);
			}
			adapter.notifyDataSetChanged();
		})
				.setNegativeButton("Cancel", (DialogInterface dialog, int which) -> {
						dialog.cancel();
				});
		// 2. Get the AlertDialog from create()
		AlertDialog dialog = builder.create();
		dialog.show();
	}


	/**
	 * The single action item triggers the save; any other item, including home-up, goes to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(@NotNull MenuItem item) {
		final int id = item.getItemId();

		switch (id) {
		case R.id.action:
			saveCurScene();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.menu_action, menu);
		// The shared menu layout is reused and its action item is relabelled for this screen.
		MenuItem ml = (MenuItem) menu.findItem(R.id.action);
		ml.setTitle("确定");
		return true;
	}

	@Override
	public void SceneModeReaded(device dev, boolean success) {
		Message msg = new Message(); // 建立消息对象
		msg.what = 1; // 设置消息标识
		updateViewHandler.sendMessage(msg); // 向Handler发送消息
	}

	@Override
	public void SceneModeWrited(device dev, boolean success) {
		Message msg = new Message(); // 建立消息对象
		if(success)
			msg.what = 2;
		else
			msg.what = 3;
		updateViewHandler.sendMessage(msg); // 向Handler发送消息
	}

	/**
	 * The remaining delegate callbacks are not used by this screen and do nothing.
	 */
	@Override
	public void SceneModeExecuted(String devaddr, boolean success) {

	}

	@Override
	public void devicesUpdated(updateTransaction t) {

	}

	@Override
	public void DeviceUpdatedNotify(device dev,int type) {

	}

	@Override
	public void SceneUpdatedNotify(device dev) {

	}
	@Override
	public void deviceDisconnectedWithError(String ip) {

	}
	@Override
	public void irDeviceIsReply(device dev, boolean isReply, boolean success, String data) {

	}

	@Override
	public void InitQingJingMoshi(boolean succes) {

	}

	/**
	 * Caches one row's child views so recycled rows skip the findViewById calls; it is stored as
	 * the row's tag.
	 */
	public final class ViewHolder {
		public Button delay;
		public TextView name;
		public SwitchCompat toggle;
		public TextView type_textview;
		public SeekBar light_seekBar;
		public Spinner projector_action;
		public TextView seek_txtview;
	}

	/**
	 * Reads rows straight from the current scene device's list, so any edit to that list is shown
	 * after notifyDataSetChanged.
	 */
	private class DianqiAdapter extends BaseAdapter {
		Context context;
		public DianqiAdapter(Context context){
			this.context=context;
		}

		public int getCount() {
			// With no scene or no scene device, the list is empty.
			if((mScene == null)||(mScene.getDevice() == null))
				return 0;
			return mScene.getDevice().devices.size();
		}

		/**
		 * Returns the position itself; callers look up the entry in the scene's device list by
		 * that index.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A recycled row keeps the visibility and listeners of the row it last showed, so every
		 * branch below sets each control's visibility and listeners again.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			TextView tView = new TextView(this.context);
			tView.setTextColor(0xFF0000);
			tView.setText(mScene.getDevice().devices.get(position).name);
			View view = convertView;
			String type = "RGB调光";
			L.i(" = "+position+" == getview name : "+mScene.getDevice().devices.get(position).name);
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.item_listdianqi_inscene, null);
				holder.name = (TextView) view.findViewById(R.id.txt_item);
				holder.delay = (Button) view.findViewById(R.id.delay_btn);
				holder.toggle = (SwitchCompat) view.findViewById(R.id.toggleBtn);
				holder.type_textview = (TextView)view.findViewById(R.id.type_textview);
				view.setTag(holder);
				holder.light_seekBar = (SeekBar)view.findViewById(R.id.light_seekBar);
				holder.seek_txtview = (TextView)view.findViewById(R.id.seek_txtview);
				holder.projector_action = (Spinner)view.findViewById(R.id.proj_action);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final ViewHolder curHolder = holder;
			holder.delay.setVisibility(View.VISIBLE);
			device dev = mScene.getDevice().devices.get(position);
			holder.projector_action.setVisibility(View.INVISIBLE);
			if(dev.module == 3) {
				curHolder.light_seekBar.setVisibility(View.VISIBLE);
				curHolder.toggle.setVisibility(View.INVISIBLE);
				curHolder.type_textview.setVisibility(View.INVISIBLE);
				lightDevice lDev = (lightDevice)dev;
				L.d("=============== brightness = " + lDev.brightness);
				// The seek bar shows brightness halved and onStopTrackingTouch doubles it back.
				// Brightness 200 shows as 100, and dragging to 60 stores 120, so stored values are
				// always even.
				curHolder.light_seekBar.setProgress(lDev.brightness / 2);
				curHolder.light_seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar mSeekBar, int progress, boolean fromUser) {
						curHolder.seek_txtview.setText(progress + "");
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						curHolder.seek_txtview.setVisibility(View.VISIBLE);
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

						int brightness = seekBar.getProgress(); //返回当前进度
						// Looks the entry up again by position when the drag ends instead of
						// keeping the lDev taken when the row was drawn.
						lightDevice lightDev = ((lightDevice)mScene.getDevice().devices.get(position));
						lightDev.settingBrightness(brightness*2);
						curHolder.seek_txtview.setVisibility(View.GONE);
					}
				});
			} else if(dev.module == 0){
				curHolder.light_seekBar.setVisibility(View.INVISIBLE);
				curHolder.type_textview.setVisibility(View.INVISIBLE);
				curHolder.toggle.setVisibility(View.INVISIBLE);
				curHolder.delay.setVisibility(View.INVISIBLE);

			}else if(dev.module == 240){
				curHolder.light_seekBar.setVisibility(View.INVISIBLE);
				curHolder.type_textview.setVisibility(View.INVISIBLE);
				curHolder.toggle.setVisibility(View.INVISIBLE);
				curHolder.delay.setVisibility(View.INVISIBLE);

			}else if( dev.type==42 || dev.type == 49 || dev.type == 39){
				curHolder.projector_action.setVisibility(View.VISIBLE);
				curHolder.light_seekBar.setVisibility(View.INVISIBLE);
				curHolder.type_textview.setVisibility(View.INVISIBLE);
				curHolder.toggle.setVisibility(View.INVISIBLE);
				final int curType = dev.type;
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(SceneEditListActivity.this,
						R.array.gongfang_scene_action, android.R.layout.simple_spinner_item);
				L.i("gongfang channel = "+ dev.channel);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				curHolder.projector_action.setAdapter(adapter);
				// For types 42 and 49 the selection is derived from the channel: 1→0, 30→1, 14→2,
				// 15→3, 16→4, 17→5, 18→6. Any other channel falls back to index 0. Type 39 keeps
				// its own curCmdIndex instead.
				if( curType == 42||curType == 49 ){
					int idx = 0;
					if( dev.channel == 1){
						idx = 0;
					}else if( dev.channel == 30 ){
						idx = 1;
					}else if( dev.channel == 14 ){
						idx = 2;
					}else if( dev.channel == 15 ){
						idx = 3;
					}else if( dev.channel == 16 ){
						idx = 4;
					}else if( dev.channel == 17 ){
						idx = 5;
					}else if( dev.channel == 18 ){
						idx = 6;
					}
					curHolder.projector_action.setSelection(idx);
				}else {
					protocolGongfang dDev = (protocolGongfang)dev;
					curHolder.projector_action.setSelection(dDev.curCmdIndex);
				}
				curHolder.projector_action.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0,
											   View arg1, int arg2, long arg3) {
						// Clears the entry's instructions before the chosen action adds new ones,
						// so only the latest choice remains.
						mScene.getDevice().devices.get(position).clearInsruction();
						if( curType == 39) {
							protocolGongfang proj = (protocolGongfang) mScene.getDevice().devices.get(position);
							proj.curCmdIndex = arg2;
						}
						if( arg2 == 0 ){
							mScene.getDevice().devices.get(position).settingOnOff(1);
						}else if( arg2 == 1 ){
							// Index 1 means off: types 39 and 49 use the generic on/off, while
							// type 42 uses its IR close command.
							if( curType == 39||curType == 49 ){
								mScene.getDevice().devices.get(position).settingOnOff(0);
							}else {
								irDevice ir = (irDevice) mScene.getDevice().devices.get(position);
								ir.closeinScene();
							}
						}else if( curType == 39){
							protocolDevice proj = (protocolDevice) mScene.getDevice().devices.get(position);
							proj.qiehuan(arg2-1);
						}else if( curType ==49){
							cinemaGongfang proj = (cinemaGongfang) mScene.getDevice().devices.get(position);
							proj.qiehuan(arg2-1);
						}else
						{
							redgongfangDevice proj = (redgongfangDevice) mScene.getDevice().devices.get(position);
							proj.HDMI(arg2-2);
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});


			}else if( dev.type==41||dev.type == 48 || dev.type == 24){
				curHolder.projector_action.setVisibility(View.VISIBLE);
				curHolder.light_seekBar.setVisibility(View.INVISIBLE);
				curHolder.type_textview.setVisibility(View.INVISIBLE);
				curHolder.toggle.setVisibility(View.INVISIBLE);
				final int curType = dev.type;
				L.i("PROJECTOR channel"+ dev.channel);
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(SceneEditListActivity.this,
						R.array.proj_scene_action, android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				curHolder.projector_action.setAdapter(adapter);
				if( curType == 41||dev.type == 48 ){
					// Types 41 and 48 store the action as channel, one-based, so channel 3 selects
					// index 2. Type 24 restores curCmdIndex.
					curHolder.projector_action.setSelection(dev.channel - 1);
				}else {
					protocolProjector proj = (protocolProjector) dev;
					L.i("protocolProjector "+proj.curCmdIndex+" pos = "+position);
					curHolder.projector_action.setSelection(proj.curCmdIndex);
				}
				curHolder.projector_action.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0,
											   View arg1, int arg2, long arg3) {
						mScene.getDevice().devices.get(position).clearInsruction();
						// Types 24 and 48 remember the chosen index so the row reopens on it; type
						// 41 has no index field here.
						if( curType == 24 ) {
							protocolProjector proj = (protocolProjector) mScene.getDevice().devices.get(position);
							proj.curCmdIndex = arg2;
						}else if( curType == 48 ) {
							cinemaDevice proj = (cinemaDevice) mScene.getDevice().devices.get(position);
							proj.curCmdIndex = arg2;
						}
						if( arg2 == 0 ){
							mScene.getDevice().devices.get(position).settingOnOff(1);
						}else if( arg2 == 1 ){
							mScene.getDevice().devices.get(position).settingOnOff(0);
						}else if( arg2 == 2 ){
							if( curType == 41){
								redprojectorDevice proj = (redprojectorDevice) mScene.getDevice().devices.get(position);
								proj.HDMI1();
							}else if( curType == 48 ){
								cinemaDevice proj = (cinemaDevice) mScene.getDevice().devices.get(position);
								proj.qiehuan(1);
							}else {
								protocolDevice proj = (protocolDevice) mScene.getDevice().devices.get(position);
								proj.qiehuan(1);
							}
						}else if( arg2 == 3 ){
							if( curType == 41){
								redprojectorDevice proj = (redprojectorDevice) mScene.getDevice().devices.get(position);
								proj.HDMI2();
							}else if( curType ==48){
								cinemaDevice proj = (cinemaDevice) mScene.getDevice().devices.get(position);
								proj.qiehuan(2);
							}else {
								protocolDevice proj = (protocolDevice) mScene.getDevice().devices.get(position);
								proj.qiehuan(2);
							}
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			}else {
				curHolder.light_seekBar.setVisibility(View.INVISIBLE);
				curHolder.type_textview.setVisibility(View.INVISIBLE);
				curHolder.toggle.setVisibility(View.VISIBLE);
				// Custom types 32–35 show a type label instead of a switch; other types in this
				// branch show the on/off switch.
				if( dev.type==34 || dev.type == 32 || dev.type == 33 || dev.type == 35) {
					curHolder.type_textview.setVisibility(View.VISIBLE);
					curHolder.toggle.setVisibility(View.INVISIBLE);
					if (dev.type == 34) {
						type = "协议自定义";
						curHolder.type_textview.setText(type);
					}else if (dev.type == 32) {
						type = "无线自定义";
						curHolder.type_textview.setText(type);
					}
					else if (dev.type == 33) {
						type = "红外发送";
						curHolder.type_textview.setText(type);
					}else if( dev.type == 35) {
						type = "无线转发器";
						curHolder.type_textview.setText(type);
					}
				}
			}
			// The switch state and its click listener are set on every row, even where the switch
			// is hidden.
			curHolder.toggle.setChecked(mScene.getDevice().devices.get(position).isOn());
			curHolder.toggle.setOnClickListener((View v) -> {
					// The new state is the inverse of the entry's stored state, not the switch's
					// checked flag, so the model decides the toggle.
					final boolean isChecked = !mScene.getDevice().devices.get(position).isOn();
					int onOff = 0 ;
					if( isChecked)
						onOff =1;
					mScene.getDevice().devices.get(position).settingOnOff(onOff);
					Log.e("secen1","isOn = "+isChecked);
			});
			curHolder.toggle.setId(position);

			curHolder.name.setText(dev.getName());
			// The row button shows the entry's delay field in seconds; this is separate from the
			// millisecond delay of a delay-step entry.
			curHolder.delay.setText("延时:"+dev.delay+"秒");
			curHolder.delay.setOnClickListener( v -> showDelayDlg(position));

			Log.e("secen","position = "+position+" module = "+dev.module+" onOff = "+dev.isOn());
			return view;
		}
	}

	/**
	 * Only delay-step entries (module 240) respond to a tap. They open the delay picker on their
	 * own position so the step is edited in place.
	 */
	private class DianqiItemClickListener implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
			L.d("DeviceItemClickListener onItemClick"+position);
			if( mScene.getDevice().devices.get(position).module == 240)
				addYanshiTimer(position);
		}
	}


}
