/*
 * Shows one of several web pages in a WebView, chosen by the integer extra "op": contact, about,
 * feedback, or an activity, magazine or promotion detail page with a share button. The detail
 * variants build shareUrl and hand it to OnekeyShare, and the activity variant also schedules a
 * repeating broadcast to AlarmReceiver and lets the user store a reminder in the "alarm_record"
 * preferences. Once the branch has set url, loadWebView configures the WebView and loads it. A
 * short tap on an image asks whether to download it, and down and download then fetch the file on
 * a worker thread and report back through handler.
 */
package com.jalbebex.happyfamily;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.util.FileUtils;
import com.jalbebex.happyfamily.util.SingleUtil;
import com.jalbebex.happyfamily.util.UrlManager;
import com.jalbebex.happyfamily.util.network.DownloadProgressListener;
import com.jalbebex.happyfamily.util.network.FileDownloader;

import java.io.File;

public class ContactOurActivity extends Activity {

	String url;
	WebView webView;
	private SharedPreferences share;

	/**
	 * Target folder "happyfamily" on external storage; down passes it to FileDownloader as the
	 * save directory, and the existence check builds the same path by hand.
	 */
	File imageUrlFile;
	/**
	 * Set only for op 2, 4 and the default branch; it stays null for 0, 1 and 3, and the share
	 * listeners treat null as not ready yet.
	 */
	String shareUrl;

	/**
	 * Total size reported by FileDownloader, written on the download thread and compared by the
	 * handler with each progress report to detect completion.
	 */
	int fileSize;

	/**
	 * Null until down runs; download's worker thread posts progress and failure messages to it.
	 */
	private Handler handler;

	ImageView img_clock;
	ImageView img_share;
	private SharedPreferences sharedPreferences;

