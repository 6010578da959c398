/*
 * Tests the magazine tab: footer paging, pull-to-refresh, sorting through the right-hand dialog,
 * new marks on unread magazines, and the cached first page. openTab hosts the list inside the
 * frame. titles collects the titles of the rows on screen. row maps a magazine index to its
 * on-screen child. tap clicks that row and returns the Id of the magazine it opened. The tests
 * share the server fixture and the read-record files, which is why they are cleared before each
 * test.
 */
package com.jalbebex.happyfamily;

import static com.jalbebex.happyfamily.MainPageTest.nextPageOffScreenThenTapFirstRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetra.happyfamily.R;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 沙龙页签: 一屏放下全部行, 以便读出每一行 */
@Config(qualifiers = "h3000dp")
public class MagazineListActivityTest extends AppTestBase {

	/** 记录已读杂志的两个文件 (其一在 /data/data 下, 测试之间会留下) 先清空 */
	@Before
	public void clearOpenedIds() {
		// Deleting a missing file just returns false, so this runs the same in a fresh
		// environment.
		new File("/data/data/com.bribetra.happyfamily/redlist.txt").delete();
		new File(Environment.getExternalStorageDirectory(), "newimg.txt").delete();
	}

	private static MagazineListActivity openTab() throws Exception {
		return inFrame(MagazineListActivity.class, new Intent());
	}

