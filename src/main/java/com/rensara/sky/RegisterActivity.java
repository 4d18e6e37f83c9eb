/*
 * Handles account registration. Text watchers copy the name, password, repeated password and
 * device ID fields into string fields as the user types. The register click validates those
 * strings, checks the optional email against a regex, and builds a JSON object with password,
 * name, deviceId and, when given, email. Touch listeners move focus between the fields, and the
 * password field also scrolls the form to the bottom after 100 ms. The "go to login" text simply
 * closes the screen.
 */
package com.rensara.sky;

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

import com.rensara.sky.util.HttpUtil;
import com.rensara.sky.util.SBUtil;
import com.rensara.sky.util.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity {
	private EditText mUserEdit, mPwdEdit, mAgainPwdEdit, mDeviceIDEdit, mEmailEdit;
	private Button mButton ;
	private ScrollView mScrollView ;
	
	/**
	 * These start empty so `trim()` in `checkInput` works before any typing; they change only
	 * through `MyTextWatch`. The email is read straight from its `EditText` instead.
	 */
	private String strDeviceId = "",strName  = "", strPwd = "", strAgainPwd = "";
	private Handler mHandler = new Handler();
	@Override
	protected void initTop() {
		this.enableTop(true);
		this.enableBack(true);
		this.enableNormalTitle(true,"注册");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initLayouts() {
		this.setContentView(R.layout.activity_register);
		 
	}
 
	public boolean isEmail(String strEmail) {
		String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_txtview://去登录
		    finish();
			break;
		case R.id.register_btn://注册
			try {
				// checkInput throws the first empty field's message in the order name, repeated
				// password, password, device ID, then a message if the two passwords differ. That
				// message is shown as a toast and registration stops.
				checkInput();
			} catch (Exception e) {
				SBUtil.showToast(this.mScrollView, e.getMessage());
				return;
			}
			
			// `checkInput` does not cover the email; it is optional and checked only when
			// non-empty.
			String strEmail = mEmailEdit.getText().toString();
			if(strEmail!=null && strEmail.length()>0){
				if(!isEmail(strEmail)){
					SBUtil.showToast(this.mScrollView, "邮箱格式不正确！");
					return ;
				}
			}
			
			HttpUtil.getClient();
			JSONObject jn = new JSONObject();
			try {
				// Password, name and device ID are trimmed before being stored, but the email is
				// put exactly as typed.
				jn.put("password", strPwd.trim());
				jn.put("name", strName.trim());
				jn.put("deviceId", strDeviceId.trim());
				if(strEmail!=null && strEmail.length()>0)
				   jn.put("email", strEmail);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			break;

		default:
			break;
		}

	}

	@Override
	protected void initViews() {
		super.initViews();
		
		mScrollView = (ScrollView) findViewById(R.id.scroll);
		mUserEdit = (EditText) findViewById(R.id.user_text_tv);
		mPwdEdit =(EditText) findViewById(R.id.pwd_text_edit);
		mEmailEdit =(EditText) findViewById(R.id.email_text_tv);
		mDeviceIDEdit =(EditText) findViewById(R.id.deviceId_text_tv);
		mAgainPwdEdit = (EditText) findViewById(R.id.againpwd_text_tv);
		mButton = (Button) findViewById(R.id.register_btn);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		mUserEdit.addTextChangedListener(new MyTextWatch(R.id.user_text_tv));
		mPwdEdit.addTextChangedListener(new MyTextWatch(R.id.pwd_text_edit));
		mAgainPwdEdit.addTextChangedListener(new MyTextWatch(R.id.againpwd_text_tv));
		mDeviceIDEdit.addTextChangedListener(new MyTextWatch(R.id.deviceId_text_tv));
		mButton.setOnClickListener(this);
		TextView mTextView = (TextView) findViewById(R.id.login_txtview);
		mTextView.setOnClickListener(this);
		
		// Touching the name field clears focus from both password fields and takes focus;
		// returning false lets the `EditText` still handle the touch itself.
		mUserEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				mPwdEdit.clearFocus();
				mAgainPwdEdit.clearFocus();
				mUserEdit.requestFocus();
				return false;
			}
		});
		
		mPwdEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The runnable runs 100 ms after the touch: it scrolls to the bottom first, then
				// clears the other two fields' focus and focuses the password field.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mScrollView.fullScroll(View.FOCUS_DOWN);
						mUserEdit.clearFocus();
						mAgainPwdEdit.clearFocus();
						mPwdEdit.requestFocus();
					}
				}, 100);
				return false;
			}
		});
	}

	/**
	 * The mismatch test compares trimmed values, so "abc " and "abc" count as the same password.
	 */
	private void checkInput() throws Exception{
		if(StringUtil.isEmpty(strName.trim())){
			throw new Exception("账户名输入为空");
		}
		
		if(StringUtil.isEmpty(strAgainPwd.trim())){
			throw new Exception("再次输入密码为空");
		}
		
		if(StringUtil.isEmpty(strPwd.trim())){
			throw new Exception("密码输入为空");
		}
		
		if(StringUtil.isEmpty(strDeviceId.trim())){
			throw new Exception("设备ID为空");
		}
		
		if(!strPwd.trim().equals(strAgainPwd.trim())){
			throw new Exception("两次输入的密码不一致");
		}
	}
	
	/**
	 * 监听输入框信息
	 * **/
	private class MyTextWatch implements TextWatcher{
		/**
		 * The `id` chooses which string field `afterTextChanged` overwrites; an `id` not listed in
		 * the switch is ignored.
		 */
		private int  id;
		
        public MyTextWatch(int id){
			this.id  = id;
		}
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			// The whole current text replaces the stored value on every change, so each field
			// mirrors its edit box, including deletions down to "".
			String content = arg0.toString();
			switch (id) {
			case R.id.user_text_tv:
				strName = content;
				break;
			case R.id.pwd_text_edit:
				strPwd = content;
				break;
			case R.id.againpwd_text_tv:
				strAgainPwd = content;
				break;
			case R.id.deviceId_text_tv:
				strDeviceId = content;
				break;
			}
		}
	}
}
