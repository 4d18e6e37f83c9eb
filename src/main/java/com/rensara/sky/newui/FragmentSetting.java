/*
 * A settings-menu fragment that routes each tapped row either to another activity, to a
 * confirmation dialog, or to an in-place action on the application's shared data in
 * myApp.allDatas. It registers itself as the delegate of myApp.setting, so backup progress and
 * restore results come back through the SystemSettingsDelegate callbacks. Backup turns allDatas
 * into JSON, gzips it and hands it to a backupDevice; a restore result replaces allDatas,
 * re-initialises it and saves it. A UDP discovery thread sends one probe, and on a matching reply
 * it stores the device's address and port and reconnects. Loading a template replaces allDatas
 * from embedded JSON in the same way as a restore.
 */
package com.rensara.sky.newui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.rensara.sky.DeviceListActivity;
import com.rensara.sky.DianqiSettingActivity;
import com.rensara.sky.GuideSettingActivity;
import com.rensara.sky.OtherSettingsActivity;
import com.rensara.sky.R;
import com.rensara.sky.SceneSettingActivity;
import com.rensara.sky.SystemSettingsDelegate;
import com.rensara.sky.activity.ElectricListActivity;
import com.rensara.sky.activity.InputSettingActivity;
import com.rensara.sky.activity.TimerSettingActivity;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DataBean;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.devices.backupDevice;
import com.rensara.sky.devices.device;
import com.rensara.sky.devices.updateTransaction;
import com.rensara.sky.util.DialogUtil;
import com.rensara.sky.util.L;
import com.rensara.sky.util.SBUtil;
import com.rensara.sky.util.StringUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

@Deprecated
public class FragmentSetting extends Fragment implements View.OnClickListener, SystemSettingsDelegate {
    /**
     * Kept as a field, not just wired to a listener, because downloadTemplate passes it as the
     * view argument of its toast.
     */
    RelativeLayout device_setting;

    /**
     * Set in onCreate; onCreateView and every handler read it, and the fragment lifecycle runs
     * onCreate before onCreateView.
     */
    MingouApplication myApp = null;

    public FragmentSetting() {
        super();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = MingouApplication.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_setting, container, false);

