/*
 * Settings screen whose rows open the contact screen in three modes, follow an account on Sina
 * Weibo through ShareSDK, check for an app update, clear the cache directory, or go back. Results
 * of the Weibo follow arrive in the PlatformActionListener methods, which post messages to a
 * Handler built with this activity as its callback, so the toasts are shown from handleMessage.
 * The update check fetches a VersionEntity on a worker thread and hands it to a separate local
 * Handler, which compares it with the installed versionName.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.dao.MethodService;
import com.jalbebex.happyfamily.upgrade.VersionEntity;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 */
public class SettingActivity extends Activity implements Handler.Callback,
		PlatformActionListener {
	
	/**
	 * Created in onCreate with this activity as the Handler.Callback; used only by the Weibo
	 * follow callbacks.
	 */
	private Handler handler;
	SharedPreferences share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		handler = new Handler(this);
		// 图片背景
		RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
		// Alpha runs from 0 to 255, so 230 leaves the title background slightly see-through.
		title.getBackground().setAlpha(230);
		
		share = getSharedPreferences("happlyfamily", MODE_PRIVATE);

		// 意见反馈
		RelativeLayout btn_feedback = (RelativeLayout) findViewById(R.id.btn_feedback);
		btn_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// ContactOurActivity gets its mode from the "op" extra: 3 here, 0 for contact and
				// 1 for about.
				startActivity(new Intent(SettingActivity.this,
						ContactOurActivity.class).putExtra("op", 3));
			}
		});

		// 联系我们
		RelativeLayout btn_contact_our = (RelativeLayout) findViewById(R.id.btn_contact_our);
		btn_contact_our.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(SettingActivity.this,ContactOurActivity.class).putExtra("op", 0));
			}
		});

		// 关于我们
		RelativeLayout btn_about_us = (RelativeLayout) findViewById(R.id.btn_about_us);
		btn_about_us.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(SettingActivity.this,ContactOurActivity.class).putExtra("op", 1));
			}
		});
		
		// 关注微博
		RelativeLayout btn_follow_me = (RelativeLayout)findViewById(R.id.btn_follow_me);
		btn_follow_me.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Platform weibo = ShareSDK.getPlatform(getApplicationContext(), SinaWeibo.NAME);
				// Set before followFriend so that the result reaches onComplete, onError or
				// onCancel of this activity.
				weibo.setPlatformActionListener(SettingActivity.this);
		       	weibo.followFriend("示例商城官方");		
			}
		});

		// 检查更新
		RelativeLayout btn_version = (RelativeLayout) findViewById(R.id.btn_version);
		btn_version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				update();
			}
		});
		
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
			
		});
		
		RelativeLayout btn_clear_cache = (RelativeLayout) findViewById(R.id.btn_clear_cache);
		btn_clear_cache.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// Passing the current time as the cutoff makes every file last modified before
					// this click eligible for deletion.
					clearCacheFolder(getApplicationContext().getCacheDir(),System.currentTimeMillis());
					Toast.makeText(SettingActivity.this, "缓存清除成功!", Toast.LENGTH_LONG).show();
			}
		});

	}

	@Override
	public boolean handleMessage(Message msg) {
		// what 1 comes from onComplete, and what 2 from onError with the text to show in obj.
		switch (msg.what) {

		case 1:
			Toast.makeText(this, "关注成功!", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this, (String)msg.obj, Toast.LENGTH_LONG).show();
			break;
		}

		// Returning false also lets the Handler's own handleMessage run, which does nothing here.
		return  false;
	}
	
	 /** * 清除缓存目录 * @param dir 目录 * @param numDays 当前系统时间 * @return 删除的文件数 */ 
	private int clearCacheFolder(File dir, long numDays) { 
		int deletedFiles = 0; 
		if (dir!= null && dir.isDirectory()) {
			// If listFiles returns null, the exception is caught and the count so far is returned.
			try { 
				for (File child:dir.listFiles()) { 
					// Recurses into a subdirectory before the delete check below, so a directory
					// emptied by the recursion can then be deleted itself; delete() on a directory
					// that still has entries fails and is not counted.
					if (child.isDirectory()) { 
						deletedFiles += clearCacheFolder(child, numDays);
					} 
					// numDays is compared as a millisecond timestamp against lastModified.
					if (child.lastModified() < numDays) { 
						if (child.delete()) { 
							deletedFiles++; 
						} 
					} 
				} 
			} catch(Exception e) { 
				e.printStackTrace(); 
			} 
		} 
			// Counts the files and directories actually deleted at all levels.
			return deletedFiles; 
	} 

	/**
	 * 检查版本更新，与本地程序版本号比较
	 * */
	public void update() {
		Toast.makeText(this, "检测中...", Toast.LENGTH_SHORT).show();
		// Local handler that shadows the field; it is created on the main thread, so the dialog
		// and toasts below run there.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				final VersionEntity entity = (VersionEntity) msg.obj;
				// A null entity or an empty version number is treated as a network failure.
				if (entity != null && entity.getVersionNumber() != null && !entity.getVersionNumber().equals("")) {
					try {
						// Any difference from the installed versionName prompts an update, because
						// the strings are only tested for equality, not ordered; e.g. "1.2"
						// against "1.10" counts as a new version.
						if (entity.getVersionNumber() != null
								&& !entity.getVersionNumber().equals(
										getPackageManager().getPackageInfo(
												getPackageName(), 0).versionName)) {

							new AlertDialog.Builder(SettingActivity.this)
									.setTitle("提示")
									.setMessage("发现新版是否更新?")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													// 打开浏览器下载apk
													Uri uri = Uri.parse(entity.getAppurl());
													Intent intent = new Intent(
															"android.intent.action.VIEW", uri);
													startActivity(intent);
												}
											})
									.setNegativeButton("取消",
											null).show();
						} else {
							Toast.makeText(SettingActivity.this, "已是最新版本",
									Toast.LENGTH_LONG).show();
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(SettingActivity.this,
							"抱歉!更新出错。请检查您的网络设置。", Toast.LENGTH_LONG)
							.show();
				}
			}
		};

		// 子线程访问网络
		new Thread() {
			public void run() {

				super.run();
				Message msg = new Message();
				// Blocking call; a null result leads to the error toast in the handler.
				VersionEntity entity = MethodService.getVersion();
				msg.obj = entity;
				handler.sendMessage(msg);
			}
		}.start();

	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> hashmap) {
		Message msg = new Message();
       	// what 1 makes handleMessage show the follow success toast.
       	msg.what = 1;
       	handler.sendMessage(msg);
		
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		
		String code = "";
		
		Message msg = new Message();
		try {
			// Expects the error message to be JSON with an "error" key. Any other error, or none,
			// leaves code empty, and an empty toast is still shown.
			JSONObject json = new JSONObject(String.valueOf(t.getMessage()));
			if (json.getString("error").equals("already followed")) {
				code = "您已关注!";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		msg.what = 2;
    	msg.obj = code;
    	handler.sendMessage(msg);

	}

}
