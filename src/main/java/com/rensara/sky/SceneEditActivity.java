/*
 * Edits the device list of one scene in one room. initDatas takes the room and scene indexes from
 * the intent and builds a pager with one DianqiInSceneFragment per scene device plus one extra
 * page. When the scene has a device, it registers itself as myApp.setting's delegate and starts
 * reading the scene. SceneModeReaded posts to a Handler, which rebuilds the vertical label list
 * and refreshes the pager. The trailing label opens SelectDeviceActivity, and onActivityResult
 * appends the chosen device. Back asks whether to write the scene before finishing.
 */
package com.rensara.sky;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rensara.sky.activity.SelectDeviceActivity;
import com.rensara.sky.data.SceneBean;
import com.rensara.sky.devices.device;
import com.rensara.sky.devices.updateTransaction;
import com.rensara.sky.util.L;

import java.util.ArrayList;
import java.util.List;

public class SceneEditActivity extends BaseActivity implements
		SystemSettingsDelegate {

	FragmentPagerAdapter device_adapter;
	private ViewPager device_pager;
	private LayoutInflater inflater;
	private ArrayList<TextView> toolsTextViews;

	private ArrayList<View> views;
	private ScrollView scrollView;
	private int mSecneIndex = 0;
	private int mRoomIndex = 0;
	/**
	 * Picked in initDatas from the room's scene list; it stays null when the activity finishes
	 * early.
	 */
	private SceneBean mScene = null;

	@Override
	protected void initTop() {
		enableTop(true);
		enableBack(true);
		enableNormalTitle(true, R.string.str_dianqisettinginsecne);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Clears the delegate only if it still points here, so a registration made later by
		// another screen is kept.
		if (myApp != null && myApp.setting != null
				&& myApp.setting.delegate == this) {
			myApp.setting.delegate = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		Intent intent = getIntent();
		// Without app data or settings there is nothing to edit, so the activity closes before
		// reading the intent.
		if (myApp == null || myApp.allDatas == null || myApp.setting == null) {
			finish();
		} else {
			mRoomIndex = intent.getIntExtra("ROOMINDEX", 0);
			mSecneIndex = intent.getIntExtra("SCENEINDEX", 0);
			List<SceneBean> l = myApp.allDatas.getRoomSceneBeans(mRoomIndex);
			// The activity finishes when SCENEINDEX is not below the room's scene count.
			if (mSecneIndex < l.size()) {
				mScene = l.get(mSecneIndex);
			} else {
				finish();
				return;
			}
			// The pager must exist before listeners are attached; initListeners attaches the page
			// listener only when device_pager is set.
			loadDeviceAdapter();
			// Without a scene device, no read is started and no delegate is registered, so the
			// label list is never built by SceneModeReaded.
			if (mScene.getDevice() != null) {
				myApp.setting.delegate = this;
				myApp.setting.startReadScene(mScene.getDevice());
			}
		}
	}

	/**
	 * A fresh adapter is created on every call, so after a device is added the pager rebuilds its
	 * pages with the new count.
	 */
	private void loadDeviceAdapter() {
		device_adapter = new DevicePagerAdapter(getSupportFragmentManager());
		device_pager = (ViewPager) findViewById(R.id.device_pager);
		device_pager.setAdapter(device_adapter);
	}

	/**
	 * Builds one label per scene device and then a final add label, and highlights the first. With
	 * 2 devices the labels get ids 0 and 1, and the add label gets id 2. This uses inflater and
	 * scrollView, which initViews sets.
	 */
	private void loadDevicesView() {
		int size = mScene.getDevice().devices.size();
		L.d(" size = " + size);
		toolsTextViews = new ArrayList<TextView>(size + 1);
		views = new ArrayList<View>(size + 1);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.rooms);
		linearLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			addNameView(mScene.getDevice().devices.get(i).name);
		}
		addNameView("添加");
		changeTextColor(0);
	}

	private void addNameView(String name) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.rooms);
		View view = inflater.inflate(R.layout.item_b_top_nav_layout, null);
		// Ids follow the list size at insertion, so they run 0..n in order and match pager
		// positions.
		view.setId(toolsTextViews.size());
		view.setOnClickListener(dianqiItemListener);

		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setText(name);
		linearLayout.addView(view);
		toolsTextViews.add(textView);
		views.add(view);
	}

	private View.OnClickListener dianqiItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Any id at or past the device count is the trailing add label; with 2 devices, id 2
			// starts device selection and ids 0 and 1 switch pages.
			if (v.getId() >= mScene.getDevice().devices.size()) {
				addDianqi();
			} else {
				device_pager.setCurrentItem(v.getId());
			}
		}
	};

	public void addDianqi() {
		// Request code 1024 is the one onActivityResult checks before adding a device.
		SelectDeviceActivity.Companion.start(SceneEditActivity.this, 1024);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only the presence of an intent and the request code decide the handling; missing extras
		// default to room 0 and device 0.
		if (intent == null) {
			return;
		}
		int roomIndex = intent.getIntExtra("roomIndex", 0);
		int dianqiIndex = intent.getIntExtra("dianqiIndex", 0);
		if (requestCode == 1024) {

			L.d("=============== sceneedit add new  roomindex = "
					+ roomIndex + " dianqiIndex = " + dianqiIndex);

			device dev = myApp.getRoomDevice(roomIndex, dianqiIndex);
			// Appends the chosen device to the scene device, then calls combineIntructions on what
			// addDevice returns.
			mScene.getDevice().addDevice(dev).combineIntructions();
			L.d(" === onActivityResult() size = "
					+ mScene.getDevice().devices.size());

			// The labels and the pager adapter are both rebuilt, so the label count and page count
			// each grow by one.
			loadDevicesView();
			loadDeviceAdapter();
		}
	}

	/**
	 * Last selected page; the labels are restyled only when the selection really changes.
	 */
	private int currentItem = 0;

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			if (device_pager.getCurrentItem() != position) {
				device_pager.setCurrentItem(position);
			}

			// Labels number devices plus one, as do the pages, so every position, including the
			// extra page, has a label to highlight.
			if (currentItem != position) {
				changeTextColor(position);
				changeTextLocation(position);
			}
			currentItem = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Created on the main thread, so the rebuild after a scene read runs on the UI thread whatever
	 * thread the delegate call came from.
	 */
	Handler updateViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			L.i(" === updateIcon roomindex : " + mRoomIndex);
			loadDevicesView();
			device_adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Cached scroll-view height and its half. Zero means not yet measured, so each is measured
	 * again until layout gives a nonzero value.
	 */
	private int scrllViewWidth = 0, scrollViewMiddle = 0;

	/**
	 * Scrolls so the label's centre sits in the middle of the scroll view. For a label with top
	 * 400 and height 80 in a 600-high view, it scrolls to 400 - 300 + 40 = 140.
	 */
	private void changeTextLocation(int position) {
		int x = views.get(position).getTop();
		int y = getScrollViewMiddle();
		int w = getViewheight(views.get(position));
		scrollView.smoothScrollTo(0, x - y + (w / 2));
	}

	/**
	 * Clears every other label to transparent and dim text, then gives the selected one the focus
	 * background and highlight colour.
	 */
	private void changeTextColor(int position) {
		for (int i = 0; i < toolsTextViews.size(); i++) {
			if (i != position) {
				toolsTextViews.get(i)
						.setBackgroundResource(android.R.color.transparent);
				toolsTextViews.get(i).setTextColor(
						getResources().getColor(R.color.common_white_08));
			}
		}
		L.d("set white " + position);
		toolsTextViews.get(position).setBackgroundResource(R.drawable.ima_room_focus);
		toolsTextViews.get(position).setTextColor(
				getResources().getColor(R.color.font_color_yellowbg));
	}

	private int getScrollViewMiddle() {
		if (scrollViewMiddle == 0) {
			scrollViewMiddle = getScrollViewheight() / 2;
		}
		return scrollViewMiddle;
	}

	private int getScrollViewheight() {
		if (scrllViewWidth == 0) {
			scrllViewWidth = scrollView.getBottom() - scrollView.getTop();
		}
		return scrllViewWidth;
	}

	private int getViewheight(View view) {
		return view.getBottom() - view.getTop();
	}

	/**
	 * Pages come from fresh DianqiInSceneFragments keyed by room, scene and position, including
	 * the extra position equal to the device count.
	 */
	class DevicePagerAdapter extends FragmentPagerAdapter {
		public DevicePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return DianqiInSceneFragment.newInstance(mRoomIndex, mSecneIndex,
					position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mScene.getDevice().devices.get(position % getCount()).name.toUpperCase();
		}

		@Override
		public int getCount() {
			L.d(" === getCount() size = "
					+ mScene.getDevice().devices.size());
			// One page more than there are devices, matching the trailing add label.
			return mScene.getDevice().devices.size()+1;
		}

	}

	@Override
	protected void initLayouts() {
		setContentView(R.layout.activity_sceneedit);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		if (device_pager != null) {
			device_pager.setOnPageChangeListener(onPageChangeListener);
		}

		// Pressing back never leaves at once; it always opens the save confirmation first.
		setOnBackListener(new OnBackListener() {

			@Override
			public void onBack() {
				L.d("OnBackListener startWriteScene======= ");
				// 保存情景数据
				saveCurScene();
			}
		});
	}

	private void saveCurScene() {
		new AlertDialog.Builder(this)
				.setTitle("请确认")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setMessage("是否要保存此情景？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Confirm hands the scene device to startWriteScene and then
								// closes; cancel closes without writing.
								myApp.setting.startWriteScene(mScene.getDevice());
								finish();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
	}

	@Override
	protected void initViews() {
		super.initViews();
		scrollView = (ScrollView) findViewById(R.id.tools_scrlllview);
		inflater = LayoutInflater.from(this);
	}

	@Override
	public void deviceDisconnectedWithError(String errorMsg) {
	}

	/**
	 * Ignores dev and success; every read notification triggers a full rebuild of the labels and
	 * pager.
	 */
	@Override
	public void SceneModeReaded(device dev, boolean success) {
		Message msg = new Message();
		updateViewHandler.sendMessage(msg);
	}

	@Override
	public void DeviceUpdatedNotify(device dev, int status) {
	}

	@Override
	public void SceneModeExecuted(String devicehostname, boolean success) {
	}

	@Override
	public void SceneUpdatedNotify(device dev) {
	}

	@Override
	public void SceneModeWrited(device dev, boolean success) {
	}

	@Override
	public void devicesUpdated(updateTransaction ut) {
	}

	@Override
	public void irDeviceIsReply(device dev, boolean isReply, boolean isStudy,
			String key) {
	}

	@Override
	public void InitQingJingMoshi(boolean isIniting) {
	}
}
