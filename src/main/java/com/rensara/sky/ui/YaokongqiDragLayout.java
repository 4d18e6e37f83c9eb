/*
 * A LinearLayout whose children can be dragged inside it with ViewDragHelper, and that can append
 * text buttons at runtime. onInterceptTouchEvent and onTouchEvent hand touches to the helper. The
 * helper's callback lets any child be captured and clamps its position to the layout's bounds. In
 * onTouchEvent, the mode field decides whether the tracked buttons lose the shared click listener
 * (mode 1) or get it back (mode 2). After inflation from XML, one extra "add" button is appended.
 */
package com.rensara.sky.ui;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.sky.R;
import com.rensara.sky.util.L;

import java.util.ArrayList;
import java.util.List;

public class YaokongqiDragLayout extends LinearLayout {

	private static final String TAG = "DragLayoutOne";

	private ViewDragHelper mViewDragHelper;

	private View mDragView;

	Context mContext;

	TextView mTestView;
	
	List<TextView> subViews = new ArrayList<>();
	/**
	 * 1 is edit mode and 2 is work mode. Any other value leaves the listeners as they are, and
	 * onTouchEvent returns false.
	 */
	private int mode = 1; // default is edit mode

	public YaokongqiDragLayout(Context context) {
		// Each constructor chains to the three-argument one, which sets mContext and creates the
		// drag helper.
		this(context, null);
		mContext = context;
	}

	public YaokongqiDragLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
	}

	public YaokongqiDragLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		init();
	}
	
	public void setMode(int m){
		mode = m;
	}

	private void init() {
		// A sensitivity of 1.0f is the helper's normal touch-slop scale.
		mViewDragHelper = ViewDragHelper.create(this, 1.0f,
				new ViewDragCallBack());
	}

	private class ViewDragCallBack extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Any child may be captured, with any pointer, including the "add" button.
			return true;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			L.e("top:" + top + "++++dy:" + dy);
			// Top is limited to [paddingTop, height − childHeight]; bottom padding is not
			// subtracted. For example, with a height of 600 and a 100-pixel child, top 550 becomes
			// 500.
			if (top < getPaddingTop()) {
				return getPaddingTop();
			}

			if (top > getHeight() - child.getMeasuredHeight()) {
				return getHeight() - child.getMeasuredHeight();
			}

			return top;
		}

		/* 水平拖动的时候用到 */
		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Only logs the child's position; it does not change the clamping.
			if (mDragView != null && mDragView.getId() == child.getId()) {
				L.e(" drag one !!! left = " + child.getLeft()
						+ " top = " + child.getTop());

			}
			L.e("left:" + left + "++++dx:" + dx);
			// Left is limited to [paddingLeft, width − childWidth], mirroring the vertical clamp.
			if (left < getPaddingLeft()) {
				return getPaddingLeft();
			}
			if (left > getWidth() - child.getMeasuredWidth()) {
				return getWidth() - child.getMeasuredWidth();
			}
			return left;
		}

		@Override
		public void onViewDragStateChanged(int state) {
			super.onViewDragStateChanged(state);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();

		// Cancelling on up or cancel resets the helper, so the next gesture starts with no
		// captured child.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mViewDragHelper.cancel();
		}

		// The helper's answer decides whether this layout takes the gesture away from its
		// children.
		return mViewDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		L.e("dddddddd");
		mViewDragHelper.processTouchEvent(event);
		// Listeners change on each touch the layout receives, not in setMode, so a mode change
		// takes effect on the next touch. Returning true in edit mode keeps the rest of the
		// gesture coming here.
		if(mode == 1){// edit mode, clicklistener is not available	
			for(TextView tv: subViews){
				tv.setOnClickListener(null);
			}
			return true;
		}else if(mode == 2){// work mode
			for(TextView tv: subViews){
				tv.setOnClickListener(click);
			}
		}
		return false;
	}

	/**
	 * A single listener shared by every added button; it only writes a log line.
	 */
	OnClickListener click = new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			L.i(" clicked ;;;;");			
		}
		
	};
	
	public void addButton(String text){
		// Inflated with no parent, so the button's root layout attributes are dropped and addView
		// gives it LinearLayout defaults.
		TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.yaokongqi_button, null);
		tv.setText(text);
		tv.setOnClickListener(click);
		// The id is set before the add, so buttons get ids 0, 1, 2 in the order they are added.
		// The drag callback compares against these ids.
		tv.setId(subViews.size());
		subViews.add(tv);
		addView(tv);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// mTestView is not put in subViews, so mode changes never set or clear a listener on it.
		mTestView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.yaokongqi_button, null);
		mTestView.setText("add");
		addView(mTestView);
	}

}
