/*
 * Tests of the pages opened from the member centre: follows, orders and their items, prizes, and
 * settings with the version check. It reuses the helpers from MemberActivityTest and the paging
 * helper from MainPageTest. The paging checks require the ListView's count to stay equal to
 * headers plus loaded rows plus footers after each page arrives, with the "more" footer removed
 * once the last, partial page is in. The settings tests do not log in.
 */
package com.jalbebex.happyfamily;

import static com.jalbebex.happyfamily.MainPageTest.nextPageOffScreenThenTapFirstRow;
import static com.jalbebex.happyfamily.MemberActivityTest.click;
import static com.jalbebex.happyfamily.MemberActivityTest.confirm;
import static com.jalbebex.happyfamily.MemberActivityTest.login;
import static com.jalbebex.happyfamily.MemberActivityTest.memberCentre;
import static com.jalbebex.happyfamily.MemberActivityTest.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetra.happyfamily.R;

import cn.sharesdk.framework.Platform;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** 会员中心的各个入口: 关注、消费记录、奖品、设置 */
public class MemberPagesTest extends AppTestBase {

	/** 在会员中心点入口, 启动它打开的页面 */
	static <T extends Activity> T open(int entry, Class<T> cls) throws Exception {
		// Builds a new member centre on each call, so any login has to happen before.
		click(memberCentre().get(), entry);
		Intent next = nextStarted();
		// Checks the target class before launching, so a wrong entry fails here rather than inside
		// the launched page.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return launch(cls, next);
	}

	/** 点列表底部 "更多", 等下一页加到 rows 里; 列表 (getCount) 要知道新加的行 */
	static void nextPage(final ListView list, final List<?> rows, final int expected, int footers) throws Exception {
		// The footer sits at the last adapter position; the view fetched there is clicked to
		// request the next page.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertTrue(footer.performClick());
		// Waits on the backing list first, then checks that the ListView agrees. For example, one
		// header, 20 rows and one footer give a count of 22.
		waitFor(() -> rows.size() == expected);
		assertEquals(footers, list.getFooterViewsCount());
		assertEquals(list.getHeaderViewsCount() + expected + footers, list.getCount());
	}

	static Intent tap(ListView list, int position) {
		// Clicks with a null view and id 0. Positions include the headers, so on a list with a
		// header, position 0 is the header.
		list.performItemClick(null, position, 0);
		return nextStarted();
	}

