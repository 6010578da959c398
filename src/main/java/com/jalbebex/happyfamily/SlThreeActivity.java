/*
 * Shows the third SL web page in an embedded WebView, built by appending the literal page id "3"
 * to UrlManager.SLPAGE.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.util.UrlManager;

/**
 * 装修保养
 */
public class SlThreeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slthree_layout);
		WebView webView = (WebView) findViewById(R.id.webView);
		// 链接在本页打开
		webView.setWebViewClient(new WebViewClient());
		// The URL is SLPAGE followed directly by "3", with no separator added here.
		webView.loadUrl(UrlManager.SLPAGE + "3");
	}
}
