/*
 * Runs the main screen: a pager of room fragments with a tab indicator, a drag-open side menu,
 * login and logout against an HTTP service, and a camera preview fed by native callbacks. Callback
 * methods repackage their arguments as Messages for Handlers built in field initializers, so
 * status, frame and resolution work runs on the thread that created the activity. bDisplayFinished
 * lets only one frame wait for display at a time. The static content field holds the visible
 * activity, so static helpers can reach a Context. A fling on the video starts a
 * ControlDeviceTask, and isControlDevice keeps two tasks from overlapping.
 */
package com.rensara.sky;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bluemor.reddotface.util.Util;
import com.bluemor.reddotface.view.DragLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ipcamera.demo.utils.MyRender;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.model.RemoteCmdModel;
import com.rensara.sky.util.Base64;
import com.rensara.sky.util.HttpUtil;
import com.rensara.sky.util.L;
import com.rensara.sky.util.MGPreferences;
import com.rensara.sky.util.SBUtil;
import com.viewpagerindicator.TabPageIndicator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import vstc2.nativecaller.NativeCaller;

@Deprecated
public class MainActivity extends FragmentActivity implements GestureDetector.OnGestureListener, View.OnTouchListener,
					BridgeService.IpcamClientInterface, BridgeService.AddCameraInterface,BridgeService.PlayInterface,BridgeService.CallBackMessageInterface, SurfaceHolder.Callback{
	private final String TAG = "MainActivity";
	/**
	 * Keyed by video UID, each value is a one-entry map from a resolution name to the flag stored
	 * with it. Because it is static, it outlives a recreated activity for as long as the process
	 * lives.
	 */
	public static Map<String, Map<Object, Object>> reslutionlist = new HashMap<>();
	/**
	 * onCreate and onResume set it, and onStop clears it when the app leaves the foreground.
	 * showDlaiog checks it for null, while isAppOnForeground dereferences it directly and so needs
	 * it set.
	 */
	public static Context content;//用于判断程序应用程序是否在前台

	ViewPager roomPager;
	RoomPagerAdapter roomAdapter; //房间区适配器
	TabPageIndicator roomIndicator;//房间区指示器

	private ImageView iv_icon;
	private ImageView iv_bottom;
	private DragLayout dl;
	private ListView lv;
	
	MingouApplication myApp = null;
	private boolean needLogin = true;

    private GLSurfaceView playSurface = null;
	private SurfaceView m_osurfaceView = null;

	private int                 m_iLogID = -1;
	private int					m_iPlayID = -1;
	private int     			m_iPlaybackID = -1;
	private int                 m_iPort = -1;
	private int  				m_iStartChan = 0;
	private int 				m_iChanNum = 0;
	private boolean 			m_bNeedDecode = true;
	private boolean				m_bMultiPlay = false;
	/**
	 * True while no frame is waiting for display; callBaceVideoData drops incoming frames until
	 * mVideoHandler sets it back.
	 */
	private boolean             bDisplayFinished = true;
	private boolean             mIsOnStop = false;
	private ImageView videoViewPortrait;
	private MyRender myRender;

	/**
	 * Receives the empty message that CameraInitRunnable posts after its native init and delay;
	 * package-private so that runnable can reach it.
	 */
	Handler mCameraHandler = new Handler(){
		public void handleMessage(Message msg) {
			initCamera();
		}
	};

	/**
	 * 网络连接handler
	 */
	private Handler connectHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			L.e(" =====  Receive Message = "+msg.what);
			// The what codes are 5 (socket failed: toast, flag off), 4 (socket up: toast, flag on,
			// maybe refresh) and 1 (close the current room's wait dialog); other codes only reach
			// super.
			switch (msg.what) {
				case 5:
					String mess=(String)msg.obj;
					SBUtil.showToast(lv, mess);
					myApp.bSocketConnect=false;
					break;
				case 4:
					String mess2=(String)msg.obj;
					SBUtil.showToast(lv, mess2);
					myApp.bSocketConnect=true;
					// The visible room is refreshed only when its fragment is non-null and the
					// scene-confirm setting in allDatas is on.
					int index=roomAdapter.getCurItem();
					RoomsFragment room=(RoomsFragment) roomAdapter.getItem(index);
					if(room!=null&&myApp.allDatas.isSceneSecondConfirm())
						room.refleshDianqi();
					break;
				case 1:
					int curpage=roomAdapter.getCurItem();
					final RoomsFragment room2=(RoomsFragment) roomAdapter.getItem(curpage);
					room2.cancelWaitDialog();
					break;
			}
			super.handleMessage(msg);
		}
	};

	private int option = 0xFFFF;
	private int  CameraType = 1;
	/**
	 * PPPPMsgHandler writes 2 while connecting or initialising, 1 once online and 0 on any
	 * failure; unknown statuses leave it unchanged.
	 */
	private int tag=0;//设备状态

	private Intent intentbrod = null;
	private boolean isControlDevice = false;
	/**
	 * Handles Messages built by BSMsgNotifyData: what carries the callback type and the data
	 * Bundle carries the device id and parameter. Only type 0, the connection status, is acted on;
	 * every other type is ignored.
	 */
	private Handler PPPPMsgHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bd = msg.getData();
			int msgParam = bd.getInt(STR_MSG_PARAM);
			int msgType = msg.what;
			Log.i("aaa", "===="+msgType + "--msgParam:"+msgParam);
			String did = bd.getString(STR_DID);
			if(msgType == 0){
				// Any parameter outside 0 to 8 keeps this unknown-status string, and the toast
				// below still shows it.
				int resid = R.string.pppp_status_unknown;
				switch (msgParam)
				{
					case 0: 
						resid = R.string.pppp_status_connecting; 
						tag=2;
						break;
					case 1: 
						resid = R.string.pppp_status_initialing; 
						tag=2;
						break;
					case 2: 
						resid = R.string.pppp_status_online; 
						// Once online, a status query goes to the device, with the saved video
						// password as both loginpas and pwd and admin as both user names.
						NativeCaller.TransferMessage(did,"get_status.cgi?" + "loginuse=admin&" + "loginpas=" + myApp.getVideoPwd() + "&user=admin&" + "pwd=" + myApp.getVideoPwd(), 1);
						tag=1;
						break;
					case 3:
						resid = R.string.pppp_status_connect_failed; 
						tag=0;
						break;
					case 4: 
						resid = R.string.pppp_status_disconnect; 
						tag=0;
						break;
					case 5: 
						resid = R.string.pppp_status_invalid_id; 
						tag=0;
						break;
					case 6: 
						resid = R.string.device_not_on_line; 
						tag=0;
						break;
					case 7: 
						resid = R.string.pppp_status_connect_timeout; 
						tag=0;
						break;
					case 8: 
						resid = R.string.pppp_status_pwd_error;
						tag=0;
						break;
				}
				showToast(resid);
				// Only the online status starts video: it first requests system parameters, then
				// calls startVideo, then reapplies the mirror setting.
				if(msgParam == 2){
					NativeCaller.PPPPGetSystemParams(did, 4);
					startVideo();
					setMirror();
				}
				
				// Statuses 3, 5, 6, 7 and 8 stop the native connection for this id; 0 and 1 (in
				// progress) and 4 (disconnected) leave it alone.
				if(msgParam == 5 || msgParam == 3 || msgParam == 6 
						|| msgParam == 7 || msgParam == 8){
					NativeCaller.StopPPPP(did);
				}
			}
		}
	};

	private static final int NONE=0;          
    private static final int DRAG =1;
    private static final int ZOOM=2;
	private int mode;
    private float x1 = 0;
    private float x2 = 0;
    private float y1 = 0;
    private float y2 = 0;
    private boolean isDown = false;
    private boolean isSecondDown = false;
    
    int disPlaywidth;

    private PopupWindow controlWindow;
    private TextView control_item;
    
    private static final String STR_DID = "did";
    private static final String STR_MSG_PARAM = "msgparam";
    /**
     * Built with the activity as its listener, so the events onTouch forwards reach onFling and
     * the other gesture methods below.
     */
    private GestureDetector gt=new GestureDetector(this);

    private final int BRIGHT = 1;
    private final int CONTRAST = 2;
    public static final int VIDEO_TYPE = 3;
    /**
     * callBackCameraParamNotify fills it with the camera's resolution code, and mVideoHandler maps
     * that code to one of the names below.
     */
    private int nResolution = 0;
    private int nBrightness = 0;
    private int nContrast = 0;
    private int nStreamCodecType;
    
    private boolean bInitCameraParam = false;
    /**
     * The latest frame buffer and its length, handed from callBaceVideoData to mVideoHandler. The
     * bDisplayFinished gate keeps them from being replaced before the handler has read them.
     */
    private byte[] videodata = null;
    private int videoDataLen = 0;
    public int nVideoWidths = 0;
    public int nVideoHeights = 0;
    
    /**
     * These names are the keys stored in reslutionlist, and getReslution tests the same literals,
     * so the two must stay in step.
     */
    private String stqvga = "qvga";
    private String stvga = "vga";
    private String stqvga1 = "qvga1";
    private String stvga1 = "vga1";
    private String stp720 = "p720";
    private String sthigh = "high";
    private String stmiddle = "middle";
    private String stmax = "max";
 
    /**
     * At most one of these flags is meant to describe the current stream, based on what the
     * handler stores or reads back.
     */
    private boolean ismax = false;
    private boolean ishigh = false;
    private boolean isp720 = false;
    private boolean ismiddle = false;
    private boolean isqvga1 = false;
    private boolean isvga1 = false;
	private boolean isqvga = false;
    private boolean isvga = false;

	private String versionName;
    private String strDID;
    private Bitmap mBmp;

	/**
	 * A what of 1 means a frame for the GL renderer, whose size came from the callback; a what of
	 * 2 means an encoded image that BitmapFactory decodes here. Both first request camera
	 * parameters, then record or read back the resolution name for the current device. At the end
	 * they reopen the bDisplayFinished gate.
	 */
	private Handler mVideoHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1 || msg.what == 2) {
				setViewVisible();
			}

			// Display size in pixels, used below to scale the decoded image for portrait or
			// landscape.
			int windowsWidth = getWindowManager().getDefaultDisplay().getWidth();
			int windowsHight = getWindowManager().getDefaultDisplay().getHeight();

			switch (msg.what) {
				case 2:
					// The empty-map branch and the missing-UID branch run the same code; the size
					// check only avoids the lookup. Example: a first frame with nResolution 1 sets
					// isvga and stores UID -> {"vga": true}, and later frames take the
					// getReslution branch.
					if (reslutionlist.size() == 0) {
						if (nResolution == 1) {
							isvga = true;
							isqvga = false;
							addReslution(stvga, isvga);
						} else if (nResolution == 0) {
							isqvga = true;
							isvga = false;
							addReslution(stqvga, isqvga);
						}
					} else if (reslutionlist.containsKey(myApp.getVideoUID())) {
						getReslution();
					} else {
						if (nResolution == 1) {
							isvga = true;
							isqvga = false;
							addReslution(stvga, isvga);
						} else if (nResolution == 0) {
							isqvga = true;
							isvga = false;
							addReslution(stqvga, isqvga);
						}
					}
					// A null result means the bytes did not decode. The gate is reopened before
					// returning because the reset at the end of the handler would be skipped, and
					// without it every later frame would be dropped.
					mBmp = BitmapFactory.decodeByteArray(videodata, 0, videoDataLen);
					if(mBmp == null){
						bDisplayFinished = true;
						return;
					}
					nVideoWidths = mBmp.getWidth();
					nVideoHeights = mBmp.getHeight();

					// Portrait scales to the full window width at a 4:3 height: a 1080-pixel-wide
					// window gives 1080 x 810. In landscape a window-sized copy is built but not
					// shown, and the image view is hidden.
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						Bitmap mBitmap0 = Bitmap.createScaledBitmap(mBmp,
								windowsWidth, windowsWidth * 3 / 4, true);
						videoViewPortrait.setVisibility(View.VISIBLE);
						videoViewPortrait.setImageBitmap(mBitmap0);
					} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						Bitmap mBitmap1 = Bitmap.createScaledBitmap(mBmp,
								windowsWidth, windowsHight, true);
						videoViewPortrait.setVisibility(View.GONE);
					}
					break;
				case 1:
					// Codes map as 0 max, 1 high, 2 middle, 3 p720, 4 vga1 and 5 qvga1. Each
					// branch clears the other five flags but leaves isvga and isqvga alone, and
					// any code outside 0 to 5 stores nothing.
					if (reslutionlist.size() == 0) {
						if (nResolution == 0) {
							ismax = true;
							ismiddle = false;
							ishigh = false;
							isp720 = false;
							isqvga1 = false;
							isvga1 = false;
							addReslution(stmax, ismax);
						} else if (nResolution == 1) {
							ismax = false;
							ismiddle = false;
							ishigh = true;
							isp720 = false;
							isqvga1 = false;
							isvga1 = false;
							addReslution(sthigh, ishigh);
						} else if (nResolution == 2) {
							ismax = false;
							ismiddle = true;
							ishigh = false;
							isp720 = false;
							isqvga1 = false;
							isvga1 = false;
							addReslution(stmiddle, ismiddle);
						} else if (nResolution == 3) {
							ismax = false;
							ismiddle = false;
							ishigh = false;
							isp720 = true;
							isqvga1 = false;
							isvga1 = false;
							addReslution(stp720, isp720);
							nResolution = 3;
						} else if (nResolution == 4) {
							ismax = false;
							ismiddle = false;
							ishigh = false;
							isp720 = false;
							isqvga1 = false;
							isvga1 = true;
							addReslution(stvga1, isvga1);
						} else if (nResolution == 5) {
							ismax = false;
							ismiddle = false;
							ishigh = false;
							isp720 = false;
							isqvga1 = true;
							isvga1 = false;
							addReslution(stqvga1, isqvga1);
						}
					}else if(reslutionlist.containsKey(strDID)) {
						getReslution();
					} else {
						if (nResolution == 0) {
							ismax = true;
							ismiddle = false;
							ishigh = false;
							isp720 = false;
							isqvga1 = false;
							isvga1 = false;
							addReslution(stmax, ismax);
						} else if (nResolution == 1) {
							ismax = false;
							ismiddle = false;
							ishigh = true;
							isp720 = false;
							isqvga1 = false;
							isvga1 = false;
							addReslution(sthigh, ishigh);
						} else if (nResolution == 2) {
							ismax = false;
							ismiddle = true;
							ishigh = false;
							isp720 = false;
							isqvga1 = false;
							isvga1 = false;
							addReslution(stmiddle, ismiddle);
						} else if (nResolution == 3) {
							ismax = false;
							ismiddle = false;
							ishigh = false;
							isp720 = true;
							isqvga1 = false;
							isvga1 = false;
							addReslution(stp720, isp720);
							nResolution = 3;
						} else if (nResolution == 4) {
							ismax = false;
							ismiddle = false;
							ishigh = false;
							isp720 = false;
							isqvga1 = false;
							isvga1 = true;
							addReslution(stvga1, isvga1);
						} else if (nResolution == 5) {
							ismax = false;
							ismiddle = false;
							ishigh = false;
							isp720 = false;
							isqvga1 = true;
							isvga1 = false;
							addReslution(stqvga1, isqvga1);
						}
					}
					// The width and height come from the latest h264 callback; a message posted by
					// callBackMessageNotify re-renders the stored buffer with those same values.
					myRender.writeSample(videodata, nVideoWidths, nVideoHeights);
					break;
			}
			// Reopens the gate for callBaceVideoData; messages with any other what value do not
			// touch it.
			if (msg.what == 1||msg.what == 2) {
				bDisplayFinished = true;
			}
		}
	};

    /**
     * A what of 1 shows the disconnect toast and closes this activity; other values are ignored.
     */
    private Handler msgHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				Log.d("tag", "断线了");
				Toast.makeText(getApplicationContext(), R.string.pppp_status_disconnect, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	/**
	 * Minimum fling distance, in MotionEvent pixels along the dominant axis, before onFling sends
	 * a pan or tilt command.
	 */
	private final int MINLEN = 80;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		Util.initImageLoader(this);
		content = this;

        // While the application status is -1, the splash screen opens and this activity returns
        // before anything else is built, so myApp stays null; onDestroy checks for that.
        if(MingouApplication.mAppStatus == -1)
        {
            startActivity(new Intent(this,SplashActivity.class)) ;
            this.finish() ;
            return ;
        }

		initDragLayout();
		initView();
		initControlDailog();

		// allDatas must exist before initPagerAdapter counts its rooms, so initData runs here
		// whenever it is null.
		myApp = MingouApplication.getInstance() ;
		myApp.setContext(this) ;
		if(myApp.allDatas==null){
			myApp.initData();
		}
		myApp.socketConnect();
		
		// The device id is read once here; the pan/tilt task and setMirror use this copy even if
		// getVideoUID changes later.
		strDID = myApp.getVideoUID();
		roomIndicator=(TabPageIndicator) this.findViewById(R.id.indicator);
		roomPager=(ViewPager) this.findViewById(R.id.view_pager);
		initPagerAdapter();

        videoViewPortrait = (ImageView) this.findViewById(R.id.vedioview);
		m_osurfaceView = (SurfaceView) findViewById(R.id.hlk_video_layout);
		initYSData();

		String alert_message = getIntent().getStringExtra("MESSAGE") ;
		L.e("onCreate", " alert_message = " + alert_message) ;
		// An alert passed in the MESSAGE extra is shown at once; this works because content was
		// set above.
		if(alert_message!=null&&alert_message.length()>0)
			showDlaiog(alert_message);

	}
	/****
	 * 萤石云初始化
	 */
	private void initYSData(){
		// Reads the display metrics and the saved camera online status, id and serial (defaults
		// -1, null and null) into locals only; nothing is kept on the activity.
		getApplication();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int online = (Integer) MGPreferences.getData(this,"video_camerainfo_OnlineStatus",-1);
		String cameraId =  (String) MGPreferences.getData(this,"video_camerainfo_CameraId",null);
		String deviceSerial = (String) MGPreferences.getData(this,"video_camerainfo_DeviceSerial",null);

	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        m_iPort = savedInstanceState.getInt("m_iPort");
		super.onRestoreInstanceState(savedInstanceState);
		Log.i(TAG, "onRestoreInstanceState");
	}
	@SuppressLint("MissingSuperCall")
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		Log.i("view", "onSaveInstanceState");
	}
	/**
	 * Builds one RoomsFragment per room index up front. onResume calls this again when the room
	 * count no longer matches allDatas.
	 */
	private void initPagerAdapter(){
		ArrayList<RoomsFragment> listFragment1 = new ArrayList<RoomsFragment>();
		for(int i=0; i<myApp.allDatas.getRoomsSize(); i++)
			listFragment1.add(RoomsFragment.newInstance(i));
		roomAdapter=new RoomPagerAdapter(getSupportFragmentManager(), roomPager,listFragment1);
		// An offscreen limit of 1 keeps only the neighbouring pages alive; page changes come
		// through the indicator, which gets the listener.
		roomPager.setOffscreenPageLimit(1);
		roomPager.setAdapter(roomAdapter);
		roomIndicator.setViewPager(roomPager);
		roomIndicator.setOnPageChangeListener(new ComPageChangeListener());
	}

	/**
	 * Serves the ready-made fragment list instead of creating fragments on demand, so getItem for
	 * an index always returns the same instance.
	 */
	class RoomPagerAdapter extends FragmentPagerAdapter {

		ViewPager pager;
		FragmentManager fm;
		ArrayList<RoomsFragment> listFragments;
		public RoomPagerAdapter(FragmentManager fm2,ViewPager pager,ArrayList<RoomsFragment> listFragments2) {
			super(fm2);
			this.pager=pager;
			fm=fm2;
			listFragments= listFragments2;
		}
		public int getCurItem(){
			return pager.getCurrentItem();
		}
		@Override
		public Fragment getItem(int index) {
			L.d(" === getItem = "+index);
			return listFragments.get(index);
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// The position is already below getCount(), so the modulo leaves it unchanged; the
			// room name is shown in upper case.
			return myApp.allDatas.getRoomName(position%getCount()).toUpperCase();
		}
		@Override
		public int getCount() {
			return listFragments.size();
		}
		@Override
		public int getItemPosition(Object object) {
			L.d(" === getItemPosition = "+super.getItemPosition(object));
			// -2 is PagerAdapter.POSITION_NONE, which makes the ViewPager drop and re-request
			// every page on each notifyDataSetChanged call.
			return -2;
		}
		
	}

	private class ComPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Data loads only for the page the user lands on; the fragment is first marked visible
			// so its own visibility checks pass.
			RoomsFragment room=(RoomsFragment) roomAdapter.getItem(position);
			Log.d("test", " === onPageSelected = "+position+" index = "+room.tag);
			room.setUserVisibleHint(true);
			room.loadData();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// myApp is null when onCreate redirected to the splash screen, hence the check.
		if(myApp!=null)
			myApp.socketClose();
		// The static handler is cleared only if it still points at this activity's handler, and
		// pending messages are removed so none run after destruction.
		if(MingouApplication.handler==connectHandler)
			MingouApplication.handler=null;
		connectHandler.removeCallbacksAndMessages(null);
	}
    
	private void initDragLayout() {
		dl = (DragLayout) findViewById(R.id.dl);
	
		dl.setDragListener(new DragLayout.DragListener() {
			@Override
			public void onOpen() {
				// Scrolls the menu list to a random position from 0 to 29.
				lv.smoothScrollToPosition(new Random().nextInt(30));
			}

			@Override
			public void onDrag(float percent) {
				// Fades the menu icon as the drawer opens: at 25 percent open the alpha is 0.75.
				ViewHelper.setAlpha(iv_icon, 1 - percent);
			}

			@Override
			public void onClose() {
				shake();
				// Closing the drawer shakes the icon and makes the pager rebuild its pages through
				// the POSITION_NONE rule.
				roomAdapter.notifyDataSetChanged();
			}
		});
		
	}
	/**
	 * 得到当前版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			return packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returns null when the package cannot be found; the version label in initView then shows
		// the text "null".
		return null;
	}

	private void initView() {
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		iv_bottom=(ImageView) findViewById(R.id.iv_bottom);
		((TextView) findViewById(R.id.tv_version)).setText("V" + getVersionName(this)+"版");
		String username=(String)MGPreferences.getData(this, "user_name", "");
		TextView txtNmey=(TextView) findViewById(R.id.tv_mail);
		// The label changes only when a non-empty name is saved; onResume sets it again on every
		// resume.
		if(username!=null&&username.length()>0){
			txtNmey.setText(username);
		}
		iv_bottom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				namePressFunc();
			}

		});
		txtNmey.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				namePressFunc();
			}

		});
		
		lv = (ListView) findViewById(R.id.lv);
		lv.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item_text, new String[] { "设置","设备管理", "消息", "帮助", "关于"}));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(position==0){
					Intent intent=new Intent(MainActivity.this, SettingActivity.class);
					startActivity(intent);
				}else if(position==1){
					Intent intent=new Intent(MainActivity.this, DeviceListActivity.class);
					startActivity(intent);
				}else if(position==2){
					Intent intent=new Intent(MainActivity.this, MessageActivity.class);
					startActivity(intent);
				}else if(position==3){
					Intent intent=new Intent(MainActivity.this, HelpActivity.class);
					startActivity(intent);
				}else if(position==4){
					Intent intent=new Intent(MainActivity.this, AboutUsActivity.class);
					startActivity(intent);
				}
			}
		});

		iv_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dl.open();
			}
		});
		
		ImageView iv_4Refresh=(ImageView) findViewById(R.id.refresh_icon);
		iv_4Refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refreshes the devices in the room currently shown, if its fragment exists.
				int curpage=roomAdapter.getCurItem();
				final RoomsFragment room=(RoomsFragment) roomAdapter.getItem(curpage);
				if(room!=null)
					room.refleshDianqi();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		L.d("onPause");
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		L.d("onRestart ====== ");
		// Reapplies the saved mirror setting each time the user comes back to this activity.
		setMirror();
	}

	private void sendClientId(){
		AsyncHttpClient client=HttpUtil.getClient();
		RequestParams params=new RequestParams();
		// Fifteen 0x30 bytes serve as the device id whenever allDatas has no remote id; otherwise
		// the id's UTF-8 bytes are Base64-encoded.
		byte[] deviceIdb={0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30};
		if(myApp.allDatas.getRemoteId()!=null) {
			try {
                deviceIdb = myApp.allDatas.getRemoteId().getBytes("UTF8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		params.put("deviceId", Base64.encode(deviceIdb));
		params.put("type", "android");
		params.put("userId", (String)MGPreferences.getData(this, "user_id", ""));
		params.put("clientId", "");
		L.e("hck","http://api.example:8082/device/clientId"+" params "+params);
		client.get("http://api.example:8082/device/clientId", params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, String content) {
				L.e("hck", " onSuccess"+content);

				// Only fields marked with @Expose are filled from the response, and the success
				// flag is read into a local.
				final Gson gson=new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
				RemoteCmdModel remoteCmdModel=gson.fromJson(content, RemoteCmdModel.class);
				boolean success=remoteCmdModel.success;

			}

			@Override
			public void onFailure(Throwable error, String content) {
				L.e("hck", " onFailure"+content);
			}
			
		});
	}
	private void doLogin() {
		String userName=(String)MGPreferences.getData(this, "user_name", "");
		String userPwd=(String)MGPreferences.getData(this, "user_pwd", "");
		L.e("hck", "  =============onResume userName  "+userName);
		// If either saved value is null, the remote id and remote mode are cleared and the method
		// returns.
		if(userPwd==null||userName==null){
			myApp.allDatas.setRemoteId("");
			myApp.allDatas.setRemoteOn(false);
			return;
		}
		// With both values non-empty it only builds a JSON object of name and password; the remote
		// fields are left as they are.
		if(userName.length()>0&&userPwd.length()>0){
			AsyncHttpClient client=HttpUtil.getClient();
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("password", userPwd);
				jsonObject.put("name", userName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			myApp.allDatas.setRemoteId("");
			myApp.allDatas.setRemoteOn(false);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		L.d("needLogin = "+needLogin+roomAdapter.getCount()+" / "+myApp.allDatas.getRoomsSize());
		content = this;
		// Rebuilds the pager when rooms were added or removed while away, before the adapters are
		// notified below.
		if(roomAdapter.getCount()!=myApp.allDatas.getRoomsSize()){
				initPagerAdapter();
		}
		setMirror();
		// The saved quality index is passed on one higher.
		setResolution(myApp.getVideoQuality()+1);

		roomAdapter.notifyDataSetChanged();
		roomIndicator.notifyDataSetChanged();
		
		// Registers this activity's handler both as the application's static handler and as the
		// settings message handler; onDestroy undoes the first.
		MingouApplication.handler=connectHandler;
		myApp.setting.setMessageHandler(connectHandler);
		// Reconnects only when a device manager exists, remote mode is off and it is not
		// connected. The old socket is closed before reopening so only one stays open.
		if(myApp.setting.devicemgr!=null&&!myApp.allDatas.getRemoteOn()){
			if(!myApp.setting.devicemgr.isConnected()){
				L.d("do connect = ");
				myApp.socketClose();
				myApp.socketConnect();
				myApp.setting.devicemgr.connect();
			}
		}
		String userName=(String)MGPreferences.getData(this, "user_name", "");
		L.i("userName = "+userName);
		TextView txtNmey=(TextView) findViewById(R.id.tv_mail);
		if(userName!=null&&userName.length()>0){
			txtNmey.setText(userName);
			doLogin();
		}else{
			txtNmey.setText("未登录用户");
			myApp.allDatas.setRemoteId("");
		}

		if(roomAdapter.getCount()>0){
			RoomsFragment room=(RoomsFragment) roomAdapter.getItem(roomAdapter.getCurItem());
			L.d("onresum loadData index = "+roomAdapter.getCurItem());
			room.loadData();
		}
		if (myApp.isOpenVideo()) {
			// An 8-digit colour is read as alpha first, and its alpha byte of 00 makes the surface
			// background fully transparent.
			m_osurfaceView.setBackgroundColor(Color.parseColor("#0000ff00"));
		} else {
			m_osurfaceView.setBackgroundResource(R.drawable.room_video);
		}
	}

	/**
	 * A signed-in user gets the logout confirmation; otherwise the login screen opens with request
	 * code 1024.
	 */
	private void namePressFunc() {
		String userName=(String)MGPreferences.getData(this, "user_name", "");
		if(userName!=null&&userName.length()>0){
			showLogoutSureDialogPlay();
		}else{
			Intent intent=new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 1024);			
		}
	}
    private void showLogoutSureDialogPlay(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.exit_show));
        builder.setMessage(R.string.exit_app_show);
        builder.setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Local data and the saved name and password are cleared before the request.
                // user_id is still saved, so the logout call below can send it.
                myApp.clearDataFile();
                myApp.userInfo = null ;
                MGPreferences.saveData(MainActivity.this, "user_name", "");
				MGPreferences.saveData(MainActivity.this, "user_pwd", "");

				AsyncHttpClient client=HttpUtil.getClient();
				RequestParams params=new RequestParams();
				params.put("userId",(String) MGPreferences.getData(MainActivity.this, "user_id", ""));
				client.get("http://api.example:8082/user/logout", params, new AsyncHttpResponseHandler(){

					@Override
					public void onFailure(Throwable error, String content) {
						L.e("logout", " onFailure" + content);
					}

					@Override
					public void onSuccess(int i, String s) {
						L.e("logout", " onSuccess" + s);
					}

					// onFinish runs after either success or failure, so the local remote state,
					// both passwords and the label are reset whatever the server answers.
					@Override
					public void onFinish() {
						myApp.allDatas.setRemoteId("");
						myApp.allDatas.setRemoteOn(false);
						myApp.allDatas.settings.AdminPwd="ADMIN_PASSWORD";
						MGPreferences.saveData(MainActivity.this, "operator_pwd", "888888".trim());
						TextView txtNmey=(TextView) findViewById(R.id.tv_mail);
						txtNmey.setText("未登录用户");
						SBUtil.showToast(lv, "退出登陆成功");
						super.onFinish();
					}
				});
            }
        });
        builder.setNegativeButton(R.string.str_cancel, null);
        builder.show();
    }
    
	/**
	 * 摇摆动画
	 */
	private void shake() {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		iv_icon.startAnimation(shake);
	}
	
	/**
	 * Waits 100 ms, then calls startCameraPPPP; an interrupt or any other exception ends the run
	 * silently.
	 */
	class StartPPPPThread implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(100);
				startCameraPPPP();
			} catch (Exception e) {
			}
		}
	}

    @Override
    protected void onStop() {
        super.onStop();
        boolean flag = isAppOnForeground();
        // Leaving the foreground, for example by going home, removes the saved current_pwd and
        // clears content, so showDlaiog does nothing until onResume sets it again.
        if (flag == false) {
            MGPreferences.removeKey(this,"current_pwd");//清除密码
            content = null;
        }
    }

    /**
     * 判断APP应用程序是否在前台运行
     * @return
     */
    public static boolean isAppOnForeground() {
        // Scans the running processes for one that has this package's name and foreground
        // importance; a null process list counts as background.
        ActivityManager activityManager = (ActivityManager) content.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = content.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
    /**
     * Does nothing without content. Otherwise it shows a dialog on that activity whose view button
     * opens MessageActivity and whose close button simply dismisses.
     */
    public static void showDlaiog(String msage){
        if(content == null){
            return ;
        }
        System.out.println("isAppOnForeground");
        AlertDialog.Builder builder=new AlertDialog.Builder(content);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("提醒");
        builder.setMessage(msage);
        builder.setPositiveButton("查看", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent(content, MessageActivity.class);
                content.startActivity(intent);
            }
        });

        builder.setNegativeButton("关闭",null);

        builder.show();
    }

	private void initCamera() {
		Log.i(TAG, "initCamera ****************************1***************************");

	}

    public boolean onDown(MotionEvent e) {
        return false;
    }

	public void onLongPress(MotionEvent e) {
	}

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

	public void onShowPress(MotionEvent e) {
	}

    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
    	// Direction comes from the start event e1 and end event e2; only absolute distances decide
    	// the dominant axis.
    	float left_x = e1.getX();
        float right_x = e2.getX();
        float top_y = e1.getY();
        float buttom_y = e2.getY();
        float len_x;
        float len_y;
        if(left_x > right_x){
        	len_x = left_x - right_x;
        }else{
        	len_x = right_x - left_x;
        }
        
        if(top_y > buttom_y){
        	len_y = top_y - buttom_y;
        }else{
        	len_y = buttom_y - top_y;
        }
        
        // 6 right, 4 left, 2 down, 0 up
        if(len_x > len_y){
        	if(left_x > right_x){
        		if(len_x > MINLEN){
        			if(!isControlDevice){
        				new ControlDeviceTask(6).execute();
        			}
        		} 		
        	}else if(left_x < right_x){
        		if(len_x > MINLEN){
        			if(!isControlDevice){
        				new ControlDeviceTask(4).execute();
        			}
        		} 
        	}
        }else{
        	if(top_y > buttom_y){
        		if(len_y > MINLEN){
        			if(!isControlDevice){
        				new ControlDeviceTask(2).execute();			
        			}
        		}
        	}else if(top_y < buttom_y){
        		if(len_y > MINLEN){
        			if(!isControlDevice){
        				new ControlDeviceTask(0).execute();
        			}
        		}
        	}
        }
        // Always returns false, so the detector never reports the fling as consumed.
        return false;
    }
    
    /**
     * Builds the popup once; each ControlDeviceTask only changes its text and shows or hides it.
     */
    private void initControlDailog(){
		LayoutInflater layoutInflater = LayoutInflater.from(MainActivity.this);
		View layout = layoutInflater.inflate(R.layout.control_device_view,
				null);
		control_item = (TextView) layout.findViewById(R.id.textView1_play);
		controlWindow = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		controlWindow.setBackgroundDrawable(new ColorDrawable(0));
		controlWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				controlWindow.dismiss();
			}
		});
		controlWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside the popup closes it; returning false lets the event carry on as
				// normal.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					controlWindow.dismiss();
					return false;
				}
				return false;
			}
		});
    }

	/**
	 * onPreExecute and onPostExecute run on the UI thread and bracket the isControlDevice flag,
	 * and doInBackground sends the native commands off the UI thread.
	 */
	private class ControlDeviceTask extends AsyncTask<Void, Void, Integer>{
		private int type;
		public ControlDeviceTask(int type) {
			super();
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isControlDevice = true;


			// Types 6, 4, 0 and 2 show the right, left, up and down labels; any other value leaves
			// the previous text.
			if(type == 6){
				control_item.setText(R.string.right);
			}else if(type == 4){
				control_item.setText(R.string.left);
			}else if(type == 0){
				control_item.setText(R.string.up);
			}else if(type == 2){
				control_item.setText(R.string.down);
			}
			// The popup is dismissed and then re-shown, so a popup still showing is moved to the
			// new spot.
			if (controlWindow != null && controlWindow.isShowing()) {
				controlWindow.dismiss();
			}
			if (controlWindow != null && !controlWindow.isShowing()) {
				// x is half the surface width minus the popup's reported width minus 50, and y is
				// the surface's vertical middle. On a 1080-pixel-wide surface x is 490 minus the
				// popup width.
				controlWindow.showAtLocation(m_osurfaceView, Gravity.NO_GRAVITY,
						m_osurfaceView.getWidth() / 2 - controlWindow.getWidth() - 50,
						m_osurfaceView.getTop() + m_osurfaceView.getHeight() / 2);
			}
			
		}

		@Override
		protected Integer doInBackground(Void... params) {

			// each move is followed by its stop command one second later
			if(type == 6){
				NativeCaller.PPPPPTZControl(strDID, 6);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				NativeCaller.PPPPPTZControl(strDID, 7);
			}else if(type == 4){
				NativeCaller.PPPPPTZControl(strDID, 4);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				NativeCaller.PPPPPTZControl(strDID, 5);
			}else if(type == 0){
				NativeCaller.PPPPPTZControl(strDID, 0);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				NativeCaller.PPPPPTZControl(strDID, 1);
			}else if(type == 2){
				NativeCaller.PPPPPTZControl(strDID, 2);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				NativeCaller.PPPPPTZControl(strDID, 3);
			}

			return 0;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Cleared here, so a new fling is accepted only after the stop command has been sent.
			isControlDevice = false;
			if (controlWindow != null && controlWindow.isShowing()) {
				controlWindow.dismiss();
			}
		}
	}
	private void startVideo()
	{
	}

	private void startCameraPPPP(){
	}

    private void setMirror(){
        Log.d("ip", "setMirror = "+myApp.isMirrorVideo());
        // Sends camera control 5 with value 1 when mirroring is on and 0 otherwise.
        if(!myApp.isMirrorVideo()){
            NativeCaller.PPPPCameraControl(strDID, 5, 0);
        }else{
            NativeCaller.PPPPCameraControl(strDID, 5, 1);
        }
    }


	@Override
	public void BSMsgNotifyData(String did, int type, int param) {
		Log.d("ip", "type:"+type+" param:"+param);
		// Forwards the callback to PPPPMsgHandler as a Message: what is the type, and the Bundle
		// carries the param and the device id.
		Bundle bd = new Bundle();
		Message msg = PPPPMsgHandler.obtainMessage();
		msg.what = type;
		bd.putInt(STR_MSG_PARAM, param);
		bd.putString(STR_DID, did);
		msg.setData(bd);
		PPPPMsgHandler.sendMessage(msg);
		if(type == 0){
			intentbrod.putExtra("ifdrop", param);
			sendBroadcast(intentbrod);/*发出视频播放状态的广播*/
		}
	}

	@Override
	public void BSSnapshotNotify(String did, byte[] imgData, int len) { 

	}

	@Override
	public void callBackSearchResultData(int cameraType, String strMac,
			String strName, String strDeviceID, String strIpAddr, int port)
	{
		
	}

	@Override
	public void callBackUserParams(String did, String user1, String pwd1,
			String user2, String pwd2, String user3, String pwd3)
	{
		
	}

	@Override
	public void CameraStatus(String did, int status) {

		
	}
	
	@Override
	public void CallBackGetStatus(String did, String strResult, int type) {
		// Only type 24577 is handled. The upnp_status value is parsed into a local, and
		// Integer.parseInt throws if the value is not numeric.
		if (type == 24577)
		{
			int mode = -1;
			mode = Integer.parseInt(spitValue(strResult, "upnp_status="));
		}
	}

	private void defaultVideoParams() {
		// Sets brightness to 1 and contrast to 128 locally and shows a toast.
		nBrightness = 1;
		nContrast = 128;
		showToast(R.string.ptz_default_vedio_params);
	}
	
	@Override
	public void callBackCameraParamNotify(String did, int resolution,
			int brightness, int contrast, int mode, int flip,
			int skinMode, int _OnOff_Flicker) {
			// The handler only stores these values; mVideoHandler reads nResolution on the next
			// frame to choose a resolution name.
			nBrightness = brightness;
			nContrast = contrast;
			nResolution = resolution;
			bInitCameraParam = true;			
			Log.d("底层返回数据", "flip:"+flip);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// The first touch position is recorded once while isDown is false, and every event is
		// passed to the gesture detector.
		if(!isDown){
			x1 = ev.getX();
			y1 = ev.getY();
			isDown = true;
		}
		return gt.onTouchEvent(ev);
	}
	
	private void showToast(int resid)
	{
		SBUtil.showToast(this,lv, resid);
	}

	private void addReslution(String resName, boolean resBool){
		// Each UID keeps exactly one entry: any old map is removed and replaced by a one-entry
		// map. Every caller passes the flag it has just set to true.
		if (reslutionlist.size() == 0) {
		} else if (reslutionlist.containsKey(myApp.getVideoUID())) {
			reslutionlist.remove(myApp.getVideoUID());
		}

		Map<Object, Object> reslution = new HashMap<>();
		reslution.put(resName, resBool);
		reslutionlist.put(myApp.getVideoUID(), reslution);
	}

	private void getReslution() {
		// Names are tested in a fixed order and the first match sets its flag to true. Other flags
		// are not cleared, and since addReslution stores a single key, at most one matches.
		if (reslutionlist.containsKey(myApp.getVideoUID())) {
			Map<Object, Object> reslutions = reslutionlist.get(myApp.getVideoUID());
			if (reslutions.containsKey("qvga")) {
				isqvga = true;
			} else if (reslutions.containsKey("vga")) {
				isvga = true;
			} else if (reslutions.containsKey("qvga1")) {
				isqvga1 = true;
			} else if (reslutions.containsKey("vga1")) {
				isvga1 = true;
			} else if (reslutions.containsKey("p720")) {
				isp720 = true;
			} else if (reslutions.containsKey("high")) {
				ishigh = true;
			} else if (reslutions.containsKey("middle")) {
				ismiddle = true;
			} else if (reslutions.containsKey("max")) {
				ismax = true;
			}
		}
	}

	protected void setResolution(int resid){
		Log.d("tag", "setResolution resolution:"+resid);
	}
    private void setViewVisible(){
		getCameraParams();
    }

	private void getCameraParams(){
        // Requests system parameters of kind 2 for the current video UID.
        NativeCaller.PPPPGetSystemParams(myApp.getVideoUID(), 2);
	}

	private String spitValue(String result, String key)
	{
		// Splits the reply on semicolons, trims each pair and drops a leading "var ", then returns
		// the text after the first "=". Example: "var upnp_status=1;" with key "upnp_status="
		// yields "1". A key that matches nothing yields "-1".
		String[] valuePairs = result.split(";");
		String startString = null;
		for (int i = 0; i < valuePairs.length; i++){
			startString = valuePairs[i].trim();
			if (startString.startsWith("var ")){
				startString = startString.substring(4, startString.length());
			}
			// Ending the key with "=" keeps a longer name that shares the prefix from matching.
			if (startString.startsWith(key)){
				return startString.substring((startString.indexOf("=") + 1));
			}
		}
		return "-1";
	}

	@Override
	public void callBaceVideoData(byte[] videobuf, int h264Data,
			int videoDataLen, int width, int height) {
		// Frames are dropped while one is still waiting. The array reference and length are stored
		// for mVideoHandler, which reopens the gate when it is done.
		if(!bDisplayFinished)
			return;
		bDisplayFinished = false;

		videodata = videobuf;
		this.videoDataLen = videoDataLen;
		Message msg = new Message();
		// H264 frames carry their size here and take the renderer path (what 1); other frames are
		// sized later from the decoded bitmap (what 2).
		if(h264Data==1){
			nVideoWidths = width;
			nVideoHeights = height;
			msg.what = 1;
		}else{
			msg.what = 2;
		}
		mVideoHandler.sendMessage(msg);
	}
	
	@Override
	public void callBackH264Data(byte[] h264Frame, int type, int size) {

	}

	@SuppressWarnings("unused")
	@Override
	public void callBackMessageNotify(String did, int msgType, int param) {
		Log.d("tag", "MessageNotify did: "+did+" msgType: "+msgType+" param: "+param);
		switch (msgType)
		{
		// Type 0 for the current device posts what 1 without closing the gate, so mVideoHandler
		// re-renders the stored buffer and then reopens the gate anyway.
		case 0x00:
			if(!did.equals(myApp.getVideoUID()))
				return;
			Message msg = new Message();
			msg.what = 1;
			mVideoHandler.sendMessage(msg);
			break;
		case 0x02:
			// Type 2 stores its parameter as the stream codec type.
			this.nStreamCodecType = param;
			break;
		}
		
	}

	@Override
	public void callBackAudioData(byte[] pcm, int size) {
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {

	}
}
