/*
 * Base fragment that gives subclasses a top bar with a title and a back button, each inflated from
 * its ViewStub the first time it is enabled. Subclasses must call initViews(view) before
 * enableNormalTitle or enableBack, because those use the stubs it looks up. Clicks on the back
 * view go to onClick, which calls the registered OnBackListener if there is one and otherwise pops
 * the activity's fragment back stack.
 */
package com.rensara.sky.newui;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.rensara.sky.BaseActivity;
import com.rensara.sky.R;
import com.rensara.sky.util.StringUtil;

public class NewBaseFragment extends Fragment implements View.OnClickListener {

	private ViewStub mStubLeftNav;
	private ViewStub mStubTitle;
	private TextView mTxtNormalName;
	private TextView mTxtNavLeft;

	private boolean mIsTitleInflate;
	private boolean mIsLeftNavInflate;

	private BaseActivity.OnBackListener mNavLeftListener;
	
	//===================================================================
	// 对基类对View初始化获取
	private void baseInitView(View view) {
		mStubLeftNav = (ViewStub) view.findViewById(R.id.content_top_id_nav_left);
		mStubTitle = (ViewStub) view.findViewById(R.id.content_top_id_title);
	}
	
	protected void initViews(View view) {
		baseInitView(view);
	}
	
	/**
	 * The stub is inflated only once, and mIsTitleInflate prevents a second inflate. A null name
	 * becomes empty, and a name longer than 8 characters is cut to 8 plus "...", so "ABCDEFGHIJ"
	 * becomes "ABCDEFGH...". A false flag only hides a title that was already inflated.
	 */
	public void enableNormalTitle(boolean flag, String name) {
		if (flag) {
			if (!mIsTitleInflate) {
				mStubTitle.setLayoutResource(R.layout.layout_content_top_title_normal);
				mTxtNormalName = (TextView) mStubTitle.inflate();
				mTxtNormalName.setOnClickListener(this);
				mIsTitleInflate = true;
			}

			if (mTxtNormalName != null) {
				name = StringUtil.nullToEmpty(name);
				if (name.length()>8)
					name = name.substring(0, 8) + "...";
				mTxtNormalName.setText(name);
				mTxtNormalName.setVisibility(View.VISIBLE);
			}
		} else {
			if (mTxtNormalName != null) {
				mTxtNormalName.setVisibility(View.GONE);
			}
		}
	}

	// 设定返回按键的头部事件
	public void setOnBackListener(BaseActivity.OnBackListener listener) {
		mNavLeftListener = listener;
	}
	
	/**
	 * Inflates the back view once, like the title. A false flag hides it only if it already
	 * exists.
	 */
	public void enableBack(boolean flag) {
		if (flag) {
			if (!mIsLeftNavInflate) {
				mStubLeftNav.setLayoutResource(R.layout.layout_content_top_nav_left);
				mTxtNavLeft = (TextView) mStubLeftNav.inflate();
				mTxtNavLeft.setOnClickListener(this);
				mIsLeftNavInflate = true;
			}

			if (mTxtNavLeft != null) {
				Drawable drawableLeft = getResources().getDrawable(R.drawable.btn_back_normal);
				// setCompoundDrawables uses the drawable's current bounds, so the bounds are set
				// to its minimum size first or the icon may not be drawn.
				drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
				mTxtNavLeft.setCompoundDrawables(drawableLeft, null, null, null);
				mTxtNavLeft.setVisibility(View.VISIBLE);
				}
		} else {
			if (mTxtNavLeft != null) {
				mTxtNavLeft.setVisibility(View.GONE);
			}
		}
	}
	// 初始的返回按键的头部事件
	private void navLeft() {
		// A registered listener fully replaces the default of popping the back stack.
		if (mNavLeftListener != null) {
			mNavLeftListener.onBack();
			return;
		}
		getActivity().getSupportFragmentManager().popBackStack();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Only the back view's id is acted on. Any other id, including the failure view's, does
		// nothing.
		switch (id) {
		case R.id.content_id_failure:
			break;
		case R.id.content_top_id_nav_left_name:
				navLeft();
			break;
		}
	}

}
