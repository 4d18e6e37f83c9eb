/*
 * Shows the input keys stored in the application data as a list, lets the user pick a button type
 * for each key with a spinner, configure what that key drives, and locate a key by pressing it on
 * the hardware. Replies come in by two routes: raw socket frames parsed in
 * mSceneSocketActionAdapter, and device-manager callbacks delivered to instructionIsReply once
 * this activity is the manager's delegate. Both routes turn a reply into a Message for
 * updateViewHandler, dingweiHandler or refreshHandler, and those handlers update the devices list
 * and the adapter. The devices list, dingweiIndex (the highlighted row) and the updateTransactions
 * queue are shared by the callbacks, the handlers and the adapter.
 */
package com.rensara.sky.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.SelectSleepKeyActivity;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.data.InputDianqiBean;
import com.rensara.sky.devices.Input_Button_Type;
import com.rensara.sky.devices.device;
import com.rensara.sky.devices.deviceMgrDelegate;
import com.rensara.sky.devices.inputDevice;
import com.rensara.sky.devices.instruction;
import com.rensara.sky.devices.updateTransaction;
import com.rensara.sky.devices.yitijiDevice;
import com.rensara.sky.protocol.MainProtocol;
import com.rensara.sky.store.preference.UserStore;
import com.rensara.sky.ui.SelectInputAdjLightLayout;
import com.rensara.sky.ui.SelectInputPingpongLayout;
import com.rensara.sky.util.L;
import com.rensara.sky.util.SBUtil;
import com.rensara.sky.util.StringUtil;
import com.rensara.sky.utils.Toasts;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@Deprecated
public class InputSettingActivity extends BaseActivity implements deviceMgrDelegate {

