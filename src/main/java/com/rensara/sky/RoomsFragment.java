/*
 * Shows one room's appliances in a three-column grid with that room's scene bar above it, and acts
 * as the settings delegate that receives device, scene and alarm callbacks. The factory methods
 * choose one of three modes: normal control, setting mode (edit, add and delete appliances), or
 * scene-add mode (a caller-supplied click listener and no scene bar). Callbacks do no UI work
 * themselves: each builds a Message with a numeric code and posts it to messageHandler, which
 * updates icons, the current action, dialogs, toasts and alarm notifications. onCreate must build
 * the adapter before onCreateView attaches it, and lazyLoad registers this fragment as the
 * delegate, which onDestroyView removes.
 */
package com.rensara.sky;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bluemor.reddotface.util.Callback;
import com.bluemor.reddotface.util.Invoker;
import com.bluemor.reddotface.view.DeviceAdapter;
import com.rensara.sky.activity.RoomAddDianqiActivity;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.AlertBean;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.data.DianqiIconView;
import com.rensara.sky.data.InputDianqiBean;
import com.rensara.sky.data.SceneBean;
import com.rensara.sky.devices.alertDevice;
import com.rensara.sky.devices.device;
import com.rensara.sky.devices.updateTransaction;
import com.rensara.sky.ui.BaseFragment;
import com.rensara.sky.ui.DianqiAction;
import com.rensara.sky.ui.MyGridView;
import com.rensara.sky.ui.PagerSlidingTabStrip;
import com.rensara.sky.ui.SceneAction;
import com.rensara.sky.util.L;
import com.rensara.sky.util.StringUtil;

import java.util.List;

@SuppressWarnings("deprecation")
@Deprecated
public final class RoomsFragment extends BaseFragment implements SystemSettingsDelegate{

    PagerSlidingTabStrip scenebar;
	private DeviceAdapter adapter;
    private DianqiAction curAction;
	/**
	 * Index of this fragment's room in the application's data; factory methods set it, and
	 * onCreate restores it from the arguments.
	 */
	private int mRoomIndex = 0;
	/**
	 * In setting mode, taps open the appliance editor, long presses delete, an add-new entry is
	 * appended, and the scene bar is hidden.
	 */
	private boolean mIsSettingMode = false;
	
	/**
	 * Supplied only by newSceneAddDianqiInstance; when it stays null, onCreateView installs
	 * ItemClickListener instead.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = null;

    MingouApplication myApp = null;
    /**
     * Set only through hideSceneBar, and it is not stored in the arguments.
     */
    private boolean isHideSceneBar = false;
    private boolean isPrepared;

