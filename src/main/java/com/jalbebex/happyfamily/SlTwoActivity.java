/*
 * Shows the second SL web page in an embedded WebView, built by appending the literal page id "2"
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
 * 房屋置业
 */
public class SlTwoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sltwo_layout);
		WebView webView = (WebView) findViewById(R.id.webView);
		// 链接在本页打开
		webView.setWebViewClient(new WebViewClient());
		// The URL is SLPAGE followed directly by "2", with no separator added here.
		webView.loadUrl(UrlManager.SLPAGE + "2");
	}
}