    private MingouApplication myApp;
    /**
     * The application's input beans, one per list row; the last entry is the custom key whose
     * address and channel the user can edit or that positioning can rebind.
     */
    private List<InputDianqiBean> devices;
    private BaseAdapter adapter;
    private LayoutInflater inflater;
    private ListView listView;
    /**
     * Queue of button-type read sessions; only element 0 is updated by replies, and it is removed
     * once its outstanding query count reaches zero.
     */
    private List<updateTransaction> updateTransactions;
    /**
     * Row to highlight after a positioning reply, or -1 for none; getView paints this row blue and
     * every other row white.
     */
    private int dingweiIndex = -1;
    private UserStore mUserStore;
    private MainProtocol mMainProtocol;
    /**
     * Parses socket replies. Frames that MainProtocol accepts as its own and whose head matches
     * are checked for the key-positioning command; every other frame is compared against a fixed
     * header and treated as a key-setting reply.
     */
    private SocketActionAdapter mSceneSocketActionAdapter = new SocketActionAdapter() {
        @Override
        public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
            super.onSocketReadResponse(info, action, data);
            if (mMainProtocol.isCmdSelf(data.getHeadBytes())) {
                if (mMainProtocol.comparison(data.getHeadBytes())) {
                    // Head byte 6 carries the command and is masked to compare it as an unsigned
                    // value.
                    if ((data.getHeadBytes()[6] & 0xFF) == mMainProtocol.getCALL_KEY_POSITIONING()) {//按键定位
                        findViewById(R.id.loding_fl).setVisibility(View.GONE);
                        // Head byte 7 equal to zero marks a successful reply; any other value only
                        // shows a failure toast.
                        if (data.getHeadBytes()[7] == 0) {//读取成功
                            int addr = data.getBodyBytes()[0] & 0xFF;
                            int channel = data.getBodyBytes()[1] & 0xFF;
                            Message msg = new Message();
                            // Row index for this reply: eight channels per address, so addr 1 and
                            // channel 3 give 1 * 8 + 3 = 11.
                            int pos = (addr) * 8 + channel;
                            L.d("index = " + pos);
                            // Address and channel both 0xFF is the sentinel for no key pressed in
                            // time; what = -2 makes dingweiHandler show the timeout toast and
                            // return.
                            if (addr == 0xFF && channel == 0xFF) {
                                msg.what = -2;
                            } else {
                                // Indexes below the last row map straight to a row; anything else
                                // becomes what = -1 with the raw address and channel in arg1 and
                                // arg2, so the handler can match or rebind the custom entry.
                                if (pos < devices.size() - 1) {
                                    msg.what = pos;
                                } else {
                                    msg.what = -1;
                                    msg.arg1 = addr;
                                    msg.arg2 = channel;
                                }
                            }
                            // Row highlighting and toasts are left to dingweiHandler, which runs
                            // on the looper of the thread that created the activity.
                            dingweiHandler.sendMessage(msg);
                        } else {
                            Toasts.show("定位失败");
                        }
                    }
                }
            } else {
                // Template of the key-setting reply header; only bytes 0, 1, 2 and 6 are compared
                // below, so bytes 3 to 5 may hold anything.
                byte[] data1 = {(byte) instruction.INSTRUCTION_HEADER_1, (byte) instruction.INSTRUCTION_HEADER_2, 0x05, 0x00, 0x00, 0x00, (byte) 0xcd};
                if (data1[0] == data.getHeadBytes()[0] && data1[1] == data.getHeadBytes()[1] && data1[2] == data.getHeadBytes()[2] && data1[6] == data.getHeadBytes()[6]) {
                    findViewById(R.id.loding_fl).setVisibility(View.GONE);
                    if (data.getHeadBytes()[7] == 0) {//读取成功
                        // In this reply the address sits in body byte 3 and the channel in body
                        // byte 5, and the address counts from 1: addr 2 with channel 5 gives (2 -
                        // 1) * 8 + 5 = 13.
                        int addr = data.getBodyBytes()[3] & 0xFF;
                        int channel = data.getBodyBytes()[5] & 0xFF;
                        int pos = (addr - 1) * 8 + channel;
                        Message msg = new Message();
                        if (pos < devices.size() - 1) {
                            msg.what = pos;
                        } else {
                            msg.what = -1;
                            msg.arg1 = addr;
                            msg.arg2 = channel;
                        }
                        // The wait dialog shown by the configuration dialogs is closed before the
                        // success toast is posted.
                        cancelWaitDialog();
                        updateViewHandler.sendMessage(msg);
                    } else {
                        Toasts.show("设置失败");
                    }
                }
            }
        }
    };
    private String TAG = "input setting";


    /**
     * Views of one list row. getView stores it as the row's tag but builds a new one on each call.
     */
    public final class ViewHolder {
        public Spinner type;
        public Button setting;
        public TextView name;
        public LinearLayout bkg_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContext returns the application instance, which is kept for its data, toasts and
        // device manager.
        myApp = MingouApplication.getInstance().setContext(this);
        setContentView(R.layout.activity_inputsettinglist);
        mUserStore = new UserStore(this);
        // The receiver is registered on the connection for the stored IP and port; onDestroy
        // unregisters it from the same pair so no more frames reach this activity.
        OkSocket.open(mUserStore.getIp(), mUserStore.getPort()).registerReceiver(mSceneSocketActionAdapter);
        mMainProtocol = new MainProtocol(this);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // The toolbar id is taken from the picture library's R class.
        Toolbar mToolbar = findViewById(com.luck.picture.lib.R.id.toolbar);
        setSupportActionBar(mToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        TextView mTitle = findViewById(R.id.title);
        mTitle.setText("按键设置");
        initViews();
        initListeners();
        initDatas();
    }

    @Override
    protected void onDestroy() {

        if (myApp.setting != null) {
            myApp.setting.devicemgr.delegate = myApp.setting;
            myApp.setting.devicemgr.cleanTransaction();
        }
        // Saves names, types and addresses that were changed on the beans while this screen was
        // open.
        myApp.saveDataFile();

        OkSocket.open(mUserStore.getIp(), mUserStore.getPort()).unRegisterReceiver(mSceneSocketActionAdapter);

        super.onDestroy();
    }

    private void initDatas() {
        // Without application data or a setting object there is nothing to list, so the screen
        // closes at once.
        if (myApp == null || myApp.allDatas == null || myApp.setting == null) {
            this.finish();
            return;
        }
        devices = myApp.allDatas.getInputs();
        // initDevice is called on each bean so that getDevice returns a device object for the
        // reply and configuration code below.
        for (InputDianqiBean input : devices) {
            input.initDevice();
        }

        // From here on, device-manager replies arrive in instructionIsReply.
        myApp.setting.devicemgr.delegate = this;
        adapter = new DianqiAdapter(this);
        listView.setAdapter(adapter);
        listView.setLongClickable(true);
        refresh();
    }

    /**
     * Edits the custom key, which is always the last list entry. Address and channel are shown and
     * read back as hex, so typing "1a" stores 26, and initDevice rebuilds the bean's device from
     * the new values.
     */
    private void zidy_modify_addrchannel() {
        final InputDianqiBean bean = devices.get(devices.size() - 1);
        final LayoutInflater inflater = LayoutInflater.from(InputSettingActivity.this);
        AlertDialog.Builder builder = new AlertDialog.Builder(InputSettingActivity.this);

        View layout = inflater.inflate(R.layout.layout_name_addr_channel_dialog, null);
        final EditText addr = (EditText) layout
                .findViewById(R.id.dianqiaddr_edit);
        final EditText channel = (EditText) layout
                .findViewById(R.id.dianqichannel_edit);
        final EditText name = (EditText) layout.findViewById(R.id.dianqi_name);

        addr.setText(Integer.toHexString(bean.addr));
        channel.setText(Integer.toHexString(bean.channel));
        name.setText(bean.name);

        builder.setPositiveButton("确定", (di, which) -> {
            bean.addr = Integer.parseInt(addr.getText().toString(), 16);
            bean.channel = Integer.parseInt(channel.getText().toString(), 16);
            bean.name = name.getText().toString();
            bean.initDevice();
        });
        builder.setTitle("自定义按键设置");
        builder.setNegativeButton("取消", null);
        final AlertDialog dialog = builder.create();

        dialog.setView(layout, 0, 0, 0, 0);
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        myApp.setting.devicemgr.delegate = this;
    }

    private void initViews() {
        inflater = LayoutInflater.from(this);
        listView = (ListView) findViewById(R.id.inputs_list);
    }

    private void showEditNameDlg(int index) {
        // The last row is the custom key, so its name is edited together with its address and
        // channel instead of in the plain rename dialog.
        if (index == devices.size() - 1) {
            zidy_modify_addrchannel();
            return;
        }
        AlertDialog.Builder builder;
        final EditText et = new EditText(this);
        et.setText(devices.get(index).name);

        builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入按键名称")
                .setIcon(R.mipmap.ic_launcher)
                .setView(et)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String name = et.getText().toString();
                                // Blank input leaves the name unchanged; a name longer than 8
                                // characters only shows a toast and is not stored.
                                if (StringUtil.isNotBlank(name)) {
                                    if (name.length() > 8) {
                                        SBUtil.showToast(listView, "按键名称不能超过8个字！");
                                        return;
                                    }
                                    devices.get(index).name = name;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }).setNegativeButton("取消", null).show();
    }

    private void initListeners() {
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (position == devices.size()) {
                dingwei();
            }
        });
        // The positioning button is the usual way to start key location.
        Button dingweiBtn = (Button) findViewById(R.id.dingwei_btn);
        dingweiBtn.setOnClickListener(v -> dingwei());
    }

    /**
     * Clears any highlight, shows the loading overlay and asks the controller to enter
     * key-positioning mode; the socket reply hides the overlay again and dingweiHandler highlights
     * the pressed key.
     */
    private void dingwei() {
        resetDingWeiIndex();
        findViewById(R.id.loding_fl).setVisibility(View.VISIBLE);
        mMainProtocol.keyPositioning();
    }

    private void resetDingWeiIndex() {
        dingweiIndex = -1;
        adapter.notifyDataSetChanged();
    }

    /**
     * Starts a button-type read session. One transaction with one outstanding query is queued,
     * then all channels (channel 0xFF) of address 1 are read; the reply, code 46, goes to
     * updateInstructionIsReply, which chains reads for further addresses.
     */
    private void refresh() {
        showWaitDialog("按键刷新中");
        if (updateTransactions == null) {
            updateTransactions = new ArrayList<updateTransaction>();
        }
        updateTransactions.clear();
        updateTransaction tran = new updateTransaction();
        tran.queryCount = 1;
        tran.total = tran.queryCount;
        updateTransactions.add(tran);

        inputDevice inputdev = new inputDevice();
        inputdev.addr = 1;
        inputdev.channel = 0xFF;
        inputdev.channelType = 1;
        inputdev.readButtonType();

        // updated runs here only if the outstanding count has already dropped to zero; otherwise
        // completion is left to the reply path.
        if (tran.queryCount == 0)
            updated(tran);
        cancelWaitDialog();
    }

    private void updated(updateTransaction tran) {
        // A refresh is posted only when at least one reply was counted for this session.
        if (tran.done > 0) {
            Message msg = new Message();
            refreshHandler.sendMessage(msg);
        }
    }

    /**
     * Counts a code 46 reply against the front transaction and stores the key types it carries. A
     * reply for one channel opens the sleep-key picker; a reply for a whole address (channel 0xFF)
     * writes one type per 6-byte record into devices and asks for the next address: 1, 2, 3, then
     * 7, 8 and 9. The early returns skip the completion check at the end, so updated and the
     * removal of the transaction only run on paths that reach it.
     */
    private void updateInstructionIsReply(device dev, int code, int bkdata) {
        if (updateTransactions.size() == 0) {// 没有更新任务
            Log.e(TAG, "[error]->updateInstructionIsReply:fail to get top object.");
            return;
        }
        updateTransaction tr = updateTransactions.get(0);// 获取更新任务
        // done counts every reply, while queryCount falls by one and never goes below zero here.
        tr.done++;
        if (tr.queryCount > 0) {
            tr.queryCount--;
        }
        if (dev instanceof inputDevice) {
            inputDevice in = (inputDevice) dev;
            if (in.read_bytes != null) {
                Log.e(TAG, "updateInstructionIsReply: len = " + in.read_bytes.length + " addr = " + dev.addr + " channel = " + dev.channel);
            }
            // A single-channel reply comes from selectQiyeInputs; at least six bytes are needed
            // because bytes 1 to 3 are read as key bitmasks.
            if (dev.channel != 0xFF) {
                if (in.read_bytes.length < 6) return;
                ArrayList<Integer> selectedkeys = new ArrayList<>();
                for (int i = 0; i < 8; i++) {
                    // The shift binds tighter than the mask, so this tests bit i of byte 1; with
                    // byte 1 = 0x05, keys 0 and 2 are selected. A set bit 7 still tests positive,
                    // because the sign-extended byte keeps that bit.
                    if ((in.read_bytes[1] & 0x01 << i) > 0) {
                        selectedkeys.add(i);
                    }
                }
                for (int i = 0; i < 8; i++) {
                    // Byte 2 covers keys 8 to 15: byte 2 = 0x01 adds key 8.
                    if ((in.read_bytes[2] & 0x01 << i) > 0) {
                        selectedkeys.add(i + 8);
                    }
                }
                for (int i = 0; i < 8; i++) {
                    // Byte 3 covers keys 16 to 23.
                    if ((in.read_bytes[3] & 0x01 << i) > 0) {
                        selectedkeys.add(i + 8 + 8);
                    }
                }
                Log.e(TAG, "updateInstructionIsReply: selectedkeys = " + selectedkeys);
                Intent intent = new Intent(this, SelectSleepKeyActivity.class);
                // The selected key numbers and the key's own address and channel are what
                // SelectSleepKeyActivity needs in order to show and edit the binding.
                intent.putExtra("selectedkeys", selectedkeys);
                intent.putExtra("curInputAddr", dev.addr);
                intent.putExtra("curInputChannel", dev.channel);
                startActivity(intent);
                return;
            } else {
                // Address 1 is the first reply of a session; its records map to rows 0 onward.
                if (in.addr == 1) {// 第一次返回
                    cancelWaitDialog();
                    // The reply is used only when its length is a positive multiple of six; 48
                    // bytes, for example, give 8 keys.
                    if (in.read_bytes != null && in.read_bytes.length > 0 && in.read_bytes.length % 6 == 0) {
                        int count = in.read_bytes.length / 6;
                        for (int i = 0; i < count; i++) {
                            Byte status = in.read_bytes[i * 6];
                            inputDevice temp = (inputDevice) devices.get(i).getDevice();
                            if (temp != null) {
                                // The first byte of each record is the type code, read as
                                // unsigned, and both the device and the bean get the decoded type.
                                temp.buttonType = Input_Button_Type.getTypeByCode(status & 0xFF);
                                devices.get(i).btnType = temp.buttonType.getCode();
                                Log.e(TAG, "updateInstructionIsReply: index = " + i + " type = " + devices.get(i).btnType);
                            }
                        }
                    }

                    // One more outstanding query is added before the next address is read, so the
                    // count does not reach zero between chained reads.
                    tr.queryCount++;
                    inputDevice in1 = new inputDevice();
                    in1.addr = in.addr + 1;
                    in1.channel = 0xFF;
                    in1.channelType = 1;
                    in1.readButtonType();
                } else if (in.addr == 2) {
                    // Address 2 fills rows 8 onward.
                    int count = in.read_bytes.length / 6;
                    // With fewer than 17 rows only 7 records are used, rows 8 to 14, and the chain
                    // ends after this address.
                    count = devices.size() < 17 ? 7 : count;
                    for (int i = 0; i < count; i++) {
                        Byte status = in.read_bytes[i * 6];
                        int index = (in.addr - 1) * 8 + i;
                        // Records beyond the list's end are skipped.
                        if (devices.size() > index) {
                            inputDevice temp = (inputDevice) devices.get(index).getDevice();
                            if (temp != null) {
                                temp.buttonType = Input_Button_Type.getTypeByCode(status & 0xFF);
                                devices.get(index).btnType = temp.buttonType.getCode();
                                Log.e(TAG, "updateInstructionIsReply: index = " + (8 + i) + " type = " + devices.get(index).btnType);
                            }
                        }
                    }
                    if (devices.size() < 17) return;
                    tr.queryCount++;
                    inputDevice in1 = new inputDevice();
                    in1.addr = in.addr + 1;
                    in1.channel = 0xFF;
                    in1.channelType = 1;
                    in1.readButtonType();
                } else if (in.addr == 3) {
                    // Address 3 fills rows 16 onward; with fewer than 26 rows the chain ends here.
                    int count = in.read_bytes.length / 6;
                    for (int i = 0; i < count; i++) {
                        Byte status = in.read_bytes[i * 6];
                        int index = (in.addr - 1) * 8 + i;
                        if (devices.size() > index) {
                            inputDevice temp = (inputDevice) devices.get(index).getDevice();
                            if (temp != null) {
                                temp.buttonType = Input_Button_Type.getTypeByCode(status & 0xFF);
                                devices.get(index).btnType = temp.buttonType.getCode();
                                Log.e(TAG, "updateInstructionIsReply: index = " + index + " type = " + devices.get(index).btnType);
                            }
                        }
                    }
                    if (devices.size() < 26) return;
                    tr.queryCount++;
                    inputDevice in1 = new inputDevice();
                    // After address 3 the chain jumps to address 7; addresses 4 to 6 are not read.
                    in1.addr = 7;
                    in1.channel = 0xFF;
                    in1.channelType = 1;
                    in1.readButtonType();
                } else if (in.addr >= 7) {
                    int count = in.read_bytes.length / 6;
                    for (int i = 0; i < count; i++) {
                        Byte status = in.read_bytes[i * 6];
                        // Addresses from 7 start at row 24: addr 7 maps to rows 24 onward, addr 8
                        // to 32 and addr 9 to 40, where the chain ends.
                        int index = (in.addr - 4) * 8 + i;
                        if (devices.size() > index) {
                            inputDevice temp = (inputDevice) devices.get(index).getDevice();
                            if (temp != null) {
                                temp.buttonType = Input_Button_Type.getTypeByCode(status & 0xFF);
                                devices.get(index).btnType = temp.buttonType.getCode();
                                Log.e(TAG, "updateInstructionIsReply: index = " + index + " type = " + devices.get(index).btnType);
                            }
                        }
                    }
                    if (in.addr == 9) return;
                    tr.queryCount++;
                    inputDevice in1 = new inputDevice();
                    in1.addr = in.addr + 1;
                    in1.channel = 0xFF;
                    in1.channelType = 1;
                    in1.readButtonType();
                }
            }

        }
        Log.e(TAG, "updateInstructionIsReply:left " + tr.queryCount);
        // When no query is left, the list is redrawn and the finished session is dropped from the
        // queue.
        if (tr.queryCount == 0) {
            updated(tr);
            updateTransactions.remove(0);
        }
    }

    /**
     * Shared by every row's setting button; getView sets each button's id to its row position, so
     * the id is the row index.
     */
    View.OnClickListener settingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Pressing the setting button of the highlighted row clears the highlight before the
            // configuration dialog opens.
            if (dingweiIndex == id){
                resetDingWeiIndex();
                adapter.notifyDataSetChanged();
            }
            settingInput(id);
        }
    };
    /**
     * Shows the key-setting success toast. An index inside the list names the row directly;
     * otherwise the toast appears only if the reported address and channel equal the custom
     * entry's.
     */
    Handler updateViewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what < devices.size() && msg.what >= 0) {
                String name = devices.get(msg.what).name;
                myApp.toast("按键'" + name + "'设置成功");
            } else {
                InputDianqiBean bean = devices.get(devices.size() - 1);
                String name = bean.name;
                if (bean.addr == msg.arg1 && bean.channel == msg.arg2) {
                    myApp.toast("按键'" + name + "'设置成功");
                }
            }
        }
    };

    /**
     * Redraws the list on the UI thread after a finished refresh or an instruction error.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Shows the result of key positioning. -2 means the timeout sentinel; an index inside the list
     * highlights that row; any other reply highlights the custom last row, and if that row's
     * address or channel differ from the report, the row is rebound to the reported key.
     */
    Handler dingweiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -2) {
                myApp.toast("指定时间内未按下按键，已退出定位模式。");
                return;
            } else if (msg.what < devices.size() && msg.what >= 0) {
                String name = devices.get(msg.what).name;
                myApp.toast("按键'" + name + "'收到指令");
                dingweiIndex = msg.what;
            } else {
                InputDianqiBean bean = devices.get(devices.size() - 1);
                String name = bean.name;
                dingweiIndex = devices.size() - 1;
                if (bean.addr == msg.arg1 && bean.channel == msg.arg2) {
                    myApp.toast("按键'" + name + "'收到指令");
                } else {
                    bean.addr = msg.arg1;
                    bean.channel = msg.arg2;
                    bean.initDevice();
                    // The address is shown in hex and the channel in decimal, so address 26 with
                    // channel 3 reads "1a" and "3".
                    String mesg = Integer.toHexString(bean.addr);
                    myApp.toast("收到地址" + mesg + "通道" + bean.channel + "按键信息");
                }
            }
            // Not reached on the timeout path; otherwise scrolls to and redraws the highlighted
            // row.
            listView.smoothScrollToPosition(dingweiIndex);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * One row per input bean. getItem and getItemId both return the position.
     */
    private class DianqiAdapter extends BaseAdapter {
        Context context;

        public DianqiAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            if (devices == null) {
                return 0;
            } else {
                return devices.size();
            }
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row instead of reusing convertView.
            ViewHolder holder = new ViewHolder();
            //分条目的布局，设置自定义的背景图片
            convertView = inflater.inflate(R.layout.item_listinput, null);

            holder.type = (Spinner) convertView.findViewById(R.id.type_spinner);
            holder.bkg_layout = (LinearLayout) convertView.findViewById(R.id.bkg_layout);
            holder.name = (TextView) convertView.findViewById(R.id.name_txtview);
            holder.setting = (android.widget.Button) convertView.findViewById(R.id.setting_btn);

            convertView.setTag(holder);

            // The input_type array holds type codes as numeric strings; the entry equal to the
            // bean's btnType becomes the spinner's selection, without animation.
            final String[] types = getResources().getStringArray(R.array.input_type);
            for (int i = 0; i < types.length; i++) {
                if (types[i].equals("" + devices.get(position).btnType)) {
                    holder.type.setSelection(i, false);
                }
            }

            holder.type
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int selectPos, long id) {
                            // The chosen string is parsed back into the numeric type code and
                            // stored on the bean at once.
                            devices.get(position).btnType = Integer
                                    .parseInt(types[selectPos]);
                            L.i(" ===== onItemSelected position = " + position + " type = " + types[selectPos]);
                            L.i(" ===== onItemSelected position = " + position + " buttonType = " + devices.get(position).btnType);
                            // Alert and emergency types need no target, so they are sent right
                            // away with all parameters zero.
                            if (devices.get(position).btnType == Input_Button_Type.DEVICE_BUTTON_TYPE_ALERT.getCode()
                                    || devices.get(position).btnType == Input_Button_Type.DEVICE_BUTTON_TYPE_JINJI.getCode()) {
                                Input_Button_Type type = Input_Button_Type.getTypeByCode(devices.get(position).btnType);
                                devices.get(position).setButtonType(type, 0, 0, 0, 0, 0);
                                myApp.toast("'" + devices.get(position).name + "'设置成功");
                            } else if (devices.get(position).btnType == Input_Button_Type.DEVICE_BUTTON_TYPE_SLEEP.getCode()){
                                Input_Button_Type type = Input_Button_Type.getTypeByCode(devices.get(position).btnType);
                                ArrayList<Integer> sleepKeys = new ArrayList<>();
                                // Positions from 24 on are folded back by 24: row 26 binds sleep
                                // key 2, while row 5 binds key 5.
                                sleepKeys.add(position >= 24 ? position - 24 : position);
                                devices.get(position).setSleepKeys(sleepKeys);
                                myApp.toast("'" + devices.get(position).name + "'设置成功");
                            } else if(devices.get(position).btnType == Input_Button_Type.DEVICE_BUTTON_TYPE_SCENE.getCode()
                                    || devices.get(position).btnType == Input_Button_Type.DEVICE_BUTTON_TYPE_LEAVEHOME.getCode()
                                    || devices.get(position).btnType == Input_Button_Type.DEVICE_BUTTON_TYPE_RED.getCode()
                                    || devices.get(position).btnType == Input_Button_Type.DEVICE_BUTTON_TYPE_DOOR.getCode()
                                    || devices.get(position).btnType == Input_Button_Type.DEVICE_BUTTON_TYPE_SCENE_TWO.getCode()
                                    || devices.get(position).btnType == Input_Button_Type.DEVICE_BUTTON_TYPE_SCENE_THREE.getCode()
                                    || devices.get(position).btnType == Input_Button_Type.DEVICE_BUTTON_TYPE_SCENE_FOUR.getCode()) {
                                // Scene-style types are likewise sent with all parameters zero;
                                // their targets are set later through the setting button and the
                                // scene editor.
                                Input_Button_Type type = Input_Button_Type.getTypeByCode(devices.get(position).btnType);
                                int addr, channel;
                                addr = devices.get(position).addr;
                                channel = devices.get(position).channel;
                                devices.get(position).setButtonType(type, 0, 0, 0, 0, 0);
                                myApp.toast("'" + devices.get(position).name + "'设置成功");
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

            if (dingweiIndex == position) {
                holder.bkg_layout.setBackgroundResource(R.color.common_blue);
            } else {
                holder.bkg_layout.setBackgroundResource(R.color.white);
            }
            holder.name.setText(devices.get(position).name);
            holder.name.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    showEditNameDlg(position);
                }
            });
            // The position stored as the button id is how settingListener knows which row was
            // pressed.
            holder.setting.setId(position);
            holder.setting.setOnClickListener(settingListener);

            return convertView;
        }
    }

    /**
     * Opens the configuration matching the row's current type: a switch-module dialog, a sleep
     * menu, the scene editor, a sub-key menu, an appliance picker or a dimmer dialog. Types not
     * listed here do nothing.
     */
    private void settingInput(int position) {
        L.i(" =====settingInput pos = " + position + " type = " + devices.get(position).btnType);
        Input_Button_Type type = Input_Button_Type.getTypeByCode(devices.get(position).btnType);
        if (type == Input_Button_Type.DEVICE_BUTTON_TYPE_PINGPONG) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final LayoutInflater inflater = LayoutInflater.from(this);
            final SelectInputPingpongLayout patchview = new SelectInputPingpongLayout(this, devices.get(position).channel);
            // The stored control address is shown in hex, and the button shows the matching
            // appliance's name when one exists.
            String mesg = Integer.toHexString(devices.get(position).ctlAdd);
            patchview.addr_edit.setText(mesg);
            patchview.channel_edit.setText("" + devices.get(position).ctlChannel);
            DianqiBean dianqi = myApp.allDatas.getDianqiBean(1, devices.get(position).ctlAdd, devices.get(position).ctlChannel, 0);
            if (dianqi != null) {
                patchview.dianqisetting_btn.setText(dianqi.name);
            }
            L.d(" index = " + position + " addr = " + devices.get(position).addr + " channel = " + devices.get(position).channel);
            builder.setTitle("开关模块选择").setPositiveButton(
                    R.string.str_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both fields are read as hex, and the binding is sent as a ping-pong
                            // type with module 1 and no brightness or speed.
                            int addr = Integer.parseInt(patchview.addr_edit.getText()
                                    .toString().trim(), 16);
                            int channel = Integer.parseInt(patchview.channel_edit
                                    .getText().toString().trim(), 16);
                            L.d(" index = " + position + " addr = " + addr + " channel = " + channel);
                            showWaitDialog();
                            devices.get(position).setButtonType(Input_Button_Type.DEVICE_BUTTON_TYPE_PINGPONG, 1, addr, channel, 0, 0);
                        }
                    }).setNegativeButton(R.string.str_cancel, null);
            final AlertDialog dialog = builder.create();
            dialog.setView(patchview, 0, 0, 0, 0);
            dialog.show();
        } else if (type == Input_Button_Type.DEVICE_BUTTON_TYPE_SLEEP) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("按键选择");
            // Option 0 reads the key's current night-light binding, and that reply opens
            // SelectSleepKeyActivity. The other two options open the scene editor on page 0 or 1.
            final String[] cities = {"起夜绑定", "睡眠情景", "起夜情景"};
            // Address and channel are captured here for use by the menu callback.
            int addr = devices.get(position).addr;
            int channel = devices.get(position).channel;
            builder.setItems(cities, (dialog, which) -> {
                if (which == 0) {
                    selectQiyeInputs(position);
                } else {
                    SceneEditListActivity2.Companion.start(this, addr, channel, which - 1);
                }
            });
            builder.create().show();
        } else if (type == Input_Button_Type.DEVICE_BUTTON_TYPE_SCENE
                || type == Input_Button_Type.DEVICE_BUTTON_TYPE_LEAVEHOME
                || type == Input_Button_Type.DEVICE_BUTTON_TYPE_RED
                || type == Input_Button_Type.DEVICE_BUTTON_TYPE_ALERT
                || type == Input_Button_Type.DEVICE_BUTTON_TYPE_JINJI) {
            int addr, channel;
            addr = devices.get(position).addr;
            channel = devices.get(position).channel;
            // Single-scene types go straight to the scene editor with -1 as the page.
            SceneEditListActivity2.Companion.start(this, addr, channel, -1);
        } else if (type == Input_Button_Type.DEVICE_BUTTON_TYPE_SCENE_TWO
                || type == Input_Button_Type.DEVICE_BUTTON_TYPE_SCENE_THREE
                || type == Input_Button_Type.DEVICE_BUTTON_TYPE_SCENE_FOUR
                || type == Input_Button_Type.DEVICE_BUTTON_TYPE_DOOR) {
            int addr, channel;
            addr = devices.get(position).addr;
            channel = devices.get(position).channel;
            // The type is sent with its own code as the module argument before the sub-key menu
            // opens.
            devices.get(position).setButtonType(type, type.getCode(), addr, channel, 0, 0);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("按键选择");
            String[] cities = {"一键设置", "二键设置"};
            // The number of menu options matches the key count: two by default, three or four for
            // the larger scene types, and two (open and close scenes) for the door type.
            if (type == Input_Button_Type.DEVICE_BUTTON_TYPE_SCENE_THREE) {
                cities = new String[]{"一键设置", "二键设置", "三键设置"};
            } else if (type == Input_Button_Type.DEVICE_BUTTON_TYPE_SCENE_FOUR) {
                cities = new String[]{"一键设置", "二键设置", "三键设置", "四键设置"};
            } else if (type == Input_Button_Type.DEVICE_BUTTON_TYPE_DOOR) {
                cities = new String[]{"开门情景", "关门情景"};
            }
            // The chosen option's index is the scene page, so the third option, "三键设置", opens page
            // 2.
            builder.setItems(cities, (dialog, chain) -> {
                SceneEditListActivity2.Companion.start(this, addr, channel, chain);
            });
            builder.create().show();
        } else if (type == Input_Button_Type.DEVICE_BUTTON_TYPE_OPENWINDOW
                || type == Input_Button_Type.DEVICE_BUTTON_TYPE_CLOSEWINDOW
                || type == Input_Button_Type.DEVICE_BUTTON_TYPE_OPENSTOP
                || type == Input_Button_Type.DEVICE_BUTTON_TYPE_CLOSESTOP
                || type == Input_Button_Type.DEVICE_BUTTON_TYPE_CHUANGLIAN) {
            configOpenStop(position, type);
        } else if (type == Input_Button_Type.DEVICE_BUTTON_TYPE_ADJUSTLIGHT) {
            configAdjustLight(position);
        }
    }

    /**
     * Reads the button information of this single key; the reply takes the single-channel branch
     * of updateInstructionIsReply, which opens SelectSleepKeyActivity.
     */
    private void selectQiyeInputs(int position) {
        inputDevice inputdev = (inputDevice) devices.get(position).getDevice();
        if (inputdev != null) {
            inputdev.readButtonType();
        }
    }

    /**
     * Binds the key to a dimmer. Address and channel are shown and parsed in decimal, the lookup
     * and the sent binding both use module 3, and the speed is the spinner's position.
     */
    private void configAdjustLight(final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final LayoutInflater inflater = LayoutInflater.from(this);
        final SelectInputAdjLightLayout patchview = new SelectInputAdjLightLayout(this);
        //通道信息
        patchview.addr_edit.setText(devices.get(position).ctlAdd + "");
        patchview.channel_edit.setText(devices.get(position).ctlChannel + "");
        Log.i(" === ", devices.get(position).ctlAdd + " / " + devices.get(position).ctlChannel);
        DianqiBean dianqi = myApp.allDatas.getDianqiBean(3, devices.get(position).ctlAdd, devices.get(position).ctlChannel, 0);
        if (dianqi != null) {
            patchview.dianqisetting_btn.setText(dianqi.name);
        }
        // The seek bar holds half the brightness: 100 is shown as progress 50.
        patchview.light_seekBar.setProgress(devices.get(position).ctlLight / 2);
        patchview.light_textview.setText("默认亮度：" + devices.get(position).ctlLight);
        patchview.lightspeed_spinner.setSelection(devices.get(position).getSpeed());
        builder.setTitle("调光模块选择").setPositiveButton(R.string.str_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int addr = Integer.parseInt(patchview.addr_edit
                                .getText().toString().trim());
                        int channel = Integer.parseInt(patchview.channel_edit
                                .getText().toString().trim());
                        // Doubling the progress restores the brightness, so only even values
                        // survive: a stored 99 shows as 49 and is sent back as 98.
                        int light_val = patchview.light_seekBar.getProgress() * 2;
                        int speed = patchview.lightspeed_spinner
                                .getSelectedItemPosition();
                        L.d(" index = " + position + " addr = " + addr + "channel = " + channel);
                        showWaitDialog();
                        devices.get(position).setButtonType(Input_Button_Type.DEVICE_BUTTON_TYPE_ADJUSTLIGHT, 3, addr, channel, light_val, speed);
                    }
                }).setNegativeButton(R.string.str_cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setView(patchview, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Window and curtain types pick a target from the appliances of types 3, 25 and 22, listed in
     * that order, then ask for a hold time before sending the binding.
     */
    private void configOpenStop(final int position, final Input_Button_Type type) {
        List<DianqiBean> dianqis2 = myApp.allDatas.getDianqiByType(3);
        List<DianqiBean> dianqis3 = myApp.allDatas.getDianqiByType(25);
        List<DianqiBean> dianqis4 = myApp.allDatas.getDianqiByType(22);
        final List<DianqiBean> dianqis = new ArrayList<DianqiBean>();
        dianqis.addAll(dianqis2);
        dianqis.addAll(dianqis3);
        dianqis.addAll(dianqis4);
        String[] cities = new String[dianqis.size()];
        for (int i = 0; i < dianqis.size(); i++) {
            cities[i] = dianqis.get(i).name;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择电器");
        builder.setItems(cities, (dialog, which) -> {
            final int addr = dianqis.get(which).addr;
            final int channel = dianqis.get(which).channel;
            // Module, address, channel and channel type of the chosen appliance are all passed on
            // in the binding.
            final int controlModule = dianqis.get(which).getDevice().module;
            final int chanType = dianqis.get(which).chlType;
            LayoutInflater adbInflater = LayoutInflater.from(InputSettingActivity.this);
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(InputSettingActivity.this);
            View view = adbInflater.inflate(R.layout.layout_adddelay_dialog, null);
            final EditText delay_text_edit = (EditText) view.findViewById(R.id.time_text_edit);
            Button time_down_btn = (Button) view.findViewById(R.id.time_down_btn);
            // The tag holds the zero-based index of the chosen time; 0 stands for 1 second when
            // nothing is picked.
            delay_text_edit.setTag(0);
            mBuilder.setTitle("请输入保持时间(1~255秒)");
            // Labels run from "1秒" to "255秒", matching the 1 to 255 second range in the title.
            String[] times = new String[255];
            for (int i = 0; i < 255; i++) {
                times[i] = (i + 1) + "秒";
            }
            final ListPopupWindow dianqiListPopupWindow = new ListPopupWindow(InputSettingActivity.this);
            dianqiListPopupWindow.setAdapter(new ArrayAdapter(InputSettingActivity.this, android.R.layout.simple_list_item_1, times));
            dianqiListPopupWindow.setWidth(ListPopupWindow.WRAP_CONTENT);
            dianqiListPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
            dianqiListPopupWindow.setModal(true);
            dianqiListPopupWindow.setAnchorView(delay_text_edit);
            dianqiListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    delay_text_edit.setText((position + 1) + "秒");
                    // Picking "5秒" stores 4 in the tag, the index of the label.
                    delay_text_edit.setTag(Integer.valueOf(position));
                    dianqiListPopupWindow.dismiss();
                }
            });
            time_down_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dianqiListPopupWindow.show();
                }
            });
            delay_text_edit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dianqiListPopupWindow.show();
                    // Returning false lets the EditText handle the touch as well.
                    return false;
                }
            });
            mBuilder.setPositiveButton("确定",
                    (dialog1, which1) -> {
                        Integer delay = (Integer) delay_text_edit.getTag();
                        L.d(" index = " + position + " addr = " + addr + "channel = " + channel + " controlModule = " + controlModule);
                        if (delay != null) {
                            L.d(" index = " + position + " addr = " + addr + "channel = " + channel
                                    + " controlModule = " + controlModule + " delay = " + delay + " channelType = " + chanType);
                        }
                        showWaitDialog();
                        // Adding one turns the stored index back into seconds, so tag 4 sends 5.
                        devices.get(position).setButtonType(type, controlModule, addr, channel, chanType, delay + 1);
                    });
            final AlertDialog dialog1 = mBuilder.create();
            dialog1.setView(view, 0, 0, 0, 0);
            dialog1.show();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        int id = item.getItemId();
        if (id != R.id.action) {
            return super.onOptionsItemSelected(item);
        }
        refresh();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_action, menu);
        MenuItem item = menu.findItem(R.id.action);
        // The shared action menu item is relabelled as refresh for this screen.
        item.setTitle("刷新");
        return true;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, InputSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void instructionIsReply(device dev, int code, int bkdata) {
        if (code == 46) {// 更新按键控制类型
            updateInstructionIsReply(dev, code, bkdata);
        } else if (code == 47) {// 按键设置
            inputDevice inputdev = (inputDevice) dev;
            // Same index rule as the socket reply: address 3 with channel 2 gives (3 - 1) * 8 + 2
            // = 18; indexes at or beyond the last row are passed as raw address and channel.
            int index = (inputdev.addr - 1) * 8 + inputdev.channel;
            L.d(" index = " + index + " buttonType" + inputdev.buttonType);
            Message msg = new Message();
            if (index < devices.size() - 1) {
                msg.what = index;
            } else {
                msg.what = -1;
                msg.arg1 = inputdev.addr;
                msg.arg2 = inputdev.channel;
            }
            updateViewHandler.sendMessage(msg);
            cancelWaitDialog();
        } else if (code == 53) {// 按键定位
            yitijiDevice yitiji = (yitijiDevice) dev;
            Message msg = new Message();
            // Positioning reports come from the integrated device; 0xFF for both address and
            // channel is the timeout sentinel, as in the socket path.
            int index = (yitiji.dingweiAddr - 1) * 8 + yitiji.dingweiChannel;
            L.d("index = " + index);
            if (yitiji.dingweiAddr == 0xFF && yitiji.dingweiChannel == 0xFF) {
                msg.what = -2;
            } else {
                if (index < devices.size() - 1) {
                    msg.what = index;
                } else {
                    msg.what = -1;
                    msg.arg1 = yitiji.dingweiAddr;
                    msg.arg2 = yitiji.dingweiChannel;
                }
            }
            dingweiHandler.sendMessage(msg);
            L.d(" module = " + yitiji.module + " addr = " + yitiji.dingweiAddr + " channel = " + yitiji.dingweiChannel);
            cancelWaitDialog();
        }
    }

    @Override
    public void instructionIsSent(device dev, int code) {

    }

    @Override
    public void instructionIsError(device dev, int code, String errormsg) {
        Log.e("tag", "instructionIsError start.");
        cancelWaitDialog();
        Message msg = new Message();
        refreshHandler.sendMessage(msg);
    }

    @Override
    public void beforeReconnect(int code) {

    }

    @Override
    public void connected() {

    }

    @Override
    public void disconnectedWithError(String errormsg) {

    }
}
