/*
 * Shows a panel of infrared remote buttons built from the app-wide list `myApp.yktbtns`, placing
 * each one at a position stored as a percentage of its container, and sends an IR instruction when
 * a button is tapped. `initLayouts` puts a `HelloViewGroup` inside the `AbsoluteLayout`.
 * `initDatas` reads `SIZE` and `NAME` from the intent and, when `SIZE` is positive, opens a wait
 * dialog and posts message 1 after 500 ms. The handler then runs `initButtons` and closes the
 * dialog. `initButtons` converts percentages using the group's measured size, which is zero until
 * the group has been measured.
 */
package com.rensara.sky;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rensara.sky.data.YaokongqiBtnBean;
import com.rensara.sky.devices.irDevice;
import com.rensara.sky.ui.DraggableTextView;
import com.rensara.sky.util.L;
import com.rensara.sky.util.SBUtil;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class RedYaokongqiPanelActivity extends BaseActivity{
	RadioGroup mode_group;
	AbsoluteLayout dragLayout;
	TextView testview;
	List<DraggableTextView> subViews = new ArrayList<DraggableTextView>();
	HelloViewGroup group;
	
	/**
	 * Message 1, posted from `initDatas`, builds the buttons on the main thread and then closes
	 * the wait dialog opened there.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				initButtons();
				cancelWaitDialog();
			}
		};
	};
	
	@Override
	protected void initTop() {
		this.enableTop(true);
		this.enableBack(true);
		this.enableNormalTitle(true,"红外按键设置");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initLayouts() {
		this.setContentView(R.layout.activity_yaokongqisetting);
		
		mode_group = (RadioGroup) findViewById(R.id.bottom_group);
		// The hidden radio group is still used as the anchor view for the toast in `commandClick`.
		mode_group.setVisibility(View.GONE);
		
		dragLayout = (AbsoluteLayout) findViewById(R.id.dragLayout);
		// Buttons are added to this custom group, not straight to the `AbsoluteLayout`, so its
		// `onLayout` decides where they go.
		group = new HelloViewGroup(this);
		dragLayout.addView(group);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
	}

	@Override
	protected void initDatas() {
		super.initDatas();
		Intent i = getIntent();
		// `SIZE` defaults to 0 when the extra is missing, and then no buttons are built; `NAME`
		// replaces the fixed title set in `initTop`.
		int size = i.getIntExtra("SIZE", 0);
		String name = i.getStringExtra("NAME");
		enableNormalTitle(true, name);
		L.i("size = "+size + "  " + "myApp.yktbtns "+myApp.yktbtns.size());
		if(size > 0 && myApp.yktbtns!=null){
			showWaitDialog("加载中");
			mHandler.sendEmptyMessageDelayed(1, 500);
		}
	}

	public class HelloViewGroup extends ViewGroup {
		private float mTouchStartX;
		private float mTouchStartY;
		private int x = 0;
		private int y = 0;
		private int mSelectView = -1;
		Context mContext;

		public HelloViewGroup(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// When a child index is selected, only that child is laid out, at `x`,`y` in a fixed
			// 300-by-500 box, and the other children keep their previous bounds.
			if (mSelectView != -1) {
				View childView = getChildAt(mSelectView);
				if (childView != null) {
					childView.layout(x, y, x + 300, y + 500);
				}
				return;
			}

			int cnt = getChildCount();
			for (int index = 0; index < cnt; index++) {
				View childView = getChildAt(index);
				// Children that are not `DraggableTextView` get no layout call here.
				if (childView != null && childView instanceof DraggableTextView) {
					DraggableTextView txtView = (DraggableTextView) childView;
				
					L.i(" onLayout x = "+txtView.getMx() + 
							" y = " + txtView.getMy() + 
							" w = " + txtView.getMeasuredWidth() + " h = " + txtView.getMeasuredHeight());
					// Width and height come from the `measure(0, 0)` done in `initButtons`, so
					// each button keeps its natural size.
					childView.layout(txtView.getMx(), txtView.getMy(),
							txtView.getMx() + txtView.getMeasuredWidth(),
							txtView.getMy() + txtView.getMeasuredHeight());
				}
			}
		}
	}

	/**
	 * Sends the button's stored address and channel as an IR instruction, then toasts the button's
	 * label.
	 */
	View.OnClickListener commandClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v instanceof DraggableTextView) {
				DraggableTextView txtV = (DraggableTextView) v;
				new irDevice().sendInstruction(txtV.getAddr(), txtV.getChannel());
				SBUtil.showToast(mode_group, "'"+txtV.getText().toString() + "'"+"指令已执行");
			}
		}
	};

	private void initButtons() {
		LayoutInflater lif = LayoutInflater.from(this);
		L.i("myApp.yktbtns "+myApp.yktbtns.size());
		for (YaokongqiBtnBean b : myApp.yktbtns) {
			DraggableTextView v = (DraggableTextView) lif.inflate(
					R.layout.yaokongqi_button, null);
			v.setText(b.name);
			v.setAddr(b.addr);
			v.setChannel(b.channel);
			v.enableTouch(false);
			L.i("name = "+b.name + " b.x = "+b.x + " b.y = "+b.y);
			L.i(" w= " + group.getMeasuredWidth() + " h = " + group.getMeasuredHeight());
			// positions are stored as percentages of the group size
			v.setMy((int) (b.y * group.getMeasuredHeight() / 100.0f));
			// For example, `b.x` = 25 in a group 800 px wide gives 25 * 800 / 100 = 200 px,
			// truncated to int; a group width of 0 puts every button at 0.
			v.setMx((int) (b.x * group.getMeasuredWidth() / 100.0f));
			L.i("pos -----  x = " + v.getMx() + " y = "+v.getMy());
			v.setOnClickListener(commandClick);
			// The id equals the button's index in `subViews`, so ids run 0, 1, 2… in list order.
			v.setId(subViews.size());
			// A spec of 0 is `UNSPECIFIED`, so the view measures to its content size, which
			// `onLayout` then uses.
			v.measure(0, 0);
			subViews.add(v);
			group.addView(v);
		}
	}
}
