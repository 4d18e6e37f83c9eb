/*
 * Shows a user-defined infrared remote. The buttons stored in myApp.yktbtns are inflated as
 * DraggableTextView views and placed inside a custom HelloViewGroup by percentage coordinates.
 * Each click sends that button's address and channel through a new irDevice. initDatas starts the
 * build through a delayed handler message behind a wait dialog, and HelloViewGroup's onLayout puts
 * each child at the position stored on it.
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

public class YaokongqiPanelActivity extends BaseActivity
{
	RadioGroup mode_group;
	HelloViewGroup group;
	AbsoluteLayout dragLayout;
	TextView testview;
	List<DraggableTextView> subViews = new ArrayList<DraggableTextView>();
	
	@Override
	protected void initTop()
	{
		enableTop(true);
		enableBack(true);
		enableNormalTitle(true, "红外按键设置");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initLayouts()
	{
		setContentView(R.layout.activity_yaokongqisetting);
		mode_group = (RadioGroup)findViewById(R.id.bottom_group);
		// Hides the bottom mode selector; it still serves as the anchor view for the toast in
		// commandClick.
		mode_group.setVisibility(View.GONE);
		
		dragLayout =  (AbsoluteLayout)findViewById(R.id.layout_body);
		group = new HelloViewGroup(this);
		dragLayout.addView(group);	
	}
	
	@Override
	protected void initListeners()
	{
		super.initListeners();
	}
	
	@Override
	protected void initDatas()
	{
		super.initDatas();
		Intent intent =getIntent();
		int size=intent.getIntExtra("SIZE", 0);
		String name=intent.getStringExtra("NAME");
		enableNormalTitle(true,name);
		L.i("size = "+size+"  myApp.yktbtns "+myApp.yktbtns.size());
		if(size >0 && myApp.yktbtns!=null) {
			showWaitDialog("加载中");
			// Builds the buttons 500 ms later rather than now: initButtons scales by the group's
			// measured size, which is 0 until the group has been measured and would put every
			// button at 0,0.
			mHandler.sendEmptyMessageDelayed(1,500);
		}
	}
	
	private Handler mHandler =new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Only message 1 is handled; it builds the buttons and then closes the wait dialog.
			if (1==msg.what) {
				// 移除对话框
				initButtons();
				cancelWaitDialog();
			}
		}
	};
	
	private void initButtons()
	{
		DraggableTextView textView = null;
		LayoutInflater factory = LayoutInflater.from(this);
		
		L.i("myApp.yktbtns "+myApp.yktbtns.size());
		for( YaokongqiBtnBean b : myApp.yktbtns)
		{
			textView = (DraggableTextView)factory.inflate(R.layout.yaokongqi_button, null);
			textView.setText(b.name);
			textView.setAddr(b.addr);
			textView.setChannel(b.channel);
			textView.enableTouch(false);
			L.i("name = "+b.name+" b.x = "+ b.x + " b.y = " + b.y);
			L.i(" w= "+group.getMeasuredWidth()+" h = "+ group.getMeasuredHeight());
			// bean coordinates are percentages of the group size
			textView.setMy((int)(b.y * group.getMeasuredHeight() / 100.0f));
			// For example, b.x = 25 in a group 800 pixels wide gives mx = 200.
			textView.setMx((int)(b.x * group.getMeasuredWidth() / 100.0f));
			L.i("pos -----  x = " + textView.getMx() + " y = " + textView.getMy() );
			textView.setOnClickListener(commandClick);
			
			// Ids follow insertion order, 0, 1, 2 and so on, matching each view's index in
			// subViews and in the group.
			textView.setId(subViews.size());
			// Measuring with 0 specs, which means unspecified, gives the view its natural size;
			// HelloViewGroup never measures its children, so onLayout relies on this size.
			textView.measure(0, 0);
			subViews.add(textView);
			group.addView(textView);
		}
	}
	
	View.OnClickListener commandClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (view instanceof DraggableTextView) {
				DraggableTextView tv = (DraggableTextView)view;
				// Creates a fresh irDevice for each click and sends the address and channel held
				// by the tapped view.
				irDevice mIrDevice=new irDevice();
				mIrDevice.sendInstruction(tv.getAddr(), tv.getChannel());
				SBUtil.showToast(mode_group, 
						"\'" +tv.getText().toString()+"\'指令已发送");
			}
			
		}
	};
	
	public class HelloViewGroup
	extends ViewGroup
	{
		
		 // X轴位置
		  private int x = 0;
		  // Y轴位置
		  private int y = 0;
		  // X轴手势拖动开始点
		  private float mTouchStartX;
		  // Y轴手势拖动开始点
		  private float mTouchStartY;
		  
		  private int mSelectView= -1;
		  
		  //Context
		  Context mContext;
		  
		public HelloViewGroup(Context context)
		{
			super(context);
			mContext =context;
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			// While mSelectView holds its initial -1, every DraggableTextView child is laid out at
			// its stored mx, my with its measured size; the other branch places one child at x, y
			// in a fixed 300 by 500 box.
			if (mSelectView!=-1)
			{
				View chil = getChildAt(mSelectView);
				if (chil != null) {
					chil.layout(x, y, x+300, y+500);
				}
			}
			else
			{			
				// 获取子控件数量
				int count = getChildCount();
				for (int i = 0; i < count; i++) {
					View chil = getChildAt(i);
					if (chil != null && chil instanceof DraggableTextView) 
					{
						DraggableTextView btnDrag =(DraggableTextView)chil;
						L.i(" onLayout x = " +btnDrag.getMx()+ " y = "+ btnDrag.getMy()+ " w = "+btnDrag.getMeasuredWidth()+" h = "+btnDrag.getMeasuredHeight());
						chil.layout(btnDrag.getMx(), btnDrag.getMy(),  btnDrag.getMx()+btnDrag.getMeasuredWidth(), btnDrag.getMy()+btnDrag.getMeasuredHeight());
					}
				}
			}
		}
	}
	
}
