/*
 * Shows a key panel with 23 keys mapped to indexes 0 to 22 of the shared list myApp.yktbtns, and
 * each tap sends, learns or edits the infrared entry at that index. onCreate stores the
 * application singleton before inflating the layout. onContentChanged then runs initViews,
 * initListeners and initDatas in that order, because the last two use the radio group that
 * initViews looks up. onClick resolves a view id to an index and dispatches on isSetting and mode.
 * editButtonDialog changes the bean's addr and channel in place, so later taps use them.
 */
package com.rensara.sky.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.YaokongqiBtnBean;
import com.rensara.sky.devices.irDevice;

import java.util.Objects;

public class RedPlayerPanelActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Action for key taps: 1 sends, 2 opens the edit dialog, 3 learns; only the radio group
     * listener changes it.
     */
    private int mode = 1;
    private MingouApplication myApp;
    private RadioGroup mode_group;
    /**
     * Set in initDatas from the ISSETTING extra; only the value 1 lets mode choose the action, and
     * any other value makes every key send.
     */
    private int isSetting = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        myApp = MingouApplication.getInstance()
                .setContext(this);
        setContentView(R.layout.fragment_red_player);
    }

    @Override
    public void onContentChanged(){
        super.onContentChanged();

        // The toolbar id comes from the R class of the com.luck.picture.lib library;
        // requireNonNull below throws at once if no action bar results.
        Toolbar toolbar = findViewById(com.luck.picture.lib.R.id.toolbar);

        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // initViews must come first: it assigns mode_group, which initListeners and initDatas both
        // dereference.
        initViews();
        //设定数据点击事件
        initListeners();
        initDatas();
    }

    private void initViews() {
        mode_group = findViewById(R.id.bottom_group);
    }

    private void initListeners() {

        // Maps the checked radio button to mode; an id matching none of the three leaves mode
        // unchanged.
        mode_group.setOnCheckedChangeListener((radioGroup, i) -> {
            RadioButton rb = findViewById(radioGroup.getCheckedRadioButtonId());
            if (rb.getId() == R.id.edit_radiobutton) {
                mode = 2;
            } else if (rb.getId() == R.id.study_radiobutton) {
                mode = 3;
            } else if (rb.getId() == R.id.send_radiobutton) {
                mode = 1;
            }
        });
    }

    /**
     * Reads ISSETTING, default 0, and removes the radio group when it is 0, leaving mode at 1 so
     * every tap sends; a null or empty NAME extra falls back to the built-in title.
     */
    private void initDatas(){
        Intent intent = getIntent();
        String _name = intent.getStringExtra("NAME");
        isSetting = intent.getIntExtra("ISSETTING",0);
        if(isSetting==0){
            mode_group.setVisibility(View.GONE);
        }
        String name;
        if (_name == null || _name.isEmpty()==true) {
            name = "硬盘播放器";
        } else name = _name;

        ((TextView) findViewById(R.id.toolbar_title)).setText(name);
    }

    @Override
    public void onClick(View view) {
        // kvalue is the index into myApp.yktbtns for the tapped key; ids without a case return
        // before any lookup, so the list needs at least 23 entries (indexes 0 to 22).
        int kvalue;
        switch (view.getId()) {
            case R.id.text_tv_power: {
                kvalue = 0;
                break;
            }
            case R.id.text_tv_mute_off: {
                kvalue = 1;
                break;
            }
            case R.id.text_tv_up: {
                kvalue = 2;
                break;
            }
            case R.id.text_tv_down: {
                kvalue = 3;
                break;
            }
            case R.id.text_tv_left: {
                kvalue = 4;
                break;
            }
            case R.id.text_tv_right: {
                kvalue = 5;
                break;
            }
            case R.id.text_tv_ok: {
                kvalue = 6;
                break;
            }
            case R.id.text_tv_back: {
                kvalue = 7;
                break;
            }
            case R.id.text_tv_home: {
                kvalue = 8;
                break;
            }
            case R.id.text_tv_menu: {
                kvalue = 9;
                break;
            }
            case R.id.text_tv_vol_sub: {
                kvalue = 10;
                break;
            }
            case R.id.text_tv_vol_add: {
                kvalue = 11;
                break;
            }
            case R.id.text_tv_play: {
                kvalue = 12;
                break;
            }
            case R.id.text_tv_pause: {
                kvalue = 13;
                break;
            }
            case R.id.text_tv_zimu: {
                kvalue = 14;
                break;
            }
            case R.id.text_tv_yuyan: {
                kvalue = 15;
                break;
            }
            case R.id.text_tv_chucang: {
                kvalue = 16;
                break;
            }
            case R.id.text_tv_xianshi: {
                kvalue = 17;
                break;
            }
            case R.id.text_tv_yinpan: {
                kvalue = 18;
                break;
            }
            case R.id.text_tv_prev: {
                kvalue = 19;
                break;
            }
            case R.id.text_tv_next: {
                kvalue = 20;
                break;
            }
            case R.id.text_tv_kuaitui: {
                kvalue = 21;
                break;
            }
            case R.id.text_tv_kuajin: {
                kvalue = 22;
                break;
            }
            default:
                return;
        }
        // Only in settings mode does mode pick the action: 2 edits, 1 sends and any other value
        // learns.
        if(isSetting==1) {
            if (mode == 2) {
                editButtonDialog(kvalue);
            } else if (mode == 1) {
                YaokongqiBtnBean on = myApp.yktbtns.get(kvalue);
                new irDevice().sendInstruction(on.addr, on.channel);
            } else {
                YaokongqiBtnBean on = myApp.yktbtns.get(kvalue);
                new irDevice().learnInstruction(on.addr, on.channel);
            }
        }else{
            YaokongqiBtnBean on = myApp.yktbtns.get(kvalue);
            new irDevice().sendInstruction(on.addr, on.channel);
        }
    }

    /**
     * Fills the dialog from the bean at position, showing channel in decimal and addr in hex; e.g.
     * channel 7 appears as 7 and addr 26 as 1a.
     */
    private void editButtonDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RedPlayerPanelActivity.this);
        final LayoutInflater inflater = LayoutInflater.from(RedPlayerPanelActivity.this);
        @SuppressLint("InflateParams") View alertDialogView = inflater.inflate(
                R.layout.layout_addyaokongqi_dialog, null);

        final EditText addr_tv = alertDialogView.findViewById(R.id.addr_edittext);
        final EditText channel_tv = alertDialogView.findViewById(R.id.chanel_edittext);
        final EditText name_tv = alertDialogView.findViewById(R.id.name_edittext);
        name_tv.setVisibility(View.INVISIBLE);
        alertDialogView.findViewById(R.id.name_textview).setVisibility(View.INVISIBLE);

        YaokongqiBtnBean on = myApp.yktbtns.get(position);
        name_tv.setText(on.name);
        channel_tv.setText("" + on.channel);
        addr_tv.setText(Integer.toHexString(on.addr));

        builder.setTitle("编辑")
                .setPositiveButton(R.string.str_ok, (dialogInterface, i) -> {
                    // Empty or non-numeric text closes the dialog without saving, leaving the
                    // bean untouched.
                    int addr;
                    int chanel;
                    try {
                        // Surrounding spaces are trimmed and hex digits may be upper or lower
                        // case, so 1A and 1a both give 26, while 0x1a is rejected because x is no
                        // hex digit.
                        addr = Integer.parseInt(addr_tv.getText().toString().trim(), 16);
                        chanel = Integer.parseInt(channel_tv.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The name field is hidden but still holds the loaded name, so writing it back
                    // keeps the name; addr and channel are overwritten on the shared bean itself.
                    String name = name_tv.getText().toString();
                    on.name = name;
                    on.addr = addr;
                    on.channel = chanel;
                })
                .setNegativeButton(R.string.str_cancel, null);
        AlertDialog dialog = builder.create();
        // Sets the inflated view with zero spacing on every side.
        dialog.setView(alertDialogView, 0, 0, 0, 0);
        dialog.show();
    }
}
