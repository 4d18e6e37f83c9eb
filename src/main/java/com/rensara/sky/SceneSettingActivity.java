/*
 * Shows the rooms as vertical labels beside a pager with one ScenesFragment settings page per
 * room, plus one extra page. initDatas builds the pager adapter and the labels from
 * myApp.allDatas, and closes the activity when that data is missing. Selecting a page highlights
 * its label and scrolls it to the middle of the scroll view. Tapping a label switches to that
 * room's page. onDestroy writes the app data file.
 */
package com.rensara.sky;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rensara.sky.util.L;
import com.rensara.sky.util.SBUtil;
import com.rensara.sky.util.StringUtil;

public class SceneSettingActivity extends BaseActivity {

	FragmentPagerAdapter scene_adapter;
	private ViewPager device_pager;
	private LayoutInflater inflater;

	private TextView[] toolsTextViews;

	private View[] views;
	private ScrollView scrollView;
	private String[] roomNamesList;

	@Override
	protected void initTop() {
		enableTop(true);
		enableBack(true);
		enableNormalTitle(true, "情景设置");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		if (myApp == null || myApp.allDatas == null) {
			finish();
		} else {
			// Created only when app data exists; initListeners relies on device_pager being set
			// here and closes the activity otherwise.
			scene_adapter = new ScenePagerAdapter(getSupportFragmentManager());
			device_pager = (ViewPager) findViewById(R.id.device_pager);
			device_pager.setAdapter(scene_adapter);

			loadRoomsView();
		}
	}

	@Override
	protected void initLayouts() {
		setContentView(R.layout.activity_scenesetting);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves after the base teardown, so setting changes made on these pages are written as the
		// activity closes.
		myApp.saveDataFile();
	}

	private View.OnClickListener roomsItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Label ids equal room indexes; an id at or past the room count opens the name dialog
			// instead of switching pages.
			if (v.getId() >= myApp.allDatas.getRoomsSize()) {
				InputName();
			} else {
				device_pager.setCurrentItem(v.getId());
			}
		}
	};

	/**
	 * Non-blank input rebuilds the labels and refreshes the pager; blank input shows a toast and
	 * changes nothing.
	 */
	public void InputName() {
		final EditText nameEdit = new EditText(this);
		new AlertDialog.Builder(this).setTitle("请输入房间名称")
				.setIcon(android.R.drawable.ic_dialog_info).setView(nameEdit)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String input = nameEdit.getText().toString();
						if (StringUtil.isNotBlank(input)) {
							loadRoomsView();
							scene_adapter.notifyDataSetChanged();
						} else {
							SBUtil.showToast(scrollView, "房间名不能为空");
						}
					}
				}).setNegativeButton("取消", null).show();

	}

	private int currentItem = 0;

	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			if (device_pager.getCurrentItem() != position) {
				device_pager.setCurrentItem(position);
			}

			// The pager has one page more than there are labels, so the bound check skips
			// restyling on that page. With 3 rooms, page 3 has no label.
			if (currentItem != position && position < toolsTextViews.length) {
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
	 * Cached scroll-view height and its half; zero means not yet measured, so measuring repeats
	 * until layout gives a nonzero value.
	 */
	private int scrllViewWidth = 0, scrollViewMiddle = 0;

	/**
	 * Centres the selected label in the scroll view: label top minus half the view height plus
	 * half the label height.
	 */
	private void changeTextLocation(int position) {
		int x = views[position].getTop();
		int y = getScrollViewMiddle();
		int w = getViewheight(views[position]);
		scrollView.smoothScrollTo(0, x - y + (w / 2));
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
	 * Arrays are sized exactly to the room count and the layout is cleared first, so rebuilding
	 * does not duplicate labels. With zero rooms no highlight is applied, since index 0 would not
	 * exist.
	 */
	private void loadRoomsView() {
		int size = myApp.allDatas.getRoomsSize();
		toolsTextViews = new TextView[size];
		views = new View[size];
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.rooms);
		linearLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			addRoomView(i, myApp.allDatas.getRoomName(i));
		}
		if (size > 0) {
			changeTextColor(0);
		}
	}

	/**
	 * The view id is the room index, which roomsItemListener passes straight to the pager.
	 */
	private void addRoomView(int index, String roomName) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.rooms);
		View view = inflater.inflate(R.layout.item_b_top_nav_layout, null);
		view.setId(index);
		view.setOnClickListener(roomsItemListener);

		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setText(roomName);
		linearLayout.addView(view);
		toolsTextViews[index] = textView;
		views[index] = view;
	}

	/**
	 * Resets every other label to transparent and dim text, then marks the selected one with the
	 * focus background and highlight colour.
	 */
	private void changeTextColor(int position) {
		for (int i = 0; i < toolsTextViews.length; i++) {
			if (i != position) {
				toolsTextViews[i]
						.setBackgroundResource(android.R.color.transparent);
				toolsTextViews[i].setTextColor(getResources().getColor(
						R.color.common_white_08));
			}
		}
		L.d("set white " + position);
		toolsTextViews[position]
				.setBackgroundResource(R.drawable.ima_room_focus);
		toolsTextViews[position].setTextColor(getResources().getColor(
				R.color.font_color_yellowbg));
	}

	class ScenePagerAdapter extends FragmentPagerAdapter {
		public ScenePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A settings fragment is made for every position, including the extra one equal to the
			// room count.
			return ScenesFragment.newSettingInstance(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Missing app data gives an empty title, and getCount gives zero pages.
			if (myApp.allDatas == null) {
				return "";
			}
			return myApp.allDatas.getRoomName(position % getCount())
					.toUpperCase();
		}

		@Override
		public int getCount() {
			if (myApp.allDatas == null) {
				return 0;
			}
			// Room count plus one extra page, one more than there are labels.
			return myApp.allDatas.getRoomsSize() + 1;
		}

	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// Reached when initDatas closed the activity early and never set up the pager; stopping
		// here avoids attaching a listener to nothing.
		if (device_pager == null) {
			finish();
			return;
		}
		device_pager.setOnPageChangeListener(onPageChangeListener);
	}

	@Override
	protected void initViews() {
		super.initViews();
		scrollView = (ScrollView) findViewById(R.id.tools_scrlllview);
		inflater = LayoutInflater.from(this);
	}
}
