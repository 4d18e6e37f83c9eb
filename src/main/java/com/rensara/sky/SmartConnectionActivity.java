/*
 * Runs a three-second UDP search on a background thread and posts each reply to the UI thread.
 * There, found() skips addresses already listed, replaces the table row and adds the module to the
 * list. The start button stays disabled and the progress bar stays shown until the search ends, by
 * timeout or by error. The database opened in initDatas is closed in onDestroy, and found() checks
 * isOpen because replies posted before that can still run after it. Picking a row saves the new
 * gateway address and reconnects, then closes the screen.
 */
package com.rensara.sky;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensara.sky.data.HLKBean;
import com.rensara.sky.util.SQLiteHelper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * One-key configuration (一键配置), opened from DeviceListActivity once Wi-Fi is on: finds the
 * gateway's Wi-Fi modules on the phone's Wi-Fi network with the module search of DeviceListActivity
 * (the probe "HLK" to UDP port 988, sent to the network's broadcast address and to its gateway; a
 * module answers with its name, from its address). Each module found is listed and kept in
 * mycity.db (HLK_devicess); picking one makes it the gateway's address and connects to it.
 */
public class SmartConnectionActivity extends BaseActivity {
	private static final String DB_NAME = "mycity.db";
	/**
	 * This bounds the whole receive phase, counted from after the probes are sent, not each reply.
	 */
	private static final int SEARCH_MILLIS = 3000;

	int mPort = 988;
	private final List<HLKBean> devList = new ArrayList<HLKBean>();
	private SQLiteDatabase db;
	private ListView listview;
	private ProgressBar mProgressBar;
	private Button start_btn;
	private WifiManager wifi;

	private final BaseAdapter listAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return devList.size();
		}

		@Override
		public Object getItem(int position) {
			return devList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Each row is inflated anew, and the view passed in for reuse is not used.
			view = getLayoutInflater().inflate(R.layout.hlk_listview, null);
			((TextView) view.findViewById(R.id.ip)).setText("IP:" + devList.get(position).getIp());
			((TextView) view.findViewById(R.id.name)).setText(devList.get(position).getName());
			return view;
		}
	};

	@Override
	protected void initTop() {
		enableTop(true);
		enableBack(true);
		enableNormalTitle(true, "一键配置");
	}

	@Override
	protected void initLayouts() {
		setContentView(R.layout.activity_smart_connection);
	}

	@Override
	protected void initViews() {
		wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		((TextView) findViewById(R.id.txt_wifi)).setText("WiFi：" + wifi.getConnectionInfo().getSSID());
		listview = (ListView) findViewById(R.id.listView);
		listview.setAdapter(listAdapter);
		mProgressBar = (ProgressBar) findViewById(R.id.loadProgressBar);
		start_btn = (Button) findViewById(R.id.start_btn);
	}

	@Override
	protected void initDatas() {
		// found() reads and writes the HLK_devicess table of this database.
		db = new SQLiteHelper(this, DB_NAME, null, 1).getWritableDatabase();
	}

	@Override
	protected void onDestroy() {
		if (db != null) {
			db.close();
		}
		super.onDestroy();
	}

	@Override
	protected void initListeners() {
		start_btn.setOnClickListener(v -> search());
		// The order matters: the old connection is closed before the address changes, and the
		// address is saved to alldatas.txt. socketConnect then only sets host and port from
		// allDatas, and connect() opens the connection.
		listview.setOnItemClickListener((parent, view, position, id) -> {
			myApp.socketClose();
			myApp.allDatas.setDeviceIP(devList.get(position).getIp());
			myApp.saveDataFile();
			myApp.socketConnect();
			myApp.setting.devicemgr.connect();
			finish();
		});
	}

	private void search() {
		start_btn.setEnabled(false);
		mProgressBar.setVisibility(View.VISIBLE);
		DhcpInfo d = wifi.getDhcpInfo();
		final String[] targets = {Formatter.formatIpAddress(d.ipAddress & d.netmask | ~d.netmask),
				Formatter.formatIpAddress(d.gateway)};
		new Thread(() -> {
			try (DatagramSocket socket = new DatagramSocket()) {
				// Without SO_BROADCAST, sending to the broadcast target fails.
				socket.setBroadcast(true);
				byte[] probe = "HLK".getBytes();
				for (String target : targets) {
					socket.send(new DatagramPacket(probe, probe.length, InetAddress.getByName(target), mPort));
				}
				long end = System.currentTimeMillis() + SEARCH_MILLIS;
				// One buffer is reused, so each reply is copied into a String before the next
				// receive overwrites it.
				byte[] in = new byte[512];
				// Each receive waits only for the time that is left, so replies never extend the
				// search. When the time runs out, receive throws SocketTimeoutException, which
				// ends the loop. left is at most 3000 here, so the int cast is exact and the
				// timeout is never 0, which would mean wait forever.
				for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
					socket.setSoTimeout((int) left);
					DatagramPacket pack = new DatagramPacket(in, in.length);
					socket.receive(pack);
					String name = new String(pack.getData(), 0, pack.getLength());
					String ip = pack.getAddress().getHostAddress();
					// name and ip are new for each pass, so each posted task keeps its own reply.
					runOnUiThread(() -> found(name, ip));
				}
			} catch (SocketTimeoutException e) {
				// the search time is over
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs after either exception is caught, so the button is enabled again and the bar
			// hidden.
			runOnUiThread(() -> {
				mProgressBar.setVisibility(View.INVISIBLE);
				start_btn.setEnabled(true);
			});
		}).start();
	}

	private void found(String name, String ip) {
		// Replies posted to the UI thread can run after onDestroy has closed the database.
		if (!db.isOpen()) return;
		for (HLKBean b : devList) {
			// A module that answers both the broadcast and the gateway probe replies twice; this
			// check keeps one entry.
			if (b.getIp().equals(ip)) return;
		}
		// Deleting any earlier row for the address first keeps one row per ip across searches.
		db.delete("HLK_devicess", "ip = ?", new String[]{ip});
		ContentValues cv = new ContentValues();
		cv.put("ip", ip);
		cv.put("name", name);
		HLKBean hlk = new HLKBean();
		// insert returns the new row id, or -1 on failure, and that value becomes the bean's id
		// either way.
		hlk.setId(String.valueOf(db.insert("HLK_devicess", "_id", cv)));
		hlk.setIp(ip);
		hlk.setName(name);
		devList.add(hlk);
		listAdapter.notifyDataSetChanged();
	}
}
