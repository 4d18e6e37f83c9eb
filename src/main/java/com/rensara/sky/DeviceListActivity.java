/*
 * Lets the user pick how the app reaches its device. It lists devices stored in a local SQLite
 * table, searches the network by UDP broadcast, and edits either the local address and port or the
 * remote id and password held in the application object. initDatas loads stored rows into devList,
 * which ListAdapter renders. onResume and the right nav button start a udpBroadCast thread; if its
 * reply is valid, it sets the device address and port, saves and reconnects. Worker threads reach
 * the views only through Handler messages, while connectHandler, registered in initListeners,
 * tracks the socket state. Both dialogs and save() close the socket, store values, save data and
 * user data, then reconnect the socket and the device manager.
 */
package com.rensara.sky;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.HLKBean;
import com.rensara.sky.util.L;
import com.rensara.sky.util.SBUtil;
import com.rensara.sky.util.SQLiteHelper;
import com.zcw.togglebutton.ToggleButton;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * Overrides the BaseActivity hooks initTop, initLayouts, initViews, initDatas and initListeners to
 * set up the title bar, layout, widgets, stored devices and listeners; onDestroy releases the
 * handlers, cursor and database.
 */
@Deprecated
public class DeviceListActivity extends BaseActivity {
	/**
	 * Devices shown in the list, in row order; filled from the database in initDatas and extended
	 * by handler each time a search reply arrives.
	 */
	private List<HLKBean> devList = new ArrayList<HLKBean>();
	private SQLiteHelper dbHelper;
	/**
	 * The cursor and db stay open for the activity's whole life and are closed in onDestroy;
	 * handler writes discovered devices through db.
	 */
	private Cursor cursor;

	private static String DB_NAME = "mycity.db";
	private static int DB_VERSION = 1;
	/**
	 * Size of the send buffers buffer and buffer1; the receive buffers used by the search threads
	 * are 512 bytes instead.
	 */
	private static final int MAX_DATA_PACKET_LENGTH = 40;
	private SQLiteDatabase db;
	private ListView listview;
	private ListAdapter listAdapter;

	/**
	 * 等待进度框
	 */
	private ProgressBar mProgressBar;
	private TextView txt_connect_status;
	
