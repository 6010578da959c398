/*
 * Drives the page activity that shows server pages in a WebView. The first test maps each op to
 * its title and URL, then signs a member in and checks that the feedback URL and the shared
 * promotion text carry u_id. The second goes from the main pager to an activity page, sets a
 * reminder, fires the alarm and reads the notification. The third taps page images and checks each
 * download outcome.
 */
package com.jalbebex.happyfamily;

import static com.jalbebex.happyfamily.MainPageTest.awaitTasks;
import static com.jalbebex.happyfamily.MainPageTest.inFrame;
import static com.jalbebex.happyfamily.MainPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.bribetra.happyfamily.R;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ContactOurActivityTest extends AppTestBase {
	private static final String PAGE = "http://127.0.0.1:18080/index.php?c=page&a=";

	private static ContactOurActivity open(Intent intent) {
		return launch(ContactOurActivity.class, intent);
	}

	private static String loaded(ContactOurActivity page) {
		return shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
	}

	private static AlertDialog confirm() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the button's handler, and anything it posts, finish before
		// the caller checks results.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void eachOpLoadsItsPageAndSharesIt() throws Exception {
		// Each row holds the op extra, the expected title and the URL suffix. Before sign-in, the
		// feedback address ends with an empty u_id.
		Object[][] pages = { { 0, "联系我们", "contact" }, { 1, "关于我们", "about" }, { 3, "意见反馈", "advices&u_id=" },
				{ 4, "沙龙详情", "magazine&id=3" }, { 5, "促销详情", "noactivity&id=3" } };
		for (Object[] p : pages) {
			ContactOurActivity page = open(new Intent().putExtra("op", (Integer) p[0]).putExtra("Id", 3));
			assertEquals(p[1], text(page, R.id.txt_title));
			assertEquals(PAGE + p[2], loaded(page));
		}
		// 登录的会员: 意见反馈和分享链接带上 u_id
		RuntimeEnvironment.getApplication().getSharedPreferences("happlyfamily", 0).edit()
				.putString("username", "8000001").putInt("openId", 1).commit();
		assertEquals(PAGE + "advices&u_id=1", loaded(open(new Intent().putExtra("op", 3))));
		ContactOurActivity promo = open(new Intent().putExtra("op", 5).putExtra("Id", 3).putExtra("title", "会员日活动")
				.putExtra("imageUrl", "http://127.0.0.1:18080/upload/sale/3.png"));
		promo.findViewById(R.id.img_share).performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the title, a space, the page URL with show=n and u_id, then the mall
		// name after "@".
		assertEquals("会员日活动 " + PAGE + "noactivity&id=3&show=n&u_id=1 @示例百货商场", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void activityReminderPostsInItsHour() throws Exception {
		// 专题 3 明天这个钟点开始, 所以提醒在今天这个钟点
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd HH:00:00").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L));
		((ObjectNode) server.data().get("specials").get(2)).put("begin_time", tomorrow);
		NewMainActivity main = inFrame(NewMainActivity.class, new Intent());
		// Waits for the main page's requests so the pager has children before the first one is
		// tapped.
		awaitTasks();
		((ViewPager) main.findViewById(R.id.vp)).getChildAt(0).performClick();
		ContactOurActivity page = open(nextStarted());
		assertEquals("活动详情", text(page, R.id.txt_title));
		assertEquals(PAGE + "activity&id=3", loaded(page));
		page.findViewById(R.id.img_clock).performClick();
		confirm();
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		AlarmManager alarms = (AlarmManager) page.getSystemService(Context.ALARM_SERVICE);
		// Sends the scheduled alarm's PendingIntent at once instead of waiting for its time; the
		// idle delivers it.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notes = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("会员积分翻倍活动将于明天开始!", shadowOf(shadowOf(notes).getAllNotifications().get(0)).getContentText());
		String hour = new SimpleDateFormat("yyyy/MM/dd HH:00:00").format(new Date());
		// Once the alarm has fired, no record remains under the current hour's key.
		assertFalse(page.getSharedPreferences("alarm_record", 0).contains(hour + "-key"));
	}

	@Test
	public void shortTapOnPageImageDownloadsIt() throws Exception {
		ContactOurActivity page = open(new Intent().putExtra("op", 1));
		WebView web = (WebView) page.findViewById(R.id.webView1);
		// The same image twice, then an unreachable port, to get success, already-exists and
		// failure in turn.
		String[] urls = { "http://127.0.0.1:18080/upload/page/about.png", "http://127.0.0.1:18080/upload/page/about.png",
				"http://127.0.0.1:1/upload/none.png" };
		String[] toasts = { "下载成功!文件保存在sdcard/happyfamily/about.png", "该图片已存在!", "下载失败!" };
		for (int i = 0; i < urls.length; i++) {
			shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, urls[i]));
			long t = SystemClock.uptimeMillis();
			// The up event comes 50 ms after its down time, so it is a short tap, not a long
			// press.
			web.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
			assertEquals("确定要下载这张图片吗?", shadowOf(confirm()).getMessage());
			final String toast = toasts[i];
			// The download finishes off the main thread, so the toast is polled for.
			waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		}
		assertTrue(new File(Environment.getExternalStorageDirectory(), "happyfamily/about.png").length() > 0);
	}
}