	@Test
	public void followsPageTwoAndOpenGoods() throws Exception {
		// 关注 22 件: 第 2 页满 10 行, 第 3 页 2 行
		ArrayNode follows = (ArrayNode) server.data().path("members").get(0).path("follows");
		// Appends ten goods ids to the first member's follows array, bringing it to the count the
		// test expects.
		for (int id : new int[] { 2, 4, 5, 6, 8, 10, 11, 13, 15, 16 }) {
			follows.add(id);
		}
		login("8000001", "110101198001011234");
		final FollowAndConsumeActivity follow = open(R.id.btn_follow, FollowAndConsumeActivity.class);
		final ListView list = (ListView) follow.findViewById(R.id.search_result_list);
		// An adapter is set only once the first page has loaded.
		waitFor(() -> follow.adapter != null);
		// One header, ten rows and one footer.
		assertEquals(12, list.getCount());
		// 表头不是商品
		assertNull(tap(list, 0));
		// The second page is full, so the footer stays; the third page is short, so it removes the
		// footer.
		nextPage(list, follow.list, 20, 1);
		nextPage(list, follow.list, 22, 0);
		// With one header, position 13 is row 12, the third row of the second page.
		Intent detail = tap(list, 13);
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("Id", 0));
	}

	@Test
	public void ordersBetweenPickedDatesAndTheirItems() throws Exception {
		login("8000001", "110101198001011234");
		final ConsumeInfoActivity orders = open(R.id.my_order, ConsumeInfoActivity.class);
		EditText begin = (EditText) orders.findViewById(R.id.edit_begin_time), end = (EditText) orders.findViewById(R.id.edit_end_time);
		// Clearing the start field must stop the search with a toast before any request is sent.
		begin.setText("");
		click(orders, R.id.btn_l_sreach);
		assertEquals("请填写起始时间!", ShadowToast.getTextOfLatestToast());

		// Month 5 is the sixth month; the fields show it as year.month.day, with two-digit month
		// and day.
		pickDate(begin, 2024, 5, 1);
		pickDate(end, 2024, 5, 30);
		assertEquals("2024.06.01", begin.getText().toString());
		assertEquals("2024.06.30", end.getText().toString());
		click(orders, R.id.btn_l_sreach);
		final ListView list = (ListView) orders.findViewById(R.id.search_result_list);
		// Waits until the adapter exists and holds the four orders in the picked range.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		// 再查一次: 结果到之前, 列表不变
		clickKeepsListInStep(orders.findViewById(R.id.btn_l_sreach), list);
		// The date and order code of the tapped row travel to the detail page as extras.
		Intent row = tap(list, 3);
		assertEquals(ConsumeInfoDetailActivity.class.getName(), row.getComponent().getClassName());
		assertEquals("2024.06.01 11:05", row.getStringExtra("date"));
		assertEquals("SP0001", row.getStringExtra("code"));

		ConsumeInfoDetailActivity detail = launch(ConsumeInfoDetailActivity.class, row);
		final LinearLayout box = (LinearLayout) detail.findViewById(R.id.sub_box);
		// The detail page adds its rows as children of sub_box instead of using a list, so the
		// wait counts children: the shop, a goods line, a price and the total.
		waitFor(() -> box.getChildCount() == 4);
		assertEquals("雅芳美妆", ((TextView) box.getChildAt(0).findViewById(R.id.shop_name)).getText().toString());
		assertEquals("商品名称: 雅芳面膜", ((TextView) box.getChildAt(1).findViewById(R.id.goods_name)).getText().toString());
		assertEquals("￥119.00", ((TextView) box.getChildAt(2).findViewById(R.id.goods_price)).getText().toString());
		assertEquals("￥356.00", ((TextView) box.getChildAt(3).findViewById(R.id.total_price)).getText().toString());
	}

	@Test
	public void prizesPageTwoAndDetailTitle() throws Exception {
		// 再加 7 个奖品: 共 20 个, 第 2 页也是满页
		copies("prizes", 0, 7, 100);
		login("8000001", "110101198001011234");
		final PrizeActivity prizes = open(R.id.btn_prize, PrizeActivity.class);
		final ListView list = (ListView) prizes.findViewById(R.id.search_result_list);
		waitFor(() -> prizes.adapter != null);
		// Header, ten prizes and the "more" footer.
		assertEquals(12, list.getCount());
		nextPageOffScreenThenTapFirstRow(list);
		// The second page is full, so the footer stays: one header, 20 rows and one footer.
		assertEquals(22, list.getCount());
		// Consumes the detail page that the paging helper opened by tapping the first row.
		assertEquals(PrizeDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
		Intent detail = tap(list, 11);
		assertEquals(PrizeDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Position 11, after the header, is prize index 10, whose id extra is passed as the string
		// "11".
		JsonNode prize = server.data().path("prizes").get(10);
		assertEquals("11", detail.getStringExtra("id"));
		PrizeDetailActivity page = launch(PrizeDetailActivity.class, detail);
		assertEquals(prize.path("name").asText(), ((TextView) page.findViewById(R.id.prize_title)).getText().toString());
		assertEquals(prize.path("content").asText(), ((TextView) page.findViewById(R.id.prize_info)).getText().toString());
	}

	@Test
	public void settingsPagesWeiboFollowAndCache() throws Exception {
		SettingActivity setting = open(R.id.btn_setting, SettingActivity.class);
		int[] ids = { R.id.btn_feedback, R.id.btn_contact_our, R.id.btn_about_us };
		// ops is parallel to ids: each settings entry opens ContactOurActivity with its own op
		// value.
		int[] ops = { 3, 0, 1 };
		for (int i = 0; i < ids.length; i++) {
			click(setting, ids[i]);
			Intent next = nextStarted();
			assertEquals(ContactOurActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(ops[i], next.getIntExtra("op", -1));
		}

		click(setting, R.id.btn_follow_me);
		// The follow result arrives as a main-thread message, so the looper is idled before the
		// toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("关注成功!", ShadowToast.getTextOfLatestToast());
		// A second follow must report that the account is already followed, not follow again.
		click(setting, R.id.btn_follow_me);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您已关注!", ShadowToast.getTextOfLatestToast());
		// 网络出错: 错误没有消息
		setting.onError(null, Platform.ACTION_FOLLOWING_USER, new Throwable());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ShadowToast.getTextOfLatestToast());

		File cached = new File(setting.getCacheDir(), "img/a.png");
		cached.getParentFile().mkdirs();
		// createNewFile and setLastModified both have to succeed, or the cache check below would
		// prove nothing.
		assertTrue(cached.createNewFile() && cached.setLastModified(System.currentTimeMillis() - 60000));
		click(setting, R.id.btn_clear_cache);
		assertFalse(cached.exists());
		assertEquals("缓存清除成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionCheckComparesWithInstalledVersion() throws Exception {
		SettingActivity setting = open(R.id.btn_setting, SettingActivity.class);
		click(setting, R.id.btn_version);
		// With the server's version equal to the installed one, only a toast appears and no
		// dialog.
		waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// Once the server reports a newer version, a dialog is shown; confirming it starts an
		// ACTION_VIEW for the package built from that version number.
		server.setLatestVersion("1.1");
		click(setting, R.id.btn_version);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:18080/upgrade/happyfamily-1.1.apk", view.getDataString());
	}
}
