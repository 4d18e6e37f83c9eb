/*
 * Shows a key panel whose keys map to fixed indexes in the shared list myApp.yktbtns, and each tap
 * sends, learns or edits the infrared entry at that index. onCreate stores the application
 * singleton and then inflates the layout. onContentChanged runs once the content view is set; it
 * wires the toolbar and the mode radio group, and takes the title and settings flag from the
 * launching Intent. onClick turns a view id into an index and dispatches on isSetting and mode.
 * editButtonDialog rewrites the chosen bean's addr and channel in place, so later taps on that key
 * use the new values.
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

public class RedDiangePanelActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Action for key taps: 1 sends, 2 opens the edit dialog, 3 learns; only the radio group
     * listener changes it, and it is read only when isSetting is 1.
     */
    private int mode = 1;
    private MingouApplication myApp;
    private RadioGroup mode_group;
    /**
     * Copied from the ISSETTING extra, default 0; only the value 1 lets mode choose the action,
     * and any other value makes every key send.
     */
    private int isSetting=0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        myApp = MingouApplication.getInstance()
                .setContext(this);
        setContentView(R.layout.fragment_red_song);
    }

    @Override
    public void onContentChanged(){
        super.onContentChanged();

        // The toolbar id comes from the R class of the com.luck.picture.lib library, so the
        // inflated layout must contain a view with that id.
        Toolbar toolbar = findViewById(com.luck.picture.lib.R.id.toolbar);

        setSupportActionBar(toolbar);
        // requireNonNull makes a missing action bar fail here with a NullPointerException rather
        // than later.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // mode_group must be assigned before initListeners, which attaches a listener to it and
        // would otherwise throw a NullPointerException.
        mode_group = findViewById(R.id.bottom_group);
        //设定数据点击事件
        initListeners();
        Intent intent = getIntent();
        String _name = intent.getStringExtra("NAME");
        isSetting = intent.getIntExtra("ISSETTING",0);
        // Without the settings flag the radio group is removed from the layout (GONE), so mode
        // stays 1 and only sending is reachable.
        if(isSetting==0){
            mode_group.setVisibility(View.GONE);
        }
        String name;
        // A missing or empty NAME extra falls back to the built-in title.
        if (_name == null || _name.isEmpty()==true) {
            name = "点歌机";
        } else name = _name;

        ((TextView) findViewById(R.id.toolbar_title)).setText(name);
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

    @Override
    public void onClick(View view) {
        // Each case sets kvalue, the index into myApp.yktbtns for that key; ids without a case
        // return before any lookup, so the list needs at least 11 entries (indexes 0 to 10).
        int kvalue;
        switch (view.getId()) {
            case R.id.text_tv_power: {
                kvalue = 0;
                break;
            }
            case R.id.text_tv_power_off: {
                kvalue = 1;
                break;
            }
            case R.id.text_tv_mute: {
                kvalue = 2;
                break;
            }
            case R.id.text_tv_play: {
                kvalue = 3;
                break;
            }
            case R.id.text_tv_next: {
                kvalue = 4;
                break;
            }
            case R.id.text_tv_banchang: {
                kvalue = 5;
                break;
            }
            case R.id.text_tv_replay: {
                kvalue = 6;
                break;
            }
            case R.id.text_tv_vol_add: {
                kvalue = 7;
                break;
            }
            case R.id.text_tv_vol_minus: {
                kvalue = 8;
                break;
            }
            case R.id.text_tv_mac_add: {
                kvalue = 9;
                break;
            }
            case R.id.text_tv_mac_minus: {
                kvalue = 10;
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
     * addr 255 appears as ff and is parsed back with radix 16 to 255.
     */
    private void editButtonDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RedDiangePanelActivity.this);
        final LayoutInflater inflater = LayoutInflater.from(RedDiangePanelActivity.this);
        @SuppressLint("InflateParams") View alertDialogView = inflater.inflate(
                R.layout.layout_addyaokongqi_dialog, null);

        final EditText addr_tv = (EditText) alertDialogView.findViewById(R.id.addr_edittext);
        final EditText channel_tv = (EditText) alertDialogView.findViewById(R.id.chanel_edittext);
        final EditText name_tv = (EditText) alertDialogView.findViewById(R.id.name_edittext);
        name_tv.setVisibility(View.INVISIBLE);
        alertDialogView.findViewById(R.id.name_textview).setVisibility(View.INVISIBLE);
        YaokongqiBtnBean on = myApp.yktbtns.get(position);
        name_tv.setText(on.name);
        channel_tv.setText("" + on.channel);
        addr_tv.setText(Integer.toHexString(on.addr));

        builder.setTitle("编辑")
                .setPositiveButton(R.string.str_ok, (dialogInterface, i) -> {
                    // Empty or non-numeric text closes the dialog here, before any field of the
                    // bean is changed.
                    int addr;
                    int chanel;
                    try {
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
