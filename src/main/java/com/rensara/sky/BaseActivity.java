/*
 * Gives subclasses a shared screen frame: onCreate installs a base layout with a top bar, a
 * content frame and a failure text, and locks the screen to portrait. If the application status is
 * -1 it opens SplashActivity and returns. Otherwise it caches the base views and calls the hooks
 * initTop, initLayouts, initViews, initDatas and initListeners in that order, so a subclass must
 * add its content in initLayouts before initViews looks up its widgets. The title and the left and
 * right buttons start as ViewStubs and are inflated on first enable. Taps reach onClick, which
 * calls the listener fields; with no listener set, the two nav buttons finish the activity. onStop
 * drops a stored password key once the app is no longer in the foreground.
 */
package com.rensara.sky;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.util.DialogUtil;
import com.rensara.sky.util.L;
import com.rensara.sky.util.MGPreferences;
import com.rensara.sky.util.StringUtil;

import java.util.List;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Callback for taps on the inflated title text; with none set, title taps do nothing.
	 */
	public interface OnTitleListener {
		void onTitle();
	}

	/**
	 * Callback for the right top-bar button; with none set, a tap finishes the activity.
	 */
	public interface OnNavRightListener {
		void onNavRight();
	}

	/**
	 * Callback for the left (back) button; with none set, a tap finishes the activity.
	 */
	public interface OnBackListener {
		void onBack();
	}

	/**
	 * Callback for taps on the failure text that enableFailure shows; with none set, taps are
	 * ignored.
	 */
	public interface OnFailureListener {
		void onFailed();
	}

	private LinearLayout mLlTop;

	private FrameLayout mFlRoot;
	private TextView mIxtFailure;
	private TextView mTxtNormalName;
	private TextView mTxtNavLeft;
	private TextView mTxtNavRight;
	private ViewStub mStubLeftNav;
	private ViewStub mStubTitle;
	private ViewStub mStubRightNav;
	/**
	 * A ViewStub can be inflated only once because it removes itself from its parent, so these
	 * flags keep each enable method from inflating the same stub twice.
	 */
	private boolean mIsTitleInflate;
	private boolean mIsLeftNavInflate;
	private boolean mIsRightNavInflate;
	private OnFailureListener mFailureListener;
	private OnBackListener mNavLeftListener;
	private OnNavRightListener mNavRightListener;
	private OnTitleListener mTitleListener;
	protected MingouApplication myApp = null;
	private InputMethodManager manager;
	protected Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the superclass version because this class overrides setContentView to add into
		// mFlRoot, which is still null at this point.
		super.setContentView(R.layout.layout_base);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Lifts every StrictMode thread-policy check, so network and disk work may run on the main
		// thread; StrictMode only exists from API level 9, hence the SDK test.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		this.setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);

		myApp = MingouApplication.getInstance();
		L.i("=== MingouApplication.mAppStatus = " + MingouApplication.mAppStatus);
		// With status -1 the screen is swapped for SplashActivity and setup stops before any view
		// lookup, so no subclass hook runs for this instance.
		if (MingouApplication.mAppStatus == -1) {
			Intent start = new Intent(this, SplashActivity.class);
			startActivity(start);
			BaseActivity.this.finish();
			return;
		}
		myApp.setContext(this);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		this.mLlTop = (LinearLayout) findViewById(R.id.content_top_id_root);
		this.mFlRoot = (FrameLayout) findViewById(R.id.content_id_root);
		this.mIxtFailure = (TextView) findViewById(R.id.content_id_failure);
		this.mIxtFailure.setOnClickListener(this);
		this.mStubLeftNav = (ViewStub) findViewById(R.id.content_top_id_nav_left);
		this.mStubTitle = (ViewStub) findViewById(R.id.content_top_id_title);
		this.mStubRightNav = (ViewStub) findViewById(R.id.content_top_id_nav_right);

		// Hook order matters: the top bar is set up first, then the subclass content is added,
		// then its views are found, filled and wired.
		initTop();
		
		initLayouts();
		initViews();
		initDatas();
		initListeners();
	}

	/**
	 * Ids come from the base layout and from the layouts swapped into the stubs; clicks on any
	 * other view are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.content_id_failure:
			failed();
			return;
		case R.id.content_top_id_nav_left_name:
			navLeft();
			return;
		case R.id.content_top_id_nav_right_name:
			navRight();
			return;
		case R.id.content_top_id_title_normal_name:
			title();
			return;
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
	}

	public void showWaitDialog() {
		showWaitDialog(null);
	}

	public void showWaitDialog(String content) {
		DialogUtil.showWaitDialog(this, content);
	}

	public void cancelWaitDialog() {
		DialogUtil.cancelWaitDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Adds the content inside the frame instead of replacing the window, so the top bar and
	 * failure text stay. Inflating with a null parent drops the XML root's layout params, so
	 * FrameLayout's default match-parent params apply. Each call adds one more child, and it only
	 * works after onCreate has set mFlRoot.
	 */
	public void setContentView(int layoutResID) {
		View view = LayoutInflater.from(this).inflate(layoutResID, null);
		this.mFlRoot.addView(view);
	}

	public void setContentView(View view) {
		this.mFlRoot.addView(view);
	}

	/**
	 * Empty hooks that subclasses override; onCreate calls them in a fixed order.
	 */
	protected void initLayouts() {
	}

	protected void initViews() {
	}

	protected void initListeners() {
	}

	protected void initErrorView() {
	}

	protected void initTop() {
	}

	protected void initDatas() {
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden top bar takes no space.
	 */
	public void enableTop(boolean enable) {
		if (enable) {
			this.mLlTop.setVisibility(View.VISIBLE);
		} else {
			this.mLlTop.setVisibility(View.GONE);
		}
	}

	/**
	 * A resource id of zero or less counts as no text, and the title becomes empty.
	 */
	public void enableNormalTitle(boolean enable, int nameId) {
		if (nameId <= 0) {
			enableNormalTitle(enable, null);
		} else {
			enableNormalTitle(enable, getString(nameId));
		}
	}

	/**
	 * The first enable swaps the stub for the title layout and keeps its TextView, and later calls
	 * reuse it. Names over 8 characters are cut, so "ABCDEFGHIJ" shows as "ABCDEFGH...". Disabling
	 * before any enable does nothing, since the view is still null.
	 */
	public void enableNormalTitle(boolean enable, String name) {
		if (enable) {
			if (!this.mIsTitleInflate) {
				this.mStubTitle.setLayoutResource(R.layout.layout_content_top_title_normal);
				this.mTxtNormalName = ((TextView) this.mStubTitle.inflate());
				this.mTxtNormalName.setOnClickListener(this);
				this.mIsTitleInflate = true;
			}
			if (this.mTxtNormalName != null) {
				name = StringUtil.nullToEmpty(name);
				if (name.length() > 8) {
					name = name.substring(0, 8) + "...";
				}
				this.mTxtNormalName.setText(name);
				this.mTxtNormalName.setVisibility(View.VISIBLE);
			}
		} else if (this.mTxtNormalName != null) {
			this.mTxtNormalName.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the left button with the back drawable drawn to its left.
	 */
	public void enableBack(boolean enable) {
		if (enable) {
			if (!this.mIsLeftNavInflate) {
				this.mStubLeftNav.setLayoutResource(R.layout.layout_content_top_nav_left);
				this.mTxtNavLeft = ((TextView) this.mStubLeftNav.inflate());
				this.mTxtNavLeft.setOnClickListener(this);
				this.mIsLeftNavInflate = true;
			}
			if (this.mTxtNavLeft != null) {
				Drawable leftdrawable = getResources().getDrawable(R.drawable.btn_back_normal);
				// setCompoundDrawables draws using the drawable's own bounds, so without this call
				// the icon would have zero size.
				leftdrawable.setBounds(0, 0, leftdrawable.getMinimumWidth(), leftdrawable.getMinimumHeight());
				this.mTxtNavLeft.setCompoundDrawables(leftdrawable, null, null, null);
				this.mTxtNavLeft.setVisibility(View.VISIBLE);
			}
		} else if (this.mTxtNavLeft != null) {
			this.mTxtNavLeft.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows or hides the left button without setting a drawable or text, so it looks as the
	 * inflated layout defines it.
	 */
	public void enableBack(boolean enable, int nameId) {
		if (enable) {
			if (!this.mIsLeftNavInflate) {
				this.mStubLeftNav.setLayoutResource(R.layout.layout_content_top_nav_left);
				this.mTxtNavLeft = ((TextView) this.mStubLeftNav.inflate());
				this.mTxtNavLeft.setOnClickListener(this);
				this.mIsLeftNavInflate = true;
			}
			if (this.mTxtNavLeft != null) {
				this.mTxtNavLeft.setVisibility(View.VISIBLE);
			}
		} else if (this.mTxtNavLeft != null) {
			this.mTxtNavLeft.setVisibility(View.GONE);
		}
	}

	public void enableRightNav(boolean enable, int nameId) {
		if (nameId <= 0) {
			enableRightNav(enable, null);
		} else {
			enableRightNav(enable, getString(nameId));
		}
	}

	/**
	 * Labels over 6 characters are cut: "Confirm!" becomes "Confir...".
	 */
	public void enableRightNav(boolean enable, String name) {
		if (enable) {
			if (!this.mIsRightNavInflate) {
				this.mStubRightNav.setLayoutResource(R.layout.layout_content_top_nav_right);
				this.mTxtNavRight = ((TextView) this.mStubRightNav.inflate());
				// The minimum width is set only when the stub is first inflated, so whichever
				// enableRightNav variant runs first decides it.
				this.mTxtNavRight.setMinWidth((int) getResources().getDimension(R.dimen.top_bottom_height));
				this.mTxtNavRight.setOnClickListener(this);
				this.mIsRightNavInflate = true;
			}
			if (this.mTxtNavRight != null) {
				name = StringUtil.nullToEmpty(name);
				if (name.length() > 6) {
					name = name.substring(0, 6) + "...";
				}
				this.mTxtNavRight.setText(name);
				this.mTxtNavRight.setVisibility(View.VISIBLE);
			}
		} else if (this.mTxtNavRight != null) {
			this.mTxtNavRight.setVisibility(View.GONE);
		}
	}

	public void enableRightNav(boolean enable, String name, int drawbleId) {
		if (enable) {
			if (!this.mIsRightNavInflate) {
				this.mStubRightNav.setLayoutResource(R.layout.layout_content_top_nav_right);
				this.mTxtNavRight = ((TextView) this.mStubRightNav.inflate());
				// Here the int argument is read as a dimension resource for the minimum width, and
				// like the other variants it applies only on first inflation.
				this.mTxtNavRight.setMinWidth((int) getResources().getDimension(drawbleId));
				this.mTxtNavRight.setOnClickListener(this);
				this.mIsRightNavInflate = true;
			}
			if (this.mTxtNavRight != null) {
				name = StringUtil.nullToEmpty(name);
				if (name.length() > 6) {
					name = name.substring(0, 6) + "...";
				}
				this.mTxtNavRight.setText(name);
				this.mTxtNavRight.setVisibility(View.VISIBLE);
			}
		} else if (this.mTxtNavRight != null) {
			this.mTxtNavRight.setVisibility(View.GONE);
		}
	}

	/**
	 * The icon size is divided by level: a 48×48 drawable with level 2 becomes 24×24. A level of 0
	 * throws ArithmeticException. The icon is only replaced when nameId is positive.
	 */
	public void enableRightNav(boolean enable, String name, int nameId, int level) {
		if (enable) {
			if (!this.mIsRightNavInflate) {
				this.mStubRightNav.setLayoutResource(R.layout.layout_content_top_nav_right);
				this.mTxtNavRight = ((TextView) this.mStubRightNav.inflate());
				this.mTxtNavRight.setMinWidth((int) getResources().getDimension(R.dimen.top_bottom_height));
				this.mTxtNavRight.setOnClickListener(this);
				this.mIsRightNavInflate = true;
			}
			if (this.mTxtNavRight != null) {
				name = StringUtil.nullToEmpty(name);
				if (name.length() > 6) {
					name = name.substring(0, 6) + "...";
				}
				this.mTxtNavRight.setText(name);
				this.mTxtNavRight.setVisibility(View.VISIBLE);
				if (nameId > 0) {
					Drawable mime = getResources().getDrawable(nameId);
					mime.setBounds(0, 0, mime.getMinimumWidth() / level, mime.getMinimumHeight() / level);
					this.mTxtNavRight.setCompoundDrawables(mime, null, null, null);
				}
			}
		} else if (this.mTxtNavRight != null) {
			this.mTxtNavRight.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets only the icon; any text left by an earlier call stays.
	 */
	public void enableRightDrawableNav(boolean enable, int drawbleId) {
		if (enable) {
			if (!this.mIsRightNavInflate) {
				this.mStubRightNav.setLayoutResource(R.layout.layout_content_top_nav_right);
				this.mTxtNavRight = ((TextView) this.mStubRightNav.inflate());
				this.mTxtNavRight.setMinWidth((int) getResources().getDimension(R.dimen.top_bottom_height));
				this.mTxtNavRight.setOnClickListener(this);
				this.mIsRightNavInflate = true;
			}
			if (this.mTxtNavRight != null) {
				if (drawbleId > 0) {
					Drawable leftdrawable = getResources().getDrawable(drawbleId);
					leftdrawable.setBounds(0, 0, leftdrawable.getMinimumWidth(), leftdrawable.getMinimumHeight());
					this.mTxtNavRight.setCompoundDrawables(leftdrawable, null, null, null);
				}
				this.mTxtNavRight.setVisibility(View.VISIBLE);
			}
		} else if (this.mTxtNavRight != null) {
			this.mTxtNavRight.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing until the right button has been inflated; re-enabling always restores the
	 * common_red colour, whatever colour the layout had first.
	 */
	public void forbidRightNav(boolean isForbidden) {
		if (this.mTxtNavRight != null) {
			if (isForbidden) {
				this.mTxtNavRight.setClickable(false);
				this.mTxtNavRight.setTextColor(Color.GRAY);
			} else {
				this.mTxtNavRight.setClickable(true);
				this.mTxtNavRight.setTextColor(getResources().getColor(R.color.common_red));
			}
		}
	}

	/**
	 * There are three outcomes: content shown with the failure text hidden, content hidden with a
	 * retry text, or content hidden with nothing in its place.
	 */
	public void enableFailure(boolean isError, boolean isHasRetry) {
		if (isError) {
			this.mFlRoot.setVisibility(View.GONE);
			if (isHasRetry) {
				this.mIxtFailure.setVisibility(View.VISIBLE);
			} else {
				this.mIxtFailure.setVisibility(View.GONE);
			}
		} else {
			this.mFlRoot.setVisibility(View.VISIBLE);
			this.mIxtFailure.setVisibility(View.GONE);
		}
	}

	public void setOnFailureListener(OnFailureListener failureListener) {
		this.mFailureListener = failureListener;
	}

	public void setOnBackListener(OnBackListener navLeftListener) {
		this.mNavLeftListener = navLeftListener;
	}

	public void setOnNavRightListener(OnNavRightListener navRightListener) {
		this.mNavRightListener = navRightListener;
	}

	public void setOnTitleListener(OnTitleListener titleListener) {
		this.mTitleListener = titleListener;
	}

	/**
	 * The back listener replaces the default finish; it does not run in addition to it.
	 */
	private void navLeft() {
		if (this.mNavLeftListener != null) {
			this.mNavLeftListener.onBack();
		} else {
			finish();
		}
	}

	private void navRight() {
		if (this.mNavRightListener != null) {
			this.mNavRightListener.onNavRight();
		} else {
			finish();
		}
	}

	private void failed() {
		if (this.mFailureListener != null)
			this.mFailureListener.onFailed();
	}

	private void title() {
		if (this.mTitleListener != null)
			this.mTitleListener.onTitle();
	}

	private void initBaseActivity() {
		mHandler = new Handler();
	}

	/**
	 * Hides the soft keyboard for the window that holds the given field; the field must be
	 * attached, or there is no window token.
	 */
	public void hideKeyboard(EditText mEditText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Stopping while another screen of this app is in front leaves the process in the
		// foreground, so the "current_pwd" preference is kept. It is only removed once the app has
		// left the foreground.
		if (!isAppOnForeground())
			MGPreferences.removeKey(this, "current_pwd");
	}

	/**
	 * Scans the running processes for one named exactly as the package with foreground importance;
	 * a null list gives false, and processes running under other names do not count.
	 */
	public boolean isAppOnForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
