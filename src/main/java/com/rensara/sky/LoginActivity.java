/*
 * Runs the login screen: MyTextWatch copies the two text fields into strName and strPwd on every
 * edit, and checkInput and the login button read those strings rather than the views.
 * initListeners uses the views that initViews looks up, so initViews must run first. Clicks arrive
 * in onClick: register opens RegisterActivity, and forgot-password asks for an account name in a
 * dialog and passes it to resetPwd, which sends a GET to the reset endpoint and toasts the parsed
 * LoginResultModel result. doDownloading fetches backup data for myApp.userInfo, replaces
 * myApp.allDatas with it, saves it locally and closes the activity.
 */
package com.rensara.sky;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensara.sky.data.DataBean;
import com.rensara.sky.model.DownLoadResultModel;
import com.rensara.sky.model.LoginResultModel;
import com.rensara.sky.util.Base64;
import com.rensara.sky.util.HttpUtil;
import com.rensara.sky.util.L;
import com.rensara.sky.util.SBUtil;
import com.rensara.sky.util.StringUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class LoginActivity  extends BaseActivity {

	private ScrollView mScrollView;
	/**
	 * Bound to the thread that builds the activity; the password touch listener uses it to run its
	 * scroll and focus change after a delay.
	 */
	private Handler mHandler = new Handler();
	
	private EditText mUserEdit;
	private EditText mPwdEdit;
	private Button   mButton;
		
	 /**
	  * The top bar has a title and no back button.
	  */
	 protected void initTop() {
			enableTop(true);
			enableBack(false);
			enableNormalTitle(true, "登陆");
		}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	protected void initViews() 
	{
		super.initViews();
		mScrollView =(ScrollView)findViewById(R.id.scroll);
		mUserEdit = (EditText)findViewById(R.id.username_text_edit);
		mPwdEdit = (EditText)findViewById(R.id.pwd_text_edit);
		
		mButton = (Button)findViewById(R.id.login_btn);
		
	}
	
	 /**
	  * Both start empty rather than null, so the trim() calls in checkInput and onClick never hit
	  * a null before the user types.
	  */
	 private String strName ="";
	 private String strPwd ="";
	 private void resetPwd(String name) {
		 RequestParams params = new RequestParams();
    		AsyncHttpClient client = HttpUtil.getClient();
    		JSONObject jsonObject = new JSONObject();
    		
        // 无远程ID时使用默认设备标识
        byte [] devinfo = {'0','0','0','0','0','0','0','0','0','0','0','0','0','0','0'};
        // The remote id replaces the default bytes only when it is non-null and longer than one
        // character.
        if(myApp.allDatas.getRemoteId()!=null &&myApp.allDatas.getRemoteId().length()>1)
        	try {
				// If UTF-8 encoding fails, the exception is only printed and the default bytes are
				// sent.
				devinfo = myApp.allDatas.getRemoteId().getBytes("UTF8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        // The device id goes out Base64-encoded alongside the account name.
        params.put("deviceId", Base64.encode(devinfo));
        
    		params.put("name", name);
    			
    		client.get("http://api.example:8082/user/reset", params,
    				new AsyncHttpResponseHandler() {
    					@Override
    					public void onSuccess(int i, String s) {
    					L.i("login  = " + s);
    				 // Only fields marked @Expose in LoginResultModel are filled from the
    				 // response.
    				 Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
    					         		 .create();
    				 LoginResultModel rbo = gson.fromJson(s,
    								LoginResultModel.class);
    				 // On success a fixed confirmation toast is shown; otherwise the server's
    				 // message text is shown.
    				 if (rbo.success) {
    							SBUtil.showToast(mScrollView, "找回密码申请已提交成功！");
    				 }
    				else {
    					SBUtil.showToast(mScrollView, rbo.message);
    				}
    					}

    					@Override
    					public void onFailure(Throwable arg0, String arg1) {
    						L.e("hck", " onFailure" + arg1);
							SBUtil.showToast(mScrollView, "接口调用失败，请重试");
    					}
    				});
	 }
	@Override
	public void onClick(View v) 
	{
		super.onClick(v);
		switch (v.getId()) 
		{
		case R.id.register_txtview:
			startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case R.id.forgotpwd_txtview:
				
			  // A new EditText is built on each click, so the dialog never shows a name typed
			  // earlier.
			  final EditText nameEdit =new EditText(this);
			  AlertDialog  dialogAdd = new AlertDialog.Builder(this).setTitle("请输入账户名找回密码")
                      .setNegativeButton("取消", null)                      
                     .setView(nameEdit)               
                      .setPositiveButton("确定", new DialogInterface.OnClickListener() 
                        {@Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                    String sname = nameEdit.getText().toString();
                    // A blank name such as "   " is rejected here, so resetPwd is never called
                    // with it.
                    if (StringUtil.isNotBlank(sname))
                    	 resetPwd(sname);
                    else
                   	 SBUtil.showToast(null, "账户名不能为空！"); 
                            }
                        }).show();
			break;
		case R.id.login_btn: 
		{							
			 // checkInput reports a problem by throwing with a user-facing message; the message is
			 // toasted and return stops before the JSON is built.
			 try{
					checkInput();
				}
				catch(Exception e){
					SBUtil.showToast(mScrollView, e.getMessage());
					return;
				}
			 
			 AsyncHttpClient client = HttpUtil.getClient();
	    		JSONObject jsonObject = new JSONObject();

	    		try
	    		{
	    		// Both values are trimmed, so "  bob " is stored as "bob"; a JSONException is only
	    		// printed.
	    		jsonObject.put("password", strPwd.trim());
	    		jsonObject.put("name",strName.trim());
	    		}
	    		catch (JSONException e) 
	    		{
					e.printStackTrace();
				}
			break;
		}
		}
	}
	
	  private void doDownloading() {
			AsyncHttpClient client = HttpUtil.getClient();
			RequestParams params = new RequestParams();
			// Reads myApp.userInfo.id, so userInfo must already be set when this runs.
			params.put("userId", myApp.userInfo.id);
			client.get("http://api.example:8082/backupData/download", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int i, String s) {
						L.e("downloadTemplate", " onSuccess" + s);
					 Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
						         		 .create();
					 DownLoadResultModel rbo = gson.fromJson(s,
									DownLoadResultModel.class);
					 if (rbo.success) {
						 // rbo.value is URL-decoded as UTF-8 into JSON text, which is then parsed
						 // into a DataBean.
						 String data = StringUtil.utf8UrlDecode(rbo.value);
						 L.e("downloadTemplate", " decodedData" + data);
							DataBean dataBean = gson.fromJson(data,
									new TypeToken<DataBean>() {}.getType());
							// A null DataBean leaves the existing data as it is, but the toast and
							// finish still happen.
							if (dataBean != null) {
								myApp.allDatas = dataBean;
								myApp.initDeviceDataInBeans();	//将文件JSON串转为对于各种类型Bean
								myApp.saveDataFile();	//保存下载的新数据到本地
								
							}
							SBUtil.showToast(mScrollView, "下载备份完成");						
	                   	finish();
					 }
					else {
						SBUtil.showToast(mScrollView, rbo.message);
						finish();
					}
						}

						@Override
						public void onFailure(Throwable arg0, String arg1) {
							// A network failure is only logged; no toast is shown and the activity
							// stays open.
							L.e("hck", " onFailure" + arg1);
						}
						
						@Override
						public void onFinish() {
						super.onFinish();
						}

					});
		}
	
	/**
	 * The name is checked before the password, so when both are empty only the name message
	 * appears; whitespace-only input such as "  " trims to empty and fails.
	 */
	private void checkInput() throws Exception{
		if(StringUtil.isEmpty(strName.trim()))
			throw new Exception("账户名输入为空");
		if(StringUtil.isEmpty(strPwd.trim()))
			throw new Exception("密码输入为空");
			
	}
	
	protected void initListeners() {
		super.initListeners();
		
		// Each watcher gets the id of its own field so that afterTextChanged knows which string to
		// update.
		mUserEdit.addTextChangedListener(new MyTextWatch(R.id.username_text_edit));
		mPwdEdit.addTextChangedListener(new MyTextWatch(R.id.pwd_text_edit));
		
		
		mButton.setOnClickListener(this);
		((TextView)findViewById(R.id.register_txtview)).setOnClickListener(this);
		((TextView)findViewById(R.id.forgotpwd_txtview)).setOnClickListener(this);
		
		mUserEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Moves focus to the username field; returning false leaves the touch to the
				// EditText's own handling.
				mPwdEdit.clearFocus();
				mUserEdit.requestFocus();
				
				return false;
			}
		});
		
		mPwdEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// After 100 ms the scroll view jumps to its bottom and focus moves to the password
				// field; the touch itself still goes on to the EditText because false is returned.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
						mUserEdit.clearFocus();
						mPwdEdit.requestFocus();
					}
				}, 100);
				
				return false;
			}
		});
	}
	
	@Override
	protected void initLayouts() 
	{
		setContentView(R.layout.activity_login);
	}
	
	private class MyTextWatch implements TextWatcher 
	{

		private int id;
		public MyTextWatch(int id) 
		{
			this.id = id;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			switch (id) {
			// Any other id changes neither string.
			case R.id.username_text_edit:
				strName = str;				
				break;
			case R.id.pwd_text_edit:
				strPwd = str;
				break;			
			default:
				break;
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	}
	
	
}
