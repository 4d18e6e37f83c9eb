/*
 * Lets the user pick an entry from one room and returns the choice to the caller. A column of room
 * tabs inside a ScrollView is kept in step with a ViewPager that holds one fragment per room. A
 * tab click moves the pager, and a page change highlights the tab and scrolls it to the middle. A
 * pick sets result code 512 with the current room and the entry's position, then finishes.
 * initDatas needs the inflater from initViews to build the tabs, and initListeners attaches the
 * page listener only if initDatas has already created the pager.
 */
package com.rensara.sky;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rensara.sky.util.L;

public class SelectDianqiActivity extends BaseActivity {
    private String[] roomNamesList;
    private TextView[] toolsTextViews;
    private View[] views;
    private ScrollView scrollView;
    protected ViewPager device_pager;
    protected LayoutInflater inflater;
    FragmentPagerAdapter device_adapter;

    /**
     * Each tab's view id is its room index, set in addRoomView, so the id selects the page
     * directly.
     */
    private View.OnClickListener roomsItemListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            device_pager.setCurrentItem(v.getId());
        }
    };

    @Override
    protected void initTop() {
        enableTop(true);
        enableBack(true);
        enableNormalTitle(true, "电器选择");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayouts() {
        setContentView(R.layout.activity_devicesetting);
    }

    @Override
    public void onClick(View view){
        super.onClick(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Page whose tab is highlighted. It starts at 0 to match the tab that loadRoomsView highlights
     * first.
     */
    private int currentItem = 0;
    /**
     * Cached scroll view height; 0 means it has not been measured yet.
     */
    private int scrllViewWidth = 0;
    private int scrollViewMiddle = 0;

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (SelectDianqiActivity.this.device_pager.getCurrentItem() != position) {
                SelectDianqiActivity.this.device_pager.setCurrentItem(position);
            }
            // Highlighting and scrolling run only when the page really changed.
            if (currentItem != position) {
                changeTextColor(position);
                changeTextLocation(position);
            }
            currentItem = position;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }
    };

    private void changeTextLocation(int position) {

        // Scrolls so the tab's centre sits in the middle of the scroll view. For example, a tab at
        // top 400 with height 80 in a 600-high view gives 400 - 300 + 40 = 140.
        int left = views[position].getTop() - getScrollViewMiddle()
                + getViewheight(views[position]) / 2;

        scrollView.smoothScrollTo(0, left);

    }

    private int getScrollViewMiddle() {

        // Zero means not computed yet. If the view hasn't been laid out, its height is still 0, so
        // the value is worked out again on the next call.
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
     * Rebuilds the tab column from myApp.allDatas. removeAllViews keeps a repeated call from
     * stacking old tabs, and the arrays are sized to the room count that addRoomView indexes into.
     */
    private void loadRoomsView() {
        int count = myApp.allDatas.getRoomsSize();
        toolsTextViews = new TextView[count];
        views = new View[count];
        LinearLayout tools_layout = (LinearLayout) findViewById(R.id.rooms);
        tools_layout.removeAllViews();
        for (int i = 0; i < count; i++) {
            addRoomView(i, myApp.allDatas.getRoomName(i));
        }
        // changeTextColor reads toolsTextViews[id], so with no rooms there is nothing to
        // highlight.
        if (count > 0) {
            changeTextColor(0);
        }
    }

    /**
     * 添加一个栏目项
     */
    private void addRoomView(int visible, String visibleName) {
        LinearLayout tools_layout = (LinearLayout) findViewById(R.id.rooms);
        View view = inflater.inflate(R.layout.item_b_top_nav_layout, null);
        // The id doubles as the room index that roomsItemListener reads back.
        view.setId(visible);
        view.setOnClickListener(roomsItemListener);
        TextView tools_textview = (TextView) view.findViewById(R.id.text);
        tools_textview.setText(visibleName);
        tools_layout.addView(view);
        toolsTextViews[visible] = tools_textview;
        views[visible] = view;
    }
    /**
     * 改变tab的颜色
     *
     * @param id
     */
    private void changeTextColor(int id) {

        // Every other tab is reset before the chosen one is highlighted, so exactly one tab shows
        // the focus background.
        for (int i = 0; i < toolsTextViews.length; i++) {

            if (i != id) {
                toolsTextViews[i].setBackgroundResource(android.R.color.transparent);
                toolsTextViews[i].setTextColor(getResources().getColor(R.color.common_white_08));
            }
        }
        toolsTextViews[id].setBackgroundResource(R.drawable.ima_room_focus);
        toolsTextViews[id].setTextColor(getResources().getColor(R.color.font_color_yellowbg));
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // Without the app data there are no rooms to show, so the activity closes.
        if (myApp == null || myApp.allDatas == null){
            finish();
        } else {
            device_adapter = new RoomPagerAdapter(getSupportFragmentManager());
            device_pager = (ViewPager) findViewById(R.id.device_pager);
            device_pager.setAdapter(device_adapter);
            Intent intent = getIntent();
            // Tabs are built after the pager has its adapter; both read the same room count.
            loadRoomsView();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        scrollView = (ScrollView) findViewById(R.id.tools_scrlllview);
        inflater = LayoutInflater.from(this);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The pager exists only if initDatas ran and did not finish early.
        if (device_pager != null) {
            device_pager.setOnPageChangeListener(onPageChangeListener);
        }
    }

    class RoomPagerAdapter extends FragmentPagerAdapter {
        public RoomPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            // Each page gets its own ItemClickListener, so a pick in any room's fragment ends up
            // in this activity's result.
            return SceneAddDianqiFragment.newSceneAddDianqiInstance(position, new ItemClickListener());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return myApp.allDatas.getRoomName(position % getCount()).toUpperCase();
        }

        @Override
        public int getCount() {
            return myApp.allDatas.getRoomsSize();
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
             L.d("pressed ======= index = " + position + " roomIndex" + device_pager.getCurrentItem());
            Intent intent = new Intent();
            // The room comes from the pager's current page, which is the room on screen when the
            // entry is tapped.
            intent.putExtra("roomIndex", device_pager.getCurrentItem());
            intent.putExtra("dianqiIndex", position);
            setResult(512, intent);
            finish();
        }
    }
}
