/*
 * Extends the room picker so that each page offers both entries and scenes, and passes a timer
 * index through to the result. initDatas lets the parent build the pager and tabs, then swaps in
 * an adapter whose fragments take one listener for entries and one for scenes. Either pick
 * finishes with result code 512, the room, and both dianqiIndex and sceneIndex, with -1 in the one
 * not chosen.
 */
package com.rensara.sky;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.rensara.sky.util.L;

public class SelectDianqiAndSceneActivity extends SelectDianqiActivity {
    /**
     * Stays -1 until initDatas reads the intent. getIntExtra defaults to 0, so a missing extra
     * gives 0 and TIMERINDEX is still sent back.
     */
    private int timer_index = -1;

    @Override
    protected void initDatas() {
        super.initDatas();
        if (myApp == null || myApp.allDatas == null) {
            finish();
        } else {
            // Replaces the adapter the parent set on the same pager. The tabs the parent built
            // still match, because both adapters count the rooms in myApp.allDatas.
            device_adapter = new SceneRoomPagerAdapter(getSupportFragmentManager());
            device_pager.setAdapter(device_adapter);
            Intent intent = getIntent();
            timer_index = intent.getIntExtra("TIMERINDEX", 0);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    class SceneRoomPagerAdapter extends FragmentPagerAdapter {
        public SceneRoomPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            return SceneAddDianqiFragment.newTimerAddDianqiInstance(position, new NewItemClickListener(), new SceneClickListener());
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

    class NewItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            L.d("pressed ======= index = " + position + " roomIndex" + device_pager.getCurrentItem());
            Intent intent = new Intent();
            intent.putExtra("roomIndex", device_pager.getCurrentItem());
            intent.putExtra("dianqiIndex", position);
            intent.putExtra("sceneIndex", -1);
            // Sent only when non-negative, so a caller that passed a negative TIMERINDEX gets none
            // back.
            if (timer_index >= 0) intent.putExtra("TIMERINDEX", timer_index);
            setResult(512, intent);
            finish();
        }
    }

    class SceneClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            L.d("scene pressed ======= index = " + view.getId());
            int roomIndex = device_pager.getCurrentItem();
            L.d("pressed ======= index = " + view.getId() + " roomIndex" + device_pager.getCurrentItem());
            Intent intent = new Intent();
            intent.putExtra("roomIndex", device_pager.getCurrentItem());
            intent.putExtra("dianqiIndex", -1); // disable dian qi
            // The clicked view's id is taken as the scene index.
            intent.putExtra("sceneIndex", view.getId());
            if (timer_index >= 0) intent.putExtra("TIMERINDEX", timer_index);
            setResult(512, intent);
            finish();
        }
    }
}
