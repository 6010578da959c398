/*
 * Shows two download QR images, one for the iOS client and one for the Android client, each set
 * from a drawable onto its own ImageView once the layout is inflated.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bribetra.happyfamily.R;

/**
 * 我的二维码: 客户端下载二维码
 */
public class QrActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_ui);
		ImageView iosqrcode = (ImageView) findViewById(R.id.iosqrcode);
		iosqrcode.setImageResource(R.drawable.happyfamilyiosappqrcode);
		ImageView androidqrcode = (ImageView) findViewById(R.id.androidqrcode);
		androidqrcode.setImageResource(R.drawable.happyfamilyappqrcode);
	}
}
