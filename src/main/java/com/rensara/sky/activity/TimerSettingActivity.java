/*
 * Shows the timers stored on a device, grouped by appliance or scene, and lets the user add, edit,
 * delete and save them. During onCreate the activity registers a socket receiver, builds its views
 * and asks the device for its timers. A read reply rebuilds the grouped list `devices`, which
 * drives both the adapter and the save routine. Rows are added or edited in AddTimerActivity,
 * whose result is merged back by index, and long-press deletes a row locally. Saving flattens
 * every timer into one integer list and starts a five-tick countdown on `mHandler`, which a save
 * reply cancels. While open, the activity replaces the device manager's delegate and restores it
 * on destroy.
 */
package com.rensara.sky.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DeviceTimersBean;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.data.SceneBean;
import com.rensara.sky.data.TimerBean;
import com.rensara.sky.devices.device;
import com.rensara.sky.devices.deviceMgrDelegate;
import com.rensara.sky.devices.yitijiDevice;
import com.rensara.sky.model.DeviceModel;
import com.rensara.sky.protocol.MainProtocol;
import com.rensara.sky.socket.parse.SceneItemModel;
import com.rensara.sky.socket.parse.TimerParse;
import com.rensara.sky.store.preference.UserStore;
import com.rensara.sky.util.L;
import com.rensara.sky.util.SBUtil;
import com.rensara.sky.utils.DeviceParse;
import com.rensara.sky.utils.Toasts;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class TimerSettingActivity extends BaseActivity implements deviceMgrDelegate
{

    private LayoutInflater inflater;
    private MingouApplication myApp;
    private List<DeviceTimersBean> devices, backup_devices;
    private UserStore mUserStore;
    private MainProtocol mMainProtocol;

    /**
     * Dispatches each socket reply by kind: a save reply ends the pending countdown and reports
     * the result, and a timer-read reply replaces the whole list.
     */
    private SocketActionAdapter mSocketActionAdapter = new SocketActionAdapter()
    {
        @Override
        public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data)
        {
            super.onSocketReadResponse(info, action, data);
            DeviceModel model = DeviceParse.INSTANCE.format(data.getHeadBytes(), data.getBodyBytes());
            // Removing MESSAGE_START and resetting mSecond to 5 stops the countdown, so its
            // failure toast does not also appear.
            if (mMainProtocol.isSelfTimer(model))
            {
                mHandler.removeMessages(MESSAGE_START);
                mSecond = 5;
                progressbar.setVisibility(View.GONE);
                DeviceModel deviceModel = (DeviceModel) model;
                // A mark of 0 means the device accepted the write; any other mark is shown as a
                // failure.
                if (deviceModel.getMark() == 0)
                {
                    Toasts.show("保存定时成功");
                }
                else
                {
                    Toasts.show("保存定时失败");
                }
            }
            else if (mMainProtocol.isReadTimer(model))
            {
                // The decoder is given the body length minus one, not the full body length.
                List<TimerBean> timers = TimerParse.INSTANCE.decodeTimerData(data.getBodyBytes(), data.getBodyBytes().length - 1);

                // Consecutive timers are merged into one group while isSameDiaanqi matches the
                // last group. For example, timers for A, A, B, A give three rows: [A, A], [B],
                // [A].
                devices.clear();
                DeviceTimersBean bean;
                for (TimerBean timer : timers)
                {
                    bean = new DeviceTimersBean();

                    DeviceTimersBean lastTimer = null;
                    if (!devices.isEmpty())
                    {
                        lastTimer = devices.get(devices.size() - 1);
                    }
                    DianqiBean dianqi = timer.dianqi;
                    SceneBean scene;
                    // A timer carries either an appliance or a scene; the appliance wins if both
                    // are set. With neither, the new group has no name and no timers.
                    if (dianqi != null)
                    {
                        bean.name = dianqi.name;
                        bean.timers.add(timer);
                        bean.setBean(dianqi);
                    }
                    else if ((scene = timer.scene) != null)
                    {
                        bean.name = scene.name;
                        bean.setBean(scene);
                        bean.timers.add(timer);
                    }
                    if (lastTimer == null)
                    {
                        devices.add(bean);
                    }
                    else if (lastTimer.isSameDiaanqi(timer))
                    {
                        lastTimer.timers.add(timer);
                    }
                    else
                    {
                        devices.add(bean);
                    }
                }
                adapter.notifyDataSetChanged();
            }

        }

    };
    private View progressbar;
    /**
     * The countdown runs on the main looper. Each MESSAGE_START tick lowers mSecond and
     * reschedules itself one second later. From 5, ticks at about 0 to 4 s bring it to 0, and the
     * tick at about 5 s shows mMessage and resets the counter.
     */
    private int MESSAGE_START = 1;
    private int mSecond = 5;
    private String mMessage = "保存定时失败";
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_START)
            {
                if (mSecond > 0)
                {
                    progressbar.setVisibility(View.VISIBLE);
                    mSecond--;
                    sendMessageDelayed(obtainMessage(MESSAGE_START), 1000);
                }
                else
                {
                    mSecond = 5;
                    progressbar.setVisibility(View.GONE);
                    Toasts.show(mMessage);
                }
            }
        }
    };

    /**
     * `devices` must exist before setContentView, because setContentView triggers
     * onContentChanged, and initDatas copies the list and builds the adapter there.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        myApp = MingouApplication.getInstance().setContext(this);
        mMainProtocol = new MainProtocol(this);
        mUserStore = new UserStore(this);
        devices = new ArrayList<>();
        setContentView(R.layout.activity_timersettinglist);


        // The same ip and port are used again in onDestroy, so the receiver is unregistered from
        // the same connection.
        OkSocket.open(mUserStore.getIp(), mUserStore.getPort())
                .registerReceiver(mSocketActionAdapter);
    }

    @Override
    public void onContentChanged()
    {
        super.onContentChanged();
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.tv_title)).setText("定时器设置");
        initViews();
        initListeners();
        initDatas();
        mMainProtocol.readTimer();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        OkSocket.open(mUserStore.getIp(), mUserStore.getPort())
                .unRegisterReceiver(mSocketActionAdapter);

        mHandler.removeMessages(MESSAGE_START);
        myApp.setting.devicemgr.delegate = myApp.setting;
    }

    public static void start(Context context)
    {
        Intent intent = new Intent(context, TimerSettingActivity.class);
        context.startActivity(intent);
    }

    private void initViews()
    {
        inflater = LayoutInflater.from(this);
        listView = findViewById(R.id.inputs_list);
        progressbar = findViewById(R.id.progressbar);
    }

    /**
     * If the application, its data or its settings are missing, the screen closes. Otherwise this
     * activity becomes the device manager's delegate, so instructionIsReply and instructionIsError
     * land here.
     */
    private void initDatas()
    {
        if (myApp == null || myApp.allDatas == null || myApp.setting == null)
        {
            finish();
        }
        else
        {
            myApp.setting.devicemgr.delegate = this;
            backup_devices = new ArrayList<>(devices);

            adapter = new DianqiAdapter(this);
            listView.setAdapter(adapter);
        }
    }

    private void initListeners()
    {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The chosen group is handed to the editor through myApp.deviceTimersBean. The row
                // index travels as an extra so onActivityResult can replace that row.
                myApp.deviceTimersBean = devices.get(position);
                Intent intent = new Intent(TimerSettingActivity.this, AddTimerActivity.class);
                intent.putExtra("index", position);
                startActivityForResult(intent, 1024);
            }
        });
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(TimerSettingActivity.this);  //先得到构造器
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(getResources().getString(R.string.exit_show));
                builder.setMessage("请确认是否删除此定时器？");
                builder.setNegativeButton(R.string.str_cancel, null);
                // Deleting only removes the row from the local list. The device changes only when
                // the list is saved.
                builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        devices.remove(pos);
                        adapter.notifyDataSetChanged();
                    }
                });
                builder.show();
                return true;
            }
        });
        Button btn = findViewById(R.id.save_btn);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveCurTimer();
            }
        });
    }

    //定时器Adapter
    private BaseAdapter adapter;
    ListView listView;

    /**
     * Shows one row per group in `devices`. getItem returns the position itself, not the group.
     */
    private class DianqiAdapter extends BaseAdapter
    {
        Context context;

        public DianqiAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            if (devices == null)
                return 0;
            return devices.size();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            ViewHolder holder = null;
            if (convertView == null)
            {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.item_list_timer, null);
                holder.time = v.findViewById(R.id.time_txtview);
                holder.index = v.findViewById(R.id.index_txtview);
                holder.inuse_cb = v.findViewById(R.id.inuse_cb);
                holder.name = v.findViewById(R.id.name_txtview);
                holder.back_layout = v.findViewById(R.id.back_layout);
                v.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            DeviceTimersBean itemarray = devices.get(position);

            holder.time.setText(itemarray.getTimeDescString());
            holder.inuse_cb.setChecked(itemarray.isInUse());
            // The checkbox only displays the group's in-use state. Making it non-clickable lets
            // taps reach the list row.
            holder.inuse_cb.setClickable(false);
            // Row labels count from 1, so position 0 shows as "定时器1".
            holder.index.setText("定时器" + (position + 1));
            if (itemarray.name != null)
            {
                holder.name.setText(itemarray.name);
            }
            else
            {
                holder.name.setText("");
            }


            return v;
        }


    }

    public final class ViewHolder
    {
        public TextView time;
        public TextView index;
        public CheckBox inuse_cb;
        public TextView name;
        public RelativeLayout back_layout;
    }

    private void readTimers()
    {
        yitijiDevice dev = new yitijiDevice();
        dev.setCallback(new yitijiDevice.Callback()
        {
            @Override
            public void readSuccess(List<TimerBean> timers)
            {
                devices.clear();
                DeviceTimersBean bean;
                for (TimerBean timer : timers)
                {
                    bean = new DeviceTimersBean();

                    DeviceTimersBean lastTimer = null;
                    if (!devices.isEmpty())
                    {
                        lastTimer = devices.get(devices.size() - 1);
                    }
                    DianqiBean dianqi = timer.dianqi;
                    SceneBean scene;
                    if (dianqi != null)
                    {
                        bean.name = dianqi.name;
                        bean.timers.add(timer);
                        bean.setBean(dianqi);
                    }
                    else if ((scene = timer.scene) != null)
                    {
                        bean.name = scene.name;
                        bean.setBean(scene);
                        bean.timers.add(timer);
                    }
                    if (lastTimer == null)
                    {
                        devices.add(bean);
                    }
                    else if (lastTimer.isSameDiaanqi(timer))
                    {
                        lastTimer.timers.add(timer);
                    }
                    else
                    {
                        devices.add(bean);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void readFailed()
            {
            }
        });
        dev.read_timer();
    }

    /**
     * Flattens every timer of every group into one integer list, in list order, and sends it with
     * writeTimer. Each timer starts with four values: on/off, week mask, hour and minute, followed
     * by its action.
     */
    private void saveCurTimer()
    {
        if (devices == null)
            return;

        final ArrayList<Integer> writelist = new ArrayList<>();

        for (DeviceTimersBean timer1 : devices)
        {
            // The size limit is checked only before each group, so the last group written can push
            // the list past 480 entries.
            if (writelist.size() > 480)
                break;
            if (timer1.timers == null)
                continue;

            for (TimerBean timer : timer1.timers)
            {
                //开关
                writelist.add(timer.onOff);
                writelist.add(timer.weekCircle);
                //小时
                writelist.add(Integer.parseInt("" + timer.hour, 16));
                //分钟
                writelist.add(Integer.parseInt("" + timer.minute, 16));
                if (timer.dianqi != null)
                {
                    SceneItemModel item = new SceneItemModel(timer.dianqi);

                    // The command depends on the module or type. Module 3 sends command 7 with the
                    // light value and a speed byte. Modules 0x46 and 0x47 send 1 or 2, from
                    // commandCode, with 3 or 5 parameters ending in the speed byte. Type 0x22
                    // sends 0x41 with the item's own length and parameters. Any other item sends 1
                    // or 2.
                    if (item.getModule() == 3)
                    {
                        item.setCmd((0x07));
                        item.setLength(2);
                        // The speed byte is (getLight_Speed() + 1) * 16, which puts the speed in
                        // the high nibble. For example, speed 2 gives 48 (0x30).
                        item.setParams(new byte[]{(byte) (timer.light), (byte) ((myApp.allDatas.getLight_Speed() + 1) * 16)});
                    }
                    else if (item.getModule() == 0x46)
                    {
                        item.setCmd(timer.commandCode == 1 ? 0x01 : 0x02);
                        item.setLength(3);
                        item.setParams(new byte[]{0, 0, (byte) ((myApp.allDatas.getLight_Speed() + 1) * 16)});
                    }
                    else if (item.getModule() == 0x47)
                    {
                        item.setCmd(timer.commandCode == 1 ? 0x01 : 0x02);
                        item.setLength(5);
                        item.setParams(new byte[]{0, 0, 0, 0, (byte) ((myApp.allDatas.getLight_Speed() + 1) * 16)});
                    }
                    else if (item.getType() == 0x22)
                    {
                        item.setCmd((0x41));
                    }
                    else
                    {
                        item.setCmd((timer.commandCode == 1 ? 0x01 : 0x02));
                    }
                    writelist.addAll(item.getInstruct2());
                }
                else
                {
                    // A timer without an appliance is written from timer.scene as a fixed 16-value
                    // entry. The entry holds command 5, the scene address, module 0, the channel
                    // and command 0x0e, followed by zero padding.
                    List<Integer> subdata = new ArrayList<>();

                    //设备命令
                    subdata.add(5);
                    //从机地址
                    subdata.add(timer.scene.addr);
                    //模块
                    subdata.add((int) 0);
                    //路由
                    subdata.add(timer.scene.channel);
                    //命令编号
                    subdata.add((int) 0x0e);
                    // pad the entry to 16 values
                    for (int i = subdata.size(); i < 16; i++)
                    {
                        subdata.add((int) 0);
                    }

                    writelist.addAll(subdata);
                }
            }
        }
        // The countdown starts before the write goes out. If no save reply arrives within about
        // five seconds, the failure toast is shown.
        mHandler.sendEmptyMessage(MESSAGE_START);
        mMainProtocol.writeTimer(writelist);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        L.i("onActivityResult = " + requestCode + "/" + resultCode);
        // The editor returns result code 1024 to confirm. An index of -1, from the add menu,
        // appends the returned group. Any other index replaces the edited row.
        if (requestCode == 1024 && resultCode == 1024)
        {
            if (data != null)
            {
                int index = data.getIntExtra("index", -1);
                if (index < 0)
                {
                    devices.add(myApp.deviceTimersBean);
                }
                else
                {
                    devices.set(index, myApp.deviceTimersBean);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void beforeReconnect(int times)
    {

    }

    @Override
    public void connected()
    {

    }

    @Override
    public void disconnectedWithError(String errmsg)
    {

    }

    @Override
    public void instructionIsSent(device d, final int instruction)
    {
    }

    /**
     * Instruction 0x33 is the one this screen reports on. Its reply posts message 1 (success) and
     * its error posts message 2.
     */
    @Override
    public void instructionIsReply(device d, final int instruction, int PowerOrLevel)
    {
        if (0x33 == instruction)
        {
            Message msg = new Message();
            msg.what = 1;
            updateViewHandler.sendMessage(msg);
        }
    }

    @Override
    public void instructionIsError(device d, final int instruction, final String errmsg)
    {
        L.i("instructionIsError");
        if (instruction == 0x33)
        {
            Message msg = new Message();
            msg.what = 2;
            updateViewHandler.sendMessage(msg);
        }
    }

    /**
     * Message 1 shows the success toast under the save button, and any other value shows the
     * failure toast. The wait dialog is dismissed either way.
     */
    Handler updateViewHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                SBUtil.showToast((Button) findViewById(R.id.save_btn), "保存定时成功");
            }
            else
            {
                SBUtil.showToast((Button) findViewById(R.id.save_btn), "保存定时失败");
            }
            cancelWaitDialog();
        }

    };


    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item)
    {
        boolean result = true;
        if (item.getItemId() == R.id.action)
        {
            // The limit is checked against the application-wide total from allDatas, not the size
            // of `devices`. At 24 or more timers, adding is refused.
            if (myApp.allDatas.getTotalTimersCount() >= 24)
            {
                MingouApplication.toast("定时器数量已达上限，无法添加！");
            }
            else
            {
                // Clearing deviceTimersBean and passing index -1 opens the editor empty, and the
                // result is appended as a new row.
                myApp.deviceTimersBean = null;
                Intent intent = new Intent(this, AddTimerActivity.class);
                intent.putExtra("index", -1);
                startActivityForResult(intent, 1024);
            }
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The add entry reuses the generic action menu item and retitles it "添加".
        getMenuInflater().inflate(R.menu.menu_action, menu);
        MenuItem item = menu.findItem(R.id.action);
        item.setTitle("添加");
        return true;
    }
}
