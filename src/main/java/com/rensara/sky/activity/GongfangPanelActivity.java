/*
 * Remote-control panel for an amplifier device. It finds the device from the room and device
 * indexes passed in the launching Intent, and uses the NAME extra as the title when present. Each
 * of the fifteen buttons routes to onClick, which turns the button into a command code from 1 to
 * 15 and sends it to that device.
 */
package com.rensara.sky.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.devices.protocolGongfang;
import com.rensara.sky.util.L;

import java.util.Objects;

public class GongfangPanelActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Looked up in onContentChanged and used by every button press. onClick depends on it being
     * set there.
     */
    private protocolGongfang mCurDevice;
    private MingouApplication myApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = MingouApplication.getInstance().setContext(this);

        setContentView(R.layout.fragment_gongfang);

    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        setSupportActionBar(findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);//左上角添加返回图标

        Intent intent = getIntent();
        String devName = intent.getStringExtra("NAME");
        // A missing index extra falls back to 0, which selects the first room or the first device.
        int room = intent.getIntExtra("ROOMINDEX", 0);
        int device = intent.getIntExtra("DIANQIINDEX", 0);

        if (null != devName && !devName.isEmpty()) {
            ((TextView) findViewById(R.id.toolbar_title)).setText(devName);
        } else {
            ((TextView) findViewById(R.id.toolbar_title)).setText("功放");
        }
        // The cast assumes the device stored at that room and device slot is an amplifier.
        mCurDevice = (protocolGongfang) myApp.getRoomDevice(room, device);

        findViewById(R.id.text_tv_power).setOnClickListener(this::onClick);
        findViewById(R.id.text_tv_power_off).setOnClickListener(this::onClick);
        findViewById(R.id.text_tv_mute_on).setOnClickListener(this::onClick);
        findViewById(R.id.text_tv_mute_off).setOnClickListener(this::onClick);
        findViewById(R.id.text_tv_up).setOnClickListener(this::onClick);
        findViewById(R.id.text_tv_down).setOnClickListener(this::onClick);
        findViewById(R.id.text_tv_left).setOnClickListener(this::onClick);
        findViewById(R.id.text_tv_right).setOnClickListener(this::onClick);
        findViewById(R.id.text_tv_ok).setOnClickListener(this::onClick);
        findViewById(R.id.text_tv_back).setOnClickListener(this::onClick);
        findViewById(R.id.text_tv_vol_add).setOnClickListener(this::onClick);
        findViewById(R.id.text_tv_vol_sub).setOnClickListener(this::onClick);
        findViewById(R.id.text_tv_menu).setOnClickListener(this::onClick);
        findViewById(R.id.text_tv_music).setOnClickListener(this::onClick);
        findViewById(R.id.text_tv_tongdao).setOnClickListener(this::onClick);
    }

    @Override
    public void onClick(View v) {
        // Each button maps to one code, for example volume up gives 11. An id not listed returns
        // early, so nothing is sent.
        int hexValue = 0;
        L.i("onClick " + v.getId());
        switch (v.getId()) {
            case R.id.text_tv_power://电源
                hexValue = 1;
                break;
            case R.id.text_tv_power_off://关电源
                hexValue = 2;
                break;
            case R.id.text_tv_mute_on://静音
                hexValue = 3;
                break;
            case R.id.text_tv_mute_off://取消静音
                hexValue = 4;
                break;
            case R.id.text_tv_up://上
                hexValue = 5;
                break;
            case R.id.text_tv_down:// 下
                hexValue = 6;
                break;
            case R.id.text_tv_left://左
                hexValue = 7;
                break;
            case R.id.text_tv_right://右
                hexValue = 8;
                break;
            case R.id.text_tv_ok://确认
                hexValue = 9;
                break;
            case R.id.text_tv_back://返回
                hexValue = 10;
                break;

            case R.id.text_tv_vol_add:
                hexValue = 11;
                break;
            case R.id.text_tv_vol_sub:
                hexValue = 12;
                break;
            case R.id.text_tv_menu:
                hexValue = 13;
                break;
            case R.id.text_tv_music:
                hexValue = 14;
                break;
            case R.id.text_tv_tongdao:
                hexValue = 15;
                break;
            default:
                return;
        }
        // Exactly one command is sent for each press.
        mCurDevice.send(hexValue);
    }

}
