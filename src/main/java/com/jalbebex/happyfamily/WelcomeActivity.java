/*
 * A splash screen. Shortly after it appears, it asks the server through MethodService for an
 * optional start image, records in the "happlyfamily" preferences whether to show it and its URI,
 * then opens HomeActivity and closes.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.dao.MethodService;
import com.jalbebex.happyfamily.util.ResultEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * @Description 欢迎页
 */
public class WelcomeActivity extends Activity {
	SharedPreferences share;
	SharedPreferences.Editor edit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		share=getSharedPreferences("happlyfamily", MODE_PRIVATE);
		edit=share.edit();
		Handler handler = new Handler();
		// The Handler is created on the main thread, so the runnable runs there about 1 ms after
		// onCreate.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ResultEntity entity=MethodService
						.getCacheImage("&a=loadPic&type=android");
				// When there is no image to show, imageUri is set to an empty string so no URI
				// from an earlier run remains.
				if(entity.isShow()){
					edit.putBoolean("isShow", true);
					edit.putString("imageUri", entity.getMsg());
					edit.commit();
				}else{
					edit.putBoolean("isShow", false);
					edit.putString("imageUri","");
					edit.commit();
				}
				
				startActivity(new Intent(WelcomeActivity.this, HomeActivity.class));
				// Finishing removes the splash, so pressing back on the home screen does not
				// return here.
				finish();
			}
		}, 1);
	}

	/**
	 * Reads 4096-byte chunks until read returns -1 and decodes the whole with the default
	 * charset.
	 */
	public String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toString();
	}
}