	/** 屏上各行的标题 (不含头尾) */
	private static List<String> titles(ListView lv) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.activity_title);
			// Rows without a title view, such as the footer, return null here and are skipped.
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	private static View row(ListView lv, int item) {
		// Adds the header count and subtracts the first visible position: with one header and
		// position 0 at the top, item 2 is child 3.
		return lv.getChildAt(lv.getHeaderViewsCount() + item - lv.getFirstVisiblePosition());
	}

	private static boolean isNew(ListView lv, int item) {
		return row(lv, item).findViewById(R.id.newimg).getVisibility() == View.VISIBLE;
	}

	/** 点第 item 行, 返回打开的杂志 Id */
	private static int tap(ListView lv, int item) {
		int position = lv.getHeaderViewsCount() + item;
		// The position passed to performItemClick counts the header, while tap's own argument is
		// the index among magazines.
		lv.performItemClick(row(lv, item), position, lv.getItemIdAtPosition(position));
		Intent next = nextStarted();
		assertEquals(ContactOurActivity.class.getName(), next.getComponent().getClassName());
		// Magazines open the content screen with op 4, unlike specials (2) and promotions (5) in
		// MainPageTest.
		assertEquals(4, next.getIntExtra("op", 0));
		return next.getIntExtra("Id", 0);
	}

	/** 在列表上一路下拉后松开, 等第 1 页重新装上 */
	private static void pullToRefresh(final ListView lv) throws Exception {
		final ListAdapter before = lv.getAdapter();
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then moves in 100 px steps up to y 1010, then up: a 1000 px pull spread
		// over 1.1 s of event time.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 110; y <= 1010; y += 100) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1010, 0));
		// A new adapter instance shows that the list was rebound, and ten titles show that page 1
		// is back.
		waitFor(() -> lv.getAdapter() != before && titles(lv).size() == 10);
	}

	@Test
	public void magazineTabPagesRefreshesSortsAndOpens() throws Exception {
		MagazineListActivity tab = openTab();
		final ListView lv = tab.getListView();
		waitFor(() -> titles(lv).size() == 10);
		assertEquals("第12期 年终购物盘点", titles(lv).get(0));
		// Before anything is opened, both the first and the tenth row must carry the new mark.
		assertTrue(isNew(lv, 0) && isNew(lv, 9));

		// 页尾加载第 2 页 (2 本), 页不满则页尾去掉; 第 10 行以后没有 "new" 标记
		View footer = lv.getChildAt(lv.getChildCount() - 1);
		assertEquals("加载更多", ((TextView) footer.findViewById(R.id.tv_msg)).getText().toString());
		// Page 2 brings only 2 magazines, fewer than the 10 of a full page, which is why the
		// footer is gone afterwards.
		footer.performClick();
		waitFor(() -> titles(lv).size() == 12);
		assertEquals("第1期 春装搭配指南", titles(lv).get(11));
		assertEquals(0, lv.getFooterViewsCount());
		assertEquals(View.GONE, row(lv, 10).findViewById(R.id.mark_box).getVisibility());
		assertFalse(isNew(lv, 11));

		// 第一行打开第一本杂志
		assertEquals(12, tap(lv, 0));

		// 下拉刷新重取第 1 页
		((ObjectNode) server.data().get("magazines").get(11)).put("main_title", "年终特刊");
		pullToRefresh(lv);
		assertEquals("年终特刊", titles(lv).get(0));
		// After the refresh the list holds one page again, so the footer comes back.
		assertEquals(1, lv.getFooterViewsCount());
		// The pull gesture must not have opened a magazine as a click.
		assertNull(nextStarted());

		// 排序: 人气, 再按时间
		String[][] choices = { { "人气▼", "第10期 节日礼物清单" }, { "时间▼", "年终特刊" } };
		int[] buttons = { R.id.btn_popularity, R.id.btn_time };
		for (int i = 0; i < 2; i++) {
			tab.findViewById(R.id.magazine_sort).performClick();
			Intent next = nextStarted();
			assertEquals(MagazineRightDialog.class.getName(), next.getComponent().getClassName());
			MagazineRightDialog dialog = launch(MagazineRightDialog.class, next);
			dialog.findViewById(buttons[i]).performClick();
			final String first = choices[i][1];
			// A new sort reloads page 1, so both the row count and the first title are awaited.
			waitFor(() -> titles(lv).size() == 10 && titles(lv).get(0).equals(first));
			assertEquals(choices[i][0], ((TextView) tab.findViewById(R.id.magazine_sort)).getText().toString());
			assertTrue(dialog.isFinishing());
		}
	}

	@Test
	@Config(qualifiers = "h470dp")
	public void fullSecondPageArrivingOffScreenKeepsListInStep() throws Exception {
		copies("magazines", 0, 8, 100);
		ListView lv = openTab().getListView();
		// With the short h470dp screen the footer scrolls out of view when the list goes back to
		// the top, which the helper relies on.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12);
		nextPageOffScreenThenTapFirstRow(lv);
		// 下拉头 + 20 本 + 页尾
		assertEquals(22, lv.getCount());
		assertEquals(ContactOurActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void everyOpenedMagazineLosesItsNewMark() throws Exception {
		ListView lv = openTab().getListView();
		waitFor(() -> titles(lv).size() == 10);
		// Opening Ids 12 and 11 records them as read. After the refresh redraws the rows, only row
		// 2 of the first three still shows the mark.
		assertEquals(12, tap(lv, 0));
		assertEquals(11, tap(lv, 1));
		pullToRefresh(lv);
		assertFalse(isNew(lv, 0));
		assertFalse(isNew(lv, 1));
		assertTrue(isNew(lv, 2));
	}

	@Test
	public void secondVisitShowsTheCachedPageWhenTheFetchGivesNothing() throws Exception {
		ListView first = openTab().getListView();
		waitFor(() -> titles(first).size() == 10);
		// An empty magazines array makes the second visit's fetch return nothing.
		server.data().putArray("magazines");
		ListView second = openTab().getListView();
		// The rows are checked straight after launch, before any wait, so they must come from the
		// cache.
		assertEquals(10, titles(second).size());
		assertEquals("第12期 年终购物盘点", titles(second).get(0));
		// 空的一页过后, 缓存的行仍在
		waitFor(() -> ((TextView) second.findViewById(R.id.head_lastUpdatedTextView)).length() > 0);
		assertEquals(10, titles(second).size());
	}
}