    /**
     * Message codes are 1 (refresh all icons and close the wait dialog), 2 (one appliance icon), 3
     * (air quality), 4 (show the wait dialog), 5 (alarm), 6 (scene icon), 7 (temperature), 8
     * (toast text), 9 (floor-heating on/off) and 10 (updateKongtiao). Codes 3, 7, 9 and 10 only
     * reach the last action opened from the grid.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            L.i(" === messageHandler roomindex : "+mRoomIndex+" what = "+msg.what);
        	
        	// Sent by devicesUpdated and deviceDisconnectedWithError, so the wait dialog shown by
        	// code 4 is closed both after a refresh and after a connection error.
        	if(msg.what == 1){
        		adapter.updateIcons();
                scenebar.updateIcons();
        		cancelWaitDialog();
        	}else if(msg.what == 2){
        		device bean = (device)msg.obj;
        		L.i(" === updateIcons name : "+bean.name);
        		// The device may have no bound bean or icon view, for example when it belongs to
        		// no appliance shown on screen.
        		if(bean.getBean() != null){
            		if(bean.getBean().getIconView() != null){
            			bean.getBean().getIconView().updateIcon();
            		}
        		}
        	}else if(msg.what == 3){//空气更改
        		device bean = (device)msg.obj;
                if(curAction != null)curAction.updateAirQuality();
        	}else if(msg.what == 8){
                myApp.toast((String) msg.obj);
            }else if(msg.what == 9){
                if(curAction != null)curAction.updateFloorHeatingOnOff();
            }else if(msg.what == 10){
                if(curAction != null)curAction.updateKongtiao();
            }else if(msg.what == 7){//温度更改
        		device bean = (device)msg.obj;
                adapter.updateIcons();
                if(curAction != null)curAction.updateFloorHeatingTemp();
        	}else if(msg.what == 4){
        		showWaitDialog("刷新中，请稍后!");
        	}else if(msg.what == 5){//报警
            	// DeviceUpdatedNotify fills arg1 with the device address and arg2 with its
            	// channel.
            	int room =  msg.arg1;
            	int ch =  msg.arg2;

            	// The alert text names the configured input when one exists for this room and
            	// channel, and falls back to the channel number otherwise.
            	InputDianqiBean input = myApp.allDatas.getInput(room,ch);
            	String alertText = "第"+msg.arg2+"路报警，请注意";
            	if(input != null){
                    alertText = input.name+"报警，请注意";
                }

                AlertBean alertBean = new AlertBean();

                alertBean.detail = alertText;
                alertBean.when = StringUtil.getStrDate();
                // The alert is saved before the activity check below, so it is kept even when the
                // fragment is detached and no notification is shown.
                myApp.setting.userDatas.addAlert(alertBean);
                myApp.setting.saveUserDatas();

                //显示通知
                Context app = getActivity();
                if(app == null) return;
                NotificationManager manager = (NotificationManager)app.
                        getSystemService(Context.NOTIFICATION_SERVICE);
                // Tapping the notification opens MessageActivity; FLAG_UPDATE_CURRENT reuses one
                // pending intent and only refreshes its extras.
                PendingIntent pintent
                        = PendingIntent.getActivity(app, 0, new Intent(app, MessageActivity.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(app);
                builder.setContentTitle("报警")
                        .setContentText(alertText)
                        .setContentIntent(pintent)
                        .setTicker("第"+msg.arg2+"路报警，请注意")
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setSmallIcon(R.mipmap.ic_launcher);
                Notification notification = builder.build();

                // The channel is the notification id, so a second alarm on channel 3 replaces the
                // first one, even if it comes from a different address.
                manager.notify(msg.arg2, notification);



            }else if(msg.what == 6){//场景更改
                // Only SceneUpdatedNotify sends code 6, and it forwards only devices of type 18,
                // which this cast relies on.
                alertDevice bean = (alertDevice)msg.obj;
                if(bean.getSceneBean() != null){
                    if(bean.getSceneBean().getIconView() != null){
                        bean.getSceneBean().getIconView().updateIcon();
                    }
                }
            }
        }
    };
	
	private String TAG = "roomgsfragment";
	
	/**
	 * In setting mode, type 0 is the add-new entry and starts addDianqi (request 1024); any other
	 * item opens the editor for its position (request 1023). Outside setting mode, it runs the
	 * appliance's action.
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,
				long id) {
			DianqiIconView dian = adapter.getDevice(index);
			L.d("pressed ======= index = "+index+" type = "+dian.bean.type);
			if(mIsSettingMode){
				if(dian.bean.type == 0){
					addDianqi();
				}else{
					Intent intent = new Intent(getActivity(), RoomAddDianqiActivity.class);
					intent.putExtra("DEVICEINDEX", index);
			        intent.putExtra("ROOMINDEX", mRoomIndex);
			        startActivityForResult(intent,1023);
				}
			}else{
				// Kept in curAction so that later handler messages can refresh the open control.
				curAction = new DianqiAction(getActivity(),dian,mRoomIndex,index);
				curAction.doAction();
			}
		}
	}

	/**
	 * The tab view's id is used as the scene's index in the scene bar.
	 */
	class SceneClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View view) {
			L.d("scene pressed ======= index = "+view.getId());
			SceneBean bean = scenebar.getScene(view.getId());
			SceneAction action = new SceneAction(getActivity(),bean,mRoomIndex,view.getId());
			action.doAction();
		}
	}
	
	/**
	 * Returning true consumes the long press in every case, so no click follows it.
	 */
	class ItemLongClickListener implements AdapterView.OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View itemView, int pos,
				long id) {
			if(!mIsSettingMode) return true;
			
			L.d("LongClick ======= index = "+pos);
			// The last position holds the add-new entry in setting mode and cannot be deleted.
			if(pos == adapter.getCount()-1) return true;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setIcon(R.mipmap.ic_launcher);  
			builder.setTitle("提醒");  
			builder.setMessage("请确认是否要删除此电器");  
			builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Removes the same position from both the adapter and the room's stored list,
					// which only works while the two stay in the same order. With three appliances
					// and the add entry (count 4), pos 1 removes beans[1]; pos 3 was rejected
					// above.
					adapter.removeDevice(pos);
					List<DianqiBean> beans = myApp.allDatas.getRoomDianqiBeans(mRoomIndex);
					if(pos < beans.size()){
						beans.remove(pos);
					}
					adapter.notifyDataSetChanged();
				}
			});  
			builder.setNegativeButton(R.string.str_cancel, null);
			builder.show();
			return true;
		}
	}

    /**
     * The index goes into both the field and the arguments, so onCreate can restore it if the
     * system recreates the fragment.
     */
    public static RoomsFragment newInstance(int roomIndex)
    {
        RoomsFragment newFragment = new RoomsFragment();
        newFragment.mRoomIndex = roomIndex;
        newFragment.tag = roomIndex;
        Bundle args = new Bundle();
        args.putInt("roomIndex", roomIndex);
        newFragment.setArguments(args);
        
        return newFragment;
    }
    
    public static RoomsFragment newSettingInstance(int roomIndex)
    {
        RoomsFragment newFragment = new RoomsFragment();
        newFragment.mIsSettingMode = true;
        newFragment.mRoomIndex = roomIndex;
        newFragment.tag = roomIndex;
        Bundle args = new Bundle();
        args.putInt("roomIndex", roomIndex);
        args.putBoolean("settingMode", true);
        newFragment.setArguments(args);
        
        return newFragment;
    }

	/**
	 * Sets no arguments bundle, so onCreate keeps these field values and stays out of setting
	 * mode.
	 */
	public static RoomsFragment newSceneAddDianqiInstance(int roomIndex,AdapterView.OnItemClickListener listener){
		 RoomsFragment newFragment = new RoomsFragment();

		 newFragment.mRoomIndex = roomIndex;
		 newFragment.mOnItemClickListener = listener;
		 newFragment.hideSceneBar();

		 return newFragment;
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		myApp = MingouApplication.getInstance();
		Bundle args = getArguments();
		if (args != null) {
			// Missing keys fall back to the current field values set by the factory.
			mRoomIndex = args.getInt("roomIndex", mRoomIndex);
			tag = mRoomIndex;
			mIsSettingMode = args.getBoolean("settingMode", mIsSettingMode);
		}
        // Created here rather than in onCreateView, so the delegate callbacks and loadImage can
        // use it before or without a view.
        adapter = new DeviceAdapter(getActivity());
		adapter.setRoomIndex(mRoomIndex);

		L.d("=============== Roomsfragment onCreate index = "+mRoomIndex+" / isVisible = "+isVisible);
		
	} 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        L.d("=============== Roomsfragment onCreateView index = "+mRoomIndex+" isVisible = "+isVisible);

        View view = inflater.inflate(R.layout.fragment_room, container, false);
        MyGridView view1 = (MyGridView) view.findViewById(R.id.dianqi_gv);
        view1.setNumColumns(3);
        view1.setAdapter(adapter);
        // The scene-add caller's listener takes over, replacing ItemClickListener.
        if (mOnItemClickListener == null) {
            mOnItemClickListener = new ItemClickListener();
        }
        view1.setOnItemClickListener(mOnItemClickListener);
        view1.setLongClickable(true);
        view1.setOnItemLongClickListener(new ItemLongClickListener());

        // Setting mode fills the grid at once, without waiting for lazyLoad.
        if (mIsSettingMode) {
            loadImage();
        }


        scenebar = (PagerSlidingTabStrip) view.findViewById(R.id.scene_bar);
        scenebar.setOnClickListener(new SceneClickListener());
        scenebar.setTabPaddingLeftRight(15);

        // loadScene can still hide the bar afterwards if the room has no scenes.
        if(isHideSceneBar || mIsSettingMode){
            scenebar.setVisibility(View.GONE);
        }else {
            loadScene();
        }

        // Only room 0 starts loading here. lazyLoad still returns without loading unless isVisible
        // is set.
        if(mRoomIndex == 0) {
            loadData();
        }

        return view;
    }

	private void hideSceneBar(){

	    this.isHideSceneBar = true;
    }

    @Override
	public void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing without a device manager or when the room has no appliances. Otherwise it shows
	 * the wait dialog (code 4) and asks settings to poll the room, and devicesUpdated later closes
	 * the dialog through code 1.
	 */
	public void refleshDianqi() {

	    if(myApp == null || myApp.setting == null || myApp.setting.devicemgr == null){
	        return;
        }

		L.d("=============== Roomsfragment refleshDianqi index = "+mRoomIndex+" / status = "+myApp.setting.devicemgr.status);
		List<DianqiBean> beans = this.myApp.allDatas.getRoomDianqiBeans(mRoomIndex);
		if(beans == null || beans.size() < 1){
			return;
		}
		
		L.d("refleshDianqi showWaitDialog");
		Message msg = new Message();
		msg.what = 4;
		messageHandler.sendMessage(msg);
		myApp.setting.updateDeviceStatus(mRoomIndex);
	}
	
	public void updateView() {

        L.d(" === onActivityResult() roomIndex = "+mRoomIndex);
		
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * A result without an intent is ignored. Request 1024 (add) inserts the new bean, and request
	 * 1023 (edit) only refreshes the grid.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if(intent == null) return;
		int roomIndex = intent.getIntExtra("ROOMINDEX", 0);	
		if(requestCode == 1024)
		{
			int dianqiIndex = intent.getIntExtra("DEVICEINDEX", 0);
			// The returned DEVICEINDEX is the new appliance's position in the room, even though
			// addDianqi sends -1.
			if(dianqiIndex >= 0)//添加设备
			{
				DianqiBean c = this.myApp.getRoomDianqiBean(roomIndex,dianqiIndex);
                L.d(" === onActivityResult() new bean = "+c.name);

				int last = adapter.getCount() - 1;
				// For example, [A, B, add] becomes [A, B], then [A, B, C], then [A, B, C, add].
				if(mIsSettingMode && last >= 0 && adapter.getDevice(last).bean.type == 0){
					// Keep the add-device placeholder as the last item.
					DianqiBean placeholder = adapter.getDevice(last).bean;
					adapter.removeDevice(last);
					adapter.addDevice(c);
					adapter.addDevice(placeholder);
				}else{
					adapter.addDevice(c);
				}
			}
		}

		L.d(" === onActivityResult() roomIndex = "+roomIndex);

		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Adding needs at least one room to exist, because the editor is opened for mRoomIndex.
	 */
	private void addDianqi() {
		if(this.myApp.allDatas.getRoomsSize() == 0){
			myApp.toast("请先创建一个房间");
			return;
		}

		//打开新建设备的界面
		Intent intent = new Intent(getActivity(), RoomAddDianqiActivity.class);
		intent.putExtra("DEVICEINDEX", -1);
        intent.putExtra("ROOMINDEX", mRoomIndex);
        startActivityForResult(intent,1024);
	}
	
	/**
	 * Hides the bar when the room has no scenes; otherwise it hands the room's scene beans to the
	 * bar.
	 */
	private void loadScene() {
		if(this.myApp.allDatas == null ) return;
		
		List<SceneBean> beans = this.myApp.allDatas.getRoomSceneBeans(mRoomIndex);
		if(beans == null || beans.isEmpty()){
			this.scenebar.setVisibility(View.GONE);
			return;
		}

		scenebar.addAll(beans);
	}

	public int getRoomIndex(){
		return mRoomIndex;
	}
		
	/**
	 * Runs through Invoker's Callback: onRun appends the room's appliances to the adapter, plus
	 * the add entry in setting mode, and onAfter refreshes the grid.
	 */
	private void loadImage(){

        Invoker task = new Invoker(new Callback() {
            @Override
            public void onBefore() {

            }

            @Override
            public boolean onRun() {
                Log.i("test", "==== loadImage statrt");
                if (myApp == null) {
                    Log.i("test " + mRoomIndex, "myApp == null |");
                    // Fetches the application if onCreate has not yet set the field.
                    myApp = MingouApplication.getInstance();
                }

                // Without loaded data the grid stays as it is, and onAfter still only calls
                // notifyDataSetChanged.
                if (myApp.allDatas == null) {
                    Log.i("test " + mRoomIndex, "myApp.allDatas == null");
                    return false;
                }

                List<DianqiBean> beans = myApp.allDatas.getRoomDianqiBeans(mRoomIndex);

                if (beans != null && adapter != null) {
                    Log.i("test", "==== loadImage room = " + mRoomIndex + " size = " + (beans != null ? beans.size() : "empty"));
                    adapter.addAll(beans);

                    if (mIsSettingMode) {
                        // This entry is appended last, where the click listener expects type 0 and
                        // the long-press listener refuses to delete it.
                        DianqiBean bean = new DianqiBean("添加新设备", "0", 0, 0, 0, 0);
                        adapter.addDevice(bean);
                    }

                    return adapter.isEmpty();
                }

                return false;
            }

            @Override
            public void onAfter(boolean result) {

                if (adapter != null) adapter.notifyDataSetChanged();
            }
        });

        task.start();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        Log.i("test", "==== onActivityCreated  index "+mRoomIndex + " /  setUserVisibleHint  index = "+this.tag);

        // Marks the fragment as visible before the base class handles onActivityCreated.
        setUserVisibleHint(true);
        super.onActivityCreated(savedInstanceState);
    }

    public void loadData(){

		lazyLoad();
    }

    /**
     * Clears the delegate only if it still points here, so another room that registered later
     * keeps its callbacks.
     */
    @Override
    public void onDestroyView() {
        if (myApp != null && myApp.setting != null && myApp.setting.delegate == this) {
            myApp.setting.delegate = null;
        }
        super.onDestroyView();
    }

    /**
     * Settings hold one delegate at a time, so the last visible fragment that ran this receives
     * every callback. Outside setting mode, device states are refreshed only when the scene
     * second-confirm option is on and both the socket and the device manager report a connection.
     */
    @Override
    protected void lazyLoad() {

        Log.i("test", "==== loadImage lazyLoad  "+mRoomIndex+" / isVisible = "+isVisible);

        if(adapter != null){
            L.d("=============== Roomsfragment lazyLoad index = "+mRoomIndex + " count = " + adapter.getCount()+" isVisible = "+isVisible);
        }

		if (!isVisible) {
			return;
		}

        loadImage();

        if(myApp != null && myApp.setting != null) {

            myApp.setting.delegate = this;

            if (!mIsSettingMode && myApp.allDatas.isSceneSecondConfirm()) {
                //刷新面板。。
                if (myApp.setting.devicemgr != null && myApp.bSocketConnect && myApp.setting.devicemgr.isConnected()) {
                    refleshDianqi();
                }
            }
        }
    }

	/**
	 * Handled like a finished update, so icons are redrawn and a pending wait dialog is closed.
	 */
	@Override
	public void deviceDisconnectedWithError(String error) {

	    Message msg = new Message();
	    msg.what = 1;
	    messageHandler.sendMessage(msg);
	}

	@Override
	public void devicesUpdated(updateTransaction result) {
		if(result != null)
		{
            L.i(" === 状态更新完成:"+result.done+"/"+result.total+" room  = "+mRoomIndex);
        }
		
	    Message msg = new Message();
	    msg.what = 1;
	    messageHandler.sendMessage(msg);
	}

	@Override
	public void InitQingJingMoshi(boolean ret) {
		
	}

	@Override
	public void SceneModeReaded(device bean, boolean bRet) {
	}

	@Override
	public void SceneModeWrited(device bean, boolean ret) {

	}

	/**
	 * Builds a success or failure text around the scene name and shows it as a toast through code
	 * 8.
	 */
	@Override
	public void SceneModeExecuted(String sceneName, boolean ret) {
		Log.e(TAG, "SceneModeExecuted. name = " + sceneName+" / "+ret);
		String str = "'" + sceneName + "'执行失败";
		
		if(ret){
			str = "'" + sceneName +  "'已执行";
		}

		Message msg = new Message();
        msg.obj = str;
        msg.what = 8;
        messageHandler.sendMessage(msg);
	}

    @Override
    public void SceneUpdatedNotify(device bean) {

        if(bean.type == 18){
            Message msg = new Message();
            msg.obj = bean;
            msg.what = 6;
            messageHandler.sendMessage(msg);
        }
    }

    /**
     * Picks the message code from the device type: 31 gives 3, 18 gives 5 (with address and
     * channel), 2 gives 10, and 4 gives 7 on cmd 24 (after updateStatus), 9 on cmd 11, and 2
     * otherwise. Any other type stays at 2.
     */
    @Override
	public void DeviceUpdatedNotify(device bean, int cmd) {
		Log.e(TAG, "DeviceUpdatedNotify. module = " + bean.module+" type = "+bean.type + " cmd = "+cmd);
		
		Message msg = new Message();
        msg.obj = bean;
        msg.what = 2;

		if(bean.type == 31){
			msg.what = 3;
		}else if(bean.type == 18){
			msg.what = 5;
			msg.arg1 = bean.addr;
			msg.arg2 = bean.channel;
		}else if(bean.type == 4){

			if(cmd == 24) {
				msg.what = 7;
				bean.updateStatus();
			}else if(cmd == 11){
				msg.what = 9;
			}
		}else if(bean.type == 2){
			msg.what = 10;
		}

        messageHandler.sendMessage(msg);
	}

	@Override
	public void irDeviceIsReply(device iBusDevice, boolean bIsReply, boolean ret,
			String status) {
		
	}
}