        device_setting = (RelativeLayout) rootView.findViewById(R.id.device_setting);
        device_setting.setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.video_setting)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.dianqi_setting)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.scene_setting)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.input_setting)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.upload_setting)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.download_setting)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.template_setting)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.timer_setting)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.other_setting)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.addr_search)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.guide_setting)).setOnClickListener(this);
        ((RelativeLayout)rootView.findViewById(R.id.engine_setting)).setOnClickListener(this);


        // Registering here routes myApp.setting callbacks, such as backup and restore results,
        // into this fragment's delegate methods.
        myApp.setting.delegate = this;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //设置中的回调
        myApp.setting.delegate = this;
    }

    @Override
    public void onDestroyView() {
        // Cleared only if still pointing here, so a delegate registered later by another screen is
        // left in place.
        if (myApp.setting.delegate == this) {
            myApp.setting.delegate = null;
        }
        super.onDestroyView();
    }

    /**
     * Built when the fragment is created, so handleMessage runs on that thread. Worker threads
     * send what == 1 with a String obj to get a toast; what == 2 is accepted and ignored.
     */
    Handler messageHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 2)
            {
            }
            else if (msg.what == 1) {
                myApp.toast((String) msg.obj);
            }

        }



    };



    DatagramSocket mDataSocket;
    /**
     * Integer.getInteger reads the JVM system property "sky.search.port" and falls back to 1092;
     * hostName below likewise defaults to the limited-broadcast address.
     */
    int mPort = Integer.getInteger("sky.search.port", 1092);
    String hostName = System.getProperty("sky.search.host", "255.255.255.255");

    /**
     * Runs discovery on its own thread so the blocking send and receive stay off the calling
     * thread.
     */
    private void udpSearch() {
        udpBroadCast thread = new udpBroadCast();
        thread.start();
    }


    class udpBroadCast extends Thread {
        MulticastSocket sender = null;
        DatagramPacket dj = null;
        InetAddress group = null;
        /**
         * Probe payload of 170 bytes: a three-byte header set in the constructor, followed by
         * zeros.
         */
        byte[] data = new byte[170];

        public udpBroadCast() {
            data[0] = 'Z';
            data[1] = 'L';
            data[2] = 0x00;
        }

        @Override
        public void run() {
            try {
                sender = new MulticastSocket();
                // Bounds the wait for a reply to 3 seconds; a timeout surfaces as an IOException,
                // which is caught below, and the socket is still closed in finally.
                sender.setSoTimeout(3000);
                group = InetAddress.getByName(hostName);
                dj = new DatagramPacket(data, data.length, group, mPort);
                sender.send(dj);

                byte[] b = new byte[1024];

                DatagramPacket dp = new DatagramPacket(b, b.length);


                // Only the first datagram that arrives within the timeout is examined; later
                // replies are never read.
                sender.receive(dp);
                String s = new String(b, 0, dp.getLength());
                System.out.println("服务器返回的数据为:" + s + " length = " + dp.getLength());
                printReceiveData(b, dp.getLength());
                // A reply is accepted only if it holds at least 21 bytes, because index 20 is
                // read, and starts with 'Z', 'L', 0x01. Bytes 3 to 6 carry the IPv4 address and
                // bytes 19 to 20 carry the port, high byte first.
                if (dp.getLength() >= 21 && b[0] == 'Z' && b[1] == 'L' && b[2] == 0x01) {
                    // The & 0xff turns Java's signed bytes into 0..255; for example, byte -64
                    // (0xC0) becomes 192, not -64.
                    String ip = "" + (int)(b[3] & 0xff) + "."+ (int)(b[4] & 0xff) + "."+ (int)(b[5] & 0xff) + "."+ (int)(b[6] & 0xff);
                    // Big-endian port: b[19] = 0x04 and b[20] = 0x44 give 4 * 256 + 68 = 1092.
                    String port = "" + (int)((b[19] & 0xff) * 256 + (b[20] & 0xff));

                    System.out.println("ip :" + ip + " port : " + port);
                    Message descMsg = new Message();
                    descMsg.what = 1;
                    descMsg.obj = "已搜索到设备，地址：" + ip + " 端口：" + port;
                    // Goes through messageHandler because this thread cannot show a toast itself.
                    messageHandler.sendMessage(descMsg);
                    // The new address is written into allDatas and saved to disk before either
                    // connection is opened, so the connects below use the discovered endpoint.
                    myApp.allDatas.setDeviceIP(ip);
                    myApp.allDatas.setDevicePort(port);
                    myApp.saveDataFile();

                    myApp.setting.saveUserDatas();

                    myApp.socketConnect();
                    myApp.setting.devicemgr.connect();  //连接本地设备
                }

            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                // Closed in finally so the socket is released on success, on timeout and on a
                // rejected reply alike.
                if (sender != null) {
                    sender.close();
                }
            }
        }
    }

    /**
     * Listener thread: it joins hostName as a multicast group on mPort and then blocks on receive
     * in an endless loop. Any failure during setup ends the thread before the loop starts.
     */
    class udpReceive extends Thread {
        DatagramPacket dp;
        Socket socket = null;
        MulticastSocket ms = null;
        /**
         * Replaced by the constructor argument, so the handler built here is discarded.
         */
        Handler handler = new Handler();

        public udpReceive(Handler handler2) {
            handler = handler2;

        }

        @Override
        public void run() {
            byte[] b = new byte[1024];

            try {
                InetAddress group = InetAddress.getByName(hostName);
                ms = new MulticastSocket(mPort);
                ms.joinGroup(group);// 加入制定的组播地址
            }
            catch (Exception e) {
                e.printStackTrace();
                return;
            }
            while (true) {
                try {
                    // A fresh packet on each pass resets the receivable length to the full
                    // 1024-byte buffer; the buffer b itself is reused.
                    dp = new DatagramPacket(b, b.length);
                    if (ms != null) {
                        ms.receive(dp);// 接收客户端发送过来的消息数据
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // Guards the case where receive threw before a sender address was filled in.
                if (dp.getAddress() != null) {
                    String quest_ip = dp.getAddress().toString();
                    String host_ip = getLocalHostIp();
                    System.out.println("host_ip:  --------------------  " + host_ip);
                    // substring(1) drops the leading '/' that InetAddress.toString puts before the
                    // literal address when there is no host name.
                    System.out.println("quest_ip: --------------------  " + quest_ip.substring(1));

                    // Skips datagrams sent from this host's own address; if the local address
                    // could not be found (""), every datagram passes.
                    if (host_ip.equals("") || !host_ip.equals(quest_ip.substring(1))) {
                        String s = new String(b, 0, dp.getLength());

                        Message descMsg = new Message();
                        descMsg.what = 0x222;
                        descMsg.obj = "收到来自: \n" + quest_ip.substring(1) + "\n的udp请求\n" + "请求内容: " + s + "\n\n";
                    }
                }

            }
        }

        /**
         * Returns the first non-loopback address in interface enumeration order, which may be IPv4
         * or IPv6, or "" if none is found or enumeration fails.
         */
        private String getLocalHostIp() {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface
                        .getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface networkInterface = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = networkInterface
                            .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            String ipaddress = inetAddress.getHostAddress()
                                    .toString();
                            return ipaddress;
                        }
                    }
                }
            }
            catch (SocketException ex) {
                Log.e("feige", "获取本地ip地址失败");
                ex.printStackTrace();
            }
            return "";
        }

    }

    /**
     * Logs the first length bytes as spaced hex; for example, 'Z', 'L', 1 becomes "5A 4C 01 ". A
     * null buffer or a non-positive length logs nothing.
     */
    private void printReceiveData(byte[] b, int length) {
        if (b == null || length <= 0)
            return;
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < length; i++)
            sb.append(String.format("%02X ", b[i]));
        Log.e("setting ====", "数据: " + sb.toString());
    }


    private void jihuoDlg() {
        Intent subIntent = new Intent(getActivity(), JihuoActivity.class);

        startActivity(subIntent);
    }

    @Override
    public void onClick(View v) {
        // Each case matches one row registered in onCreateView. The addr_search row opens
        // JihuoActivity through jihuoDlg, and the video row does nothing.
        switch (v.getId()) {
            case R.id.device_setting:
                Intent subIntent = new Intent(getActivity(), com.rensara.sky.DeviceListActivity.class);

                startActivity(subIntent);
                break;
            case R.id.video_setting:
                break;
            case R.id.dianqi_setting:
                subIntent = new Intent(getActivity(), com.rensara.sky.DianqiSettingActivity.class);
                startActivity(subIntent);
                break;
            case R.id.scene_setting:
                subIntent = new Intent(getActivity(), com.rensara.sky.SceneSettingActivity.class);
                startActivity(subIntent);
                break;
            case R.id.input_setting:
                subIntent = new Intent(getActivity(), com.rensara.sky.activity.InputSettingActivity.class);
                startActivity(subIntent);
                break;
            case R.id.upload_setting:
                // Backup only starts after the user confirms; the null negative listener just
                // dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.exit_show));
                builder.setMessage("请确认是否备份数据到主机！");
                builder.setPositiveButton(R.string.str_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doBackup();
                            }
                        });
                builder.setNegativeButton(R.string.str_cancel,
                        null);
                builder.show();
                break;
            case R.id.download_setting:
                builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.exit_show));
                builder.setMessage("请确认是否下载主机备份数据！");
                builder.setPositiveButton(R.string.str_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doRestore();
                            }
                        });
                builder.setNegativeButton(R.string.str_cancel,
                        null);
                builder.show();
                break;
            case R.id.template_setting:
                //自定义项目模板
                showTemplateList();
                break;
            case R.id.timer_setting:
                subIntent = new Intent(getActivity(), com.rensara.sky.activity.TimerSettingActivity.class);
                startActivity(subIntent);
                break;
            case R.id.other_setting:
                subIntent = new Intent(getActivity(), com.rensara.sky.OtherSettingsActivity.class);
                startActivity(subIntent);
                break;
            case R.id.addr_search:
                jihuoDlg();
                break;
            case R.id.guide_setting:
                // With no guides stored, the user goes to GuideSettingActivity to create one;
                // otherwise each guide's device is initialised before the list screen opens.
                List<DianqiBean> dqlist = myApp.allDatas.getGuides();
                if(dqlist == null || dqlist.size() < 1) {
                    subIntent = new Intent(getActivity(), GuideSettingActivity.class);
                    startActivity(subIntent);
                } else {
                    for(DianqiBean bb : dqlist) {
                        bb.initDevice();
                    }
                    subIntent = new Intent(getActivity(), ElectricListActivity.class);
                    startActivity(subIntent);
                }
                break;
            case R.id.engine_setting:
                // The flag is static, so after one correct entry, later taps skip the dialog for
                // as long as the process lives.
                if(!MingouApplication.isEngineEntered) {
                    final EditText et = new EditText(getActivity());
                    et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // Not cancelable and offering only the OK button, so the dialog closes only
                    // through OK, and that closes it whatever was typed.
                    new AlertDialog.Builder(getActivity()).setTitle("请输入工程密码")
                            .setCancelable(false)
                            .setView(et)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String pw = et.getText().toString();
                                    // The blank check comes first so that an empty entry gets its
                                    // own toast instead of the wrong-password toast.
                                    if(StringUtil.isNotBlank(pw)) {
                                        // On a mismatch the flag stays false, so the next tap on
                                        // the row asks for the password again.
                                        if (!pw.equals("654321")) {
                                            SBUtil.showToast(null, "密码输入错误！");
                                        } else {
                                            MingouApplication.isEngineEntered = true;
                                            startActivity(new Intent(getActivity(), EnginSettingActivity.class));
                                        }
                                    } else {
                                        SBUtil.showToast(null, "密码不能为空！");
                                    }
                                }
                            })
                            .show();
                } else {
                    startActivity(new Intent(getActivity(), EnginSettingActivity.class));
                }
                break;
        }
    }

    /**
     * The wait dialog opened here stays up until a delegate callback cancels it: SceneModeReaded,
     * or DeviceUpdatedNotify with op 80 and matching counters.
     */
    private void doBackup() {
        DialogUtil.showWaitDialog(getActivity(), "备份中，请等待");
        // excludeFieldsWithoutExposeAnnotation means only @Expose fields of allDatas are written,
        // the same rule the restore and template parsers use.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String jsonstr = gson.toJson(myApp.allDatas);
        L.i(jsonstr);

        L.i("to be backupd length = " + jsonstr.length());
        String zipStr = SBUtil.gzipString(jsonstr);
        L.i(zipStr);
        L.i("zipedStr length = " + zipStr.length());
        backupDevice backDevice = new backupDevice();
        backDevice.backup(zipStr);
    }

    /**
     * Returns at once; the restored text arrives later through DeviceUpdatedNotify with op 81.
     */
    private void doRestore() {
        backupDevice backDevice = new backupDevice();
        backDevice.restore();
    }

    private void showTemplateList() {
        String[] selections = new String[]{"模板1", "模板2"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请选择模板");
        // The tapped index goes straight to downloadTemplate, so the order of selections must
        // match its branches: 0 is the first template and 1 is the empty one.
        builder.setItems(selections, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                downloadTemplate(i);
            }
        });
        builder.create().show();
    }

    /**
     * Any index other than 0 or 1 leaves jsonstr at its initial value, the same as selection 1.
     */
    private void downloadTemplate(int selection) {
        String jsonstr = "";
        if(selection == 0) {    //时序电源
            jsonstr = "{\"rooms\":[{\"name\":\"时序电源\",\"devices\":[{\"id\":1,\"name\":\"播放器电源\",\"iconname\":\"1\",\"addr\":7,\"channel\":0,\"type\":1},{\"id\":1,\"name\":\"影院功放电源\",\"iconname\":\"1\",\"addr\":7,\"channel\":1,\"type\":1},{\"id\":1,\"name\":\"KTV功放电源\",\"iconname\":\"1\",\"addr\":7,\"channel\":2,\"type\":1},{\"id\":1,\"name\":\"无线话筒电源\",\"iconname\":\"1\",\"addr\":7,\"channel\":3,\"type\":1},{\"id\":1,\"name\":\"点歌机电源\",\"iconname\":\"1\",\"addr\":7,\"channel\":4,\"type\":1},{\"id\":1,\"name\":\"效果器电源\",\"iconname\":\"1\",\"addr\":7,\"channel\":5,\"type\":1},{\"id\":1,\"name\":\"屏幕电源\",\"iconname\":\"1\",\"addr\":7,\"channel\":6,\"type\":1},{\"id\":1,\"name\":\"投影仪电源\",\"iconname\":\"1\",\"addr\":7,\"channel\":7,\"type\":1}],\"scenes\":[{\"id\":1,\"iconname\":\"1\",\"name\":\"感应\",\"addr\":3,\"channel\":6,\"sector\":0},{\"id\":1,\"iconname\":\"2\",\"name\":\"播放\",\"addr\":3,\"channel\":7,\"sector\":0},{\"id\":1,\"iconname\":\"3\",\"name\":\"暂停\",\"addr\":4,\"channel\":0,\"sector\":0}]},{\"name\":\"bedroom2\",\"devices\":[{\"id\":1,\"name\":\"主灯2\",\"addr\":1,\"iconname\":\"1\",\"channel\":3,\"type\":1},{\"id\":2,\"name\":\"射灯\",\"addr\":1,\"iconname\":\"1\",\"channel\":4,\"type\":1}],\"scenes\":[{\"id\":1,\"name\":\"回家21\",\"addr\":1,\"channel\":1,\"sector\":2}]},{\"name\":\"bedroom3\",\"devices\":[{\"id\":1,\"name\":\"主灯3\",\"addr\":1,\"channel\":3,\"type\":2},{\"id\":2,\"name\":\"射灯\",\"addr\":1,\"channel\":4,\"type\":2}],\"scenes\":[{\"id\":1,\"iconname\":\"3\",\"name\":\"回家31\",\"addr\":1,\"channel\":1,\"sector\":2}]}],\"settings\":{\"VideoUID\":\"VIDEO_UID_PLACEHOLDER\", \"VideoUser\":\"\", \"VideoPwd\":\"\"}}";
        } else if(selection == 1) { //空模板
            jsonstr = "";
        }

        // The anonymous TypeToken subclass supplies DataBean as the target type; only @Expose
        // fields are filled.
        DataBean templateBean = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(jsonstr, new TypeToken<DataBean>(){}.getType());
        // When parsing yields null, the current allDatas is kept, yet the completion toast below
        // still shows.
        if(templateBean != null) {
            myApp.allDatas = templateBean;
            // Device data is rebuilt from the new beans before saving, the same order used after a
            // restore.
            myApp.initDeviceDataInBeans();

            myApp.saveDataFile();
        }
        SBUtil.showToast(device_setting, "模板加载完成，请关闭App后重新打开");
    }

    /**
     * Closes the wait dialog that doBackup opened.
     */
    @Override
    public void SceneModeReaded(device dev, boolean bSuccess) {
        L.i("SceneModeReaded");
        DialogUtil.cancelWaitDialog();
    }

    /**
     * This and the other empty callbacks are required by SystemSettingsDelegate; this screen does
     * not act on them.
     */
    @Override
    public void SceneModeWrited(device dev, boolean bSuccess) {
    }

    @Override
    public void SceneModeExecuted(String cmd, boolean isexec) {
    }

    @Override
    public void irDeviceIsReply(device dev, boolean bOnOff, boolean isMusic, String err) {
    }

    @Override
    public void SceneUpdatedNotify(device dev) {
    }

    @Override
    public void InitQingJingMoshi(boolean isready) {

    }

    /**
     * Assumes every device reported here is a backupDevice; a device of any other type makes the
     * cast throw ClassCastException.
     */
    @Override
    public void DeviceUpdatedNotify(device dev, int nOp)
    {
        backupDevice bDev = (backupDevice)dev;
        L.i("DeviceUpdatedNotify = " + bDev.channel + " / " +bDev.channelType);
        // Op 81 carries the restored JSON in restoredStr. It is parsed with the same Gson settings
        // as the backup, and it replaces allDatas only when parsing yields a bean.
        if(nOp == 81) {
            L.i("DeviceUpdatedNotify = " + bDev.restoredStr);

            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            DataBean restoredBean = gson.fromJson(bDev.restoredStr, new TypeToken<DataBean>() {
            }.getType());
            if (restoredBean != null) {
                myApp.allDatas = restoredBean;
                myApp.initDeviceDataInBeans();

                myApp.saveDataFile();
            }

            // Sent through messageHandler so the toast is shown on that handler's thread, whatever
            // thread delivers this callback.
            Message descMsg = new Message();
            descMsg.what = 1;
            descMsg.obj = "数据恢复完成，请关闭App后重新打开";
            messageHandler.sendMessage(descMsg);
        } else if(nOp == 80 && bDev.channel == bDev.channelType) {
            DialogUtil.cancelWaitDialog();
        }
    }

    /**
     * Not used by this screen.
     */
    @Override
    public void devicesUpdated(updateTransaction trans) {
    }

    @Override
    public void deviceDisconnectedWithError(String errmsg) {
    }
}
