/*
 * Edits one scene: a list of device entries held by mScene's device, identified by the address,
 * channel and sector passed in the intent. On start the screen registers itself as the delegate of
 * myApp.setting and asks it to read the scene; the read and write callbacks post codes to
 * updateViewHandler, which refreshes the list or shows a toast and closes the wait dialog. The
 * user can add devices through a picker activity (request 1024), add or edit delay entries (module
 * 240), set on/off, brightness and per-entry delay, or delete an entry with a long press. Every
 * change edits the shared devices list by position and then notifies the adapter. The confirm
 * button asks first, then writes the whole scene device back.
 */
package com.rensara.sky;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rensara.sky.activity.SelectDeviceActivity;
import com.rensara.sky.data.InputDianqiBean;
import com.rensara.sky.data.SceneBean;
import com.rensara.sky.devices.device;
import com.rensara.sky.devices.lightDevice;
import com.rensara.sky.devices.timerDevice;
import com.rensara.sky.devices.updateTransaction;
import com.rensara.sky.util.L;
import com.rensara.sky.util.SBUtil;
import com.rensara.sky.utils.GlideApp;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class InputSceneEditListActivity extends BaseActivity implements SystemSettingsDelegate {

    /**
     * Scene being edited; its getDevice().devices list is the one model that the adapter, the
     * click handlers and all dialogs index by list position.
     */
    SceneBean mScene;
    /**
     * Set in initViews and used by DianqiAdapter.getView to inflate rows, so it must exist before
     * the list draws.
     */
    private LayoutInflater inflater;
    ListView listView;
    private BaseAdapter adapter;
    /**
     * Assigned in onCreate after super.onCreate; addYanshiTimer builds its picker and dialog with
     * it.
     */
    private Context mContext = null;

    @Override
    protected void initTop() {
        enableTop(true);
        enableBack(true);
        // Pressing this right button runs saveCurScene through the listener set in initListeners.
        enableRightNav(true, "确定");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    protected void onDestroy() {
        // Clears the delegate only while it still points here, so a screen that took over the
        // delegate is not unregistered, and callbacks stop reaching this destroyed activity.
        if (myApp != null && myApp.setting != null && myApp.setting.delegate == this) {
            myApp.setting.delegate = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initDatas() {
        super.initDatas();
        // Without app data, settings or the input list there is nothing to edit, so the screen
        // closes at once.
        if (myApp == null || myApp.allDatas == null || myApp.setting == null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        int ADDR = intent.getIntExtra("ADDR", 0);
        int CHANNEL = intent.getIntExtra("CHANNEL", 0);
        int SECTOR = intent.getIntExtra("SECTOR", 0);
        int position = intent.getIntExtra("position", 0);
        // Scene name is "ADDR-CHANNEL", e.g. ADDR 5 and CHANNEL 2 give "5-2"; missing extras
        // default to 0.
        mScene = new SceneBean(ADDR + "-" + CHANNEL, "", ADDR, CHANNEL);
        mScene.setSector(SECTOR);

        List<InputDianqiBean> inputs = myApp.allDatas.getInputs();

        InputDianqiBean idb = null;
        // Both branches take the same input by position; only the title differs: a sector above 0
        // is shown as a 1-based key number, e.g. SECTOR 1 gives "<name>2键配置".
        if (SECTOR > 0) {
            idb = inputs.get(position);
            enableNormalTitle(true, idb.name + (SECTOR +1) + "键配置" );
        } else {
            idb = inputs.get(position);
            enableNormalTitle(true, idb.name + "配置" );
        }

        // The read starts only when the scene has a device; the delegate is set first so
        // SceneModeReaded reaches this screen and closes the wait dialog through message 1.
        if (mScene.getDevice() != null) {
            showWaitDialog();
            myApp.setting.delegate = this;
            myApp.setting.startReadScene(mScene.getDevice());
        }
    }

    // index < 0 adds a new delay entry, otherwise edits the delay entry at that index
    private void addYanshiTimer(final int index) {
        RelativeLayout layout = new RelativeLayout(mContext);
        final NumberPicker aNumberPicker = new NumberPicker(mContext);
        List<String> ss = new ArrayList<String>();
        // Builds 254 labels in 10 ms steps: picker index 0 shows "延时10毫秒" and index 253 shows
        // "延时2540毫秒", so the stored delayValue is index + 1 (1 to 254).
        for (int i = 1; i < 255; i++) {
            ss.add("延时" + i * 10 +"毫秒");
        }
        int len = ss.size();
        aNumberPicker.setDisplayedValues(ss.toArray(new String[len]));
        aNumberPicker.setMinValue(0);
        aNumberPicker.setMaxValue(len - 1);
        // When editing, presets the picker to delayValue - 1, clamped to 0..253; e.g. delayValue 5
        // selects index 4 ("延时50毫秒"). The index >= 0 test runs first, so a new entry never reads
        // the list.
        if (index >= 0 && mScene.getDevice().devices.get(index).module == 240) {
            aNumberPicker.setValue(Math.max(0, Math.min(len - 1, ((timerDevice) mScene.getDevice().devices.get(index)).delayValue - 1)));
        }
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                50, 50);
        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.setLayoutParams(relParams);
        layout.addView(aNumberPicker, numPicerParams);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("延时指令设置");
        builder.setView(layout);
        // Not cancelable, so only Ok or Cancel closes it.
        builder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.e("", "add delay command Value : "
                                + aNumberPicker.getValue());

                       if (index < 0) {

                           // A new delay entry is appended to the end of the scene, and
                           // combineIntructions is called on the value addDevice returns.
                           timerDevice td = new timerDevice();
                           td.delayValue  = aNumberPicker.getValue() + 1;
                           mScene.getDevice().addDevice(td).combineIntructions();
                           L.d(" === onActivityResult() size = " + mScene.getDevice().devices.size());

                       } else {
                           // Only module 240 entries are rewritten; any other entry at that index
                           // is left as it was.
                           device d = mScene.getDevice().devices.get(index);
                           // 240: delay timer entry
                           if (d.module == 240) {
                               timerDevice td = (timerDevice) d;
                               td.delayValue = aNumberPicker.getValue() + 1;
                               td.combineIntructions();
                           }
                       }
                        // Runs on both paths so the list shows the new or changed delay.
                        adapter.notifyDataSetChanged();


                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * The chosen device comes back through onActivityResult under request code 1024.
     */
    public void addDianqi() {
        SelectDeviceActivity.Companion.start(InputSceneEditListActivity.this, 1024);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returns when no result intent comes back; resultCode is not checked, so any returned
        // intent is processed.
        if (data == null) {
            return;
        }

        int roomIndex = data.getIntExtra("roomIndex", 0);
        int dianqiIndex = data.getIntExtra("dianqiIndex", 0);

        if (requestCode == 1024) {

            L.d("===============  add new  roomindex = " + roomIndex + " dianqiIndex = " + dianqiIndex);
            // Appends the room device picked by room and device index (both default to 0) and
            // refreshes the list.
            mScene.getDevice().addDevice(myApp.getRoomDevice(roomIndex, dianqiIndex)).combineIntructions();

            adapter.notifyDataSetChanged();
        }


    }


    @Override
    protected void initLayouts() {
        setContentView(R.layout.activity_sceneeditlist);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // Long press asks before deleting; returning true consumes the press, so the item click
        // handler does not also run.
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int pos,
                                           long arg3) {

                AlertDialog.Builder builder = new AlertDialog.Builder(InputSceneEditListActivity.this);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(getResources().getString(R.string.exit_show));
                builder.setMessage("请确认是否删除此电器？");
                builder.setNegativeButton(R.string.str_cancel, null);
                builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes by the position captured at long-press time; later rows move up
                        // by one.
                        mScene.getDevice().devices.remove(pos);
                        adapter.notifyDataSetChanged();
                    }
                });

                builder.show();

                return true;
            }
        });


        Button addDianqiBtn = (Button)findViewById(R.id.adddianqi_btn);
        addDianqiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDianqi();
            }
        });

        Button addyanshiBtn  = (Button)findViewById(R.id.addyanshi_btn);
        addyanshiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addYanshiTimer(-1);
            }
        });


        setOnNavRightListener(new OnNavRightListener() {
            @Override
            public void onNavRight() {
                L.d("onNavRight");
                // Saving goes through a confirmation dialog; the result arrives in
                // SceneModeWrited.
                saveCurScene();
            }
        });

    }


    private void saveCurScene() {
        new AlertDialog.Builder(this)
                .setTitle("请确认")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("是否要保存此情景？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The wait dialog stays up until SceneModeWrited posts message 2 or 3.
                        showWaitDialog();
                        myApp.setting.startWriteScene(mScene.getDevice());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }


    @Override
    protected void initViews() {
        super.initViews();

        // The inflater is created before the adapter is attached because getView needs it.
        inflater = LayoutInflater.from(this);
        listView = (ListView)findViewById(R.id.devices_list);
        adapter = new DianqiAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DianqiItemClickListener());

    }

    /**
     * Item clicks act only on delay entries (module 240) and open the delay editor at that index;
     * clicks on other rows do nothing.
     */
    private class DianqiItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            L.d("DeviceItemClickListener onItemClick" + position);
            if (mScene.getDevice().devices.get(position).module == 240) {
                addYanshiTimer(position);
            }

        }

    }


    /**
     * One row per entry in the scene's devices list; getItem and getItemId both return the
     * position.
     */
    private class DianqiAdapter extends BaseAdapter {
        Context context;
        public DianqiAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {

            // Reports an empty list until the scene and its device exist, so the list can be drawn
            // before the scene is read.
            if (mScene == null) {
                return 0;
            }

            if (mScene.getDevice() == null) {
                return 0;
            }

            L.d("=============== getCount = " + mScene.getDevice().devices.size());
            return mScene.getDevice().devices.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            TextView name = new TextView(context);
            name.setTextColor(0xff0000);
            name.setText(mScene.getDevice().devices.get(position).name);

            // Rows are recycled, so every branch below must set the visibility of each control and
            // replace each listener; otherwise a row would keep controls from the entry type it
            // showed before.
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_listdianqi_inscene, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon_img);
                holder.name = (TextView) convertView.findViewById(R.id.txt_item);
                holder.toggle = (ToggleButton) convertView.findViewById(R.id.toggleBtn);
                holder.light_seekBar = (SeekBar)convertView.findViewById(R.id.light_seekBar);
                holder.delay = (Button)convertView.findViewById(R.id.delay_btn);
                holder.seek_txtview = (TextView)convertView.findViewById(R.id.seek_txtview);
                holder.type_textview = (TextView)convertView.findViewById(R.id.type_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            device d = mScene.getDevice().devices.get(position);
            L.i(" = "+ position + " == getview name : " + d.getName() + " / "
                    + mScene.getDevice().devices.get(position).isOn());

            // 3: dimmable light, 0 and 240: entries without on/off or delay controls
            if (d.module == 3) {

                holder.type_textview.setVisibility(View.INVISIBLE);
                holder.light_seekBar.setVisibility(View.VISIBLE);
                holder.toggle.setVisibility(View.INVISIBLE);
                holder.delay.setVisibility(View.VISIBLE);

                lightDevice ld = (lightDevice)d;
                L.d("=============== brightness = " + ld.brightness);
                // The seek bar works on half the brightness: brightness 200 shows progress 100,
                // and progress 37 is written back as 74, so an odd brightness such as 201 is
                // stored as 200 once the bar is moved.
                holder.light_seekBar.setProgress(ld.brightness / 2);
                holder.light_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The text shows the raw progress, not the doubled brightness value.
                        holder.seek_txtview.setText("" + progress);
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        holder.seek_txtview.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        int process = seekBar.getProgress();
                        // Re-reads the entry by position when the drag ends, rather than keeping
                        // the instance from when the row was drawn.
                        lightDevice d = (lightDevice)mScene.getDevice().devices.get(position);
                        d.settingBrightness(process * 2);
                        holder.seek_txtview.setVisibility(View.GONE);
                    }
                });
            } else if (d.module == 0) {

                holder.light_seekBar.setVisibility(View.INVISIBLE);
                holder.type_textview.setVisibility(View.INVISIBLE);
                holder.toggle.setVisibility(View.INVISIBLE);
                holder.delay.setVisibility(View.INVISIBLE);


            } else if (d.module == 240) {

                holder.light_seekBar.setVisibility(View.INVISIBLE);
                holder.type_textview.setVisibility(View.INVISIBLE);
                holder.toggle.setVisibility(View.INVISIBLE);
                holder.delay.setVisibility(View.INVISIBLE);

            }  else {
                holder.light_seekBar.setVisibility(View.INVISIBLE);
                holder.toggle.setVisibility(View.VISIBLE);
                holder.type_textview.setVisibility(View.INVISIBLE);
                holder.delay.setVisibility(View.VISIBLE);

                // These four types show a fixed text label instead of the on/off toggle.
                if (d.type == 0x22 || d.type == 0x20 || d.type == 0x21 || d.type == 0x23 ) {
                    holder.toggle.setVisibility(View.INVISIBLE);
                    holder.type_textview.setVisibility(View.VISIBLE);
                    if (d.type == 0x22) {
                        holder.type_textview.setText("协议自定义");
                    } else if (d.type == 0x20) {
                        holder.type_textview.setText("无线自定义");
                    } else if (d.type == 0x21) {
                        holder.type_textview.setText("红外发送");
                    } else  if (d.type == 0x23) {
                        holder.type_textview.setText("无线转发器");
                    }
                }

            }


            holder.toggle.setId(position);

            // The toggle follows the entry's isOn state on every bind, whichever entry the
            // recycled row showed before.
            if (mScene.getDevice().devices.get(position).isOn()) {
                holder.toggle.setToggleOn();
            } else {
                holder.toggle.setToggleOff();
            }

            // The button shows the entry's delay in seconds and opens showDelayDlg for this row.
            holder.delay.setText("延时:" + d.delay + "秒");
            holder.delay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   showDelayDlg(position);
                }
            });

            holder.toggle.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
                @Override
                public void onToggle(boolean on) {
                    Log.e("secen", "isOn = " + on);
                    // The position captured by this row can be out of date after a deletion, so an
                    // index past the end of the list is ignored.
                    if (position >= mScene.getDevice().devices.size()) {
                        return;
                    }

                    mScene.getDevice().devices.get(position).settingOnOff(on ? 1 : 0);

                }
            });

            // Every row loads the same asset image as its icon.
            GlideApp.with(holder.icon)
                    .load("file:///android_asset/simpledeng_1.png")
                    .into(holder.icon);
            holder.name.setText(d.getName());
            return convertView;

        }
    }


    /**
     * Lets the user set an entry's delay from 0 to 255, starting at its current delay; on Ok the
     * new value is stored and the list refreshed.
     */
    public void showDelayDlg(final int position) {
        RelativeLayout layout = new RelativeLayout(this);
        final NumberPicker aNumberPicker = new NumberPicker(this);
        aNumberPicker.setMaxValue(255);
        aNumberPicker.setMinValue(0);
        aNumberPicker.setValue(mScene.getDevice().devices.get(position).delay);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                50, 50);
        RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.setLayoutParams(relParams);
        layout.addView(aNumberPicker, numPicerParams);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("延时设置");
        builder.setView(layout);
        builder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.e("", "New Quantity Value : "
                                + aNumberPicker.getValue());

                        device d = mScene.getDevice().devices.get(position);
                        d.delay= aNumberPicker.getValue();
                        // re-apply the current state so the instructions pick up the new delay
                        if (d.module == 3) {
                            lightDevice ld  = (lightDevice)d;
                            ld.settingBrightness(ld.brightness);

                        } else {
                            boolean isOn = mScene.getDevice().devices.get(position).isOn();
                            int onoff = isOn ? 1 : 0;
                            mScene.getDevice().devices.get(position).settingOnOff(onoff);
                        }

                        adapter.notifyDataSetChanged();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }


    /**
     * Posts message 1 whether or not isOK is true, so the list refreshes and the wait dialog
     * closes even when the read fails.
     */
    @Override
    public void SceneModeReaded(device readedFunctionMode, boolean isOK) {
        Message message = new Message();
        message.what = 1;
        updateViewHandler.sendMessage(message);
    }

    @Override
    public void devicesUpdated(updateTransaction upt) {

    }

    @Override
    public void deviceDisconnectedWithError(String reason) {

    }

    @Override
    public void irDeviceIsReply(device readedFunctionMode, boolean isNeedWirteBack, boolean isSuccess, String msg) {

    }

    @Override
    public void InitQingJingMoshi(boolean isOK) {

    }

    @Override
    public void SceneModeWrited(device writedFunctionMode, boolean isOK) {
        Message message = new Message();

        // A successful write maps to message 2 and a failed one to 3; the handler shows a
        // different toast for each.
        if (isOK) {
            message.what = 2;
        } else {
            message.what = 3;
        }
   
        updateViewHandler.sendMessage(message);
    }

    @Override
    public void SceneModeExecuted(String functionModeUuid, boolean isOK) {

    }

    @Override
    public void SceneUpdatedNotify(device DeviceMode) {

    }


    @Override
    public void DeviceUpdatedNotify(device d, int error) {

    }

    // 1: scene read, 2: scene saved, 3: saving failed
    Handler updateViewHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only a read refreshes the list; the save codes just show a toast, and every code
            // closes the wait dialog.
            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
                cancelWaitDialog();
            } else if (msg.what == 2) {
                SBUtil.showToast((Button)findViewById(R.id.save_btn), "保存情景成功");
                cancelWaitDialog();
            } else if (msg.what == 3) {
                SBUtil.showToast((Button)findViewById(R.id.save_btn), "保存情景失败");
                cancelWaitDialog();
            }
        }
    };

    /**
     * Caches the views of one row; it is stored as the row's tag so recycled rows skip
     * findViewById.
     */
    public final class ViewHolder {
        public ImageView icon;
        public TextView name;
        public ToggleButton toggle;
        public SeekBar light_seekBar;
        public Button delay;
        public TextView seek_txtview;
        public TextView type_textview;
    }

}
