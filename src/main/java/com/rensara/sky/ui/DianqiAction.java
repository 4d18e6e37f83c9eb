/*
 * Turns a tap on a device icon into an action chosen by the icon bean's numeric type. Depending on
 * the type, it sends a command straight to the room device, starts a panel activity with the room
 * and device indices as extras, or builds an AlertDialog whose controls call the device. Both
 * constructors resolve the device once through MingouApplication.getRoomDevice and keep it in
 * mCurDevice. The open dialog is kept in pupUpDialog, shared by closePupupDialog and the update*
 * refresh methods. doAction must run first, because every refresh method returns early while no
 * dialog exists. The class also implements the air-conditioner, floor-heating and music listener
 * interfaces, so those custom dialog layouts call back here and each callback is forwarded to the
 * device.
 */
package com.rensara.sky.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.rensara.sky.PlayerPanelActivity;
import com.rensara.sky.R;
import com.rensara.sky.RedTVPanelActivity;
import com.rensara.sky.TVPanelActivity;
import com.rensara.sky.YaokongqiPanelActivity;
import com.rensara.sky.activity.GongfangPanelActivity;
import com.rensara.sky.activity.RedDiangePanelActivity;
import com.rensara.sky.activity.RedGongfangPanelActivity;
import com.rensara.sky.activity.RedPlayerPanelActivity;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DianqiIconView;
import com.rensara.sky.data.YaokongqiBtnBean;
import com.rensara.sky.devices.adjustLight;
import com.rensara.sky.devices.airCondition;
import com.rensara.sky.devices.airQualityDevice;
import com.rensara.sky.devices.backgroundMusic;
import com.rensara.sky.devices.device;
import com.rensara.sky.devices.deviceDef;
import com.rensara.sky.devices.floorHeating;
import com.rensara.sky.devices.irDevice;
import com.rensara.sky.devices.protocolCurtain;
import com.rensara.sky.devices.protocolDevice;
import com.rensara.sky.devices.protocolLight;
import com.rensara.sky.devices.protocolZiDingYi;
import com.rensara.sky.devices.wirelessDevice;
import com.rensara.sky.devices.wirelessZuanfaqiDevice;
import com.rensara.sky.devices.xinfeng;
import com.rensara.sky.newui.DiangePanelActivity;
import com.rensara.sky.util.L;

/**
 * One instance serves one icon. Every branch and callback works on the single device found at
 * construction. A second doAction call on the same instance overwrites pupUpDialog, so
 * closePupupDialog and the refresh methods then see only the newest dialog.
 */
