/*
 * Shows a screen with a back button and a title, and loads a fixed remote page into the layout's
 * WebView once the layout is set.
 */
package com.rensara.sky;

import android.os.Bundle;
import android.webkit.WebView;

@Deprecated
public class AboutUsActivity extends BaseActivity {
	@Override
	protected void initTop() {
		enableTop(true);
		enableBack(true);
		enableNormalTitle(true , "关于我们");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initLayouts() {
		setContentView(R.layout.activity_about);
	}

	@Override
	protected void initDatas() {
		WebView wv = (WebView)findViewById(R.id.about_webview);
		wv.loadUrl("http://203.0.113.10:8081/about.htm");
	}
}
