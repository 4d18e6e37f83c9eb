/*
 * Presents a settings menu whose rows open other screens or run template and cloud-backup
 * transfers, with access gated by a password. On each resume the screen first checks that the
 * shared app data exists. verifyPwd then compares a stored password against an admin password from
 * that data and an operator password from preferences, choosing the full menu (showAdmin), the
 * reduced menu (showOperator), or a password prompt. onClick dispatches each row, and upload and
 * download first require a logged-in user. Template and backup downloads parse the JSON reply with
 * Gson, replace myApp.allDatas, reinitialise its devices and write it to the data file.
 */
package com.rensara.sky;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensara.sky.activity.ElectricListActivity;
import com.rensara.sky.activity.InputSettingActivity;
import com.rensara.sky.activity.TimerSettingActivity;
import com.rensara.sky.data.DataBean;
import com.rensara.sky.data.DianqiBean;
import com.rensara.sky.model.DownLoadResultModel;
import com.rensara.sky.model.TempDetailModel;
import com.rensara.sky.model.TempListModel;
import com.rensara.sky.util.HttpUtil;
import com.rensara.sky.util.L;
import com.rensara.sky.util.MGPreferences;
import com.rensara.sky.util.SBUtil;
import com.rensara.sky.util.StringUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings menu screen; the state it reads and replaces lives in the shared myApp object
 * (allDatas, userInfo, setting), not in fields of this class.
 */
@Deprecated
public class SettingActivity extends BaseActivity {

