/*
 * Shows a key panel in which taps on twelve keys map to indexes 0 to 11 of the shared list
 * myApp.yktbtns. The text_tv_tongdao key instead opens a bottom sheet, and its result arrives in
 * onAction as an offset index of 13 and up. onCreate stores the application singleton and inflates
 * the layout; onContentChanged then sets up the toolbar, title, hidden keys and mode radio group,
 * and reads the ISSETTING extra. Both onClick and onAction dispatch on isSetting and mode to send,
 * learn or open editButtonDialog. That dialog rewrites a bean's addr and channel in place.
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
import com.rensara.sky.inter.OnActionListener;
import com.rensara.sky.sheetdialog.SimpleBottomSheetDialogFragment;

import java.util.Objects;

public class RedGongfangPanelActivity extends BaseActivity implements View.OnClickListener, OnActionListener {
    /**
     * Action for taps and bottom-sheet picks: 1 sends, 2 edits, 3 learns; only the radio group
     * listener changes it.
     */
    private int mode = 1;
    private MingouApplication myApp;
    /**
     * Keeps its default 0 until it is read at the end of onContentChanged; only the value 1 lets
     * mode choose the action.
     */
    private int isSetting = 0;
    private RadioGroup mode_group;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        myApp = MingouApplication.getInstance()
                .setContext(this);
        setContentView(R.layout.fragment_red_gongfang);
    }

    @Override
    public void onContentChanged(){
        super.onContentChanged();

        // The toolbar id comes from the R class of the com.luck.picture.lib library;
        // requireNonNull below throws at once if no action bar results.
        Toolbar toolbar = findViewById(com.luck.picture.lib.R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        String _name = intent.getStringExtra("NAME");
        String name;
        // A missing or empty NAME extra falls back to the built-in title.
        if (_name == null || _name.isEmpty()==true) {
            name = "功放";
        } else name = _name;
        ((TextView) findViewById(R.id.toolbar_title)).setText(name);

        // initViews must run before initListeners because it assigns mode_group, which
        // initListeners and the ISSETTING check below both dereference.
        initViews();
        //设定数据点击事件
        initListeners();
        isSetting = intent.getIntExtra("ISSETTING",0);
        if(isSetting==0){
            mode_group.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the power-off and mute-on keys with INVISIBLE, so they keep their space in the layout;
     * onClick has no case for either id, so a tap on them would only reach the default return.
     */
    private void initViews() {
        mode_group = findViewById(R.id.bottom_group);
        //增加按键，隐藏
        findViewById(R.id.text_tv_power_off).setVisibility(View.INVISIBLE);
        findViewById(R.id.text_tv_mute_on).setVisibility(View.INVISIBLE);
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
        // kvalue is the index into myApp.yktbtns for the tapped key, so the list needs at least 12
        // entries for these keys.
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
            case R.id.text_tv_music: {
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
            // This key has no list index of its own: it opens a bottom sheet tagged TYPE_TONGDAO
            // with this activity as listener and returns, and onAction handles that same type
            // string.
            case R.id.text_tv_tongdao: {
                SimpleBottomSheetDialogFragment.Companion.start(getSupportFragmentManager(), "TYPE_TONGDAO", this);
                return;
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

    @Override
    public void onAction(String type, Object obj) {
        // Other type strings are ignored; type itself must be non-null because equals is called on
        // it.
        if(type.equals("TYPE_TONGDAO")){
            int index = ((int)(Integer)obj)+12+1;
            if(isSetting==1) {
                    if (mode == 2) {
                        editButtonDialog(index);
                    } else if (mode == 1) {
                        if(myApp.yktbtns.size()<=index) {
                            index = myApp.yktbtns.size()-1;
                        }
                        YaokongqiBtnBean on = myApp.yktbtns.get(index);
                        new irDevice().sendInstruction(on.addr, on.channel);
                    } else {
                        if(myApp.yktbtns.size()<=index) {
                            index = myApp.yktbtns.size()-1;
                        }
                        YaokongqiBtnBean on = myApp.yktbtns.get(index);
                        new irDevice().learnInstruction(on.addr, on.channel);
                    }
                }
                else{
                    if(myApp.yktbtns.size()<=index) {
                        index = myApp.yktbtns.size()-1;
                    }
                    YaokongqiBtnBean on = myApp.yktbtns.get(index);
                    new irDevice().sendInstruction(on.addr, on.channel);
                }
        }
    }

    /**
     * Fills the dialog from the bean at position, showing channel in decimal and addr in hex; e.g.
     * addr 255 appears as ff and is parsed back with radix 16 to 255.
     */
    private void editButtonDialog(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(RedGongfangPanelActivity.this);
        final LayoutInflater inflater = LayoutInflater.from(RedGongfangPanelActivity.this);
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
                    // Empty or non-numeric text closes the dialog before any field is changed.
                    int addr;
                    int chanel;
                    try {
                        // Hex text above 7fffffff overflows parseInt and takes the same early
                        // return, as does a negative addr, which toHexString shows as eight digits
                        // starting with 8 to f.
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