	@Override
	protected void initTop() {
		enableTop(true);
		enableBack(true);
		enableNormalTitle(true, "设备管理");
		// The right nav button is the search trigger; handler puts this same label back when the
		// search timeout ends.
		enableRightNav(true, "搜索");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onDestroy() {
		// Drops pending search messages first so none of them reach the views after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
		// Clears the application's handler only if it still points at this screen's
		// connectHandler, so a handler set later by another screen is left in place.
		if (MingouApplication.handler == connectHandler) {
			MingouApplication.handler = null;
		}
		if (cursor != null) {
			cursor.close();
		}
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

	@Override
	protected void initLayouts() {
		setContentView(R.layout.activity_devicelist);
	}

	@Override
	protected void initViews() {
		super.initViews();
		listview = (ListView) findViewById(R.id.listView);
		listAdapter = new ListAdapter();
		listview.setAdapter(listAdapter);
		mProgressBar = (ProgressBar) findViewById(R.id.loadProgressBar);
		mProgressBar.setVisibility(View.INVISIBLE);
		txt_connect_status = (TextView)findViewById(R.id.txt_connect_status);
		remoteID = (TextView)findViewById(R.id.deviceid_txtview);
		addr_editText = (EditText)findViewById(R.id.addr_editText);
		// Fields start from the values stored in the application. Child 1 of the radio group is
		// remote mode and child 0 is local mode, and each mode enables only its own inputs.
		addr_editText.setText(myApp.allDatas.getDeviceIP());
		port_editText = (EditText)findViewById(R.id.port_editText);
		port_editText.setText(myApp.allDatas.getDevicePort());
		pwd_editText = (EditText)findViewById(R.id.pwd_editText);
		pwd_editText.setText(myApp.setting.userDatas.RemotePwd);
		raGroup = (RadioGroup)findViewById(R.id.radio_group);
		if(myApp.allDatas.getRemoteOn()){
			((RadioButton)raGroup.getChildAt(1)).setChecked(true);
			pwd_editText.setEnabled(true);
			addr_editText.setEnabled(false);
			port_editText.setEnabled(false);
			txt_connect_status.setVisibility(View.INVISIBLE);
		}else{
			((RadioButton)raGroup.getChildAt(0)).setChecked(true);
			pwd_editText.setEnabled(false);
			addr_editText.setEnabled(true);
			port_editText.setEnabled(true);
			txt_connect_status.setVisibility(View.VISIBLE);
		}
		// Any checked id other than radio_local counts as remote mode; the status line is shown
		// only in local mode because it reports the local socket.
		raGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.radio_local){
					pwd_editText.setEnabled(false);
					addr_editText.setEnabled(true);
					port_editText.setEnabled(true);
					txt_connect_status.setVisibility(View.VISIBLE);
				}else{
					pwd_editText.setEnabled(true);
					addr_editText.setEnabled(false);
					port_editText.setEnabled(false);
					txt_connect_status.setVisibility(View.INVISIBLE);
				}
			}});
		// Shows the remote id only when a stored id of at least one character exists; otherwise
		// the "not set" text is shown.
		if(myApp.allDatas.getRemoteId() != null && myApp.allDatas.getRemoteId().length() >= 1){
			remoteID.setText(myApp.allDatas.getRemoteId());
		}else{
			remoteID.setText("未设置");
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When no local socket is up, a broadcast search starts on every resume; a valid reply
		// makes udpBroadCast store the address and reconnect.
		if(myApp.bSocketConnect){
			txt_connect_status.setText("连接状态： 本地已连接");
		}else{
			new udpBroadCast().start();
			txt_connect_status.setText("连接状态： 本地未连接");
		}
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		try {
			// Rows come back ordered by name descending. Column 0 is the id, 1 the ip and 2 the
			// name, and reading stops at the first row whose ip is null.
			dbHelper = new SQLiteHelper(this, DB_NAME, null, DB_VERSION);
			db = dbHelper.getWritableDatabase();
			cursor = db.query("HLK_devicess", null, null, null, null, null,
					"name DESC");
			cursor.moveToFirst();
			while (!cursor.isAfterLast() && (cursor.getString(1) != null)) {
				HLKBean cb = new HLKBean();
				cb.setId(cursor.getString(0));
				cb.setIp(cursor.getString(1));
				cb.setName(cursor.getString(2));
				devList.add(cb);
				cursor.moveToNext();
			}
		} catch (IllegalArgumentException ex) {
		        ex.printStackTrace();
	                // DB_VERSION is first raised by one, then --DB_VERSION lowers it again and
	                // yields that value, and Java evaluates arguments left to right. So with
	                // DB_VERSION 1, onUpgrade receives 1 and 1, and the field ends back at 1.
	                DB_VERSION++;
			dbHelper.onUpgrade(db, --DB_VERSION, DB_VERSION);
		}

	}

	
	
	
	private MulticastSocket ms;
	private DatagramPacket dataPacket;
	private DatagramPacket dataPacket1;
	private MulticastSocket ms1;
	Thread mSearchModule;
	Thread mSearchModule1;
	Thread mSearchModuleTimeout;
	DatagramSocket mDataSocket;
	private byte[] DataReceive;
	private byte[] DataReceive1;
	private byte[] buffer = new byte[MAX_DATA_PACKET_LENGTH];
	private byte[] buffer1 = new byte[MAX_DATA_PACKET_LENGTH];
	private DatagramPacket pack = null;
	private DatagramPacket pack1 = null;

	private boolean isSearchTimeout = false;
	private String udpresult;
	private String udpresult1;

	/**
	 * Runs on the thread that created the activity. what 1 carries the text of a search reply, and
	 * what 2 marks the end of the search timeout.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String hl4_addr;
			String hl4_name;
			String hl4_msg = (String) msg.obj;

			switch (msg.what) {
			case 1:
				// 收到的格式为 名称+/地址
				if (hl4_msg.indexOf("+/") != -1) {
					hl4_addr = hl4_msg
							.substring(hl4_msg.indexOf("+/") + 2);
					hl4_name = hl4_msg.substring(0, hl4_msg.indexOf("+/"));
					ContentValues cv = new ContentValues();
					cv.put("ip", hl4_addr);
					cv.put("name", hl4_name);
					String mac = "this is mac";
					cv.put("mac", mac);
					// insert returns the new row id, or -1 if the insert fails, and that value
					// becomes the bean's id.
					Long cityID = db.insert("HLK_devicess", "_id", cv);
					System.out.println("CityBean.ID=_id");
					System.out.println("cityID=" + cityID);
					HLKBean hlk = new HLKBean();
					hlk.setId(cityID + "");
					hlk.setIp(hl4_addr);
					hlk.setName(hl4_name);
					hlk.setMac(mac);
					devList.add(hlk);
					// A fresh adapter is set so the list redraws with the added entry.
					listview.setAdapter(new ListAdapter());
				}
				break;
			case 2:
				// The search window is over, so the progress bar is hidden and the search label
				// returns to the nav button.
				mProgressBar.setVisibility(View.INVISIBLE);
				enableRightNav(true, "搜索");
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Sends the text HLK to UDP port 988 twice: once to the subnet broadcast address and once to
	 * the Wi-Fi gateway, each from its own multicast socket. The receiver threads are started
	 * before the sends so replies are not missed. Nothing happens while Wi-Fi is off.
	 */
	public void M30UDPBroast1() {

		WifiManager wifiService = (WifiManager) getSystemService(WIFI_SERVICE);
		String addr = "";
		if (wifiService.isWifiEnabled()) {
			L.d("WIFI is open");

			DhcpInfo d = wifiService.getDhcpInfo();

			// DhcpInfo holds addresses as ints; Formatter turns the gateway into dotted text.
			addr = Formatter.formatIpAddress(d.gateway);
			L.d("网关 = " + addr);

			WifiInfo info = wifiService.getConnectionInfo();
			int ipAddress1 = info.getIpAddress();
			String strip = "";
			if (ipAddress1 != 0) {
				strip = (ipAddress1 & 0xFF) + "." + ((ipAddress1 >> 8) & 0xFF)
						+ "." + ((ipAddress1 >> 16) & 0xFF) + "." + 255;
			}
			L.d("strip = " + strip);

			try {
				// The sockets are created once and reused by later calls. The receiver threads use
				// these same objects, so they must exist before SearchModule and SearchModule1
				// run.
				if (ms == null) {
					ms = new MulticastSocket();
				}
				if (ms1 == null) {
					ms1 = new MulticastSocket();
				}

				// 搜索模块，广播出去
				SearchModule();
				SearchModule1();

			} catch (Exception e) {
				L.d("create ms wrong");
				e.printStackTrace();
			}

			dataPacket = new DatagramPacket(buffer, buffer.length);

			String toSearchun = "HLK";
			byte[] dataun = toSearchun.getBytes();
			dataPacket.setData(dataun);
			dataPacket.setLength(dataun.length);

			dataPacket1 = new DatagramPacket(buffer1, buffer1.length);
			String toSearchun1 = "HLK";
			byte[] dataun1 = toSearchun1.getBytes();
			dataPacket1.setData(dataun1);
			dataPacket1.setLength(dataun1.length);
			try {
				// 255广播地址
				InetAddress addrdd = InetAddress.getByName(strip);
				InetAddress addrdd1 = InetAddress.getByName(addr);

				// Both probes go to port 988. If either address fails to resolve, or a send fails,
				// the rest of this block is skipped.
				dataPacket = new DatagramPacket(dataun, dataun.length, addrdd,
						988);
				dataPacket1 = new DatagramPacket(dataun1, dataun1.length,
						addrdd1, 988);

				ms.send(dataPacket);
				ms1.send(dataPacket1);

			} catch (Exception e) {

				e.printStackTrace();
			}

		}
	}

	/**
	 * Starts at most one receiver thread for ms; while mSearchModule is set, further calls do
	 * nothing. The thread takes replies one at a time, waits up to one second for each, and
	 * forwards each reply to handler as a what 1 message. It stops when isSearchTimeout is set or
	 * a receive fails, including a timeout, since SocketTimeoutException is an IOException; the
	 * finally block clears mSearchModule so a later search can start a new thread.
	 */
	public void SearchModule() {
		if (mSearchModule == null) {
			mSearchModule = new Thread(new Runnable() {

				@Override
				public void run() {
					L.d("进入搜索进程0");
					// One 512-byte buffer and packet serve every receive, so the text is copied
					// out using the packet's offset and length before the next receive overwrites
					// it.
					DataReceive = new byte[512];
					pack = new DatagramPacket(DataReceive, DataReceive.length);

					try {
						while (true) {
							// The flag is checked only between receives, so a stop takes effect
							// after the current receive returns or times out.
							if (isSearchTimeout) {
								break;
							}
							// 超时为一秒
							ms.setSoTimeout(1000);
							ms.receive(pack);// 接受udp信号

							udpresult = new String(pack.getData(),
									pack.getOffset(), pack.getLength());
							L.d(" ==== SearchModule = "
									+ udpresult);

							Message mes = new Message();
							mes.what = 1;
							mes.obj = udpresult + "+" + pack.getAddress();
							System.out.println(" ==== mes.obj = "
									+ mes.obj);

							handler.sendMessage(mes);

							L.d("进程0正在搜索............");
						}

						ms.close();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						mSearchModule = null;
					}
					L.d("0搜索结束");
				}
			});
			mSearchModule.start();
		}
	}

	/**
	 * Same loop as SearchModule, run on ms1 with its own buffer, packet and result field, for
	 * replies to the probe sent to the gateway.
	 */
	public void SearchModule1() {
		if (mSearchModule1 == null) {
			mSearchModule1 = new Thread(new Runnable() {
				@Override
				public void run() {
					System.out.println("进入搜索进程1");

					DataReceive1 = new byte[512];
					pack1 = new DatagramPacket(DataReceive1,
							DataReceive1.length);

					try {
						while (true) {
							if (isSearchTimeout) {
								break;
							}
							// 超时为一秒
							ms1.setSoTimeout(1000);
							ms1.receive(pack1);// 接受udp信号

							udpresult1 = new String(pack1.getData(),
									pack1.getOffset(), pack1.getLength());

							L.d(" ==== SearchModule1 = "
									+ udpresult1);

							Message mes1 = new Message();
							mes1.what = 1;
							mes1.obj = udpresult1 + "+" + pack1.getAddress();
							System.out.println(mes1.obj);

							handler.sendMessage(mes1);
							L.d("进程1正在搜索......");
						}

						ms1.close();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						mSearchModule1 = null;
					}
					L.d("1搜索结束");
				}
			});
			mSearchModule1.start();

		}
	}

	/**
	 * Starts at most one timer thread. It clears isSearchTimeout, waits three seconds, then sets
	 * the flag to stop the receiver loops and sends what 2 so handler hides the progress bar. An
	 * interrupt during the wait skips the message, and mSearchModuleTimeout is cleared in finally
	 * either way.
	 */
	public void SearchModuleTimeout() {
		if (mSearchModuleTimeout == null) {
			mSearchModuleTimeout = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						isSearchTimeout = false;
						Thread.sleep(3000);

						if (isSearchTimeout == false) {
							isSearchTimeout = true;
							L.d("延时结束");

							Message mes = new Message();
							mes.what = 2;
							mes.obj = "closeprogressbar";
							handler.sendMessage(mes);
						}
					} catch (InterruptedException e) {
						System.out.println("timeout thread is Interrupted");
					} finally {
						mSearchModuleTimeout = null;
					}
				}
			});
			mSearchModuleTimeout.start();

		}
	}

	EditText pwd_editText;
	EditText addr_editText;
	EditText port_editText;
	RadioGroup raGroup;
	TextView remoteID;

	/**
	 * Destination of udpBroadCast, taken from the system property sky.search.host, otherwise the
	 * limited broadcast address.
	 */
	String hostName = System.getProperty("sky.search.host", "255.255.255.255");

	/**
	 * Renders devList. The item and the item id are both the position, and each getView call
	 * inflates a new hlk_listview row and fills its ip and name from the bean at that position.
	 */
	private class ListAdapter extends BaseAdapter {
		public ListAdapter() {
		}

		@Override
		public int getCount() {
			return devList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			view = getLayoutInflater().inflate(R.layout.hlk_listview, null);
			TextView tv = (TextView) view.findViewById(R.id.ip);
			tv.setText("IP:" + devList.get(position).getIp());
			tv = (TextView) view.findViewById(R.id.name);
			tv.setText("" + devList.get(position).getName());
			return view;
		}
	}

	/**
	 * Shows a dialog with the same fields as the screen but bound to its own views, so the
	 * screen's fields are left unchanged. Remote mode (child 1) needs a non-empty password, and
	 * local mode needs a non-empty address and port; if a check fails, a toast is shown and
	 * nothing is stored.
	 */
	public void doServerSetting(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("连接设置");
		
		final View patchview =LayoutInflater.from(this).inflate(R.layout.serversetting_dlg,null); 
		TextView remoteIdView = (TextView)patchview.findViewById(R.id.deviceid_txtview);
		final EditText addr_editText = (EditText)patchview.findViewById(R.id.addr_editText);
		addr_editText.setText(myApp.allDatas.getDeviceIP());
		final EditText port_editText = (EditText)patchview.findViewById(R.id.port_editText);
		port_editText.setText(myApp.allDatas.getDevicePort());
		final EditText pwd_editText = (EditText)patchview.findViewById(R.id.pwd_editText);
		pwd_editText.setText(myApp.setting.userDatas.RemotePwd);
		final RadioGroup raGroup = (RadioGroup)patchview.findViewById(R.id.radio_group);
		
        if(myApp.allDatas.getRemoteOn()){
        	((RadioButton)raGroup.getChildAt(1)).setChecked(true);
        	pwd_editText.setEnabled(true);
			addr_editText.setEnabled(false);
			port_editText.setEnabled(false);
		}else{
			((RadioButton)raGroup.getChildAt(0)).setChecked(true);
			pwd_editText.setEnabled(false);
			addr_editText.setEnabled(true);
			port_editText.setEnabled(true);
		}
        raGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.radio_local){
					pwd_editText.setEnabled(false);
					addr_editText.setEnabled(true);
					port_editText.setEnabled(true);
				}else{
					pwd_editText.setEnabled(true);
					addr_editText.setEnabled(false);
					port_editText.setEnabled(false);
				}
			}});
		
        if(myApp.allDatas.getRemoteId() != null && myApp.allDatas.getRemoteId().length() >= 1){
        	remoteIdView.setText(myApp.allDatas.getRemoteId());
        }else{
        	remoteIdView.setText("未设置");
        }
	        
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which)
	         {	   
	        	 String hostAddr = addr_editText.getText().toString(); 
                 String hostPort =  port_editText.getText().toString();
                 String RemotePwd = pwd_editText.getText().toString();
                 if(((RadioButton)raGroup.getChildAt(1)).isChecked()){
                 	 if(RemotePwd.length() < 1){
             			SBUtil.showToast(listview, "请输入远程密码");
             			return;
                 	 }
                 }else{
                     if(hostAddr.length() < 1 || hostPort.length() <1){
             	    	SBUtil.showToast(listview, "请输入地址和端口");
             	    	return;
                 	 }
                 }
                 // Only the fields of the chosen mode are stored: the password for remote, or the
                 // address and port for local. Everything is saved before socketConnect and
                 // devicemgr.connect run.
                 myApp.allDatas.setRemoteOn(((RadioButton)raGroup.getChildAt(1)).isChecked());
                 myApp.socketClose();
                 if(myApp.allDatas.getRemoteOn()){
               	  	myApp.setting.userDatas.RemotePwd = RemotePwd;
                 }else{
                       myApp.allDatas.setDeviceIP(hostAddr);
                       myApp.allDatas.setDevicePort(hostPort);
                 }
               	  	
                 myApp.saveDataFile();
                 myApp.setting.saveUserDatas();
                 myApp.socketConnect();
                 myApp.setting.devicemgr.connect();
	         }
	         });
	    builder.setNegativeButton(R.string.str_cancel, null);
	    AlertDialog dlgPwd = builder.create();
	    // Zero padding lets the inflated layout fill the dialog's content area.
	    dlgPwd.setView(patchview ,0,0,0,0);
	    dlgPwd.show();
	}
	
	/* 搜索按钮点击 */
	BaseActivity.OnNavRightListener searchListener = new BaseActivity.OnNavRightListener() {
		// Each press starts a new udpBroadCast thread; initListeners registers this listener as
		// the nav-right action.
		@Override
		public void onNavRight() {
			L.d("onSearch");
			new udpBroadCast().start();
		}
	};

	/**
	 * One-shot search. It sends a 170-byte request starting 0x5A, 0x4C, 0x00 to hostName at mPort
	 * and waits up to three seconds for one reply. A valid reply sets the device's address and
	 * port and reconnects; a timeout or send failure ends the thread through the IOException
	 * handler and changes no settings.
	 */
	class udpBroadCast extends Thread {

		MulticastSocket sender = null;
		DatagramPacket sendPacket = null;
		InetAddress group = null;
		/**
		 * Java zero-fills new arrays, so only the three header bytes need setting.
		 */
		byte data[] = new byte[170];
		

		public udpBroadCast() {
			super();
			data[0] = 0x5A;// Z
			data[1] = 0x4C;// L
			data[2] = 0x00;
		}

		public void run() {
			try {
				sender = new MulticastSocket();
				sender.setSoTimeout(3000);
				group = InetAddress.getByName(hostName);
				sendPacket = new DatagramPacket(data, data.length, group,
						mPort);
				sender.send(sendPacket);
				byte inData[] = new byte[1024];
				DatagramPacket rcvdp = new DatagramPacket(inData, inData.length);
				// 我们 receive()　收取来自Server端的数据存到刚刚创建的数据包中
				sender.receive(rcvdp);
				String rcvd = new String(inData, 0, rcvdp.getLength());
				System.out.println("服务器返回的数据为:" + rcvd + " length = "
						+ rcvdp.getLength());
				printReceiveData(inData, rcvdp.getLength());
				
				// A valid reply has at least 21 bytes and starts 0x5A, 0x4C, 0x01. Bytes 3 to 6
				// are the IPv4 octets, and bytes 19 and 20 are the port, high byte first. & 0xff
				// turns Java's signed bytes into 0 to 255, so 0xC0 gives 192, and port bytes 0x04,
				// 0x44 give 4 * 256 + 68 = 1092.
				if (rcvdp.getLength() >= 21) {
					if (inData[0] == 0x5A && inData[1] == 0x4C
							&& inData[2] == 0x01) {

						String rsAddr;
						String rsPort;
						rsAddr = (int) (inData[3] & 0x000000ff) + "."
								+ (int) (inData[4] & 0x000000ff) + "."
								+ (int) (inData[5] & 0x000000ff) + "."
								+ (int) (inData[6] & 0x000000ff);
						rsPort = "" + (int) ((inData[19] & 0xff) * 0x100 + (inData[20] & 0xff));
						System.out.println("ip :" + rsAddr + " port : "
								+ rsPort);
						

						// The toast and field update go through messageHandler because views may
						// only be touched on the UI thread; the save and reconnect below run on
						// this search thread.
						Message mes = new Message();
						mes.what = 1;
						mes.obj = "已搜索到设备，地址："+rsAddr+" 端口："+rsPort;
						messageHandler.sendMessage(mes);
						myApp.allDatas.setDeviceIP(rsAddr);
						myApp.allDatas.setDevicePort(rsPort);
						myApp.saveDataFile();
						myApp.setting.saveUserDatas();
						myApp.socketConnect();
						myApp.setting.devicemgr.connect();
					}

				}

				sender.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (sender != null) {
					sender.close();
				}
			}
		}
	}

	/**
	 * Port used by udpBroadCast; Integer.getInteger reads sky.search.port and falls back to 1092
	 * when the property is absent or not a number.
	 */
	int mPort = Integer.getInteger("sky.search.port", 1092);
	/**
	 * Handles udpBroadCast results on the UI thread: what 1 shows the text and copies the address
	 * and port just stored into the screen's fields.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MingouApplication.toast((String) msg.obj);
				addr_editText.setText(myApp.allDatas.getDeviceIP());
				port_editText.setText(myApp.allDatas.getDevicePort());
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Logs the first length bytes as two-digit hex, each followed by a space, so 0x5A, 0x4C, 0x01
	 * gives "5A 4C 01 ". A null buffer or a length of zero or less logs nothing.
	 */
	private void printReceiveData(byte[] buf, int length){
		if(buf == null || length <=0 )
			return;
		StringBuilder temp = new StringBuilder();
		for(int i=0; i<length; i++){
			temp.append(String.format("%02X ", buf[i]));
		}
		Log.e("setting ====", "数据: " + temp.toString());
	}
	
	/**
	 * Receives connection results from the application. what 4 marks the local socket connected,
	 * updates the status line and saves data; what 5 marks it disconnected. Both show the text
	 * carried in obj as a toast.
	 */
	private Handler connectHandler = new Handler() {
		public void handleMessage(Message msg) {
			L.e(" =====  Receive Message");
			switch (msg.what) {
			case 5: {
				String strTip = (String) msg.obj;
				SBUtil.showToast(listview,strTip);
				myApp.bSocketConnect = false;
				txt_connect_status.setText("连接状态： 本地未连接");
				break;
			}
			case 4: {
				String strTip = (String) msg.obj;
				SBUtil.showToast(listview,strTip);
				myApp.bSocketConnect = true;
				txt_connect_status.setText("连接状态： 本地已连接");
				myApp.saveDataFile();
				
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Tracks the remote dialog's toggle: it is set from the stored mode when the dialog opens and
	 * updated by onToggle, and the OK handler stores it as the remote mode.
	 */
	private boolean isToggleOn = false;
	/**
	 * Dialog for remote id, password and on or off. With no stored id, the field is prefilled with
	 * fifteen zeros. OK stores all three values without checks, saves and reconnects.
	 */
	void doRemotSetting(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("远程连接设置");
		
		final View patchview =LayoutInflater.from(this).inflate(R.layout.remote_setting_dlg,null); 

        EditText edit_pwd = ((EditText) patchview.findViewById(R.id.pwd_editText));
        edit_pwd.setText(myApp.setting.userDatas.RemotePwd);
        EditText edit_id = ((EditText)patchview.findViewById(R.id.id_editText)); 
        edit_id.setText(myApp.allDatas.getRemoteId());
        ToggleButton toggleBtn = ((ToggleButton)patchview.findViewById(R.id.open_toggleBtn));
       
        if(myApp.allDatas.getRemoteId() == null || myApp.allDatas.getRemoteId().length()<1){
            edit_id.setText("000000000000000");
        }
        if(myApp.allDatas.getRemoteOn()){
        	toggleBtn.setToggleOn();
        	isToggleOn = true;
        }else{
        	toggleBtn.setToggleOff();
        	isToggleOn = false;
        }
        toggleBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged(){
			@Override
			public void onToggle(boolean on) {
				isToggleOn = on;
			}});
        
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which)
	         {	   
	        	 String RemotePwd = ((EditText) patchview.findViewById(R.id.pwd_editText)).getText().toString();
	        	 String RemoteId = ((EditText) patchview.findViewById(R.id.id_editText)).getText().toString();
                 
                 myApp.socketClose();
                 myApp.setting.userDatas.RemotePwd = RemotePwd;
               	 myApp.allDatas.setRemoteId(RemoteId);
               	 myApp.allDatas.setRemoteOn(isToggleOn);
               	  	
                 myApp.saveDataFile();
                 myApp.setting.saveUserDatas();
                 myApp.socketConnect();
                 myApp.setting.devicemgr.connect();
	         }
	         });
	    builder.setNegativeButton(R.string.str_cancel, null);
	    AlertDialog dlgPwd = builder.create();
	    dlgPwd.setView(patchview ,0,0,0,0);
	    dlgPwd.show();
	}
	/**
	 * Wires up the nav search, the three setting entries, the list and the OK button. It registers
	 * connectHandler with both the application and its settings object so connection results reach
	 * this screen.
	 */
	@Override
	protected void initListeners() {
		super.initListeners();
		setOnNavRightListener(searchListener);
		
		TextView onekey_textView = (TextView)findViewById(R.id.onebutton_txtview);
		onekey_textView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The one-key setup screen opens only when Wi-Fi is on; otherwise a toast asks the
				// user to turn it on.
				WifiManager w = (WifiManager) DeviceListActivity.this
						.getSystemService(Context.WIFI_SERVICE);
				boolean isOpen = w.isWifiEnabled();
				if (isOpen) {
					startActivity(new Intent(DeviceListActivity.this,
							SmartConnectionActivity.class));
				} else {
					SBUtil.showToast(DeviceListActivity.this, listview,R.string.str_openwifi);
				}
				
				
			}});
		TextView handset_textView = (TextView)findViewById(R.id.handset_txtview);
		handset_textView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				doServerSetting();
				
			}});
		TextView remotset_textView = (TextView)findViewById(R.id.remotset_txtview);
		remotset_textView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				doRemotSetting();
				
			}});
		
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
            		int position, long id)
            {
                // Tapping a row with a non-empty ip closes the socket, sets that ip as the device
                // address and reconnects; the stored port and mode stay as they are.
                String ip = devList.get(position).getIp();
                L.d(" ----- connect to :" + ip);
                if(ip!= null && ip.length()>0){
                	myApp.socketClose();
	                myApp.allDatas.setDeviceIP(ip);
	                myApp.socketConnect();
	                myApp.setting.devicemgr.connect();
                }
            }
            
        });
        // From here on, connection results of reconnects started on this screen go to
        // connectHandler. onDestroy clears the application's reference only if it still points at
        // this handler.
        myApp.handler = connectHandler;
        myApp.setting.setMessageHandler(connectHandler);
        
        ((Button) findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
        		save();
        	}});
	}
	/**
	 * Applies the same checks and storing as the server dialog, but reads the screen's own fields,
	 * then closes the activity once the reconnect has been started.
	 */
	private void save(){
		String addr = addr_editText.getText().toString();
		String port = port_editText.getText().toString();
		String pwd = pwd_editText.getText().toString();

	        if(((RadioButton)raGroup.getChildAt(1)).isChecked()){
	        	if(pwd.length() < 1){
	    			SBUtil.showToast(listview, "请输入远程密码");
	    			return;
	        	 }
	        }else{
	            if(addr.length() < 1 || port.length() <1){
	            	SBUtil.showToast(listview, "请输入地址和端口");
	            	return;
	        	 }
	        }
	        myApp.allDatas.setRemoteOn(((RadioButton)raGroup.getChildAt(1)).isChecked());
	        myApp.socketClose();
	        if(myApp.allDatas.getRemoteOn()){
	      	  	myApp.setting.userDatas.RemotePwd = pwd;
	        }else{
	              myApp.allDatas.setDeviceIP(addr);
	              myApp.allDatas.setDevicePort(port);
	        }
	      	  	
	        myApp.saveDataFile();
	        myApp.setting.saveUserDatas();
	        myApp.socketConnect();
	        myApp.setting.devicemgr.connect();
	        finish();
	}
	

	/**
	 * Wraps M30UDPBroast1, which sends on sockets, so it can run on a worker thread; Android
	 * rejects network calls on the main thread.
	 */
	class RunNetworkHandler implements Runnable {
		public void run() {
			M30UDPBroast1();
		}
	}

}