	/**
	 * Besides receiving clicks, this row's view is the anchor passed to SBUtil.showToast after
	 * both kinds of download.
	 */
	RelativeLayout video_setting;
	@Override
	protected void initTop() {
		enableTop(true);
		enableBack(true);
		enableNormalTitle(true, "设置");
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);	
	}
	
	@Override
	protected void initLayouts() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void initViews() {
		super.initViews();
		
		video_setting = (RelativeLayout)findViewById(R.id.video_setting);
		video_setting.setOnClickListener(this);
		
		((RelativeLayout)findViewById(R.id.dianqi_setting)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.scene_setting)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.input_setting)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.upload_setting)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.download_setting)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.template_setting)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.timer_setting)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.other_setting)).setOnClickListener(this);	
		((RelativeLayout)findViewById(R.id.guide_setting)).setOnClickListener(this);	
	}

	/**
	 * Full-access mode re-registers every row's listener and makes visible again the five rows
	 * that operator mode hides, so switching from operator to admin restores them.
	 */
	private void showAdmin() {
		L.e("verifyPwd", "  showAdmin = ");
		((RelativeLayout)findViewById(R.id.dianqi_setting)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.scene_setting)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.input_setting)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.upload_setting)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.download_setting)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.template_setting)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.timer_setting)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.other_setting)).setOnClickListener(this);		
		((RelativeLayout)findViewById(R.id.guide_setting)).setOnClickListener(this);
	
		((RelativeLayout)findViewById(R.id.scene_setting)).setVisibility(View.VISIBLE);
		((RelativeLayout)findViewById(R.id.input_setting)).setVisibility(View.VISIBLE);
		((RelativeLayout)findViewById(R.id.upload_setting)).setVisibility(View.VISIBLE);
		((RelativeLayout)findViewById(R.id.template_setting)).setVisibility(View.VISIBLE);
		((RelativeLayout)findViewById(R.id.guide_setting)).setVisibility(View.VISIBLE);
	}

	/**
	 * Limited mode uses GONE rather than INVISIBLE, so the hidden scene, input, upload, template
	 * and guide rows take no layout space; the dianqi, timer, download and other rows stay
	 * reachable.
	 */
	private void showOperator() {
		L.e("verifyPwd", "  showOperator = ");
		((RelativeLayout)findViewById(R.id.dianqi_setting)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.timer_setting)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.download_setting)).setOnClickListener(this);
		((RelativeLayout)findViewById(R.id.other_setting)).setOnClickListener(this);
		
		((RelativeLayout)findViewById(R.id.scene_setting)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.input_setting)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.upload_setting)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.template_setting)).setVisibility(View.GONE);
		((RelativeLayout)findViewById(R.id.guide_setting)).setVisibility(View.GONE);
	}
	
	/**
	 * Returns silently when the shared data is missing. A stored current_pwd is checked against
	 * the admin password first, so if both passwords are equal, admin mode wins. If the stored
	 * value matches neither, no mode method runs and the rows keep their layout visibility. If
	 * nothing is stored, a non-cancellable dialog asks for a password.
	 */
	private void verifyPwd() {
		if(myApp.allDatas == null) return;
		
		final String curPwd = (String)MGPreferences.getData(this, "current_pwd", null);
		String adminPwd = myApp.allDatas.getAdminPwd();
		
		// A missing admin password falls back to the default "00000000".
		if (adminPwd == null)
			adminPwd = "00000000";
		
		// The operator password is trimmed; a missing or blank value is replaced by the default
		// and written back, so later reads find it.
		String operatorPwd = (String)MGPreferences.getData(this, "operator_pwd", null);
		if (operatorPwd != null)
			operatorPwd = operatorPwd.trim();
		if (operatorPwd == null || operatorPwd.length() < 1) {
			operatorPwd = "888888";
			MGPreferences.saveData(this, "operator_pwd", "888888".trim());
		}
		L.e("verifyPwd", "  verifying password");
		
		// Example: with current_pwd "888888", admin "00000000" and operator "888888", the admin
		// check fails, the operator check passes, and showOperator runs with no dialog.
		if(curPwd != null && curPwd.length() > 0)
		{
			if (curPwd.equals(adminPwd)) {
				showAdmin();
			}else if (curPwd.equals(operatorPwd)) {
				showOperator();
			}		
		}
		else
		{
			final EditText nameEdit = new EditText(this);
	        // Combining TYPE_CLASS_TEXT with the password variation masks the typed characters.
	        nameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
	                | InputType.TYPE_CLASS_TEXT);
			// Final copies are needed because the anonymous click listener can only capture final
			// locals.
			final String finaladmin = adminPwd;
			final String finaloperator = operatorPwd;
			new AlertDialog.Builder(this)
		    .setTitle("请输入进入密码")
			.setCancelable(false)
		    .setView(nameEdit)
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int whichButton) {
		        	 
		        	 // Input is compared untrimmed but saved trimmed. For example, "888888 "
		        	 // equals neither password, so the wrong-password branch closes the screen.
		        	 String inputPwd = nameEdit.getText().toString();
		        	 if (StringUtil.isNotBlank(inputPwd)) {
		        		 if (inputPwd.equals(finaladmin)) {
		        			 showAdmin();
		        			 MGPreferences.saveData(SettingActivity.this, "current_pwd", inputPwd.trim());
		        			 
		        		 }else if (inputPwd.equals(finaloperator)) {
		        			 showOperator();
		        			 MGPreferences.saveData(SettingActivity.this, "current_pwd", inputPwd.trim());
		        				
		        		 }else {
		        			
		        			 // A wrong password closes the screen, and the return skips saving
		        			 // current_pwd.
		        			 SBUtil.showToast(null, "密码输入错误！");
		        			 SettingActivity.this.finish();
		        			 return; 	
		        		 }
		        		 
		        		 MGPreferences.saveData(SettingActivity.this, "current_pwd", inputPwd.trim());
		        	 }else {
		        		 // Blank input, as judged by StringUtil.isNotBlank, also closes the
		        		 // screen.
		        		 SBUtil.showToast(null, "密码不能为空！");
	        			 SettingActivity.this.finish();
		        	 }
		         }
		    }).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// Most rows start a screen with the slide-in-from-right animation; ids not listed here
		// fall through to BaseActivity.onClick.
		switch (v.getId()) {
		case R.id.dianqi_setting:
			startActivity(new Intent(SettingActivity.this, DianqiSettingActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		case R.id.video_setting:
			break;
		case R.id.scene_setting:
			startActivity(new Intent(SettingActivity.this, SceneSettingActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		case R.id.input_setting:
			startActivity(new Intent(SettingActivity.this, InputSettingActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		// Upload and download run only with a logged-in user; otherwise verifyIsLogined starts the
		// login screen, and the user must tap again afterwards.
		case R.id.upload_setting:
			if (verifyIsLogined())
				showUploading_SureDialogPlay();
			break;

		case R.id.download_setting:
			if (verifyIsLogined())
				showDownloading_SureDialogPlay();
			break;

		// The template list is fetched without a login check.
		case R.id.template_setting:
			showTemplateList();
			
			break;

		case R.id.timer_setting:
			startActivity(new Intent(SettingActivity.this, TimerSettingActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		case R.id.other_setting:
			startActivity(new Intent(SettingActivity.this, OtherSettingsActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;

		// With no guides, the guide setup screen opens. Otherwise initDevice runs on each guide
		// before ElectricListActivity is started.
		case R.id.guide_setting : 
			List<DianqiBean> guides = myApp.allDatas.getGuides();
			if (guides == null || guides.size() < 1) {
				startActivity(new Intent(SettingActivity.this, GuideSettingActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}else {
				for (DianqiBean guide : guides) {
					guide.initDevice();
				}
				
				startActivity(new Intent(SettingActivity.this, ElectricListActivity.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			
			break;
			
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Returns true only when userInfo is set. Otherwise it returns false at once, so the caller
	 * skips its action. A background thread then waits 500 ms and launches LoginActivity with
	 * request code 1024.
	 */
	private boolean verifyIsLogined() {
		if (myApp.userInfo == null) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
					SettingActivity.this.startActivityForResult(intent, 1024);	
				}
			}).start();
			
			return false;
			
		}else {
			return true;
		}
	}
	
	/**
	 * The login result (request 1024) is not handled here; onResume re-reads the user state when
	 * the screen returns.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		L.e("hck", "  =============onResume myApp.userInfo  " + myApp.userInfo);
		
		// Closing the screen when the app data or settings are absent keeps verifyPwd and the
		// click handlers from dereferencing a missing allDatas.
		if (myApp == null || myApp.allDatas == null || myApp.setting == null) {
			finish();
			
			return;
		}
		
		// With no user in memory, the saved credentials are read from preferences, and a login
		// JSON body is built only when both are non-empty.
		if (myApp.userInfo == null) {
			final String userName = (String)MGPreferences.getData(this, "user_name", "");
			
			final String userPwd = (String)MGPreferences.getData(this, "user_pwd", "");
			L.e("hck", "  =============onResume userName  " + userName);
			
			if (userPwd != null
				&& userName != null && userName.length() > 0
				&& userPwd.length() > 0) {
				
				AsyncHttpClient mClient = HttpUtil.getClient(); 
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("password", userPwd);
					jsonObj.put("name", userName);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		
		// Running here repeats the password check each time the screen returns to the foreground;
		// with a saved current_pwd it resolves without a dialog.
		verifyPwd();
	}
	
	/**
	 * Requests the first page of templates (start 0, limit 10) while a wait dialog shows. On a
	 * reply with success set, it offers the names in datas.list as a chooser, and picking one
	 * calls downloadTemplate with that name.
	 */
	private void showTemplateList() {
		showWaitDialog("传输中，请等待");
		
		AsyncHttpClient mClient = HttpUtil.getClient(); 
		RequestParams params = new RequestParams();
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		String dataString = gson.toJson(myApp.allDatas);
		params.put("start", "0");
		params.put("limit", "10");
		
		mClient.get("http://smart.example:8082/template/list", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				L.e("hck", " onSuccess" + content);
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
				
				// excludeFieldsWithoutExposeAnnotation means Gson fills only the @Expose fields of
				// the model.
				final TempListModel datas = gson.fromJson(content, TempListModel.class);
				
				if (datas != null && datas.success) {
					// show dialog for choosing;
					
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
					builder.setTitle("请选择模板");
					
					// The chooser index which maps straight onto datas.list; for example, the
					// third item downloads datas.list[2].
					builder.setItems(datas.list, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							downloadTemplate(datas.list[which]);	
						}
						
					});
					
					builder.create().show();
				}		
				
			}

			@Override
			public void onFailure(Throwable error, String content) {
				L.e("hck", " onFailure" + content);
			}
			@Override
			public void onFinish() {
				// onFinish runs after success or failure, so the wait dialog is dismissed either
				// way.
				cancelWaitDialog();
				super.onFinish();
			}
		});
	}
	
	/**
	 * Fetches one template by file name and, on success, parses model.value as DataBean JSON
	 * directly, without the UTF-8 URL decoding that doDownloading applies. The parsed bean
	 * replaces the shared data, and its devices are reinitialised before it is saved to file.
	 */
	public void downloadTemplate(final String filename) {
		AsyncHttpClient mClient = HttpUtil.getClient(); 
		RequestParams params = new RequestParams();
		params.put("filename", filename);
		
		mClient.get("http://smart.example:8082/template/download", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				L.e("downloadTemplate", " onSuccess" + content);
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
				
				TempDetailModel model = gson.fromJson(content, TempDetailModel.class);
				
				if (model.success) {
					String decodedData = model.value;
					
					L.e("downloadTemplate", " decodedData" + decodedData);
					
					// For the non-generic DataBean, this TypeToken yields the same type as
					// DataBean.class.
					DataBean datas = gson.fromJson(decodedData, new TypeToken<DataBean>(){}.getType());
					
					// A null parse leaves the current data in place, but the restart toast is
					// still shown.
					if (datas != null) {
						myApp.allDatas = datas;
						myApp.initDeviceDataInBeans();
						myApp.saveDataFile(); // save to our file;
					}
					
					SBUtil.showToast(findViewById(R.id.video_setting), "下载完成，请关闭App后重新打开");
				}		
			}

			@Override
			public void onFailure(Throwable error, String content) {
				L.e("hck", " onFailure" + content);
			}
			@Override
			public void onFinish() {
				cancelWaitDialog();
				super.onFinish();
			}
		});
	}
	
	/**
	 * Asks for confirmation; only the positive button calls doUploading, and cancel just closes
	 * the dialog.
	 */
	private void showUploading_SureDialogPlay(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.exit_show));
        builder.setMessage("请确认是否上传备份数据！");
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	doUploading();
            }
        });
        builder.setNegativeButton(R.string.str_cancel, null);
        builder.show();
	}
	
	private void doUploading() {
		
		if (myApp.userInfo == null) {
			return;
		}
		
		showWaitDialog("传输中，请等待");
		
		Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		String dataString = gson.toJson(myApp.allDatas);
		AsyncHttpClient mClient = HttpUtil.getClient(); 
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("data", StringUtil.utf8UrlEncode(dataString));
			jsonObj.put("userId", myApp.userInfo.id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Asks for confirmation; only the positive button calls doDownloading.
	 */
	private void showDownloading_SureDialogPlay(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.exit_show));
        builder.setMessage("请确认是否下载云端备份数据！");
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	doDownloading();
            }
        });
        builder.setNegativeButton(R.string.str_cancel, null);
        builder.show();
	}
	
	/**
	 * Reached only through the download row after verifyIsLogined succeeds, so userInfo is
	 * non-null when its id is read.
	 */
	private void doDownloading() {
		
		
		AsyncHttpClient mClient = HttpUtil.getClient(); 
		RequestParams params = new RequestParams();
		params.put("userId", myApp.userInfo.id);
	
		mClient.get("http://smart.example:8082/backupData/download", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String content) {
				L.e("downloadTemplate", " onSuccess" + content);
				Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
				
				DownLoadResultModel model = gson.fromJson(content, DownLoadResultModel.class);
				
				if (model.success) {
					// The stored backup is URL-decoded before parsing, the inverse of the encoding
					// used by doUploading.
					String decodedData = StringUtil.utf8UrlDecode(model.value);
					
					L.e("downloadTemplate", " decodedData" + decodedData);
					
					DataBean datas = gson.fromJson(decodedData, new TypeToken<DataBean>(){}.getType());
					
					// The replacement follows the same order as in downloadTemplate: assign,
					// reinitialise devices, then save, so the file holds the reinitialised bean.
					if (datas != null) {
						myApp.allDatas = datas;
						myApp.initDeviceDataInBeans();
						myApp.saveDataFile(); // save to our file;
					}
					
					SBUtil.showToast(findViewById(R.id.video_setting), "下载备份完成，请关闭App后重新打开");
				}		
			}

			@Override
			public void onFailure(Throwable error, String content) {
				L.e("hck", " onFailure" + content);
			}
			@Override
			public void onFinish() {
				cancelWaitDialog();
				super.onFinish();
			}
		});
	}
	
	/**
	 * On confirmation, it clears the data file, the in-memory user and the saved credentials, then
	 * sends a logout request with the stored user_id. On success, it clears the remote id and
	 * flag, restores the default admin password and resets user_id and operator_pwd. onFinish
	 * closes the screen whatever the outcome.
	 */
	private void showLogoutSureDialogPlay(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.exit_show));
        builder.setMessage(R.string.exit_app_show);
        builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	myApp.clearDataFile();
				myApp.userInfo = null;
				
				MGPreferences.saveData(SettingActivity.this, "user_name", "");
				MGPreferences.saveData(SettingActivity.this, "user_pwd", "");
				
				AsyncHttpClient mClient = HttpUtil.getClient(); 
				RequestParams params = new RequestParams();
				params.put("userId", (String)MGPreferences.getData(SettingActivity.this, "user_id", ""));
				
				mClient.get("http://203.0.113.10:8080/app/logout", params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						L.e("logout", " onSuccess" + content);
						
						myApp.allDatas.setRemoteId("");
						myApp.allDatas.setRemoteOn(false);
						
						myApp.allDatas.settings.AdminPwd = "00000000";
						MGPreferences.saveData(SettingActivity.this, "user_id", "");
						MGPreferences.saveData(SettingActivity.this, "operator_pwd", "888888".trim());
					}

					@Override
					public void onFailure(Throwable error, String content) {
						L.e("logout", " onFailure" + content);
					}
					@Override
					public void onFinish() {
						cancelWaitDialog();
						SettingActivity.this.finish();
						
						super.onFinish();
					}
				});
            }
        });
        builder.setNegativeButton(R.string.str_cancel, null);
        builder.show();
	}
}
