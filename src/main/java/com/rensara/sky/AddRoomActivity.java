/*
 * Shows a screen with a back button, a title and a right-side confirm button over a fixed layout.
 * Its create, click, view and listener hooks only defer to the base class and add no behavior of
 * their own.
 */
package com.rensara.sky;

import android.os.Bundle;
import android.view.View;

@Deprecated
public class AddRoomActivity extends BaseActivity{
	@Override
	protected void initTop() {
		enableTop(true);
		enableBack(true);
		enableNormalTitle(true , "添加房间");
		enableRightNav(true , R.string.str_ok);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initLayouts() {
		setContentView(R.layout.activity_addroom);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void initViews() {
		super.initViews();
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}
}