	/**
	 * Filled from extras only in case 2; the clock dialog uses time as the key prefix for the
	 * stored reminder.
	 */
	String time;
	String activityTitle;
	AlarmManager aManager;

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_our_layout);

		imageUrlFile = new File(Environment.getExternalStorageDirectory()
				.getPath() + File.separator + "happyfamily");

		// Two preference files: "alarm_record" receives reminders, while "happlyfamily" supplies
		// the login data (username, openId) used to build URLs.
		sharedPreferences = getSharedPreferences("alarm_record", Context.MODE_PRIVATE);
		share = getSharedPreferences("happlyfamily", Context.MODE_PRIVATE);
		LinearLayout head=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.head_layout, null);
		aManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE); 
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.title); 
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
					overridePendingTransition(R.anim.actshowout, R.anim.actshowback);
				}
			}
		});
		img_clock = (ImageView) findViewById(R.id.img_clock);
		img_share = (ImageView) findViewById(R.id.img_share);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		webView = (WebView) findViewById(R.id.webView1);
		// The inflated header is added as child 0 of the WebView itself, not of the outer layout.
		webView.addView(head, 0);
		// getExtras() must be non-null here. A missing "op" reads as 0, so the contact page is the
		// fallback.
		int op = this.getIntent().getExtras().getInt("op");
		switch (op) {

		case 0:
			url = UrlManager.CONTACTOUR;
			txt_title.setText("联系我们");
			break;
		case 1:
			url = UrlManager.ABOUTUS;
			txt_title.setText("关于我们");
			
			break;
		case 3:
			// The user id is appended only when a username is stored; with openId 34 the URL ends
			// "&u_id=34", otherwise it ends with an empty "&u_id=".
			if (!share.getString("username", "").equals("")) {
				url = UrlManager.ADVICES + "&u_id=" + share.getInt("openId", 0);
			} else {
				url = UrlManager.ADVICES + "&u_id=";
			}
			txt_title.setText("意见反馈");
			break;
		case 2:
			img_share.setVisibility(View.VISIBLE);
			img_clock.setVisibility(View.VISIBLE);
			int id = this.getIntent().getExtras().getInt("Id");
			time = this.getIntent().getExtras().getString("time");
			activityTitle = this.getIntent().getExtras().getString("title");
			url = UrlManager.ACTIVITY + id;
			// Same rule for the share link: for Id 12 and openId 34, shareUrl is ACTIVITY +
			// "12&show=n&u_id=34".
			if (!share.getString("username", "").equals("")) {
				shareUrl = UrlManager.ACTIVITY + id + "&show=n&u_id="
						+ share.getInt("openId", 0);
			} else {
				shareUrl = UrlManager.ACTIVITY + id + "&show=n&u_id=";
			}
			Intent intent = new Intent(getApplicationContext(),
					AlarmReceiver.class);
			PendingIntent pi = PendingIntent.getBroadcast(getApplicationContext(),
					0, intent, 0);
			// With RTC and a trigger time of 0, the first broadcast is already due, and it repeats
			// every 10*60*1000 = 600000 ms (ten minutes).
			aManager.setRepeating(AlarmManager.RTC, 0, 10*60*1000, pi);
			txt_title.setText("活动详情");
			img_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final OnekeyShare oks = new OnekeyShare();
					oks.setNotification(R.drawable.ic_launcher, getApplicationContext()
							.getString(R.string.app_name));
					// Sharing needs shareUrl plus the "title" and "imageUrl" extras; if any is
					// null, the user gets the same toast and nothing is shared.
					if (shareUrl == null) {
						Toast.makeText(getApplicationContext(), "加载完成后分享!",
								Toast.LENGTH_SHORT).show();
					} else if ((getIntent().getExtras().getString("title")) == null) {
						Toast.makeText(getApplicationContext(), "加载完成后分享!",
								Toast.LENGTH_SHORT).show();
					} else if ((getIntent().getExtras().getString("imageUrl")) == null) {
						Toast.makeText(getApplicationContext(), "加载完成后分享!",
								Toast.LENGTH_SHORT).show();
					} else {
						oks.setTitleUrl(shareUrl);
						oks.setTitle(getIntent().getExtras().getString("title"));
						// The image URL is also handed to the SingleUtil instance before the share
						// sheet opens.
						SingleUtil.getInstance().setView(
								getIntent().getExtras().getString("imageUrl"));
						oks.setText(getIntent().getExtras().getString("title")
								+ " " + shareUrl + " @示例百货商场");
						oks.setImageUrl(getIntent().getExtras().getString("imageUrl"));
						oks.setUrl(shareUrl);
						oks.show(getApplicationContext());
					}
				}
			});
			break;
		case 4:
			// Magazine page: same share flow as case 2, but with no clock button and no alarm.
			img_share.setVisibility(View.VISIBLE);
			int zid = this.getIntent().getExtras().getInt("Id");
			url = UrlManager.MAGAZINE + zid;
			if (!share.getString("username", "").equals("")) {
				shareUrl = UrlManager.MAGAZINE + zid + "&show=n&u_id="
						+ share.getInt("openId", 0);
			} else {
				shareUrl = UrlManager.MAGAZINE + zid + "&show=n&u_id=";
			}
			txt_title.setText("沙龙详情");
			img_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final OnekeyShare oks = new OnekeyShare();
					oks.setNotification(R.drawable.ic_launcher, getApplicationContext()
							.getString(R.string.app_name));
					if (shareUrl == null) {
						Toast.makeText(getApplicationContext(), "加载完成后分享!",
								Toast.LENGTH_SHORT).show();
					} else if ((getIntent().getExtras().getString("title")) == null) {
						Toast.makeText(getApplicationContext(), "加载完成后分享!",
								Toast.LENGTH_SHORT).show();
					} else if ((getIntent().getExtras().getString("imageUrl")) == null) {
						Toast.makeText(getApplicationContext(), "加载完成后分享!",
								Toast.LENGTH_SHORT).show();
					} else {
						oks.setTitleUrl(shareUrl);
						oks.setTitle(getIntent().getExtras().getString("title"));
						SingleUtil.getInstance().setView(
								getIntent().getExtras().getString("imageUrl"));
						oks.setText(getIntent().getExtras().getString("title")
								+ " " + shareUrl + " @示例百货商场");
						oks.setImageUrl(getIntent().getExtras().getString("imageUrl"));
						oks.setUrl(shareUrl);
						oks.show(getApplicationContext());
					}
				}
			});
			break;
		// Any op other than 0–4 opens a promotion page, again with only the share button.
		default:
			img_share.setVisibility(View.VISIBLE);
			int aid = this.getIntent().getExtras().getInt("Id");
			url = UrlManager.NOACTIVITY + aid;

			if (!share.getString("username", "").equals("")) {
				shareUrl = UrlManager.NOACTIVITY + aid + "&show=n&u_id="
						+ share.getInt("openId", 0);
			} else {
				shareUrl = UrlManager.NOACTIVITY + aid + "&show=n&u_id=";
			}
			txt_title.setText("促销详情");
			img_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final OnekeyShare oks = new OnekeyShare();
					oks.setNotification(R.drawable.ic_launcher, getApplicationContext()
							.getString(R.string.app_name));

					if (shareUrl == null) {
						Toast.makeText(getApplicationContext(), "加载完成后分享!",
								Toast.LENGTH_SHORT).show();
					} else if ((getIntent().getExtras().getString("title")) == null) {
						Toast.makeText(getApplicationContext(), "加载完成后分享!",
								Toast.LENGTH_SHORT).show();
					} else if ((getIntent().getExtras().getString("imageUrl")) == null) {
						Toast.makeText(getApplicationContext(), "加载完成后分享!",
								Toast.LENGTH_SHORT).show();
					} else {
						oks.setTitleUrl(shareUrl);
						oks.setTitle(getIntent().getExtras().getString("title"));
						SingleUtil.getInstance().setView(
								getIntent().getExtras().getString("imageUrl"));
						oks.setText(getIntent().getExtras().getString("title")
								+ " " + shareUrl + " @示例百货商场");
						oks.setImageUrl(getIntent().getExtras().getString("imageUrl"));
						oks.setUrl(shareUrl);
						oks.show(getApplicationContext());
					}

				}
			});
			break;
		}
		// This listener is attached for every op, but the button is made visible only in case 2,
		// the only branch that sets time and activityTitle.
		img_clock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(ContactOurActivity.this)
	    		.setTitle("提示") .setMessage(activityTitle+"活动开始将提示您!") 
	    		.setPositiveButton("确定",  new DialogInterface.OnClickListener() { 
	    		    public void onClick(DialogInterface dialog, int whichButton) {  
		    		        // For time "T" and Id 7, this stores "T-key" = "T/7", "Ttitle-Id" =
		    		        // the title and "T-Id" = 7; commit() writes synchronously before the
		    		        // toast.
		    		        sharedPreferences .edit()
		    		        .putString(time+"-key", time+"/"+getIntent().getExtras().getInt("Id"))
		    		        .putString(time+"title-Id", activityTitle)
		    		        .putInt(time+"-Id", getIntent().getExtras().getInt("Id"))
		    		        .commit();
		    		        Toast.makeText(ContactOurActivity.this, "操作成功！",Toast.LENGTH_LONG).show();
					} 
				}) .setNegativeButton("取消", null) .show(); 
			}
		});
		// url is set in every branch, so a page always loads.
		loadWebView(url);
	}

	/**
	 * 加载HTML
	 */
	public void loadWebView(String url) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webView.loadUrl(url);
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Milliseconds since the finger went down; only an ACTION_UP under 100 ms counts
				// as a tap, which keeps scrolls and long presses from opening the dialog.
				long timer = event.getEventTime() - event.getDownTime();
				System.out.println("时间:" + timer);
				System.out.println("动作:" + event.getAction());
				// a short tap on an image offers to download it
				if (event.getAction() == MotionEvent.ACTION_UP && timer < 100) {
					final WebView.HitTestResult result = webView.getHitTestResult();
					// For an image, getExtra() gives the image URL.
					if (result != null && result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
						new AlertDialog.Builder(ContactOurActivity.this)
								.setTitle("提示").setMessage("确定要下载这张图片吗?")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												System.out.println("图片路径:"
														+ result.getExtra());
												Toast.makeText(
														ContactOurActivity.this,
														"下载中...",
														Toast.LENGTH_LONG)
														.show();
												String pathString = result
														.getExtra();
												FileUtils.folderIsExist(pathString);
												// The file name is the text after the last "/", so
												// ".../img/a.jpg" becomes "a.jpg", saved as
												// happyfamily/a.jpg.
												String updateStr = pathString
														.substring(pathString
																.lastIndexOf("/") + 1);
												File pictureFile = new File(
														Environment
																.getExternalStorageDirectory()
																.getPath()
																+ File.separator
																+ "happyfamily"
																+ File.separator
																+ updateStr);
												String abString = pictureFile
														.getAbsolutePath();
												boolean is = FileUtils
														.getDiskBitmap(abString);
												// A true result from getDiskBitmap is treated as
												// already downloaded, so the download is skipped.
												if (is) {
													Toast.makeText(
															ContactOurActivity.this,
															"该图片已存在!",
															Toast.LENGTH_LONG)
															.show();
												} else {
													down(pathString);
												}
											}
										}).setNegativeButton("取消", null).show();
					}
				}
				// Returning false leaves the touch to the WebView, so scrolling and link clicks
				// still work.
				return false;
			}
		});
		// Set after loadUrl, but before any redirect or error for this load can be delivered,
		// since those come through later callbacks.
		webView.setWebViewClient(new myWebViewClient());

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		// On back-key release with page history, the WebView goes back and returns false without
		// calling super. Without history, it toggles the soft keyboard when the soft input mode is
		// unspecified, or else closes with the same animation as the back image. Every other key
		// event, and the key-down half of back, goes to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (webView.canGoBack()) {
					webView.goBack();
					return ret;
				} else {
					int mode = getWindow().getAttributes().softInputMode;
					if (mode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
						InputMethodManager imm = (InputMethodManager) getApplicationContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
					} else {
						finish();
						overridePendingTransition(R.anim.actshowout,
								R.anim.actshowback);
					}
				}
			}
		}
		ret = super.dispatchKeyEvent(event);
		return ret;
	}

	class myWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link inside this WebView, so its
			// back history serves the back key and the back button.
			view.loadUrl(url);// 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载，如果应用程序接管，
								// 则返回true,否则返回false.
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			String errorHtml = "<html><body>"
					+ "<div style=\"text-align: center; margin-top: 280px;font-size: 6em;\">请检查您的网络连接!"
					+ "</div>" + "</body></html>";
			// The failed page is replaced with inline HTML that asks the user to check the
			// network.
			view.loadData(errorHtml, "text/html;charset=UTF-8", null);
		}

	}

	/**
	 * Runs FileDownloader on a new thread and translates its callbacks into handler messages: what
	 * 1 carries the reported size, and what -1 means any exception.
	 */
	private void download(final String path, final File savedir) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileDownloader loader = new FileDownloader(
						ContactOurActivity.this, path, savedir, 2);
				// The total is read before download starts, so the handler has a value to compare
				// against by the time progress arrives.
				fileSize = loader.getFileSize();
				try {
					loader.download(new DownloadProgressListener() {
						@Override
						public void onDownloadSize(int size) {
							Message msg = new Message();
							msg.what = 1;
							msg.getData().putInt("size", size);
							handler.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					handler.obtainMessage(-1).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Replaces handler with one that toasts on completion or failure for this URL, then starts the
	 * download into imageUrlFile.
	 */
	public void down(final String url) {
		// down is reached from a dialog click on the UI thread, so this handler runs there. Each
		// call replaces the field, so messages from an earlier unfinished download reach the
		// newest handler and its url.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					int size = msg.getData().getInt("size");
					// Success is reported only when a progress report equals the full file size,
					// so intermediate reports produce no toast.
					if (size == fileSize) {
						String updateStr = url.substring(url.lastIndexOf("/") + 1);
						Toast.makeText(
								ContactOurActivity.this,
								"下载成功!文件保存在sdcard/happyfamily/" + updateStr,
								Toast.LENGTH_LONG).show();
					}
					break;
				case -1:
					Toast.makeText(ContactOurActivity.this, "下载失败!",
							Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		// Must come after the handler assignment, because the worker thread reads the handler
		// field as soon as it reports.
		download(url, imageUrlFile);
	}
}
