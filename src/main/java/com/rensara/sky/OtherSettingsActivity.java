/*
 * Settings screen that lets the user toggle scene confirmation and 3G autoplay, pick a light
 * speed, change the admin password, operator password and device ID, enter an activation code, and
 * restore the app's data bean from a backup device or a server. It registers itself as the
 * settings delegate in onCreate, so restored data coming back through DeviceUpdatedNotify reaches
 * it. User-visible text from that callback goes through messageHandler, which shows it as a toast.
 * Listeners write straight into myApp.allDatas, which is saved to file by the nav-right action and
 * again in onDestroy. initListeners and initDatas dereference the fields that initViews assigns,
 * so initViews has to run before them.
 */
package com.rensara.sky;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensara.sky.data.DataBean;
import com.rensara.sky.devices.backupDevice;
import com.rensara.sky.devices.device;
import com.rensara.sky.devices.updateTransaction;
import com.rensara.sky.devices.yitijiDevice;
import com.rensara.sky.model.DownLoadResultModel;
import com.rensara.sky.model.LoginResultModel;
import com.rensara.sky.util.HttpUtil;
import com.rensara.sky.util.L;
import com.rensara.sky.util.MGPreferences;
import com.rensara.sky.util.SBUtil;
import com.rensara.sky.util.StringUtil;
import com.zcw.togglebutton.ToggleButton;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;

@Deprecated
public class OtherSettingsActivity extends BaseActivity implements SystemSettingsDelegate{

