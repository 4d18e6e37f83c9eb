/*
 * Lets the user change their password. The base top bar gets a back button, a title and an OK
 * button, and three text watchers copy the fields into string fields as the user types. An OK tap
 * validates those strings, then sends the trimmed new password with the user id to the
 * password-update endpoint. On success the new password is saved to preferences and the screen
 * closes; otherwise a toast shows the server message. Wiring depends on BaseActivity calling
 * initViews before initListeners.
 */
package com.rensara.sky;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensara.sky.model.LoginResultModel;
import com.rensara.sky.util.HttpUtil;
import com.rensara.sky.util.L;
import com.rensara.sky.util.MGPreferences;
import com.rensara.sky.util.SBUtil;
import com.rensara.sky.util.StringUtil;

import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity {
	private EditText editOldPwd;
	private EditText editNewPwd;
	private EditText editNewAgainPwd;

	/**
	 * These start empty rather than null, so checkInput can trim them before anything has been
	 * typed.
	 */
	private String oldPwd = "";
	private String newPwd = "";
	private String newAgainPwd = "";

	@Override
	protected void initTop() {
		enableTop(true);
		enableBack(true);
		enableNormalTitle(true, R.string.str_changepwd);
		// The OK button's tap goes to the right-nav listener set in initListeners, not to the
		// default finish.
		enableRightNav(true, R.string.str_ok);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initLayouts() {
		setContentView(R.layout.activity_changepwd);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		// One watcher per field, told apart by the field's view id; the fields exist because
		// initViews already ran.
		MyTextWatch myWatch = new MyTextWatch(R.id.edit_oldpwd);
		editOldPwd.addTextChangedListener(myWatch);
		myWatch = new MyTextWatch(R.id.edit_newpwd);
		editNewPwd.addTextChangedListener(myWatch);
		myWatch = new MyTextWatch(R.id.edit_newagainpwd);
		editNewAgainPwd.addTextChangedListener(myWatch);
		setOnNavRightListener(new OnNavRightListener() {
			@Override
			public void onNavRight() {
				L.d("onNavRight");
				try {
					// checkInput throws with a message for the first failed rule; the message is
					// shown as a toast and no request is sent.
					checkInput();
				} catch (Exception e) {
					SBUtil.showToast(editOldPwd, e.getMessage());
					return;
				}

				RequestParams params = new RequestParams();
				AsyncHttpClient client = HttpUtil.getClient();
				JSONObject jsonData = new JSONObject();
				params.put("password", newPwd.trim());
				// myApp.userInfo must already be set here; it is not checked.
				params.put("userId", myApp.userInfo.id);
				final String url = "http://api.example:8082/" + "user/password/update";
				client.get(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String result) {
						L.i("login  = " + result);
						// Only fields marked @Expose in LoginResultModel are filled from the
						// reply.
						Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
						LoginResultModel resultData = gson.fromJson(result, LoginResultModel.class);
						if (resultData.success) {
							SBUtil.showToast(editOldPwd, "修改密码成功！");

							// Stores the same trimmed value that was sent, under the "user_pwd"
							// key.
							MGPreferences.saveData(ChangePwdActivity.this, "user_pwd", newPwd.trim());
							ChangePwdActivity.this.finish();
						} else {
							SBUtil.showToast(editOldPwd, resultData.message);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						L.e("hck", " onFailure" + content);
						SBUtil.showToast(editOldPwd, "接口调用失败，请重试");
					}
				});
			}
		});
	}

	@Override
	protected void initViews() {
		super.initViews();
		editOldPwd = (EditText) findViewById(R.id.edit_oldpwd);
		editNewPwd = (EditText) findViewById(R.id.edit_newpwd);
		editNewAgainPwd = (EditText) findViewById(R.id.edit_newagainpwd);
	}

	/**
	 * Rules are checked in order and the first failure wins. Trimming makes whitespace-only input
	 * count as empty, and the match uses trimmed values, so "abc " and "abc" pass.
	 */
	private void checkInput() throws Exception {

		if (StringUtil.isEmpty(oldPwd.trim())) {
			throw new Exception("当前密码输入为空");
		}

		if (StringUtil.isEmpty(newPwd.trim())) {
			throw new Exception("新密码输入为空");
		}

		if (StringUtil.isEmpty(newAgainPwd.trim())) {
			throw new Exception("再一次新密码输入为空");
		}

		if (!newAgainPwd.trim().equals(newPwd.trim())) {
			throw new Exception("新密码2次输入不一致");
		}
	}

	/**
	 * Mirrors a field's whole text into the matching string field after each change; ids that
	 * match no case are ignored.
	 */
	private class MyTextWatch implements TextWatcher {
		private int id;

		public MyTextWatch(int id) {
			this.id = id;
		}

		@Override
		public void afterTextChanged(Editable s) {
			String txtChange = s.toString();
			switch (id) {
			case R.id.edit_oldpwd:
				oldPwd = txtChange;
				break;
			case R.id.edit_newpwd:
				newPwd = txtChange;
				break;
			case R.id.edit_newagainpwd:
				newAgainPwd = txtChange;
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

}
