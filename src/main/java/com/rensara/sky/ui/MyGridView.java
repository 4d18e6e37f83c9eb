/*
 * GridView that keeps a public isOnMeasure flag: it turns true on entering onMeasure and false on
 * entering onLayout, so code called during a pass can tell measuring from layout.
 */
package com.rensara.sky.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView{
	public boolean isOnMeasure;

	public MyGridView(Context context) {
		super(context);
	}
	public MyGridView(Context context,AttributeSet attributeSet) {
		super(context,attributeSet);
	}
	public MyGridView(Context context,AttributeSet attributeSet,int Style) {
		super(context,attributeSet,Style);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		isOnMeasure = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		isOnMeasure = false;
		super.onLayout(changed, l, t, r, b);
	}

}
