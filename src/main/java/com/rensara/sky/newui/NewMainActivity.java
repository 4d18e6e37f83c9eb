/*
 * Hosts a four-tab screen whose bottom radio group swaps fragments in one content container, and
 * receives the application's socket connection messages. onCreate either redirects to the splash
 * screen or loads the app data, registers connectHandler as the application's static handler and
 * starts the socket. onResume registers the handler again and rebuilds the connection when the
 * device manager exists, remote mode is off and it is disconnected. Fragments are created the
 * first time their tab is picked and afterwards only hidden or shown. onDestroy unregisters the
 * handler and the static context only if they still refer to this instance.
 */
package com.rensara.sky.newui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bluemor.reddotface.util.Util;
import com.rensara.sky.BaseActivity;
import com.rensara.sky.R;
import com.rensara.sky.SplashActivity;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.devices.yitijiDevice;
import com.rensara.sky.util.L;
import com.rensara.sky.util.SBUtil;

@Deprecated
public class NewMainActivity extends BaseActivity {

	MingouApplication myApp = null;
	FragmentManager fragmentManager;
	RadioGroup rg;

	/**
	 * The first tab's fragment exists from the start, because initViews adds it directly; the
	 * other three stay null until their tab is first chosen.
	 */
	private FragmentAll testFragment1 = new FragmentAll();

	private FragmentRoom testFragment2;
	private FragmentLeibie testFragment3;
	private FragmentSetting testFragment4;

	private Handler connectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			L.e(" =====  Receive Message = " + msg.what);
			// Message 1 only shows a toast, 4 marks the socket connected and 5 marks it
			// disconnected; all three expect a String in obj.
			switch (msg.what) {
				case 1: {
					String text = (String) msg.obj;
					SBUtil.showToast(rg, text);
					break;
				}
				case 4: {
					String text = (String) msg.obj;
					SBUtil.showToast(rg, text);
					myApp.bSocketConnect = true;

					// Once connected, a new yitijiDevice immediately sends query_jihuo.
					yitijiDevice device = new yitijiDevice();
					device.query_jihuo();


				}
				break;
				case 5: {
					String text = (String) msg.obj;
					SBUtil.showToast(rg, text);
					myApp.bSocketConnect = false;
					break;
				}
				default:
					break;

			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Util.initImageLoader(this);
		content = this;
		// When the application status is -1, the user is sent to SplashActivity and this activity
		// returns before myApp is assigned.
		if (MingouApplication.mAppStatus == -1) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		myApp = MingouApplication.getInstance();
		myApp.setContext(this);
		if (myApp.allDatas == null) {
			myApp.initData();

		}

		// The handler is registered before socketConnect so that connection results reach this
		// activity.
		MingouApplication.handler = connectHandler;
		myApp.socketConnect();
	}

	public static Context content = null;

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("view", "onResume");

		MingouApplication.handler = connectHandler;

		myApp.setting.setMessageHandler(connectHandler);
		if (myApp.setting.devicemgr != null) {
			if (myApp.allDatas.getRemoteOn() == false) {
				// The old socket is closed before a new one is opened, and only then is the device
				// manager asked to connect.
				if (myApp.setting.devicemgr.isConnected() == false) {
					L.d("do connect = ");
					myApp.socketClose();
					myApp.socketConnect();
					myApp.setting.devicemgr.connect();
				}
			}
		}

	}

	@Override
	protected void initLayouts() {

		setContentView(R.layout.activity_newmain);

	}

	@Override
	protected void initViews() {
		fragmentManager = getSupportFragmentManager();
		// rb1 is checked in initListeners before the change listener is attached, so that check
		// never runs the listener; the first fragment has to be added here instead.
		getSupportFragmentManager().beginTransaction().add(R.id.content, testFragment1).commit();

	}

	@Override
	protected void initListeners() {

		rg = (RadioGroup) this.findViewById(R.id.rgHomeMenu);
		RadioButton rb1 = (RadioButton) findViewById(R.id.bottom_tabbar_rb_1);
		rb1.setChecked(true);

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				FragmentTransaction transaction = fragmentManager.beginTransaction();

				// Hiding every created fragment first leaves only the selected one visible after
				// the commit.
				hideFragments(transaction);
				switch (checkedId) {
					case R.id.bottom_tabbar_rb_1:
						if (testFragment1 == null) {
							testFragment1 = new FragmentAll();
							transaction.add(R.id.content, testFragment1);
						} else {
							transaction.show(testFragment1);
						}

						// Only the first tab makes its fragment the settings delegate.
						myApp.setting.delegate = testFragment1;
						break;

					case R.id.bottom_tabbar_rb_2:

						if (testFragment2 == null) {
							testFragment2 = new FragmentRoom();
							transaction.add(R.id.content, testFragment2);
						} else {
							transaction.show(testFragment2);
						}
						break;

					case R.id.bottom_tabbar_rb_3:

						if (testFragment3 == null) {
							testFragment3 = new FragmentLeibie();
							transaction.add(R.id.content, testFragment3);
						} else {
							transaction.show(testFragment3);
						}
						break;
					case R.id.bottom_tabbar_rb_4:

						if (testFragment4 == null) {
							testFragment4 = new FragmentSetting();
							transaction.add(R.id.content, testFragment4);
						} else {
							transaction.show(testFragment4);
						}
						break;
				}
				transaction.commit();

			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i("view", "onSaveInstanceState");
	}

	private void hideFragments(FragmentTransaction f) {
		if (testFragment1 != null) {
			f.hide(testFragment1);
		}
		if (testFragment2 != null) {
			f.hide(testFragment2);
		}
		if (testFragment3 != null) {
			f.hide(testFragment3);
		}
		if (testFragment4 != null) {
			f.hide(testFragment4);
		}
	}

	@Override
	protected void onDestroy() {
		connectHandler.removeCallbacksAndMessages(null);
		// The static handler and context are cleared only if they still point here, so a newer
		// instance's registration is kept.
		if (MingouApplication.handler == connectHandler) {
			MingouApplication.handler = null;
		}
		if (content == this) {
			content = null;
		}
		super.onDestroy();
	}

	public final static int VIDEO_TYPE = 3;

}
