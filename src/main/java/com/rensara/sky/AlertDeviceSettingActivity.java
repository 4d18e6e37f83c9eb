/*
 * Lets the user view and edit the current user's list of alert devices. initDatas fetches the list
 * from a server, Base64-decodes each device ID and refreshes the rows. Tapping a row's name or ID
 * opens an edit dialog that changes the shared alerts list in place. The right toolbar button
 * appends an entry and a long press removes one. Pressing back runs saveData, which Base64-encodes
 * every ID and serializes the list to JSON before the screen finishes.
 */
package com.rensara.sky;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensara.sky.data.DeviceAlertBean;
import com.rensara.sky.data.DownloadAlertDevicesModel;
import com.rensara.sky.util.Base64;
import com.rensara.sky.util.HttpUtil;
import com.rensara.sky.util.L;
import com.rensara.sky.util.SBUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

@Deprecated
public class AlertDeviceSettingActivity extends BaseActivity {
	ListView listView;
	private BaseAdapter adapter;
	private LayoutInflater inflater;
	
	/**
	 * Shared by the adapter, all the dialogs and saveData. It stays null until the fetch succeeds
	 * or the user adds a first entry, and getCount, saveData and the add dialog each check for
	 * that.
	 */
	private ArrayList<DeviceAlertBean> alerts;

	@Override
	protected void initTop() {
		enableTop(true);
		enableBack(true);
		enableNormalTitle(true, "设备报警设置");
		enableRightNav(true, "添加");
	}

