/*
 * Tests the main page: the special-topic carousel, the sales strip, the gift rows, the search
 * button, and the main and floor caches. The list helpers are reused by other tests. frames runs
 * 200 ms of main looper time. nextPage scrolls to the footer, clicks it and waits for tasks.
 * nextPageOffScreenThenTapFirstRow holds the fetch while the list goes back to the top, so the
 * next page arrives with the footer off screen, and then taps with real touch events. text and bg
 * read a view's text and the drawable resource its background came from.
 */
package com.jalbebex.happyfamily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.util.dbHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

public class MainPageTest extends AppTestBase {

	static void frames() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** 滚到列表底部, 点页脚取下一页 */
	static void nextPage(ListView list) throws Exception {
		// The footer is the last adapter item, so its position is the count minus 1.
		int footer = list.getAdapter().getCount() - 1;
		list.setSelection(footer);
		frames();
		// Only laid-out rows are children, so the child index is the adapter position minus the
		// first visible position.
		list.getChildAt(footer - list.getFirstVisiblePosition()).performClick();
		awaitTasks();
	}

	/** 点了页脚又滚回顶部, 下一页在页脚不在屏上时才到; 然后手指点第一行 */
	static void nextPageOffScreenThenTapFirstRow(ListView list) throws Exception {
		// The latch is released only after the list is back at position 0, so the page lands while
		// the footer is not on screen.
		CountDownLatch gate = holdTasks();
		int footer = list.getAdapter().getCount() - 1;
		list.setSelection(footer);
		frames();
		list.getChildAt(footer - list.getFirstVisiblePosition()).performClick();
		list.setSelection(0);
		frames();
		gate.countDown();
		awaitTasks();
		// Child 1 is taken because child 0 is the pull head at the top of the list.
		View row = list.getChildAt(1);
		float x = row.getLeft() + 10, y = row.getTop() + 10;
		long t = SystemClock.uptimeMillis();
		// A real down/up pair goes through the list's own touch handling, unlike performItemClick,
		// so a list out of step with its adapter shows up here.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		frames();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void mainPageShowsSpecialsSalesGiftsAndFloors() throws Exception {
		// 首次启动 (没有缓存), 数据在轮播的第一次定时 (1 秒) 之后才到
		dbHelper.getInstance(RuntimeEnvironment.getApplication()).clearMainCache();
		CountDownLatch slow = holdTasks();
		final NewMainActivity main = inFrame(NewMainActivity.class, new Intent());
		// The real sleep, with tasks still held, lets the carousel timer fire while the pager has
		// no data.
		Thread.sleep(1500);
		slow.countDown();
		awaitTasks();
		// 轮播: 专题按 ctime 新的在前 (3, 1, 2)
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.dot_box);
		assertEquals(3, dots.getChildCount());
		assertEquals("会员", text(main, R.id.tag));
		assertEquals("会员积分翻倍", text(main, R.id.main_title));
		assertEquals("周末消费积分翻倍", text(main, R.id.info));
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp);
		// The first page must be special Id 3, the newest by ctime, opened with op 2 and its
		// title.
		vp.getChildAt(0).performClick();
		Intent special = nextStarted();
		assertEquals(ContactOurActivity.class.getName(), special.getComponent().getClassName());
		assertEquals(2, special.getIntExtra("op", -1));
		assertEquals(3, special.getIntExtra("Id", 0));
		assertEquals("会员积分翻倍", special.getStringExtra("title"));
		// 自动翻到下一页, 文字和圆点跟着走
		waitFor(() -> "周年庆典".equals(text(main, R.id.main_title)));
		assertEquals("庆典", text(main, R.id.tag));
		assertEquals(R.drawable.dot_gray, bg(dots.getChildAt(0).findViewById(R.id.dot_view)));
		assertEquals(R.drawable.doc_green, bg(dots.getChildAt(1).findViewById(R.id.dot_view)));
		// 促销: 3 (type "1") 开促销页, 1 (type "") 开活动商品
		LinearLayout sales = (LinearLayout) main.findViewById(R.id.sp_box);
		assertEquals(4, sales.getChildCount());
		sales.getChildAt(0).performClick();
		Intent promo = nextStarted();
		assertEquals(ContactOurActivity.class.getName(), promo.getComponent().getClassName());
		assertEquals(5, promo.getIntExtra("op", -1));
		assertEquals(3, promo.getIntExtra("Id", 0));
		sales.getChildAt(1).performClick();
		Intent goods = nextStarted();
		assertEquals(SrearchResultActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(1, goods.getIntExtra("Id", 0));
		// 礼品栏: 上下各一个头, 中间五项
		LinearLayout gifts = (LinearLayout) main.findViewById(R.id.type_box);
		// Two headers surround five gift rows, so gift row i is child i + 1.
		assertEquals(7, gifts.getChildCount());
		String[] names = { "普卡礼", "金卡礼", "钻卡礼", "半价换", "新上架" };
		// The fifth row sends pagId 6, not 5.
		String[] pagIds = { "1", "2", "3", "4", "6" };
		for (int i = 0; i < 5; i++) {
			View row = gifts.getChildAt(i + 1);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.info)).getText().toString());
			row.performClick();
			Intent gift = nextStarted();
			assertEquals(GiftActivity.class.getName(), gift.getComponent().getClassName());
			assertEquals(pagIds[i], gift.getStringExtra("pagId"));
		}
		main.findViewById(R.id.btn_sreach).performClick();
		assertEquals(SreachActivity.class.getName(), nextStarted().getComponent().getClassName());
		// 楼层取回后存进缓存
		assertEquals(5, dbHelper.getInstance(main).getCache(0).size());
	}

	@Test
	public void swipeToLastPageWhileMoreSpecialsLoad() throws Exception {
		inFrame(NewMainActivity.class, new Intent());
		awaitTasks();
		// After this call the fixture yields four specials, as the final dot count shows, so a
		// reload changes the page count from 3 to 4.
		copies("specials", 0, 1, 99);
		CountDownLatch slow = holdTasks();
		NewMainActivity main = inFrame(NewMainActivity.class, new Intent());
		ViewPager vp = (ViewPager) main.findViewById(R.id.vp);
		assertEquals(3, vp.getAdapter().getCount());
		// 后台取完了, 界面还没更新时翻到最后一页
		slow.countDown();
		// The serial executor runs tasks in order, so once this queued task has run, every task
		// queued ahead of it, the released fetch included, has finished its background part.
		CountDownLatch loaded = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(loaded::countDown);
		loaded.await();
		// The pager still has the old 3 pages, so the last one is item 2 while the update is
		// pending.
		vp.setCurrentItem(vp.getAdapter().getCount() - 1);
		assertEquals(2, vp.getCurrentItem());
		awaitTasks();
		// Once the posted results run, the dots grow to 4 without the earlier swipe breaking
		// anything.
		assertEquals(4, ((LinearLayout) main.findViewById(R.id.dot_box)).getChildCount());
	}

	@Test
	public void serverWithoutMainDataKeepsCachedPage() throws Exception {
		inFrame(NewMainActivity.class, new Intent());
		awaitTasks();
		// Empty specials and sales mean the second fetch returns no main data.
		server.data().putArray("specials");
		server.data().putArray("sales");
		NewMainActivity main = inFrame(NewMainActivity.class, new Intent());
		awaitTasks();
		assertEquals("会员积分翻倍", text(main, R.id.main_title));
		assertEquals(3, ((LinearLayout) main.findViewById(R.id.dot_box)).getChildCount());
		assertEquals(4, ((LinearLayout) main.findViewById(R.id.sp_box)).getChildCount());
		// The cached specials must survive the empty fetch rather than be overwritten with empty
		// lists.
		assertEquals(3, dbHelper.getInstance(main).getMainCache().getSpecialList().size());
	}
}