	/**
	 * Mirrors the scene-second-confirm flag; it also serves as the anchor view for most toasts on
	 * this screen.
	 */
	private ToggleButton autorefresh_Btn = null;
	private ToggleButton autoplay_3g_toggleBtn = null;
	private Spinner lightspeed_spinner;
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the activity. Only what == 3 does anything: it toasts the String carried in obj,
	 * which DeviceUpdatedNotify posts from the device callback.
	 */
	Handler messageHandler = new Handler() {
	    public void handleMessage(Message msg) {
	    	if (msg.what == 2){
	    		
			}
			else if(msg.what == 1){
				
			}
	    	else if(msg.what == 3){
				String reason = (String)msg.obj;
				SBUtil.showToast(autorefresh_Btn, reason);
			}
	    }
	};
	/**
	 * Turns on the top bar with a back button and a fixed title.
	 */
	@Override
	protected void initTop() {
		enableTop(true);
		enableBack(true);
		enableNormalTitle(true,"其他设置");
	}
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        // Makes this screen the receiver of settings callbacks; onDestroy clears it again only if
        // it still points here.
        myApp.setting.delegate = this;
	}
	@Override
	protected void initLayouts() {
		setContentView(R.layout.activity_other_settings);
	}
	
	@Override
	protected void initListeners(){
		super.initListeners();
		// Each toggle writes its flag into the shared data bean at once; it reaches disk only when
		// saveDataFile runs on nav-right or in onDestroy.
		autorefresh_Btn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			
			@Override
			public void onToggle(boolean on) {
				myApp.allDatas.setSceneSecondConfirm(on);
			}
		});
		autoplay_3g_toggleBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged(){

			@Override
			public void onToggle(boolean on) {
				myApp.allDatas.setAutoplay_3G(on);
			}
			
		});
		// All the row layouts use this activity as their click listener, and onClick dispatches on
		// the view id.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.jiaoshi_layout);
		layout.setOnClickListener(this);
		lightspeed_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner position itself is stored as the light-speed value, and initDatas
				// feeds it back into setSelection, so the stored value has to stay within the
				// spinner's item range.
				myApp.allDatas.setLight_Speed(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		layout = (RelativeLayout) findViewById(R.id.operatorpwd_layout);
		layout.setOnClickListener(this);
		layout = (RelativeLayout) findViewById(R.id.adminpwd_layout);
		layout.setOnClickListener(this);
		layout = (RelativeLayout) findViewById(R.id.deviceid_layout);
		layout.setOnClickListener(this);
		layout = (RelativeLayout) findViewById(R.id.remote_restore_layout);
		layout.setOnClickListener(this);
		layout = (RelativeLayout) findViewById(R.id.userpwd_layout);
		layout.setOnClickListener(this);
		layout = (RelativeLayout) findViewById(R.id.remote_backup_layout);
		layout.setOnClickListener(this);
		layout = (RelativeLayout) findViewById(R.id.jihuo_layout);
		layout.setOnClickListener(this);
		layout = (RelativeLayout) findViewById(R.id.local_restore_layout);
		layout.setOnClickListener(this);

		// The nav-right button saves the data file before finishing, so changes made here are
		// written even before onDestroy runs.
		setOnNavRightListener(new BaseActivity.OnNavRightListener(){
			@Override
			public void onNavRight() {
				myApp.saveDataFile();
				finish();
			}
		});
	}
	/**
	 * Creates a new backupDevice and asks it to restore; DeviceUpdatedNotify reads the restored
	 * payload from a backupDevice's restoredStr field.
	 */
	private void doRestore() {
		backupDevice dummy = new backupDevice();
		dummy.restore();
	}
	/**
	 * Throws on the first failed check, and its message is what callers toast: empty current
	 * password, empty new password, empty repeat, then a mismatch between the trimmed new values.
	 * For example, "abc " and "abc" pass because both trim to "abc".
	 */
	private void checkInput(String pwd0,String pwd1,String pwd2) throws Exception{
		if(StringUtil.isEmpty(pwd0.trim())){
			throw (new Exception("当前密码输入为空"));
		}
		if(StringUtil.isEmpty(pwd1.trim())){
			throw (new Exception("新密码输入为空"));
		}
		if(StringUtil.isEmpty(pwd2.trim())){
			throw (new Exception("再一次新密码输入为空"));
		}
		if(!pwd2.trim().equals(pwd1.trim())){
			throw (new Exception("新密码2次输入不一致"));
		}
	}
	
	/**
	 * Asks for an activation code in a plain EditText. Blank input closes the dialog silently, and
	 * any length other than exactly 8 gets a toast and stops. A valid code is passed to a new
	 * yitijiDevice's jihuo method.
	 */
	private void jihuoDlg(){
	    final EditText nameEdit = new EditText(OtherSettingsActivity.this);
	    new AlertDialog.Builder(OtherSettingsActivity.this).setTitle("请输入4位激活码")
	            .setIcon(R.mipmap.ic_launcher)
	            .setView(nameEdit)
	            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    String userName = nameEdit.getText().toString();
	                    if(StringUtil.isNotBlank(userName)){
	                    	if (userName.length() != 8){
				    			SBUtil.showToast(lightspeed_spinner, "激活码必须8个字！");
				    			return;
			    			}
	                    	yitijiDevice dummy = new yitijiDevice();
	        				dummy.jihuo(userName);
	                    }
	                }
	            }).setNegativeButton("取消", null)
	            .show();

	}
	/**
	 * Handles every row registered in initListeners; ids not matched here fall through to the base
	 * class handler.
	 */
	public void onClick(View v) {
		LayoutInflater factory = LayoutInflater.from(this);
		Intent accessI = null;
		switch(v.getId()){
			// Validates the three fields with checkInput, then compares the current password with
			// the stored admin password, falling back to a built-in default when none is stored.
			// Only on a match is modifyAdminPwd called, and it updates local data only after the
			// server accepts the change.
			case R.id.adminpwd_layout:{
				AlertDialog.Builder builder = new AlertDialog.Builder(OtherSettingsActivity.this);
				builder.setTitle("管理员密码修改");
				final View textEntryView = factory.inflate(R.layout.activity_changepwd, null);
				final EditText edit_oldpwd = (EditText)textEntryView.findViewById(R.id.edit_oldpwd);
				final EditText edit_newpwd = (EditText)textEntryView.findViewById(R.id.edit_newpwd);
				final EditText edit_newagainpwd = (EditText)textEntryView.findViewById(R.id.edit_newagainpwd);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
					    public void onClick(
			                DialogInterface dialog, int which) {
					    	String pwd0 = edit_oldpwd.getText().toString();
					    	String pwd1 = edit_newpwd.getText().toString();
					    	String pwd2 = edit_newagainpwd.getText().toString();
					    	try{
					    		checkInput(pwd0, pwd1, pwd2);
					    	}catch(Exception ex){
					    		SBUtil.showToast(edit_oldpwd, ex.getMessage());
					    		return;
					    	}
					    	String adminPwd = myApp.allDatas.getAdminPwd();
					    	if(adminPwd == null){
					    		adminPwd = "87636801";
					    	}
					    	if(pwd0.equals(adminPwd))
					    	{
					    		modifyAdminPwd(pwd1);
					    	}
					    	else{
					    		SBUtil.showToast(null, "当前密码输入错误！");
					    	}
			            }
					});
				builder.setNegativeButton("取消", null);
				AlertDialog dlg = builder.create();
	    		// The custom view is set on the created dialog with zero spacing rather than on
	    		// the builder, so the entry layout fills the dialog without the default padding.
	    		dlg.setView(textEntryView, 0, 0, 0, 0);
	    		dlg.show();
			}
			break;
			case R.id.jiaoshi_layout:
				accessI = new Intent(OtherSettingsActivity.this, JiaoshiActivity.class);
				startActivity(accessI);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			// The operator password lives in preferences under "operator_pwd" and is changed
			// locally only, with no server call. The same three-field layout and checkInput rules
			// apply as for the admin password.
			case R.id.operatorpwd_layout:
				AlertDialog.Builder builder = new AlertDialog.Builder(OtherSettingsActivity.this);
				builder.setTitle("操作员密码修改");
				final View textEntryView = factory.inflate(R.layout.activity_changepwd, null);
				final EditText edit_oldpwd = (EditText)textEntryView.findViewById(R.id.edit_oldpwd);
				final EditText edit_newpwd = (EditText)textEntryView.findViewById(R.id.edit_newpwd);
				final EditText edit_newagainpwd = (EditText)textEntryView.findViewById(R.id.edit_newagainpwd);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
					    public void onClick(
			                DialogInterface dialog, int which) {
					    	String pwd0 = edit_oldpwd.getText().toString();
					    	String pwd1 = edit_newpwd.getText().toString();
					    	String pwd2 = edit_newagainpwd.getText().toString();
					    	try{
					    		checkInput(pwd0, pwd1, pwd2);
					    	}catch(Exception ex){
					    		SBUtil.showToast(edit_oldpwd, ex.getMessage());
					    		return;
					    	}
					    	String operator_pwd = (String)MGPreferences.getData(OtherSettingsActivity.this, "operator_pwd", null);
					    	operator_pwd = operator_pwd.trim();
					    	// An empty stored value is replaced with a default, which is written
					    	// back to preferences before the comparison.
					    	if(operator_pwd == null || operator_pwd.length() < 1){
					    		operator_pwd = "888888";
					    		MGPreferences.saveData(OtherSettingsActivity.this, "operator_pwd", operator_pwd.trim());
					    	}
					    	if(pwd0.equals(operator_pwd))
					    	{
					    		// The new password is stored trimmed, so surrounding spaces typed
					    		// by the user are not part of it.
					    		MGPreferences.saveData(OtherSettingsActivity.this, "operator_pwd", pwd1.trim());
					    	}
					    	else{
					    		SBUtil.showToast(null, "当前密码输入错误！");
					    	}
			            }
					});
				builder.setNegativeButton("取消", null);
				AlertDialog dlg = builder.create();
	    		dlg.setView(textEntryView, 0, 0, 0, 0);
	    		dlg.show();
				break;
			// Shows the current remote ID and accepts a replacement that is non-empty after
			// trimming and exactly 15 characters long.
			case R.id.deviceid_layout:
				AlertDialog.Builder builder1 = new AlertDialog.Builder(OtherSettingsActivity.this);
				builder1.setTitle("设备ID修改");
				final View textEntryView1 = factory.inflate(R.layout.layout_changedeviceid, null);
				TextView deviceid_txt = (TextView)textEntryView1.findViewById(R.id.deviceid_txt);
				String did = myApp.allDatas.getRemoteId();
				deviceid_txt.setText(did);
				final EditText edit_newpwd1 = (EditText)textEntryView1.findViewById(R.id.edit_newpwd);
				builder1.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
					    public void onClick(
			                DialogInterface dialog, int which) {
					    	String pwd1 = edit_newpwd1.getText().toString();
					    	try{
					    		if(StringUtil.isEmpty(pwd1.trim())){
									throw (new Exception("新设备ID输入为空"));
								}
					    		// The length check uses the untrimmed text, so spaces count:
					    		// "12345678901234 " passes, and a 14-digit entry gets a toast.
					    		if(pwd1.length() != 15){
					    			throw (new Exception("新设备ID必须为15位数"));
					    		}
					    	}catch(Exception ex){
					    		SBUtil.showToast(edit_newpwd1, ex.getMessage());
					    		return;
					    	}
					    	modifyRemoteID(pwd1);
			            }
					});
				builder1.setNegativeButton("取消", null);
				AlertDialog dlg1 = builder1.create();
	    		dlg1.setView(textEntryView1, 0, 0, 0, 0);
	    		dlg1.show();
				break;
			case R.id.userpwd_layout:
				accessI = new Intent(OtherSettingsActivity.this, ChangePwdActivity.class);
				startActivity(accessI);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.jihuo_layout:
				jihuoDlg();
				break;
			// Asks for confirmation first; only the positive button starts doRestore.
			case R.id.local_restore_layout:
				AlertDialog.Builder builder_local = new AlertDialog.Builder(OtherSettingsActivity.this);
				builder_local.setTitle(getResources().getString(R.string.exit_show));
				builder_local.setMessage("请确认是否下载主机备份数据！");
				builder_local.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						doRestore();
					}
				});
				builder_local.setNegativeButton(R.string.str_cancel, null);
				builder_local.show();
				break;
			case R.id.remote_backup_layout:
				doRemoteBackUp();
				break;
			case R.id.remote_restore_layout:
				doRemoteRestore();
				break;
			default:
				super.onClick(v);
				break;
		}
	}
	private void doUploading(String channel) {
		showWaitDialog("传输中，请等待");
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		String jsonStr = gson.toJson(myApp.allDatas);
		AsyncHttpClient client = HttpUtil.getClient();
		JSONObject jsonPara=new JSONObject();
		try {
			jsonPara.put("data", StringUtil.utf8UrlEncode(jsonStr));
			jsonPara.put("userId", channel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends a GET with the channel as "userId". On success, the reply is parsed as
	 * DownLoadResultModel; if its success flag is set, the value is URL-decoded and deserialized
	 * into a DataBean that replaces the current data.
	 */
	private void doDownloading(String channel) {
		showWaitDialog("下载中，请等待");
		AsyncHttpClient client = HttpUtil.getClient();
		RequestParams jsonPara=new RequestParams();
		jsonPara.put("userId", channel);
		String url = "http://server.example:8082/backupData/download";
		client.get(url,jsonPara, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode,String content) {
				L.e("downloadTemplate", " onSuccess"+ content);
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
				DownLoadResultModel drt = gson.fromJson(content, DownLoadResultModel.class);
				if(drt.success){
					String jsonStr = StringUtil.utf8UrlDecode(drt.value);
					L.e("downloadTemplate", " decodedData"+ jsonStr);
			    	// The TypeToken yields the DataBean type, the same as passing DataBean.class.
			    	Type listType = new TypeToken<DataBean>() {   }.getType();
			    	DataBean deserializeData = gson.fromJson(jsonStr, listType);
			    	if (deserializeData != null){
						myApp.allDatas = deserializeData;
						// The order is replace the bean, rebuild device data from it, then save,
						// so the file is written from the newly downloaded bean.
						myApp.initDeviceDataInBeans();
						myApp.saveDataFile();
			    	}

					// The restart prompt is shown whenever the server reports success, even if the
					// decoded payload deserialized to null and nothing was replaced.
					SBUtil.showToast(autorefresh_Btn, "下载备份完成，请关闭App后重新打开");
				}
			}
			
			@Override
			public void onFailure(Throwable error,String content) {
				L.e("hck", " onFailure"+ content);
			}
			// 完成后调用，失败，成功，都要调用
			@Override
			public void onFinish() {
				cancelWaitDialog();

				super.onFinish();
			}

		});
	}
	/**
	 * Prompts for two values: the ipaddr_text field is used as the name and the username_text
	 * field as the password. Both must be non-empty, otherwise a toast asks for the username and
	 * password. The two values are put into a JSON object under "name" and "password".
	 */
	private void doRemoteBackUp() {
		LayoutInflater factory = LayoutInflater.from(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(OtherSettingsActivity.this);

		final View textEntryView = factory.inflate(R.layout.layout_name_pwd_dialog, null);
		final EditText addr = (EditText) textEntryView.findViewById(R.id.ipaddr_text);
		final EditText channel = (EditText) textEntryView.findViewById(R.id.username_text);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String nameS = addr.getText().toString();
						String channelval = channel.getText().toString();
						if(nameS != null && nameS.length() > 0 && channelval != null && channelval.length() > 0){
							AsyncHttpClient client = HttpUtil.getClient();
							JSONObject jsonPara=new JSONObject();
							try {
								jsonPara.put("password", channelval);
								jsonPara.put("name", nameS);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						else{
							SBUtil.showToast(autorefresh_Btn, "请输入用户名密码！");
						}
					}
				});
		builder.setTitle("请输入用户名密码");
		builder.setNegativeButton("取消", null);
		AlertDialog dlg = builder.create();
		dlg.setView(textEntryView, 0, 0, 0, 0);
		dlg.show();
	}
	/**
	 * Uses the same layout, field mapping and non-empty checks as doRemoteBackUp, and builds the
	 * same name/password JSON object.
	 */
	private void doRemoteRestore() {
		LayoutInflater factory = LayoutInflater.from(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(OtherSettingsActivity.this);

		final View textEntryView = factory.inflate(R.layout.layout_name_pwd_dialog, null);
		final EditText addr = (EditText) textEntryView.findViewById(R.id.ipaddr_text);
		final EditText channel = (EditText) textEntryView.findViewById(R.id.username_text);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String nameS = addr.getText().toString();
						String channelval = channel.getText().toString();
						if(nameS != null && nameS.length() > 0 && channelval != null && channelval.length() > 0){
							AsyncHttpClient client = HttpUtil.getClient();
							JSONObject jsonPara=new JSONObject();
							try {
								jsonPara.put("password", channelval);
								jsonPara.put("name", nameS);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						else{
							SBUtil.showToast(autorefresh_Btn, "请输入用户名密码！");
						}
					}
				});
		builder.setTitle("请输入用户名密码");
		builder.setNegativeButton("取消", null);
		AlertDialog dlg = builder.create();
		dlg.setView(textEntryView, 0, 0, 0, 0);
		dlg.show();
	}

	/**
	 * Sends the logged-in user's id and the new password as query parameters. Only when the
	 * reply's success flag is set is the new value written into the settings bean, after which the
	 * data file is saved and user data is saved through the settings object. A rejected change
	 * toasts the server's message, and a transport failure toasts a retry prompt.
	 */
	private void modifyAdminPwd(final String adminPwd){
		RequestParams rp = new RequestParams();
		AsyncHttpClient client = HttpUtil.getClient();
		final JSONObject jsonPara = new JSONObject();
		rp.put("userId", myApp.userInfo.id);
		rp.put("password", adminPwd);
		final String url = "http://server.example:8082/user/adminPassword/update";
		client.get(url, rp, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				L.i("login  = " + content);
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
				LoginResultModel frm = gson.fromJson(content, LoginResultModel.class);
				if (frm.success) {
					myApp.allDatas.settings.AdminPwd = adminPwd;
					myApp.saveDataFile();
					myApp.setting.saveUserDatas();
					SBUtil.showToast(autorefresh_Btn, "修改管理员密码成功！");
				}
				else{
					SBUtil.showToast(autorefresh_Btn, frm.message);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				L.e("hck", " onFailure"+ content);
				SBUtil.showToast(autorefresh_Btn, "接口调用失败，请重试");
			}
		});
	}
	/**
	 * Only updates the in-memory bean; the new ID reaches disk when saveDataFile runs on nav-right
	 * or in onDestroy.
	 */
	private void modifyRemoteID(String newId){
		RequestParams rp = new RequestParams();
		AsyncHttpClient client = HttpUtil.getClient();
		myApp.allDatas.setRemoteId(newId);
		SBUtil.showToast(autorefresh_Btn, "修改设备ID成功！");
	}
	
	/**
	 * Hands device-manager callbacks back to the settings object. It clears the settings delegate
	 * only if it still points at this screen, so a screen that registered later is not unhooked.
	 * The data is then saved once more.
	 */
	protected void onDestroy(){
		super.onDestroy();
		myApp.setting.devicemgr.delegate = myApp.setting;
		if(myApp.setting.delegate == this) myApp.setting.delegate = null;
		myApp.saveDataFile();
	}
	protected void initViews()
	{
		super.initViews();
		autorefresh_Btn = (ToggleButton) findViewById(R.id.autorefresh_toggleBtn);
		autoplay_3g_toggleBtn = (ToggleButton) findViewById(R.id.autoplay_3g_toggleBtn);
		lightspeed_spinner = (Spinner) findViewById(R.id.lightspeed_spinner);
		// Both preference values are read into locals here and are not used elsewhere in this
		// method.
		String current_pwd = (String)MGPreferences.getData(OtherSettingsActivity.this, "current_pwd", null);
		String operator_pwd = (String)MGPreferences.getData(OtherSettingsActivity.this, "operator_pwd", null);
		operator_pwd = operator_pwd.trim();
	}
	/**
	 * Finishes and returns before touching any view when the app or its data bean is missing.
	 * Otherwise it copies the stored flags and the light speed into the controls.
	 */
	@Override
	protected void initDatas()
	{
		super.initDatas();
		if(myApp == null || myApp.allDatas == null){
			this.finish();
			return;
		}
		if(myApp.allDatas.isSceneSecondConfirm())
			autorefresh_Btn.setToggleOn();
		else
			autorefresh_Btn.setToggleOff();

		if(myApp.allDatas.isAutoplay_3G())
			autoplay_3g_toggleBtn.setToggleOn();
		else
			autoplay_3g_toggleBtn.setToggleOff();
		lightspeed_spinner.setSelection(myApp.allDatas.getLight_Speed());
	}
	
	/**
	 * Casts the sender to backupDevice. When needrefrshList equals 0x51, restoredStr is
	 * deserialized into a DataBean that replaces the current data, and the completion toast is
	 * posted even if deserialization returned null. Otherwise, any non-empty device message is
	 * forwarded as a toast. Both toasts go through messageHandler, which delivers them on the
	 * thread that created the activity.
	 */
	@Override
	public void DeviceUpdatedNotify(device updatedDevice, int needrefrshList) {
		backupDevice	zpDevice = (backupDevice)updatedDevice;

		L.i("DeviceUpdatedNotify = "+(zpDevice.channel + " / " + zpDevice.channelType));
		if (needrefrshList == 0x51) {
			L.i("DeviceUpdatedNotify = "+zpDevice.restoredStr);
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
	    	Type listType = new TypeToken<DataBean>() {   }.getType();
	    	DataBean deserializeData = gson.fromJson(zpDevice.restoredStr, listType);
	    	if (deserializeData != null){
				myApp.allDatas = deserializeData;
				myApp.initDeviceDataInBeans();
				myApp.saveDataFile();
	    	}
	    	Message msg = new Message();
			msg.what = 3;
			msg.obj = "数据恢复完成，请关闭App后重新打开";
			messageHandler.sendMessage(msg);
		}
		else if(!updatedDevice.msg.isEmpty()){
			Message msg = new Message();
			msg.what = 3;
			msg.obj = updatedDevice.msg;
			messageHandler.sendMessage(msg);
		}
		
	}

	/**
	 * This and the remaining delegate callbacks are left empty, so this screen ignores
	 * disconnects, scene, infrared and batch-update events.
	 */
	@Override
	public void deviceDisconnectedWithError(String reason) {
		
	}

	@Override
	public void SceneModeWrited(device sender, boolean result) {
		
	}

	@Override
	public void SceneModeReaded(device sender, boolean result) {
		
	}
	@Override
	public void irDeviceIsReply(device sender, boolean bSending, boolean success, String description) {
		
	}
	@Override
	public void InitQingJingMoshi(boolean isSucess) {
		
	}
	@Override
	public void devicesUpdated(updateTransaction notificationBlock) {
		
	}
	@Override
	public void SceneUpdatedNotify(device sceneDevice) {
		
	}
	@Override
	public void SceneModeExecuted(String commands, boolean result) {
		
	}
}