	@Override
	protected void initLayouts() {
		setContentView(R.layout.activity_guideresult);
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		
		// 打开APP报警器的时候获取报警设备
        AsyncHttpClient client = HttpUtil.getClient();
        RequestParams rp = new RequestParams();
        // Limits the request to the current user's id.
        rp.put("userId", myApp.userInfo.id);
        client.get("http://smart.example:8082/notify/list", rp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                L.e("notify/list", " onSuccess" + content);
                // Only fields marked with Gson's Expose annotation are read, and saveData
                // serializes with the same rule.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                DownloadAlertDevicesModel  notify = gson.fromJson(content, DownloadAlertDevicesModel.class);
                // Copied into an ArrayList because Arrays.asList returns a fixed-size list, and
                // the later add and remove calls on it would throw.
                alerts = new ArrayList<DeviceAlertBean>(Arrays.asList(notify.list));
                // IDs arrive Base64-encoded, so they are decoded before the refresh and the rows
                // show plain IDs. This relies on initViews having already created the adapter.
                decodeDeviceId();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                L.e("hck", " onFailure" + content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
	}
	
	private void saveData(){
        AsyncHttpClient client = HttpUtil.getClient();
        RequestParams rp = new RequestParams();
        // the list is still unset when loading failed or has not finished
        if (alerts == null) {
            return;
        }
        // Each entry is given the current user id, and its device ID is replaced in place with the
        // Base64 of its UTF-8 bytes, the reverse of decodeDeviceId. The 15 '0' bytes are used only
        // if the UTF-8 lookup throws.
        for (DeviceAlertBean bean : alerts) {
            bean.userId = myApp.userInfo.id;
            byte[] buff = new byte[]{'0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'};
            try {
                buff = bean.deviceId.getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            bean.deviceId = Base64.encode(buff);
        }
        
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        String json = gson.toJson(alerts);
	}
	
	private void decodeDeviceId(){
        // Undoes the server's Base64 on every entry and builds the strings with the platform
        // default charset.
        for (DeviceAlertBean deviceId : alerts) {
        	byte[] buff = Base64.decode(deviceId.deviceId);
        	deviceId.deviceId = new String(buff);
        }
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		setOnBackListener(new OnBackListener() {
			@Override
			public void onBack() {
				saveData();
				finish();
			}
		});
		
		setOnNavRightListener(new OnNavRightListener() {
			@Override
			public void onNavRight() {
				L.d("onNavRight");
				
				final EditText nameEdit = new EditText(AlertDeviceSettingActivity.this);
				nameEdit.setHint("请输入15位设备ID");
				// LengthFilter stops input at 15 characters, matching the hint. Shorter IDs are
				// still accepted as long as at least one character is typed.
				nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
				new AlertDialog.Builder(AlertDeviceSettingActivity.this).setTitle("添加设备ID").setCancelable(false).setView(nameEdit)
				        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				            	String input = nameEdit.getText().toString();
				            	if(input.length()<1){
				            		SBUtil.showToast(listView, "请输入设备ID");
				            		return;
				            	}
				            	
				            	DeviceAlertBean d = new DeviceAlertBean();
				            	// A new entry gets a fixed placeholder name, which the user can
				            	// change by tapping the name in its row.
				            	d.name = "新设备";
				            	d.deviceId = input;
				            	// The list may still be null if the fetch failed or has not
				            	// finished, so it is created on the first add.
				            	if (alerts == null) {
				            		alerts = new ArrayList<DeviceAlertBean>();
				            	}
				            	alerts.add(d);
				            	adapter.notifyDataSetChanged();
				            }
				        }).setNegativeButton("取消", null).show();
			}
		});
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		inflater = LayoutInflater.from(this);
		
		listView = (ListView) findViewById(R.id.inputs_list);
		adapter = new DianqiAdapter(this);
		listView.setAdapter(adapter);

		/* 长按事件 */
		listView.setLongClickable(true);
		// Asks for confirmation, then removes the entry at the pressed position. Returning true
		// consumes the long press so no normal click follows.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AlertDeviceSettingActivity.this);
				builder.setIcon(R.mipmap.ic_launcher);
				builder.setTitle(getResources().getString(R.string.exit_show));
				builder.setMessage("请确认是否删除此报警设备？");
				
				builder.setNegativeButton(R.string.str_cancel, null);
				builder.setPositiveButton(R.string.str_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								alerts.remove(position);
								adapter.notifyDataSetChanged();
							}

						});
				builder.show();
				return true;
			}
		});
	}
	
	/**
	 * Edits the device ID of the entry at position, starting from its current value and capped at
	 * 15 characters. Empty input shows a toast and leaves the entry unchanged.
	 */
	private void showEditDeviceIdDlg(final int position){
		final EditText nameEdit = new EditText(this);
		nameEdit.setText(alerts.get(position).deviceId);
		nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
		
		new AlertDialog.Builder(this).setTitle("设备ID修改").setCancelable(false).setView(nameEdit)
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	String input = nameEdit.getText().toString();
		            	if(input.length()<1){
		            		SBUtil.showToast(listView, "请输入设备ID");
		            		return;
		            	}
		            	
		            	alerts.get(position).deviceId = input;
		            	adapter.notifyDataSetChanged();
		            }
		        }).setNegativeButton("取消", null).show();
	}
	
	/**
	 * Works the same way as showEditDeviceIdDlg but edits the display name and has no length cap.
	 */
	private void showEditNameDlg(final int position){
		final EditText nameEdit = new EditText(this);
		nameEdit.setText(alerts.get(position).name);
		
		new AlertDialog.Builder(this).setTitle("设备名修改").setCancelable(false).setView(nameEdit)
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	String input = nameEdit.getText().toString();
		            	if(input.length()<1){
		            		SBUtil.showToast(listView, "请输入设备名");
		            		return;
		            	}
		            	
		            	alerts.get(position).name = input;
		            	adapter.notifyDataSetChanged();
		            }
		        }).setNegativeButton("取消", null).show();
	}

	/**
	 * Draws each entry in alerts as a row with a name and a device ID. getItem and getItemId both
	 * return the position.
	 */
	private class DianqiAdapter extends BaseAdapter {
		Context context;

		public DianqiAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			if(alerts == null)
				return 0;
			return alerts.size();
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
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			View view = inflater.inflate(R.layout.item_list_alertdevice, null);
			holder.name = (TextView) view.findViewById(R.id.name_txtview);
			holder.deviceid = (TextView) view.findViewById(R.id.deviceid_txtview);
			view.setTag(holder);
			
			holder.name.setText(alerts.get(position).name);
			holder.deviceid.setText(alerts.get(position).deviceId);
			
			// The row index is stored as the view's id, and the click handler reads it back with
			// getId to find the entry to edit. For example, tapping the name in the third row
			// calls showEditNameDlg(2).
			holder.name.setId(position);
			holder.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					showEditNameDlg(id);
				}
			});
			
			holder.deviceid.setId(position);
			holder.deviceid.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = v.getId();
					showEditDeviceIdDlg(id);
				}
			});

			return view;
		}
	}

	/**
	 * Holds a row's two text views and is set as that row's tag.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView deviceid;
	}

}
