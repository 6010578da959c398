/*
 * Start screen with five image buttons; each opens a section and then finishes this activity.
 * onCreate first sets up the disk storage, config, connection helper, thread pool and screen
 * metrics from the application context, then starts an upgrade check. Leaving the app takes two
 * back presses within 1200 ms.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.Storage.DiskStorage;
import com.jalbebex.happyfamily.config.Config;
import com.jalbebex.happyfamily.thread.DefaultThreadPool;
import com.jalbebex.happyfamily.upgrade.UpdateVersionHelper;
import com.jalbebex.happyfamily.utils.ConnectionUtil;
import com.jalbebex.happyfamily.utils.ScreenUtil;

public class HomeActivity extends Activity {
	/** 退出时间 */
	private long firstTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_layout);
		ImageView dm = (ImageView) findViewById(R.id.imageView2);
		ImageView jf = (ImageView) findViewById(R.id.imageView3);
		ImageView lx = (ImageView) findViewById(R.id.imageView4);
		ImageView sl = (ImageView) findViewById(R.id.imageView5);
		ImageView hy = (ImageView) findViewById(R.id.imageView6);
		// Tags 1, 2, 4 and 5 open FrameActivity with pagId "dm", "jf", "sl" and "hy"; tag 3 opens
		// CallUsActivity with pagId "1".
		dm.setOnClickListener(new OnClickbtn(1));
		jf.setOnClickListener(new OnClickbtn(2));
		lx.setOnClickListener(new OnClickbtn(3));
		sl.setOnClickListener(new OnClickbtn(4));
		hy.setOnClickListener(new OnClickbtn(5));
		// 初始化磁盘存储器
		DiskStorage.newInstance(this.getApplicationContext());
		Config.newInstance(this.getApplicationContext());
		ConnectionUtil.newInstance(this.getApplicationContext());
		DefaultThreadPool.newInstance();

		WindowManager wm = this.getWindowManager();
		DisplayMetrics dms = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dms);
		ScreenUtil.init(this, dms);
		UpdateVersionHelper updateVersionHelper = new UpdateVersionHelper(
				getApplicationContext());
		updateVersionHelper.checkUpgrade();
	}

	/**
	 * 返回键退出应用
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				long secondTime = System.currentTimeMillis();
				// A press at 5000 ms with firstTime 0 shows the toast and returns true, consuming
				// the event; a press at 5800 ms is 800 ms later, so the process is killed.
				if (secondTime - firstTime > 1200) {
					Toast.makeText(this, "再按一次返回键退出应用", Toast.LENGTH_SHORT)
							.show();
					firstTime = secondTime;
					return true;
				} else {
					android.os.Process.killProcess(android.os.Process
							.myPid());
					System.exit(0);
					HomeActivity.this.finish();
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private class OnClickbtn implements View.OnClickListener {
		int tag = 0;

		public OnClickbtn(int index) {
			tag = index;
		}

		@Override
		public void onClick(View arg0) {
			// Every case finishes HomeActivity after starting its target, so this screen is not
			// left on the back stack beneath it.
			switch (tag) {
			case 1:
				Intent intent = new Intent();
				intent.putExtra("pagId", "dm");
				intent.setClass(HomeActivity.this, FrameActivity.class);
				HomeActivity.this.startActivity(intent);
				HomeActivity.this.finish();
				break;
			case 2:
				Intent intent1 = new Intent();
				intent1.putExtra("pagId", "jf");
				intent1.setClass(HomeActivity.this, FrameActivity.class);
				HomeActivity.this.startActivity(intent1);
				HomeActivity.this.finish();
				break;
			case 3:
				Intent intent2 = new Intent();
				intent2.putExtra("pagId", "1");
				intent2.setClass(HomeActivity.this, CallUsActivity.class);
				HomeActivity.this.startActivity(intent2);
				HomeActivity.this.finish();
				break;
			case 4:
				Intent intent3 = new Intent();
				intent3.putExtra("pagId", "sl");
				intent3.setClass(HomeActivity.this, FrameActivity.class);
				HomeActivity.this.startActivity(intent3);
				HomeActivity.this.finish();
				break;
			case 5:
				Intent intent4 = new Intent();
				intent4.putExtra("pagId", "hy");
				intent4.setClass(HomeActivity.this, FrameActivity.class);
				HomeActivity.this.startActivity(intent4);
				HomeActivity.this.finish();
				break;
			}
		}
	}

}
