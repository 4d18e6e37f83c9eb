/*
 * Turns button taps on a media-player remote screen into numeric key codes and sends them to one
 * player device. initDatas looks up that device from the room and device indexes passed in the
 * launching intent, and replaces the fixed title with the passed name. onClick needs that device
 * to be set; it maps each known view id to a code from 1 to 25 and hands any other id to the base
 * class. The long-click and touch handlers consume nothing, so views keep their default behaviour.
 */
package com.rensara.sky;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.rensara.sky.devices.protocolPlayer;
import com.rensara.sky.util.L;

public class PlayerPanelActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener{

    /**
     * Resolved once in initDatas; every recognised click sends through it.
     */
    private protocolPlayer mCurDevice;

    @Override
    protected void initTop() {
        enableTop(true);
        enableBack(true);
        enableNormalTitle(true, "硬盘播放器");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayouts() {
        setContentView(R.layout.fragment_player);
    }


    @Override
    protected void initViews() {
    }


    @Override
    protected void initListeners() {
        super.initListeners();

    }

    @Override
    protected void initDatas() {
        super.initDatas();

        Intent intent = getIntent();
        String name = intent.getStringExtra("NAME");
        int roomIndex = intent.getIntExtra("ROOMINDEX", 0);
        int index = intent.getIntExtra("DIANQIINDEX", 0);
        // Missing extras default to index 0, so an intent without them picks the first device of
        // the first room; the cast throws if the entry at that position is not a protocolPlayer.
        mCurDevice = (protocolPlayer) myApp.getRoomDevice(roomIndex, index);

        enableNormalTitle(true, name);

    }

    @Override
    @SuppressLint("InflateParams")
    public void onClick(View v) {
        L.i("onClick "+ v.getId());

        int key;
        // Codes do not follow the order of the cases: up sends 5 and down sends 6.
        switch (v.getId()) {
            case R.id.text_tv_power:  key=1; break;
            case R.id.text_tv_power_off:  key=2; break;
            case R.id.text_tv_mute_on:  key=3; break;
            case R.id.text_tv_mute_off:  key=4; break;
            case R.id.text_tv_down:  key=6; break;
            case R.id.text_tv_up:  key=5; break;
            case R.id.text_tv_left:  key=7; break;
            case R.id.text_tv_right:  key=8; break;
            case R.id.text_tv_ok:  key=9; break;
            case R.id.text_tv_back:  key=10; break;
            case R.id.text_tv_vol_add:  key=11; break;
            case R.id.text_tv_vol_sub:  key=12; break;
            case R.id.text_tv_menu:  key=13; break;
            case R.id.text_tv_zimu:  key=14; break;
            case R.id.text_tv_yuyan:  key=15; break;
            case R.id.text_tv_chucang:  key=16; break;
            case R.id.text_tv_xianshi:  key=17; break;
            case R.id.text_tv_home:  key=18; break;
            case R.id.text_tv_yinpan:  key=19; break;
            case R.id.text_tv_stop:  key=20; break;
            case R.id.text_tv_pause:  key=21; break;
            case R.id.text_tv_kuaitui:  key=22; break;
            case R.id.text_tv_kuajin:  key=23; break;
            case R.id.text_tv_prev:  key=24; break;
            case R.id.text_tv_next:  key=25; break;
            default:
                // Ids outside the table go to the base class and send nothing to the device.
                super.onClick(v);
                return;
        }

        mCurDevice.send(key);
    }



    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed, so Android still delivers the click
        // when the finger lifts.
        return false;
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }


}
