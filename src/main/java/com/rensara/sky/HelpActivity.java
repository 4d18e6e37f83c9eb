/*
 * Shows a help page by loading a fixed remote address into the layout's WebView, a step taken in
 * initDatas after the layout has been set.
 */
package com.rensara.sky;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * 帮助
 */
@Deprecated
public class HelpActivity  extends BaseActivity{

	@Override
	protected void initTop() {
		enableTop(true);
		enableBack(true);
		enableNormalTitle(true,"帮助");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	
	@Override
	protected void initLayouts() {
		setContentView(R.layout.activity_help);
	}
	
	@Override
	protected void initDatas() {
		WebView wv = (WebView)findViewById(R.id.about_webview);
		wv.loadUrl("http://203.0.113.10:8081/help.htm");
	}
}
