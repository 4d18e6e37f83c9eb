/*
 * Edits the video settings kept in myApp. initDatas loads the UID, user, password, port and two
 * on/off flags into the form. Text watchers and toggle callbacks copy each edit into fields of the
 * activity, and the right nav button writes those fields back to myApp and closes the screen.
 * Edits reach myApp only through that button.
 */
package com.rensara.sky;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.rensara.sky.util.L;
import com.zcw.togglebutton.ToggleButton;

public class VideoSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private EditText editName, editPwd;
	private EditText editUID, editPort;
	private CheckBox cbxShowPwd;
	private ToggleButton mirror_Btn=null,open_toggleBtn=null;
	/**
	 * Both start false and change only through the toggle callbacks set in initListeners; the save
	 * handler writes them as the mirror and open settings.
	 */
	private boolean isToggleOn1=false,isToggleOn2=false;
	private Spinner  quality_spinner;
	/**
	 * Working copies of the four text fields; the MyTextWatch instances keep them matching what is
	 * typed, and the save handler stores them.
	 */
	private String videoName ="",videoPwd="",videoPort="",videoUID="";

	@Override
	protected void initTop() {
		enableTop(true);
		enableBack(true);// 返回键
		enableNormalTitle(true, R.string.video_setting);// 标题
		enableRightNav(true, R.string.str_ok);// 右边按钮
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initLayouts() {
		setContentView(R.layout.activity_videosetting);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		default:
			super.onClick(view);
			break;
		}
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		
		// Fills the working copies from myApp before showing them, so saving without any edit
		// writes the same strings back.
		this.videoUID=myApp.getVideoUID();
		this.videoName=myApp.getVideoUser();
		this.videoPwd=myApp.getVideoPwd();
		this.videoPort=myApp.getVideoPort();
		this.editName.setText(videoName);
		this.editPwd.setText(videoPwd);
		this.editUID.setText(videoUID);
		this.editPort.setText(videoPort);
		
		if(myApp.isMirrorVideo())
		{
			this.mirror_Btn.setToggleOn();
		}else
		{
			this.mirror_Btn.setToggleOff();
		}
		
		if(myApp.isOpenVideo())
		{
			this.open_toggleBtn.setToggleOn();
		}else
		{
			this.open_toggleBtn.setToggleOff();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		editUID=(EditText) findViewById(R.id.edit_UID);
		editName = (EditText) findViewById(R.id.edit_UName);
		editPwd = (EditText) findViewById(R.id.edit_pwd);
		editPort=(EditText) findViewById(R.id.edit_Port);
		cbxShowPwd = (CheckBox) findViewById(R.id.cbox_show_pwd);

		mirror_Btn=(ToggleButton) findViewById(R.id.mirror_toggleBtn);
		open_toggleBtn=(ToggleButton) findViewById(R.id.open_toggleBtn);
		quality_spinner= (Spinner) findViewById(R.id.video_quality_spinner);
		
		// Writes all six values to myApp together, then finishes the activity.
		setOnNavRightListener(new OnNavRightListener(){

			@Override
			public void onNavRight() {
				L.d("onNavRight");
				myApp.setVideoUID(videoUID);
				myApp.setVideoUser(videoName);
				myApp.setVideoPwd(videoPwd);
				myApp.setVideoPort(videoPort);
				myApp.setMirrorVideo(isToggleOn1);
				myApp.setOpenVideo(isToggleOn2);
				finish();
			}});
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		cbxShowPwd.setOnCheckedChangeListener(this);
		
		MyTextWatch tmpwatch = new MyTextWatch(R.id.edit_UName);
		editName.addTextChangedListener(tmpwatch);
		 tmpwatch = new MyTextWatch(R.id.edit_pwd);
		editPwd.addTextChangedListener(tmpwatch);
		 tmpwatch = new MyTextWatch(R.id.edit_UID);
		editUID.addTextChangedListener(tmpwatch);
		 tmpwatch = new MyTextWatch(R.id.edit_Port);
		editPort.addTextChangedListener(tmpwatch);
		
		mirror_Btn.setOnToggleChanged(new ToggleButton.OnToggleChanged(){
			@Override
			public void onToggle(boolean on) {
				isToggleOn1=on;
			}});
		
		open_toggleBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged(){
			@Override
			public void onToggle(boolean on) {
				isToggleOn2=on;
			}});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked shows the password as plain text; unchecked masks it again.
		if (isChecked) {
				editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
	}

	
	/**
	 * Each instance is bound to one field by its view id; afterTextChanged copies the whole new
	 * text into the matching working copy, an empty string included, and ignores any id without a
	 * case.
	 */
	private class MyTextWatch  implements TextWatcher {
	    
	    private int id =0;
	    
	    public MyTextWatch(int id)
	    {
	    	this.id = id;
	    }
	  
		@Override
		public void afterTextChanged(Editable editable) {
			
			String str = editable.toString();
			
			switch(id)
			{
			case R.id.edit_UID:
				videoUID=str;
				break;
			case R.id.edit_Port:
				videoPort=str;
				break;
			case R.id.edit_UName:
				videoName=str;
				break;
			case R.id.edit_pwd:
				videoPwd = str;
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