public class DianqiAction implements KongtiaoActionListener, DinuanActionListener,
        MusicActionListener {

    /**
     * Application singleton. It provides the device lookup, the type-name lookup used in logging,
     * and the shared yktbtns list handed to the remote-control panels.
     */
    MingouApplication myApp = null;

    /**
     * Source icon. Its bean's type picks the branch in doAction, its bean's name becomes the
     * dialog title, and updateIcon is called after some dialogs close so the icon matches the new
     * device state.
     */
    DianqiIconView dianqi;
    private Context context;
    /**
     * Room and device positions used for the device lookup. They are passed to panel activities as
     * ROOMINDEX and DIANQIINDEX, and are logged in updateAirQuality.
     */
    private int mRoomIndex, mDianqiIndex;
    /**
     * Resolved once at construction and never reassigned. When it is null, doAction logs and does
     * nothing at all, even for branches that never touch the device.
     */
    private device mCurDevice;
    /**
     * Holds the currently shown dialog, or null. closePupupDialog clears it, and the refresh
     * methods treat null as "no dialog open".
     */
    private AlertDialog pupUpDialog;

    /**
     * Takes the room and device indices from the icon itself, then looks up the matching device.
     */
    public DianqiAction(Context context, DianqiIconView dianqi) {
        this.context = context;
        myApp = MingouApplication.getInstance();
        this.dianqi = dianqi;
        mRoomIndex = dianqi.getRoomIndex();
        mDianqiIndex = dianqi.getDianqiIndex();
        mCurDevice = myApp.getRoomDevice(mRoomIndex, mDianqiIndex);
    }

    /**
     * Variant for callers whose room and device indices differ from the icon's own. The given
     * indices decide which device is looked up and what is sent to panel activities.
     */
    public DianqiAction(Context context, DianqiIconView dianqi, int roomIndex, int dianqiIndex) {
        this.context = context;
        myApp = MingouApplication.getInstance();
        this.dianqi = dianqi;
        mRoomIndex = roomIndex;
        mDianqiIndex = dianqiIndex;
        mCurDevice = myApp.getRoomDevice(mRoomIndex, mDianqiIndex);
    }

    /**
     * Dismisses and forgets the dialog. Clearing the field makes later refresh calls return early
     * instead of searching a dismissed dialog. Calling it again with no dialog open does nothing.
     */
    private void closePupupDialog() {
        if (pupUpDialog != null) {
            pupUpDialog.dismiss();
            pupUpDialog = null;
        }
    }

    /**
     * Dispatches on dianqi.bean.type. Each branch that needs a specific device class checks it
     * with instanceof and returns silently on a mismatch. Dialog branches create the dialog,
     * attach the inflated layout with zero spacing, show it, and then look up child views through
     * the layout. Because the layout is attached before the listeners are wired, any listener that
     * calls closePupupDialog can reach the dialog.
     */
    public void doAction() {
        L.d(" === DianqiAction cur type = "
                + dianqi.bean.type + " : " + myApp.setting.getTypeName(dianqi.bean.type));
        LayoutInflater inflater = LayoutInflater.from(context);

        // No device means no action for any type, including the activity-launching branches that
        // never use the device directly.
        if (mCurDevice == null) {
            L.d("mCurDevice == null");
            return;
        }

        // Type 1 and, further down, type 21 are accepted but perform nothing.
        if (dianqi.bean.type == 1) {

        } else if (dianqi.bean.type == 35) {
            // Type 35 sends only when the bean has a non-null zuanfa and the device is a
            // wirelessZuanfaqiDevice. Otherwise the tap is ignored.
            if (dianqi.bean.zuanfa != null && mCurDevice instanceof wirelessZuanfaqiDevice) {
                wirelessZuanfaqiDevice dev = (wirelessZuanfaqiDevice) mCurDevice;
                dev.send();
            }
        } else if (dianqi.bean.type == 34) {
            if (mCurDevice instanceof protocolZiDingYi) {
                protocolZiDingYi dev = (protocolZiDingYi) mCurDevice;
                dev.send();
            }
        } else if (dianqi.bean.type == 32) {
            // Type 32 calls sendZDY on a wirelessDevice with no dialog. Types 34 and 26 likewise
            // fire a single device call (send or pingpong) without any UI.
            if (mCurDevice instanceof wirelessDevice) {
                wirelessDevice myDev = (wirelessDevice) mCurDevice;
                myDev.sendZDY();
            }
        } else if (dianqi.bean.type == 26) {
            if (mCurDevice instanceof protocolLight) {
                protocolLight dev = (protocolLight) mCurDevice;
                dev.pingpong();
            }
        } else if (dianqi.bean.type == 39) {
            // Types 39, 40 and 46 log the bean's address fields, require a protocolDevice, and
            // open their panel activity with NAME, DIANQIINDEX and ROOMINDEX. The activity is then
            // expected to find the device again from those two indices.
            L.i("addr = " + dianqi.bean.addr + " / " + dianqi.bean.chlType + " / " + dianqi.bean.channel);
            L.i("" + mCurDevice);
            if (mCurDevice instanceof protocolDevice == false) {
                return;
            }
            Intent intent = new Intent(context, GongfangPanelActivity.class);
            intent.putExtra("NAME", dianqi.bean.name);
            intent.putExtra("DIANQIINDEX", mDianqiIndex);
            intent.putExtra("ROOMINDEX", mRoomIndex);
            context.startActivity(intent);
        } else if (dianqi.bean.type == 40) {
            L.i("addr = " + dianqi.bean.addr + " / " + dianqi.bean.chlType + " / " + dianqi.bean.channel);
            L.i("" + mCurDevice);
            if (mCurDevice instanceof protocolDevice == false) {
                return;
            }
            Intent intent = new Intent(context, PlayerPanelActivity.class);
            intent.putExtra("NAME", dianqi.bean.name);
            intent.putExtra("DIANQIINDEX", mDianqiIndex);
            intent.putExtra("ROOMINDEX", mRoomIndex);
            context.startActivity(intent);
        } else if (dianqi.bean.type == 46) {
            L.i("addr = " + dianqi.bean.addr + " / " + dianqi.bean.chlType + " / " + dianqi.bean.channel);
            L.i("" + mCurDevice);
            if (mCurDevice instanceof protocolDevice == false) {
                return;
            }
            Intent intent = new Intent(context, DiangePanelActivity.class);
            intent.putExtra("NAME", dianqi.bean.name);
            intent.putExtra("DIANQIINDEX", mDianqiIndex);
            intent.putExtra("ROOMINDEX", mRoomIndex);
            context.startActivity(intent);
        } else if (dianqi.bean.type == 37) {
            L.i("addr = " + dianqi.bean.addr + " / " + dianqi.bean.chlType + " / " + dianqi.bean.channel);
            L.i("" + mCurDevice);
            // Type 37 requires an irDevice. The whole dialog content is RedAirConditionLayout,
            // built with the bean name and the device, so its buttons are handled inside that
            // layout rather than here.
            if (mCurDevice instanceof irDevice == false) {
                return;
            }

            irDevice irDev = (irDevice) mCurDevice;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            RedAirConditionLayout layout = new RedAirConditionLayout(context, dianqi.bean.name, irDev);

            pupUpDialog = builder.create();
            pupUpDialog.setView(layout, 0, 0, 0, 0);
            pupUpDialog.show();
        } else if (dianqi.bean.type == 38) {
            L.i("" + mCurDevice);
            if (mCurDevice instanceof irDevice == false) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Type 38 shows a fixed dialog. Its five buttons each cast mCurDevice and send a
            // different heatInstruction code, and okbtn only closes the dialog.
            View layout = inflater.inflate(R.layout.red_heat_dlg, null);

            pupUpDialog = builder.create();
            pupUpDialog.setView(layout, 0, 0, 0, 0);
            pupUpDialog.show();

            // dialog info
            if (dianqi.bean != null) {
                TextView info = (TextView) layout.findViewById(R.id.dialog_dianqiname);
                info.setText(dianqi.bean.name);
            }

            Button okBtn = (Button) layout.findViewById(R.id.okbtn);
            okBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePupupDialog();
                }
            });

            // each button sends its own heat instruction code (1..5)
            Button mBtn = (Button) layout.findViewById(R.id.againbtn);
            mBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((irDevice) mCurDevice).heatInstruction(1);
                }
            });
            Button mBtn1 = (Button) layout.findViewById(R.id.tempaddbtn);
            mBtn1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((irDevice) mCurDevice).heatInstruction(2);
                }
            });
            Button mBtn2 = (Button) layout.findViewById(R.id.tempminusbtn);
            mBtn2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((irDevice) mCurDevice).heatInstruction(3);
                }
            });
            Button mBtn3 = (Button) layout.findViewById(R.id.zhongbaobtn);
            mBtn3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((irDevice) mCurDevice).heatInstruction(4);
                }
            });
            Button mBtn5 = (Button) layout.findViewById(R.id.yuyuebtn);
            mBtn5.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((irDevice) mCurDevice).heatInstruction(5);
                }
            });
        } else if (dianqi.bean.type == 41) {
            // Type 41 performs no device-class check. Its buttons send infrared codes taken from
            // the bean's yktbtns list rather than calling the resolved device.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View layout = inflater.inflate(R.layout.red_projector_dlg, null);
            pupUpDialog = builder.create();
            pupUpDialog.setView(layout, 0, 0, 0, 0);
            pupUpDialog.show();

            // The layout is the same one used for type 24, and its bottom radio group is hidden
            // here.
            RadioGroup radiogroup = (RadioGroup) layout.findViewById(R.id.bottom_group);
            radiogroup.setVisibility(View.GONE);

            // dialog info
            if (dianqi.bean != null) {
                TextView info = (TextView) layout.findViewById(R.id.dialog_dianqiname);
                info.setText(dianqi.bean.name);
            }

            // The dialog is already visible at this point. When yktbtns is null or does not hold
            // exactly four entries, the method returns before any listener is attached, so the
            // dialog shows the name but its four buttons do nothing.
            if (dianqi.bean.yktbtns == null
                    || dianqi.bean.yktbtns.size() != 4) {
                return;
            }

            // One shared listener maps the clicked view to a list slot: power 0, power off 1,
            // hdmi1 2, hdmi2 3. For example, tapping hdmi2btn sends yktbtns.get(3)'s addr and
            // channel. An unexpected id keeps the default slot 0.
            OnClickListener l = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = 0;
                    switch (v.getId()) {
                        case R.id.text_tv_power: index = 0; break;
                        case R.id.text_tv_power_off: index = 1; break;
                        case R.id.hdmi1btn: index = 2; break;
                        case R.id.hdmi2btn: index = 3; break;
                    }
                    YaokongqiBtnBean bean = dianqi.bean.yktbtns.get(index);
                    // Each click builds a new irDevice and sends the chosen bean's addr and
                    // channel through it, independent of mCurDevice.
                    irDevice dev = new irDevice();
                    dev.sendInstruction(bean.addr, bean.channel);
                }
            };

            TextView powerBtn = (TextView) layout.findViewById(R.id.text_tv_power);
            powerBtn.setOnClickListener(l);

            TextView powerOffBtn = (TextView) layout.findViewById(R.id.text_tv_power_off);
            powerOffBtn.setOnClickListener(l);

            Button hdmi1Btn = (Button) layout.findViewById(R.id.hdmi1btn);
            hdmi1Btn.setOnClickListener(l);
            Button hdmi2Btn = (Button) layout.findViewById(R.id.hdmi2btn);
            hdmi2Btn.setOnClickListener(l);
        } else if (dianqi.bean.type == 24) {
            if (mCurDevice instanceof protocolDevice == false) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View layout = inflater.inflate(R.layout.projector_dlg, null);
            pupUpDialog = builder.create();
            pupUpDialog.setView(layout, 0, 0, 0, 0);
            pupUpDialog.show();

            // dialog info
            if (dianqi.bean != null) {
                TextView info = (TextView) layout.findViewById(R.id.dialog_dianqiname);
                info.setText(dianqi.bean.name);
            }

            Button okBtn = (Button) layout.findViewById(R.id.okbtn);
            okBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePupupDialog();
                }
            });
            // Type 24: the power buttons call open and close on the protocolDevice, and the switch
            // button opens a popup list.
            TextView powerBtn = (TextView) layout.findViewById(R.id.text_tv_power);
            powerBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    protocolDevice dev = (protocolDevice) mCurDevice;
                    dev.open();
                }
            });

            TextView powerOffBtn = (TextView) layout.findViewById(R.id.text_tv_power_off);
            powerOffBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    protocolDevice dev = (protocolDevice) mCurDevice;
                    dev.close();
                }
            });

            Button qiehuanBtn = (Button) layout.findViewById(R.id.qiehuan_btn);
            // The popup entries come from the projector_qiehuan string array. The tapped position,
            // counted from 0, is what qiehuan receives, so reordering that array changes which
            // input each entry selects.
            String[] arr = context.getResources().getStringArray(R.array.projector_qiehuan);

            // Modal popup anchored under the switch button and sized to its content. It is created
            // once per dialog and reused on every press of the button.
            final ListPopupWindow dianqiListPopupWindow = new ListPopupWindow(context);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                    (context, android.R.layout.simple_list_item_1, arr);
             dianqiListPopupWindow.setAdapter(adapter);
             dianqiListPopupWindow.setWidth(ListPopupWindow.WRAP_CONTENT);
             dianqiListPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
             dianqiListPopupWindow.setModal(true);
             dianqiListPopupWindow.setAnchorView(qiehuanBtn);
             // Sends the chosen position, then dismisses the popup. The dialog itself stays open.
             dianqiListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    protocolDevice dev = (protocolDevice) mCurDevice;
                    dev.qiehuan(position);
                    dianqiListPopupWindow.dismiss();
                }
             });

            qiehuanBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dianqiListPopupWindow.show();
                }
            });
        } else if (dianqi.bean.type == 27) {
            // Type 27 offers only open, close and ok. The open and close buttons map directly to
            // protocolDevice.open and close.
            if (mCurDevice instanceof protocolDevice == false) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View layout = inflater.inflate(R.layout.doorlock_dlg, null);
            pupUpDialog = builder.create();
            pupUpDialog.setView(layout, 0, 0, 0, 0);
            pupUpDialog.show();

            // dialog info
            if (dianqi.bean != null) {
                TextView info = (TextView) layout.findViewById(R.id.dialog_dianqiname);
                info.setText(dianqi.bean.name);
            }

            Button okBtn = (Button) layout.findViewById(R.id.okbtn);
            okBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePupupDialog();
                }
            });

            Button kaiBtn = (Button) layout.findViewById(R.id.kaibtn);
            kaiBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    protocolDevice dev = (protocolDevice) mCurDevice;
                    dev.open();
                }
            });

            Button guanBtn = (Button) layout.findViewById(R.id.guanbtn);
            guanBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    protocolDevice dev = (protocolDevice) mCurDevice;
                    dev.close();
                }
            });
        } else if (dianqi.bean.type == 28) {

            // Type 28 starts TVPanelActivity without any device-class check. Only the non-null
            // device check at the top applies.
            Intent intent = new Intent(context, TVPanelActivity.class);
            intent.putExtra("NAME", dianqi.bean.name);
            intent.putExtra("DIANQIINDEX", mDianqiIndex);
            intent.putExtra("ROOMINDEX", mRoomIndex);
            context.startActivity(intent);
        } else if (dianqi.bean.type == 23) { // on/off
            // Type 23 toggles a wirelessDevice using the bean's isOn value. It then refreshes the
            // icon immediately, since no dialog is involved.
            if (mCurDevice instanceof wirelessDevice == false) {
                return;
            }
            wirelessDevice dev = (wirelessDevice) mCurDevice;
            dev.settingOnOff(dianqi.bean.isOn);
            dianqi.updateIcon();
        } else if (dianqi.bean.type == 33) {
            // Type 33 fires the no-argument sendInstruction of an irDevice, with no dialog.
            if (mCurDevice instanceof irDevice == false) {
                return;
            }
            irDevice dev = (irDevice) mCurDevice;
            dev.sendInstruction();
        } else if (dianqi.bean.type == 21) {

        } else if (dianqi.bean.type == 31) { // 温湿度，空气品质传感器
            // Type 31 first asks the device to refresh its readings (updateInfo), then shows the
            // dialog and fills it from whatever values the device currently holds.
            if (mCurDevice instanceof airQualityDevice == false) {
                return;
            }

            ((airQualityDevice) mCurDevice).updateInfo();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            View layout = inflater.inflate(R.layout.air_quality_dlg, null);
            final TextView wendutext = (TextView) layout.findViewById(R.id.wendu_textview);
            final TextView shidutext = (TextView) layout.findViewById(R.id.shidu_textview);
            final TextView airquality = (TextView) layout.findViewById(R.id.airquality_textview);
            final TextView lighttext = (TextView) layout.findViewById(R.id.light_textview);

            // dialog info
            if (dianqi.bean != null) {
                TextView info = (TextView) layout.findViewById(R.id.dialog_dianqiname);
                info.setText(dianqi.bean.name);
            }

            // pupUpDialog must be assigned and shown before updateAirQuality runs. That method
            // returns early when the field is null, and it finds its text views through the
            // dialog.
            pupUpDialog = builder.create();
            pupUpDialog.setView(layout, 0, 0, 0, 0);
            pupUpDialog.show();

            updateAirQuality();

            Button okBtn = (Button) layout.findViewById(R.id.okbtn);
            okBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    closePupupDialog();
                }
            });

        } else if (dianqi.bean.type == 45) {
            L.i("addr = " + dianqi.bean.addr + " / " + dianqi.bean.chlType + " / " + dianqi.bean.channel);
            // Types 45, 42, 43, 44 and 17 pass their remote buttons through the shared
            // myApp.yktbtns list rather than through the intent. The list is cleared first, so a
            // bean with no buttons leaves it empty and SIZE is 0.
            myApp.yktbtns.clear();
            if (dianqi.bean.yktbtns != null &&
                    dianqi.bean.yktbtns.size() > 0) {
                for (YaokongqiBtnBean bean : dianqi.bean.yktbtns) {
                    myApp.yktbtns.add(bean);
                }
            }

            // ISSETTING 0 is sent to the red panel activities for types 45, 42 and 43. Type 44
            // sends only NAME, the indices and SIZE.
            Intent intent = new Intent(context, RedDiangePanelActivity.class);
            intent.putExtra("NAME", dianqi.bean.name);
            intent.putExtra("DIANQIINDEX", mDianqiIndex);
            intent.putExtra("ROOMINDEX", mRoomIndex);
            // SIZE is read after the copy, so it always equals the number of buttons just placed
            // in the shared list.
            intent.putExtra("SIZE", myApp.yktbtns.size());
            intent.putExtra("ISSETTING", 0);
            context.startActivity(intent);
        } else if (dianqi.bean.type == 42) {
            L.i("addr = " + dianqi.bean.addr + " / " + dianqi.bean.chlType + " / " + dianqi.bean.channel);
            myApp.yktbtns.clear();
            if (dianqi.bean.yktbtns != null &&
                    dianqi.bean.yktbtns.size() > 0) {
                for (YaokongqiBtnBean bean : dianqi.bean.yktbtns) {
                    myApp.yktbtns.add(bean);
                }
            }

            Intent intent = new Intent(context, RedGongfangPanelActivity.class);
            intent.putExtra("NAME", dianqi.bean.name);
            intent.putExtra("DIANQIINDEX", mDianqiIndex);
            intent.putExtra("ROOMINDEX", mRoomIndex);
            intent.putExtra("SIZE", myApp.yktbtns.size());
            intent.putExtra("ISSETTING", 0);
            context.startActivity(intent);
        } else if (dianqi.bean.type == 43) {
            L.i("addr = " + dianqi.bean.addr + " / " + dianqi.bean.chlType + " / " + dianqi.bean.channel);
            myApp.yktbtns.clear();
            if (dianqi.bean.yktbtns != null &&
                    dianqi.bean.yktbtns.size() > 0) {
                for (YaokongqiBtnBean bean : dianqi.bean.yktbtns) {
                    myApp.yktbtns.add(bean);
                }
            }

            Intent intent = new Intent(context, RedPlayerPanelActivity.class);
            intent.putExtra("NAME", dianqi.bean.name);
            intent.putExtra("DIANQIINDEX", mDianqiIndex);
            intent.putExtra("ROOMINDEX", mRoomIndex);
            intent.putExtra("SIZE", myApp.yktbtns.size());
            intent.putExtra("ISSETTING", 0);
            context.startActivity(intent);
        } else if (dianqi.bean.type == 44) {
            L.i("addr = " + dianqi.bean.addr + " / " + dianqi.bean.chlType + " / " + dianqi.bean.channel);
            myApp.yktbtns.clear();
            if (dianqi.bean.yktbtns != null &&
                    dianqi.bean.yktbtns.size() > 0) {
                for (YaokongqiBtnBean bean : dianqi.bean.yktbtns) {
                    myApp.yktbtns.add(bean);
                }
            }

            Intent intent = new Intent(context, RedTVPanelActivity.class);
            intent.putExtra("NAME", dianqi.bean.name);
            intent.putExtra("DIANQIINDEX", mDianqiIndex);
            intent.putExtra("ROOMINDEX", mRoomIndex);
            intent.putExtra("SIZE", myApp.yktbtns.size());
            context.startActivity(intent);
        } else if (dianqi.bean.type == 17) {
            // Type 17 passes only NAME and SIZE. Room and device indices are not sent to
            // YaokongqiPanelActivity.
            Intent intent = new Intent(context, YaokongqiPanelActivity.class);
            intent.putExtra("NAME", dianqi.bean.name);

            myApp.yktbtns.clear();
            if (dianqi.bean.yktbtns != null &&
                    dianqi.bean.yktbtns.size() > 0) {
                for (YaokongqiBtnBean bean : dianqi.bean.yktbtns) {
                    myApp.yktbtns.add(bean);
                }
            }
            intent.putExtra("SIZE", myApp.yktbtns.size());
            context.startActivity(intent);
        } else if (dianqi.bean.type == 8) { // 调光灯
            // Type 8 requires an adjustLight. Its seek bar shows half the device brightness: for
            // example, brightness 200 shows 100%, and brightness 101 shows 50% because of integer
            // division.
            if (mCurDevice instanceof adjustLight == false) {
                return;
            }
            final adjustLight curdevice = (adjustLight) mCurDevice;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            View layout = inflater.inflate(R.layout.adjlight_dlg, null);
            pupUpDialog = builder.create();
            pupUpDialog.setView(layout, 0, 0, 0, 0);
            pupUpDialog.show();

            // dialog info
            if (dianqi.bean != null) {
                TextView info = (TextView) layout.findViewById(R.id.dialog_dianqiname);
                info.setText(dianqi.bean.name);
            }
            final SeekBar progressbar = (SeekBar) layout.findViewById(R.id.type2seekBar);
            final TextView baifenbitext = (TextView) layout.findViewById(R.id.type2progress);
            final ToggleButton toggleBut = (ToggleButton) layout.findViewById(R.id.type2kaiguanBtn);

            // The initial toggle state and label are set before any listener is registered, so
            // opening the dialog sends nothing to the device.
            toggleBut.setChecked(curdevice.onOff == 1 ? true : false);
            progressbar.setProgress(curdevice.brightness / 2);
            baifenbitext.setText((curdevice.brightness / 2) + "%");

            // Checking the toggle sends on and jumps the bar to 100; unchecking sends off and sets
            // the bar to 0. setProgress only triggers onProgressChanged, which updates the label.
            // No brightness command is sent, because that happens only when a drag ends.
            toggleBut.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (toggleBut.isChecked()) {
                        curdevice.settingOnOff(1);
                        progressbar.setProgress(100);
                    } else {
                        curdevice.settingOnOff(0);
                        progressbar.setProgress(0);
                    }
                }
            });
            Button okBtn = (Button) layout.findViewById(R.id.okbtn);
            okBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePupupDialog();
                    dianqi.updateIcon();

                }
            });
            // Brightness is sent only when the user releases the bar. Dragging just updates the
            // label and the toggle.
            progressbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    int value = seekBar.getProgress();

                    // Progress is doubled back to the device scale. For example, releasing at 37%
                    // sends brightness 74.
                    curdevice.settingBrightness(value * 2);

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {

                    // The toggle follows the bar, checked for any value above 0. setChecked does
                    // not fire the toggle's click listener, so no on/off command results from
                    // dragging.
                    toggleBut.setChecked(progress > 0 ? true : false);
                    baifenbitext.setText(progress + "%");
                }
            });
        } else if (dianqi.bean.type == 2) {
            // Type 2 refreshes the air conditioner's state before building KongtiaoLayout from its
            // name, on/off, temperature, mode and wind. Later user changes come back through the
            // Kongtiao_* callbacks.
            if (mCurDevice instanceof airCondition == false) {
                return;
            }

            final airCondition curdevice = (airCondition) mCurDevice;
            curdevice.updateInfo();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            KongtiaoLayout kongtiao = new KongtiaoLayout(context, curdevice.name, curdevice.onOff,
                    curdevice.temperature, curdevice.mode, curdevice.wind);
            kongtiao.setListener(this);

            pupUpDialog = builder.create();
            pupUpDialog.setView(kongtiao, 0, 0, 0, 0);
            pupUpDialog.show();
        } else if (dianqi.bean.type == 7) {
            // Type 7 requires an xinfeng device. The shared slider layout is retitled with the
            // zhiliang string, and setupXinFengDialog wires its controls.
            if (mCurDevice instanceof xinfeng == false) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View layout = inflater.inflate(R.layout.xinfeng_dlg, null);

            pupUpDialog = builder.create();
            pupUpDialog.setView(layout, 0, 0, 0, 0);
            pupUpDialog.show();

            TextView title = (TextView) layout.findViewById(R.id.progresstext);
            title.setText(R.string.zhiliang);

            // dialog info
            if (dianqi.bean != null) {
                TextView info = (TextView) layout.findViewById(R.id.dialog_dianqiname);
                info.setText(dianqi.bean.name);
            }

            setupXinFengDialog(layout);

            Button okBtn = (Button) layout.findViewById(R.id.okbtn);
            okBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePupupDialog();
                    dianqi.updateIcon();
                }
            });

        } else if (dianqi.bean.type == 4) {
            // Type 4 reads the floor heating's temperature first, then builds DinuanLayout. Later
            // device reports can be pushed in with updateFloorHeatingOnOff and
            // updateFloorHeatingTemp.
            if (mCurDevice instanceof floorHeating == false) {
                return;
            }

            final floorHeating curdevice = (floorHeating) mCurDevice;
            curdevice.updateTemperature();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            DinuanLayout dlg = new DinuanLayout(context, curdevice.name, curdevice.onOff,
                    curdevice.temperature);
            dlg.setListener(this);

            pupUpDialog = builder.create();
            pupUpDialog.setView(dlg, 0, 0, 0, 0);
            pupUpDialog.show();
        } else if (dianqi.bean.type == 9) {
            // Type 9 builds MusicLayout from the current on/off, source and volume. Every later
            // action arrives through the Music_* callbacks.
            if (mCurDevice instanceof backgroundMusic == false) {
                return;
            }

            final backgroundMusic curdevice = (backgroundMusic) mCurDevice;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            MusicLayout dlg = new MusicLayout(context, curdevice.name, curdevice.onOff,
                    curdevice.source, curdevice.volume);
            dlg.setListener(this);

            pupUpDialog = builder.create();
            pupUpDialog.setView(dlg, 0, 0, 0, 0);
            pupUpDialog.show();
        } else if (dianqi.bean.type == 25) { // 窗帘
            // Type 25 requires a protocolCurtain. The slider always starts at 0% whatever the
            // curtain's real position. Open, close and stop send immediately, while the percentage
            // is sent only when a drag ends.
            if (mCurDevice instanceof protocolCurtain == false) {
                return;
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);

            View layout = inflater.inflate(R.layout.protocol_chuanglian_dlg, null);
            pupUpDialog = builder.create();
            pupUpDialog.setView(layout, 0, 0, 0, 0);
            pupUpDialog.show();

            // dialog info
            if (dianqi.bean != null) {
                TextView info = (TextView) layout.findViewById(R.id.dialog_dianqiname);
                info.setText(dianqi.bean.name);
            }

            final protocolCurtain curdevice = (protocolCurtain) mCurDevice;
            SeekBar seekBar = (SeekBar) layout.findViewById(R.id.type2seekBar);
            final TextView baifenbitext = (TextView) layout.findViewById(R.id.type2progress);
            seekBar.setProgress(0);
            baifenbitext.setText(0 + "%");

            Button openBtn = (Button) layout.findViewById(R.id.kaibtn);
            openBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    curdevice.open();
                }
            });

            Button closeBtn = (Button) layout.findViewById(R.id.guanbtn);
            closeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    curdevice.close();
                }
            });

            Button stopBtn = (Button) layout.findViewById(R.id.zhantingbtn);
            stopBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    curdevice.stop();
                }
            });

            Button okBtn = (Button) layout.findViewById(R.id.okbtn);
            okBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePupupDialog();
                    dianqi.updateIcon();
                }
            });

            seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                    int value = seekBar.getProgress();
                    // The released progress is sent as is, 0 to the bar's maximum, through
                    // setPercent.
                    curdevice.setPercent(value);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    baifenbitext.setText(progress + "%");
                }
            });
        } else if ((dianqi.bean.type == 29) ||
                (dianqi.bean.type == 22) ||
                (dianqi.bean.type == 3)) {
            // Types 29, 22 and 3 share one open/close/stop dialog, and the device is used through
            // OpenCloseStopAction. For type 29 only, the open and close buttons are relabelled
            // with the strings shown; the calls they make stay open for kaibtn and close for
            // guanbtn.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View layout = inflater.inflate(R.layout.chuanglian_dlg, null);
            pupUpDialog = builder.create();
            pupUpDialog.setView(layout, 0, 0, 0, 0);
            pupUpDialog.show();

            // dialog info
            if (dianqi.bean != null) {
                TextView info = (TextView) layout.findViewById(R.id.dialog_dianqiname);
                info.setText(dianqi.bean.name);
            }

            if (dianqi.bean.type == 29) {
                Button btn1 = (Button) layout.findViewById(R.id.kaibtn);
                btn1.setText("下降");

                Button btn2 = (Button) layout.findViewById(R.id.guanbtn);
                btn2.setText("上升");
            }

            final OpenCloseStopAction curdevice = (OpenCloseStopAction) mCurDevice;

            Button btn1 = (Button) layout.findViewById(R.id.kaibtn);
            btn1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    curdevice.open();
                }
            });

            Button btn2 = (Button) layout.findViewById(R.id.guanbtn);
            btn2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    curdevice.close();
                }
            });

            Button btn3 = (Button) layout.findViewById(R.id.zhantingbtn);
            btn3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    curdevice.stop();
                }
            });

            Button okBtn = (Button) layout.findViewById(R.id.okbtn);
            okBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePupupDialog();
                    dianqi.updateIcon();
                }
            });
        }
    }

    /**
     * Called from outside when the floor heating reports a new on/off state. It does nothing
     * unless a dialog is open and the device is a floorHeating. A toggle value of 0 means off and
     * any other value means on.
     */
    public void updateFloorHeatingOnOff() {
        L.i("updateFloorHeatingOnOff");
        if (pupUpDialog == null || mCurDevice instanceof floorHeating == false) {
            return;
        }
        com.zcw.togglebutton.ToggleButton toggbutton =
                (com.zcw.togglebutton.ToggleButton) pupUpDialog.findViewById(R.id.type6kaiguanBtn);

        if (((device) mCurDevice).onOff == 0) {
            toggbutton.setToggleOff();
        } else {
            toggbutton.setToggleOn();
        }
    }

    /**
     * Moves the floor-heating slider so that progress equals temperature minus
     * DINUAN_CHUSHI_WENDU, and shows the raw temperature. No clamping is applied here, unlike
     * updateKongtiao.
     */
    public void updateFloorHeatingTemp() {
        L.i("updateFloorHeatingTemp");
        if (pupUpDialog == null || mCurDevice instanceof floorHeating == false) {
            return;
        }
        TextView text = (TextView) pupUpDialog.findViewById(R.id.wendu_text);
        SeekBar seekbar = (SeekBar) pupUpDialog.findViewById(R.id.type6seekBar);
        text.setText(((floorHeating) mCurDevice).temperature + " ℃");

        seekbar.setProgress(((floorHeating) mCurDevice).temperature - deviceDef.DINUAN_CHUSHI_WENDU);
    }

    /**
     * Refreshes an open air-conditioner dialog from the device: the on/off toggle, the clamped
     * temperature, a black highlight on the active mode, and a black highlight on one of five wind
     * labels.
     */
    public void updateKongtiao() {
        L.i(" === updateKongtiao  ");

        if (pupUpDialog == null || mCurDevice instanceof airCondition == false) {
            return;
        }
        airCondition curdevice = (airCondition) mCurDevice;

        com.zcw.togglebutton.ToggleButton onoffBtn =
                (com.zcw.togglebutton.ToggleButton) pupUpDialog.findViewById(R.id.type5kaiguanBtn);
        SeekBar Seekbar = (SeekBar) pupUpDialog.findViewById(R.id.type5seekBar);

        if (((device) mCurDevice).onOff == 0) {
            onoffBtn.setToggleOff();
        } else {
            onoffBtn.setToggleOn();
        }
        // The temperature is clamped to the slider's range, KONGTIAO_CHUSHI_WENDU up to that base
        // plus KONGTIAO_PROGRESS_MAX. A reading below the base shows the base at progress 0, and a
        // reading above the top shows the top at full progress.
        int temp = curdevice.temperature;

        if (temp < deviceDef.KONGTIAO_CHUSHI_WENDU) {
            temp = deviceDef.KONGTIAO_CHUSHI_WENDU;
        } else if (temp > deviceDef.KONGTIAO_CHUSHI_WENDU + deviceDef.KONGTIAO_PROGRESS_MAX) {
            temp = deviceDef.KONGTIAO_CHUSHI_WENDU + deviceDef.KONGTIAO_PROGRESS_MAX;
        }

        Seekbar.setProgress(temp - deviceDef.KONGTIAO_CHUSHI_WENDU);

        TextView wendu_text = (TextView) pupUpDialog.findViewById(R.id.wendu_text);
        wendu_text.setText(temp + " ℃");

        // All five mode labels are reset to white first, so only the current mode ends up black.
        // curdevice.mode indexes this five-entry array directly, so it must lie in 0 to 4.
        int[] moshi_text_info = {R.id.moshi_textView1, R.id.moshi_textView2,
                R.id.moshi_textView3, R.id.moshi_textView4, R.id.moshi_textView5,
        };

        for (int j = 0; j < moshi_text_info.length; j++) {
            TextView mm = (TextView) pupUpDialog.findViewById(moshi_text_info[j]);
            mm.setTextColor(context.getResources().getColor(R.color.white));
        }

        TextView currentModeText = (TextView) pupUpDialog.findViewById(moshi_text_info[curdevice.mode]);
        currentModeText.setTextColor(context.getResources().getColor(R.color.black));

        int[] fengdText = {R.id.feng_textView1, R.id.feng_textView2, R.id.feng_textView3, R.id.feng_textView4,
                R.id.feng_textView5, };

        // Maps the device wind level to a label slot: 6→4, 5→3, 4 or 3→2, 2→1, and 1 or 0→0. For
        // example, wind 3 highlights feng_textView3. Any other value keeps slot 0.
        int windindex = 0;
        if (curdevice.wind == 6) {
            windindex = 4;
        } else if (curdevice.wind == 5) {
            windindex = 3;
        } else if (curdevice.wind == 4 || curdevice.wind == 3) {
            windindex = 2;
        } else if (curdevice.wind == 2) {
            windindex = 1;
        } else if (curdevice.wind == 1) {
            windindex = 0;
        } else if (curdevice.wind == 0) {
            windindex = 0;
        }
        L.i(" === windindex   = " + windindex);
        for (int i = 0; i < fengdText.length; i++) {
            if (i == windindex) {
                TextView kk = (TextView) pupUpDialog.findViewById(fengdText[i]);
                kk.setTextColor(context.getResources().getColor(R.color.black));
            } else {
                TextView kk = (TextView) pupUpDialog.findViewById(fengdText[i]);
                kk.setTextColor(context.getResources().getColor(R.color.white));
            }
        }
    }

    /**
     * Fills the air-quality dialog from the device's latest readings. Called once when the dialog
     * opens and again whenever the caller has new data. It does nothing when no dialog is open or
     * the device is not an airQualityDevice.
     */
    public void updateAirQuality() {
        if (pupUpDialog == null || mCurDevice instanceof airQualityDevice == false) {
            return;
        }
        airQualityDevice curdev = (airQualityDevice) mCurDevice;

        L.i(" === messageHandler roomindex : " + mRoomIndex + " temp = "
                + curdev.temperature + " humidity = " + curdev.humidity);

        TextView wendutext = (TextView) pupUpDialog.findViewById(R.id.wendu_textview);
        TextView shidutext = (TextView) pupUpDialog.findViewById(R.id.shidu_textview);
        TextView airquality = (TextView) pupUpDialog.findViewById(R.id.airquality_textview);
        TextView lighttext = (TextView) pupUpDialog.findViewById(R.id.light_textview);

        // Temperature and humidity are written only if their views exist. They are formatted with
        // one decimal in the default locale, so 23.46 shows as "23.5".
        if (wendutext != null) {
            wendutext.setText("温度：" + String.format("%.1f", curdev.temperature) + "℃");
        }

        if (shidutext != null) {
            shidutext.setText("湿度：" + String.format("%.1f", curdev.humidity) + "%");
        }

        // For each optional reading, 255 hides that row's whole layout; any other value is shown
        // with its label and unit. Once hidden, a row is not made visible again by a later refresh
        // in this method.
        if (curdev.airquality == 255) {
            LinearLayout layout = (LinearLayout) pupUpDialog.findViewById(R.id.airquality_layout);
            layout.setVisibility(View.GONE);
        } else if (airquality != null) {
            airquality.setText("空气品质：" + curdev.airquality);
        }

        if (curdev.light == 255) {
            LinearLayout layout = (LinearLayout) pupUpDialog.findViewById(R.id.light_layout);
            layout.setVisibility(View.GONE);
        } else if (lighttext != null) {
            lighttext.setText("亮度：" + curdev.light + "Lux");
        }

        if (curdev.pm25 == 255) {
            LinearLayout layout = (LinearLayout) pupUpDialog.findViewById(R.id.PM25_layout);
            layout.setVisibility(View.GONE);
        } else {
            TextView text = (TextView) pupUpDialog.findViewById(R.id.PM25_textview);
            text.setText("PM2.5：" + curdev.pm25 + "ug/m³");
        }

        if (curdev.co2 == 255) {
            LinearLayout layout = (LinearLayout) pupUpDialog.findViewById(R.id.CO2_layout);
            layout.setVisibility(View.GONE);
        } else {
            TextView text = (TextView) pupUpDialog.findViewById(R.id.CO2_textview);
            text.setText("二氧化碳：" + curdev.co2 + "ug/m³");
        }

        if (curdev.co == 255) {
            LinearLayout layout = (LinearLayout) pupUpDialog.findViewById(R.id.CO_layout);
            layout.setVisibility(View.GONE);
        } else {
            TextView text = (TextView) pupUpDialog.findViewById(R.id.CO_textview);
            text.setText("一氧化碳：" + curdev.co + "ug/m³");
        }

        if (curdev.jiaquan == 255) {
            LinearLayout layout = (LinearLayout) pupUpDialog.findViewById(R.id.jiaquan_layout);
            layout.setVisibility(View.GONE);
        } else {
            TextView text = (TextView) pupUpDialog.findViewById(R.id.jiaquan_textview);
            text.setText("甲醛：" + curdev.jiaquan + "ug/m³");
        }

        if (curdev.tvoc == 255) {
            LinearLayout layout = (LinearLayout) pupUpDialog.findViewById(R.id.TVOC_layout);
            layout.setVisibility(View.GONE);
        } else {
            TextView text = (TextView) pupUpDialog.findViewById(R.id.TVOC_textview);
            text.setText("TVOC：" + curdev.tvoc + "ug/m³");
        }
    }

    /**
     * Wires the xinfeng dialog's toggle and slider to the device. The device is looked up again
     * from the stored indices and cast to xinfeng. If it is missing, the controls keep their
     * layout defaults and do nothing.
     */
    private void setupXinFengDialog(View layout) {
        final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.type2seekBar);
        final TextView baifenbitext = (TextView) layout.findViewById(R.id.type2progress);
        final ToggleButton toggbutton = (ToggleButton) layout.findViewById(R.id.type2kaiguanBtn);

        final xinfeng curdevice = (xinfeng) myApp.getRoomDevice(mRoomIndex, mDianqiIndex);

        if (curdevice == null) {
            return;
        }

        // A tap on the toggle sends its new checked state as 1 or 0 right away.
        toggbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((ToggleButton) v).isChecked()) {
                    curdevice.settingOnOff(1);
                    L.e("开");
                } else {
                    curdevice.settingOnOff(0);
                    L.e("关");
                }
            }
        });

        // When a drag ends, the percentage is converted back to a device value with
        // getValueByRatio and sent, but only while the toggle is checked. With the unit off,
        // moving the slider sends nothing.
        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                if (toggbutton.isChecked()) {
                    int value = curdevice.getValueByRatio(progress);
                    curdevice.settingQuality(value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                baifenbitext.setText(progress + "%");
            }
        });

        // These initial values are set after the listeners are registered, so setProgress fires
        // onProgressChanged and the percentage label shows the starting ratio. A label set only
        // through the layout would otherwise stay stale.
        toggbutton.setChecked((curdevice.onOff == 1) ? true : false);
        seekBar.setProgress((int) curdevice.getRatioValue(curdevice.quality));
    }

    // kongtiao actions
    @Override
    public void Kongtiao_SetMode(int mode) {
        // The Kongtiao_* callbacks come from the KongtiaoLayout built in the type 2 branch, which
        // guarantees that mCurDevice is an airCondition while that dialog is open.
        airCondition curdevice = (airCondition) mCurDevice;
        curdevice.settingMode(mode);
    }

    /**
     * Only the wind callback checks for a null device before sending.
     */
    @Override
    public void Kongtiao_SetWind(int wind) {
        airCondition curdevice = (airCondition) mCurDevice;
        if (curdevice != null) {
            curdevice.settingWind(wind);
        }
    }

    @Override
    public void Kongtiao_SetTemp(int temp) {
        airCondition curdevice = (airCondition) mCurDevice;
        curdevice.settingTemperature(temp);
    }

    @Override
    public void Kongtiao_SetOnOff(int onoff) {
        airCondition curdevice = (airCondition) mCurDevice;
        L.i("curdevice.bean " + curdevice.getBean());
        curdevice.settingOnOff(onoff);
    }

    /**
     * The layout's ok action closes the dialog through the shared helper, so later updateKongtiao
     * calls return early.
     */
    @Override
    public void Kongtiao_SetOk() {
        closePupupDialog();
    }

    // dinuan actions
    @Override
    public void Dinuan_SetTemp(int temp) {
        // The Dinuan_* callbacks come from the DinuanLayout built in the type 4 branch and forward
        // straight to the floorHeating.
        floorHeating curdevice = (floorHeating) mCurDevice;
        curdevice.settingTemperature(temp);
    }

    @Override
    public void Dinuan_SetOnOff(int onoff) {
        floorHeating curdevice = (floorHeating) mCurDevice;
        curdevice.settingOnOff(onoff);
    }

    /**
     * Closing here clears pupUpDialog, which stops further floor-heating refreshes.
     */
    @Override
    public void Dinuan_SetOk() {
        closePupupDialog();
    }

    // music actions
    @Override
    public void Music_SetTemp(int percent) {
        // The Music_* callbacks come from the MusicLayout built in the type 9 branch. Despite its
        // name, Music_SetTemp sets the volume to the given percent.
        backgroundMusic curdevice = (backgroundMusic) mCurDevice;
        curdevice.settingVolume(percent);
    }

    @Override
    public void Music_SetOnOff(int onOff) {
        backgroundMusic curdevice = (backgroundMusic) mCurDevice;
        curdevice.settingOnOff(onOff);
    }

    @Override
    public void Music_SetOk() {
        closePupupDialog();
    }

    /**
     * Each remaining music callback maps one-to-one onto the matching backgroundMusic call:
     * source, volume down and up, previous and next song, play and pause.
     */
    @Override
    public void Music_SetSource(int source) {
        backgroundMusic curdevice = (backgroundMusic) mCurDevice;
        curdevice.settingSource(source);
    }

    @Override
    public void Music_VolumeMinus() {
        backgroundMusic curdevice = (backgroundMusic) mCurDevice;
        curdevice.volumeMinus();
    }

    @Override
    public void Music_VolumePlus() {
        backgroundMusic curdevice = (backgroundMusic) mCurDevice;
        curdevice.vomumePlus();
    }

    @Override
    public void Music_Prev_Song() {
        backgroundMusic curdevice = (backgroundMusic) mCurDevice;
        curdevice.prevSong();
    }

    @Override
    public void Music_Next_Song() {
        backgroundMusic curdevice = (backgroundMusic) mCurDevice;
        curdevice.nextSong();
    }

    @Override
    public void Music_Play() {
        backgroundMusic curdevice = (backgroundMusic) mCurDevice;
        curdevice.play();
    }

    @Override
    public void Music_Pause() {
        backgroundMusic curdevice = (backgroundMusic) mCurDevice;
        curdevice.pause();
    }
}
