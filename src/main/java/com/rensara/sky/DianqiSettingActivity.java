/*
 * Manages the rooms of the app's shared data as a vertical column of room tabs in a ScrollView,
 * next to a ViewPager with one settings page per room plus a final "add" entry. Tapping a room tab
 * moves the pager, and tapping the trailing tab opens the add-room dialog. A long press opens a
 * rename/delete menu. Every change goes through myApp.allDatas, then loadRoomsView rebuilds the
 * tabs and the pager adapter is notified. Page changes move the highlight and scroll the chosen
 * tab toward the middle, and the data file is saved in onDestroy.
 */
package com.rensara.sky;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.ui.RoomSpinnerImageAdapter;
import com.rensara.sky.util.SBUtil;
import com.rensara.sky.util.StringUtil;

/**
 * Each tab view's id is its room index, and one more tab at index getRoomsSize() stands for adding
 * a room.
 */
@Deprecated
public class DianqiSettingActivity extends BaseActivity {

	private MingouApplication myApp;
	private ScrollView scrollView;

	private TextView[] toolsTextViews;
	private View[] views;

	private LayoutInflater inflater;

	private String[] roomNamesList;

	/**
	 * Ids below the room count select the matching page, which then fires onPageSelected to update
	 * the highlight. Any higher id can only be the trailing add tab.
	 */
	private View.OnClickListener roomsItemListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() >= myApp.allDatas.getRoomsSize()){
				InputName();
				return ;
			}
			device_pager.setCurrentItem(v.getId());
		}
	};
	
	/**
	 * Only real room tabs get the menu. The add tab is ignored because its id equals the room
	 * count.
	 */
	private View.OnLongClickListener roomsLongListener = new View.OnLongClickListener(){

		@Override
		public boolean onLongClick(View v) {
			final int roomIndex = v.getId();
			if(v.getId() < myApp.allDatas.getRoomsSize()){
				String[] itemStrings= new String[]{"修改房间名称","删除此房间"};
				//至少要保留一个房间
				if(myApp.allDatas.getRoomsSize() == 1){
					itemStrings= new String[]{"修改房间名称"};
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(DianqiSettingActivity.this);
				builder.setIcon(R.mipmap.ic_launcher);
				builder.setTitle("请选择操作");
				builder.setItems(itemStrings, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When only one room is left, the single-item list makes index 0 the only
						// possible choice, so deletion cannot be reached.
						if(which == 0){
							//修改名称
							editRoomName(roomIndex);
						}else{
							//删除房间
							deleteRoom(roomIndex);
						}
					}
				});
				builder.create().show();
			}
			
			// Returning false leaves the long press unconsumed.
			return false;
		}};
	
	
	
	@Override
	protected void initTop() {
		enableTop(true);
		enableBack(true);
		enableNormalTitle(true, "电器设置");
	}

	/* (non-Javadoc)
	 * @see com.rensara.sky.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// setContext hands back the application object itself, so the field and the context
		// binding are set in one call.
		myApp = MingouApplication.getInstance().setContext(this);
	}
	
	/* (non-Javadoc)
	 * @see com.rensara.sky.BaseActivity#initLayouts()
	 */
	@Override
	protected void initLayouts() {
		setContentView(R.layout.activity_devicesetting);
		
	}
	
	/* (non-Javadoc)
	 * @see com.rensara.sky.BaseActivity#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	/**
	 * Prefills the current name and icon, lets the user pick a default name from a popup, and on
	 * OK stores the edited name and icon for the given index.
	 */
	private void editRoomName(final int index){
		LayoutInflater inflater = LayoutInflater.from(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入房间名称");
		View view = inflater.inflate(R.layout.layout_addroom_dialog, null);
		final EditText room_text_edit = (EditText) view.findViewById(R.id.room_text_edit);
		Button popupList = (Button) view.findViewById(R.id.popupList);
		
		if(index >= 0){
			room_text_edit.setText(myApp.allDatas.getRoomName(index));
		}else{
			room_text_edit.setText("新房间");
		}
		
		final Spinner icon_spinner = (Spinner) view.findViewById(R.id.icon_spinner);
		icon_spinner.setAdapter(new RoomSpinnerImageAdapter(this));
		// Icon types are stored as 1-based numeric strings, while spinner positions are 0-based;
		// for example "3" selects position 2.
		icon_spinner.setSelection(Integer.parseInt(myApp.allDatas.getRoomBean(index).getIconType()) - 1);
		
		final String[] itmes= getResources().getStringArray(R.array.room_default_names);
		final ListPopupWindow dianqiListPopupWindow = new ListPopupWindow(this);
        dianqiListPopupWindow.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, itmes));
        dianqiListPopupWindow.setWidth(ListPopupWindow.WRAP_CONTENT);
        dianqiListPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        dianqiListPopupWindow.setModal(true);
        dianqiListPopupWindow.setAnchorView(room_text_edit);
        dianqiListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Entry 0 of room_default_names clears the field so a custom name can be typed,
				// and any other entry copies that name in.
				if(position == 0){
					room_text_edit.setText("");
				}else{
					room_text_edit.setText(itmes[position]);
				}
				dianqiListPopupWindow.dismiss();
			}
		});
  
        popupList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dianqiListPopupWindow.show();
			}
		});
        
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String roomName = room_text_edit
								.getText().toString();
						// A name must be non-blank and at most 10 characters; otherwise only a
						// toast is shown and nothing is stored.
						if (StringUtil.isNotBlank(roomName)) {
							if(roomName.length() > 10){
								SBUtil.showToast(scrollView, "房间名不能超过10个字！");
								return;
							}
							// Converts back to the 1-based icon type, so position 0 is stored as
							// "1".
							int iconType = icon_spinner.getSelectedItemPosition() + 1;
							myApp.allDatas.setRoomName(index, roomName, iconType + "");
							
							// The tab column must be rebuilt and the adapter notified together so
							// that tab ids and pager pages keep the same indices.
							loadRoomsView();
							device_adapter.notifyDataSetChanged();
							
						} else {
							SBUtil.showToast(scrollView, "房间名不能为空");
						}

					}
				}).setNegativeButton("取消", null);

		 
		AlertDialog dialog = builder.create();  
	    // Setting the view on the created dialog with zero spacing puts the custom layout right
	    // against the dialog edges.
	    dialog.setView(view,0,0,0,0);   
	    dialog.show(); 
	}
	
	
	/**
	 * Asks for confirmation, then removes the room and rebuilds the tabs. The pager returns to
	 * page 0 because the deleted index, and every index after it, now points at a different room.
	 */
	private void deleteRoom(final int index){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle("提醒");
		builder.setMessage("请确认是否要删除此房间！");
		builder.setPositiveButton(R.string.str_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						myApp.allDatas.removeRoom(index);
						
						loadRoomsView();
						device_adapter.notifyDataSetChanged();
						device_pager.setCurrentItem(0);
					}
				});
		builder.setNegativeButton(R.string.str_cancel, null);
		builder.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Room changes are only held in memory until the activity is destroyed, and this call is
		// where they are written out.
		myApp.saveDataFile();
	}

	/**
	 * Uses the same dialog layout and validation as editRoomName, but appends a new room instead
	 * of renaming one.
	 */
	public void InputName() {
		LayoutInflater inflater = LayoutInflater.from(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("新房间");
		View view = inflater.inflate(R.layout.layout_addroom_dialog, null);
		final EditText room_text_edit = (EditText) view.findViewById(R.id.room_text_edit);
		Button popupList = (Button) view.findViewById(R.id.popupList);
		final Spinner icon_spinner = (Spinner) view.findViewById(R.id.icon_spinner);
		icon_spinner.setAdapter(new RoomSpinnerImageAdapter(this));
		// This is real text rather than a hint, so it passes the blank and length checks unless
		// the user replaces it.
		room_text_edit.setText("请输入房间名称");
		
		
		final String[] itmes= getResources().getStringArray(R.array.room_default_names);
		final ListPopupWindow dianqiListPopupWindow = new ListPopupWindow(this);
        dianqiListPopupWindow.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, itmes));
        dianqiListPopupWindow.setWidth(ListPopupWindow.WRAP_CONTENT);
        dianqiListPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        dianqiListPopupWindow.setModal(true);
        dianqiListPopupWindow.setAnchorView(room_text_edit);
        dianqiListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(position == 0){
					room_text_edit.setText("");
				}else{
					room_text_edit.setText(itmes[position]);
				}
				dianqiListPopupWindow.dismiss();
			}
		});
  
        popupList.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dianqiListPopupWindow.show();
			}
		});
		
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String roomName = room_text_edit
								.getText().toString();
						if (StringUtil.isNotBlank(roomName)) {
							if(roomName.length() > 10){
								SBUtil.showToast(scrollView, "房间名不能超过10个字！");
								return;
							}
							int iconType = icon_spinner.getSelectedItemPosition() + 1;
							myApp.allDatas.addNewRoom(roomName, iconType + "");
							
							loadRoomsView();
							device_adapter.notifyDataSetChanged();
							
						} else {
							SBUtil.showToast(scrollView, "房间名不能为空");
						}

					}
				}).setNegativeButton("取消", null);

		 
		AlertDialog dialog = builder.create();  
	    dialog.setView(view,0,0,0,0);   
	    dialog.show(); 
	}
	
	/**
	 * Centres the tab on the scroll view. For example, a tab with top 300 and height 60 in a view
	 * 400 tall gives k = 300 - 200 + 30 = 130. ScrollView clamps negative or too-large targets to
	 * its scroll range.
	 */
	private void changeTextLocation(int currentItem) {
		int k = views[currentItem].getTop() - getScrollViewMiddle() + getViewheight(views[currentItem]) / 2;
		scrollView.smoothScrollTo(0, k);
	}

	private int getScrollViewMiddle() {
		// Zero means not yet measured. Before layout the height is 0, so the value is recomputed
		// until a non-zero size is seen, and then cached for good.
		if(scrollViewMiddle == 0){
			scrollViewMiddle = getScrollViewheight() / 2;
		}
		return scrollViewMiddle;
	}

	private int scrollViewMiddle = 0;
	private int getScrollViewheight() {
		// Caches the scroll view's height with the same zero-means-unmeasured rule.
		if(scrllViewWidth == 0){
			scrllViewWidth = scrollView.getBottom() - scrollView.getTop();
		}
		return scrllViewWidth;
	}
	private int scrllViewWidth = 0;
	
	private int getViewheight(View view) {
		return view.getBottom() - view.getTop();
		
	}

	/**
	 * Recreates both parallel arrays and all tab views from the current room list. It needs
	 * inflater from initViews, and it always highlights tab 0 afterwards.
	 */
	private void loadRoomsView() {

		if(myApp.allDatas == null)
			return ;
		
		int roomsSize = myApp.allDatas.getRoomsSize();
		
		// One extra slot holds the trailing add-room tab.
		toolsTextViews = new TextView[roomsSize + 1];
		
		views = new View[roomsSize + 1];
		
		LinearLayout rooms = (LinearLayout) findViewById(R.id.rooms);
		// Old tabs must be removed first, or the rebuilt list would be appended after the stale
		// one.
		rooms.removeAllViews();
		for (int i = 0; i < roomsSize; i++) {
			String title = myApp.allDatas.getRoomName(i);
			addRoomView(i, title);
		}
		
		addRoomView(roomsSize, "添加新房间");
		changeTextColor(0);
	}
	
	/**
	 * The arrays must already be sized to hold index i. Setting the view id to i is what lets both
	 * listeners map a tab back to its room.
	 */
	private void addRoomView(int i, String title) {
		LinearLayout rooms = (LinearLayout) findViewById(R.id.rooms);
		
		View view = inflater
				.inflate(R.layout.item_b_top_nav_layout, null);
		view.setId(i);
		view.setOnClickListener(roomsItemListener);
		view.setOnLongClickListener(roomsLongListener);
		
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(title);
		rooms.addView(view);
		toolsTextViews[i] = text;
		views[i] = view;
	}

	/**
	 * Resets every other tab to a transparent background with white text, then gives the selected
	 * tab the focus background and yellow text. position must be within the tab arrays.
	 */
	private void changeTextColor(int position) {
		for (int i = 0; i < toolsTextViews.length; i++) {
			if (i != position)
				{
				toolsTextViews[i].setBackgroundResource(android.R.color.transparent);
				toolsTextViews[i].setTextColor(getResources().getColor(R.color.common_white_08));
			}
		}
		
		
		toolsTextViews[position].setBackgroundResource(R.drawable.ima_room_focus);
		toolsTextViews[position].setTextColor(getResources().getColor(R.color.font_color_yellowbg));
	}
	
	FragmentPagerAdapter device_adapter;
	private ViewPager device_pager;

	@Override
	protected void initDatas() {
		super.initDatas();
		
		// Without room data there is nothing to show, so the activity closes before creating the
		// pager. This leaves device_pager null for initListeners.
		if(myApp == null || myApp.allDatas == null){
			finish();
			return ;
		}
			
		device_adapter = new RoomPagerAdapter(getSupportFragmentManager());
		
		device_pager = (ViewPager) findViewById(R.id.device_pager);
		device_pager.setAdapter(device_adapter);
		
		// Runs after the adapter exists, because the tab listeners and dialogs call device_pager
		// and device_adapter.
		loadRoomsView();
		
	}

	/**
	 * Pages line up one-to-one with tab indices, including one page for the add-room slot.
	 */
	class RoomPagerAdapter extends FragmentPagerAdapter {
		public RoomPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			// Each page is a RoomsFragment built for its index and loaded immediately, before the
			// pager attaches it.
			Fragment fragment = RoomsFragment.newSettingInstance(i);
			((RoomsFragment) fragment).loadData();
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int i) {
			if (myApp.allDatas == null)
				return "";
			return myApp.allDatas.getRoomName(i %getCount()).toUpperCase();
		}

		@Override
		public int getCount() {
			if (myApp.allDatas == null)
				return 0;
			// The +1 matches the extra add-room tab, so every tab id has a page.
			return myApp.allDatas.getRoomsSize() + 1;
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		scrollView = (ScrollView) findViewById(R.id.tools_scrlllview);
		inflater = LayoutInflater.from(this);
	}
	
	/**
	 * Remembers the last selected page. It starts at 0 to match the highlight set by
	 * loadRoomsView.
	 */
	private  int currentItem = 0;

	
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			if(device_pager.getCurrentItem() != arg0)
				device_pager.setCurrentItem(arg0);
			
			// The highlight and scroll are only redone when the page actually changes, which
			// avoids repeated smooth scrolls to the same tab.
			if(currentItem != arg0){
				changeTextColor(arg0);
				changeTextLocation(arg0);
			}
			
			currentItem = arg0;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	

	@Override
	protected void initListeners() {
		super.initListeners();
		// Guards the early-finish path in initDatas, where the pager was never looked up.
		if(device_pager != null)
			device_pager.setOnPageChangeListener(onPageChangeListener);
		
	}
	
	/**
	 * Starts this screen from any context with an Intent that carries no extras.
	 */
	public static void start(Context context){
		Intent intent = new Intent(context, DianqiSettingActivity.class);
		context.startActivity(intent);
	}

}
