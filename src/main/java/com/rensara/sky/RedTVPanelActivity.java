/*
 * Drives an infrared TV remote screen whose buttons send, relearn or edit stored IR entries.
 * initViews sizes the buttons from the window width held in ETGlobal and registers this activity
 * as their listener. initListeners tracks the send, edit and learn radio group in mode, and
 * initDatas reads ISSETTING and hides that group when it is 0. onClick maps each view id to an
 * index into myApp.yktbtns; depending on isSetting and mode, it sends that entry's address and
 * channel, learns into it, or opens editButtonDialog to change it in place. initViews must run
 * before initListeners and initDatas, because both use mode_group.
 */
package com.rensara.sky;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rensara.sky.data.YaokongqiBtnBean;
import com.rensara.sky.devices.irDevice;

import et.song.global.ETGlobal;
import et.song.tool.ETWindow;

public class RedTVPanelActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener{


    private int mLongKey = 0;

    /**
     * Holds the send, edit and learn radio buttons; found in initViews and hidden by initDatas
     * outside setting mode.
     */
    RadioGroup mode_group;

    /**
     * 1 sends, 2 opens the edit dialog, and any other value learns; it starts at 1, so clicks send
     * until the radio group reports a change.
     */
    int mode = 1;
    /**
     * Taken from the ISSETTING extra. Only 1 lets mode decide what a click does, any other value
     * always sends, and only 0 hides the radio group.
     */
    int isSetting = 0;

    @Override
    protected void initTop() {
        enableTop(true);
        enableBack(true);
        enableNormalTitle(true, "红外按键设置");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayouts() {
        setContentView(R.layout.fragment_tv);
    }

    @Override
    protected void initViews() {

        mode_group = (RadioGroup) findViewById(R.id.bottom_group);

        // The window size is stored in static ETGlobal fields and clamped to at least 320 by 240,
        // so the subtractions below never go negative: at width 320, (W - 160) / 4 is 40 and (W -
        // 80) / 5 is 48.
        ETGlobal.W = ETWindow.GetWindowWidth(this);
        ETGlobal.H = ETWindow.GetWindowHeight(this);
        if (ETGlobal.W < 320)
            ETGlobal.W = 320;
        if (ETGlobal.H < 240)
            ETGlobal.H = 240;
        Log.i("W", String.valueOf(ETGlobal.W));
        Log.i("H", String.valueOf(ETGlobal.H));

        //电源
        TextView view = (TextView) findViewById(R.id.text_tv_power);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view.setBackgroundResource(R.drawable.ic_power_selector);
        // Power and home are square, a fifth of the width after subtracting 80: a 720 wide window
        // gives (720 - 80) / 5 = 128.
        view.getLayoutParams().width = (ETGlobal.W - 80) / 5;
        view.getLayoutParams().height = (ETGlobal.W - 80) / 5;
        //主页
        view = (TextView) findViewById(R.id.text_tv_home);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view.setBackgroundResource(R.drawable.ic_home_selector);
        view.getLayoutParams().width = (ETGlobal.W - 80) / 5;
        view.getLayoutParams().height = (ETGlobal.W - 80) / 5;

        //静音
        view = (TextView) findViewById(R.id.text_tv_mute);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view.setBackgroundResource(R.drawable.btn_style_white);
        // Mute, menu, digits and back share a 4:3 box: at width 720 that is (720 - 160) / 4 = 140
        // wide and 560 * 3 / 16 = 105 high.
        view.getLayoutParams().width = (ETGlobal.W - 160) / 4;
        view.getLayoutParams().height = (ETGlobal.W - 160) * 3 / 16;

        //主菜单
        view = (TextView) findViewById(R.id.text_tv_menu);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view.setBackgroundResource(R.drawable.btn_style_white);
        view.getLayoutParams().width = (ETGlobal.W - 160) / 4;
        view.getLayoutParams().height = (ETGlobal.W - 160) * 3 / 16;

        //数字
        view = (TextView) findViewById(R.id.text_tv_123);
        // This is the only button here with no long-click listener; its click opens the number pad
        // instead of sending.
        view.setOnClickListener(this);
        view.setBackgroundResource(R.drawable.btn_style_white);
        view.getLayoutParams().width = (ETGlobal.W - 160) / 4;
        view.getLayoutParams().height = (ETGlobal.W - 160) * 3 / 16;

        //返回
        view = (TextView) findViewById(R.id.text_tv_back);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view.setBackgroundResource(R.drawable.btn_style_white);
        view.getLayoutParams().width = (ETGlobal.W - 160) / 4;
        view.getLayoutParams().height = (ETGlobal.W - 160) * 3 / 16;

        //ok
        view = (TextView) findViewById(R.id.text_tv_ok);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        // OK and the four arrows get no size here; they are sized together in the block below.
        view.setBackgroundResource(R.drawable.ic_button_ok_selector);
        //音量+
        view = (TextView) findViewById(R.id.text_tv_vol_add);
        view.setOnClickListener(this);
        // Only the volume and channel buttons also get the touch listener, which returns false and
        // so never blocks their click or long click.
        view.setOnTouchListener(this);
        view.setOnLongClickListener(this);
        view.setBackgroundResource(R.drawable.ic_button_round_selector);
        //频道+
        view = (TextView) findViewById(R.id.text_tv_ch_add);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);
        view.setOnLongClickListener(this);
        view.setBackgroundResource(R.drawable.ic_button_round_selector);
        //音量-
        view = (TextView) findViewById(R.id.text_tv_vol_sub);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);
        view.setOnLongClickListener(this);
        view.setBackgroundResource(R.drawable.ic_button_round_selector);
        //频道-
        view = (TextView) findViewById(R.id.text_tv_ch_sub);
        view.setOnClickListener(this);
        view.setOnTouchListener(this);
        view.setOnLongClickListener(this);
        view.setBackgroundResource(R.drawable.ic_button_round_selector);
        //上
        view = (TextView) findViewById(R.id.text_tv_up);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view.setBackgroundResource(R.drawable.ic_button_up_selector);
        //下
        view = (TextView) findViewById(R.id.text_tv_down);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view.setBackgroundResource(R.drawable.ic_button_down_selector);
        //左
        view = (TextView) findViewById(R.id.text_tv_left);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view.setBackgroundResource(R.drawable.ic_button_left_selector);
        //右
        view = (TextView) findViewById(R.id.text_tv_right);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        view.setBackgroundResource(R.drawable.ic_button_right_selector);

