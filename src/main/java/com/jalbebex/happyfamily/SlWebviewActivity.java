/*
 * Shows an SL web page chosen by the caller: the "pagId" string extra is appended to
 * UrlManager.SLPAGE and loaded in an embedded WebView.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.util.UrlManager;

/**
 * 招商惠 (pagId "1") / 商城智能装修 (pagId "5")
 */
public class SlWebviewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sl_webview_layout);
		WebView webView = (WebView) findViewById(R.id.webView);
		// 链接在本页打开
		webView.setWebViewClient(new WebViewClient());
		// With no "pagId" extra, getStringExtra returns null and string concatenation appends the
		// text "null" to the URL.
		webView.loadUrl(UrlManager.SLPAGE + getIntent().getStringExtra("pagId"));
	}
}