        /*
         * 控制大小
         */
        TextView ok = (TextView) findViewById(R.id.text_tv_ok);
        TextView up = (TextView) findViewById(R.id.text_tv_up);
        TextView down = (TextView) findViewById(R.id.text_tv_down);
        TextView left = (TextView) findViewById(R.id.text_tv_left);
        TextView right = (TextView) findViewById(R.id.text_tv_right);
        ok.getLayoutParams().width = (ETGlobal.W - 80) / 5;
        ok.getLayoutParams().height = (ETGlobal.W - 80) / 5;
        // Up and down are a third of the adjusted width with a 125:300 height ratio; at width 720
        // that is 213 wide and (int) (213 * 0.41666...) = 88 high.
        up.getLayoutParams().width = (ETGlobal.W - 80) / 3;
        up.getLayoutParams().height = (int) (up.getLayoutParams().width * 0.4166666666666667);//125/300
        down.getLayoutParams().width = (ETGlobal.W - 80) / 3;
        down.getLayoutParams().height = (int) (down.getLayoutParams().width * 0.4166666666666667);//125/300
        // Left and right reuse the down size with width and height swapped, giving 88 by 213 at
        // width 720, so the side arrows stand upright.
        left.getLayoutParams().width = down.getLayoutParams().height;
        left.getLayoutParams().height = down.getLayoutParams().width;
        right.getLayoutParams().width = down.getLayoutParams().height;
        right.getLayoutParams().height = down.getLayoutParams().width;


    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // Only the three known radio buttons change mode; any other checked id leaves it as it
        // was.
        mode_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The id is read back from the group rather than taken from checkedId, and the
                // matching RadioButton is found in the activity's view tree.
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) RedTVPanelActivity.this.findViewById(radioButtonId);
                if (rb.getId() == R.id.edit_radiobutton) {
                    mode = 2;
                } else if (rb.getId() == R.id.study_radiobutton) {
                    mode = 3;
                } else if (rb.getId() == R.id.send_radiobutton) {
                    mode = 1;
                }
            }
        });


    }

    @Override
    protected void initDatas() {
        super.initDatas();

        Intent intent = getIntent();
        String name = intent.getStringExtra("NAME");
        isSetting = intent.getIntExtra("ISSETTING", 0);
        // Outside setting mode the radio group is hidden, mode stays at its default of 1, and
        // onClick only sends.
        if (isSetting == 0) {
            mode_group.setVisibility(View.GONE);
        }

        int roomIndex = intent.getIntExtra("ROOMINDEX", 0);
        int index = intent.getIntExtra("DIANQIINDEX", 0);

        enableNormalTitle(true, name);

    }

    @Override
    @SuppressLint("InflateParams")
    public void onClick(View v) {
        // key doubles as the index into myApp.yktbtns; power leaves it at 0 and so uses the first
        // entry.
        int key = 0;
        mLongKey = 0;

        switch (v.getId()) {
            case R.id.text_tv_power:  break;
            // Indexes run from 1 for mute to 25 for digit 9; digits 0 to 9 map to 16 to 25, so
            // digit n uses index n + 16.
            case R.id.text_tv_mute:  key = 1; break;
            case R.id.text_tv_up:  key = 2; break;
            case R.id.text_tv_down:  key = 3; break;
            case R.id.text_tv_left:  key = 4; break;
            case R.id.text_tv_right:  key = 5; break;
            case R.id.text_tv_ok:  key = 6; break;
            case R.id.text_tv_back:  key = 7; break;
            case R.id.text_tv_home:  key = 8; break;
            case R.id.text_tv_menu:  key = 9; break;
            case R.id.text_tv_vol_sub:  key = 10; break;
            case R.id.text_tv_vol_add:  key = 11; break;
            case R.id.text_tv_ch_add:  key = 12; break;
            case R.id.text_tv_ch_sub:  key = 13;break;
            case R.id.text_tv_av:  key = 14; break;
            case R.id.text_tv_select:  key = 15; break;
            case R.id.text_tv_0:  key = 16; break;
            case R.id.text_tv_1:  key = 17; break;
            case R.id.text_tv_2:  key = 18; break;
            case R.id.text_tv_3:  key = 19; break;
            case R.id.text_tv_4:  key = 20; break;
            case R.id.text_tv_5:  key = 21; break;
            case R.id.text_tv_6:  key = 22; break;
            case R.id.text_tv_7:  key = 23; break;
            case R.id.text_tv_8:  key = 24; break;
            case R.id.text_tv_9:  key = 25; break;
            // Builds a fresh number pad on each tap. Its buttons, including select and av, get
            // this activity as listener, so their taps come back into this method under their own
            // ids.
            case R.id.text_tv_123:
                View view = LayoutInflater.from(this).inflate(
                        R.layout.fragment_tv_123, null);
                TextView view2 = (TextView) view.findViewById(R.id.text_tv_1);
                view2.setOnClickListener(this);
                view2.setOnLongClickListener(this);
                view2.setBackgroundResource(R.drawable.btn_style_white);
                view2 = (TextView) view.findViewById(R.id.text_tv_2);
                view2.setOnClickListener(this);
                view2.setOnLongClickListener(this);
                view2.setBackgroundResource(R.drawable.btn_style_white);
                view2 = (TextView) view.findViewById(R.id.text_tv_3);
                view2.setOnClickListener(this);
                view2.setOnLongClickListener(this);
                view2.setBackgroundResource(R.drawable.btn_style_white);
                view2 = (TextView) view.findViewById(R.id.text_tv_4);
                view2.setOnClickListener(this);
                view2.setOnLongClickListener(this);
                view2.setBackgroundResource(R.drawable.btn_style_white);
                view2 = (TextView) view.findViewById(R.id.text_tv_5);
                view2.setOnClickListener(this);
                view2.setBackgroundResource(R.drawable.btn_style_white);
                view2.setOnLongClickListener(this);
                view2 = (TextView) view.findViewById(R.id.text_tv_6);
                view2.setOnClickListener(this);
                view2.setBackgroundResource(R.drawable.btn_style_white);
                view2.setOnLongClickListener(this);
                view2 = (TextView) view.findViewById(R.id.text_tv_7);
                view2.setOnClickListener(this);
                view2.setOnLongClickListener(this);
                view2.setBackgroundResource(R.drawable.btn_style_white);
                view2 = (TextView) view.findViewById(R.id.text_tv_8);
                view2.setOnClickListener(this);
                view2.setOnLongClickListener(this);
                view2.setBackgroundResource(R.drawable.btn_style_white);
                view2 = (TextView) view.findViewById(R.id.text_tv_9);
                view2.setOnClickListener(this);
                view2.setOnLongClickListener(this);
                view2.setBackgroundResource(R.drawable.btn_style_white);
                view2 = (TextView) view.findViewById(R.id.text_tv_select);
                view2.setOnClickListener(this);
                view2.setOnLongClickListener(this);
                view2.setBackgroundResource(R.drawable.btn_style_white);
                view2 = (TextView) view.findViewById(R.id.text_tv_0);
                view2.setOnClickListener(this);
                view2.setOnLongClickListener(this);
                view2.setBackgroundResource(R.drawable.btn_style_white);
                view2 = (TextView) view.findViewById(R.id.text_tv_av);
                view2.setOnClickListener(this);
                view2.setOnLongClickListener(this);
                view2.setBackgroundResource(R.drawable.btn_style_white);
                new AlertDialog.Builder(this).setTitle(R.string.str_num)
                        .setView(view).create().show();
                // Returning here sends nothing for the pad button itself.
                return;
            default:
                // Unknown ids go to the base class and skip the IR step below.
                super.onClick(v);
                return;
        }

        // In setting mode, mode picks the action: 2 edits the entry, 1 sends it, and 3 or any
        // other value asks the device to learn a code into that entry's address and channel.
        if (isSetting == 1) {
            if (mode == 2) {            //修改按键
                editButtonDialog(key);
            } else if (mode == 1) {
                // A new irDevice is created for each press and is given the bean's addr and
                // channel.
                YaokongqiBtnBean bean = myApp.yktbtns.get(key);
                new irDevice().sendInstruction(bean.addr, bean.channel);
            } else {
                YaokongqiBtnBean bean = myApp.yktbtns.get(key);
                new irDevice().learnInstruction(bean.addr, bean.channel);
            }
        } else {
            // Any isSetting other than 1 always sends, whatever mode holds.
            YaokongqiBtnBean bean = myApp.yktbtns.get(key);
            new irDevice().sendInstruction(bean.addr, bean.channel);
        }
    }

    /**
     * Opens a dialog prefilled from the entry at index in myApp.yktbtns. On OK it writes the typed
     * address and channel straight into that shared bean; cancel leaves the bean unchanged.
     */
    private void editButtonDialog(final int index) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_addyaokongqi_dialog, null);

        final EditText addr_edit = (EditText) layout.findViewById(R.id.addr_edittext);
        final EditText channel_edit = (EditText) layout.findViewById(R.id.channel_edittext);
        final EditText name_edit = (EditText) layout.findViewById(R.id.name_edittext);
        // The name field and its label are hidden but still filled with b.name, so saving writes
        // the same name back.
        name_edit.setVisibility(View.INVISIBLE);
        TextView tx = (TextView) layout.findViewById(R.id.name_textview);
        tx.setVisibility(View.INVISIBLE);

        final YaokongqiBtnBean b = myApp.yktbtns.get(index);

        name_edit.setText(b.name);
        channel_edit.setText(b.channel + "");
        // The address is shown in hex and parsed back with radix 16, so an addr of 26 appears as
        // "1a"; the channel stays decimal.
        addr_edit.setText(Integer.toHexString(b.addr));

        dialog.setTitle("编辑").setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty or non-numeric text makes parseInt throw, and the edit is then dropped.
                // Both values are parsed before any field is assigned, so the bean is never left
                // half updated.
                int addr;
                int channel;
                try {
                    addr = Integer.parseInt(addr_edit.getText().toString().trim(), 16);
                    channel = Integer.parseInt(channel_edit.getText().toString().trim());
                } catch (NumberFormatException e) {
                    return;
                }
                String mChannelName = name_edit.getText().toString();
                b.name = mChannelName;
                b.addr = addr;
                b.channel = channel;
            }
        }).setNegativeButton(R.string.str_cancel, null);
        AlertDialog alertDialog = dialog.create();
        // The custom layout is set on the created dialog with zero spacing on all four sides.
        alertDialog.setView(layout, 0, 0, 0, 0);
        alertDialog.show();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false does not consume the long press, so Android still delivers the click
        // when the finger lifts and the button acts as on a short tap.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Returning false lets the button handle the event itself, so its click and long click
        // still fire.
        return false;
    }

}
