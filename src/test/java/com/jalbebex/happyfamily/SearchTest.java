/*
 * Tests of SreachActivity's search box and its history for each search type, of goods search
 * results with sorting and paging, and of brand lists and brand goods pages, all read against
 * server.data(). Some tests first change that data, by copying rows, renaming one or blanking
 * offer fields, so that a page fills exactly or a special case shows. History is also read back
 * through dbHelper, to check that it was stored and not just displayed.
 */
package com.jalbebex.happyfamily;

import static com.jalbebex.happyfamily.MainPageTest.nextPageOffScreenThenTapFirstRow;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.util.RightDialog;
import com.jalbebex.happyfamily.util.dbHelper;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** 搜索页、搜索结果、品牌列表与品牌商品 */
public class SearchTest extends ShopTestBase {

	/**
	 * Goes through the same path as a user: text in sreach_edit, then the search button.
	 */
	private static void search(SreachActivity a, String key) {
		a.sreach_edit.setText(key);
		a.findViewById(R.id.btn_search).performClick();
	}

	@Test
	public void searchKeepsHistory() throws Exception {
		SreachActivity a = launch(SreachActivity.class, new Intent());
		ListView history = (ListView) a.findViewById(R.id.result_list);
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_result).getVisibility());
		// 空关键字不搜
		search(a, "  ");
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		search(a, "雅芳");
		assertEquals("雅芳", started(SreachGoodsActivity.class).getStringExtra("key"));
		search(a, "裙");
		assertEquals("裙", started(SreachGoodsActivity.class).getStringExtra("key"));
		assertEquals(View.VISIBLE, history.getVisibility());
		// The newest key is listed first.
		assertEquals(asList("裙", "雅芳"), texts(history, R.id.txt_key));

		// 点一行再搜一次
		history.getAdapter().getView(1, null, history).performClick();
		// Tapping a history row copies its key into the box and searches again.
		assertEquals("雅芳", a.sreach_edit.getText().toString());
		assertEquals("雅芳", started(SreachGoodsActivity.class).getStringExtra("key"));
		// Searching an existing key again does not add a second row to the database.
		assertEquals(2, dbHelper.getInstance(a).getSrechKeyTop20(0).size());

		// 删一行
		history.getAdapter().getView(0, null, history).findViewById(R.id.btn_del).performClick();
		assertEquals(asList("雅芳"), texts(history, R.id.txt_key));
		assertEquals("雅芳", dbHelper.getInstance(a).getSrechKeyTop20(0).get(0).getGoodsName());

		// 满十条才有"清除"尾
		for (int i = 1; i <= 9; i++) {
			// Nine new keys plus the one left make ten, the point at which the clear footer
			// appears.
			search(a, "k" + i);
		}
		assertEquals(10, texts(history, R.id.txt_key).size());
		assertEquals(1, history.getFooterViewsCount());
		tapFooterClear(history);
		// After clearing, the list is hidden and the empty placeholder is shown again.
		assertEquals(View.GONE, history.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_result).getVisibility());
		assertEquals(0, dbHelper.getInstance(a).getSrechKeyTop20(0).size());
	}

	private static void tapFooterClear(ListView list) {
		// The footer is at the last adapter position, and btn_clear lives inside it.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.btn_clear).performClick();
	}

	@Test
	public void typePickerSwitchesToBrands() throws Exception {
		SreachActivity a = launch(SreachActivity.class, new Intent());
		ListView history = (ListView) a.findViewById(R.id.result_list);
		search(a, "雅芳");
		nextStarted();
		a.findViewById(R.id.shop_type).performClick();
		// Launches the picker with the intent that shop_type started.
		RightDialog picker = launch(RightDialog.class, started(RightDialog.class));
		// Choosing brands finishes the picker and relabels the type button on the search page.
		picker.findViewById(R.id.btn_band).performClick();
		assertTrue(picker.isFinishing());
		assertEquals("品牌", a.shop_type.getText().toString());
		// 品牌的历史是空的
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_result).getVisibility());
		// Brand searches open BrandListActivity and record their keys in a history apart from the
		// goods history.
		search(a, "一楼");
		assertEquals("一楼", started(BrandListActivity.class).getStringExtra("key"));
		assertEquals(asList("一楼"), texts(history, R.id.txt_key));

		picker = launch(RightDialog.class, new Intent());
		picker.findViewById(R.id.btn_goods).performClick();
		assertEquals("商品", a.shop_type.getText().toString());
		// Switching back to goods brings back the goods history unchanged.
		assertEquals(asList("雅芳"), texts(history, R.id.txt_key));
		history.getAdapter().getView(0, null, history).performClick();
		started(SreachGoodsActivity.class);
	}

	@Test
	public void goodsResultsSortAndPage() throws Exception {
		SreachGoodsActivity a = launch(SreachGoodsActivity.class, new Intent().putExtra("key", "雅芳"));
		final ListView list = (ListView) a.findViewById(R.id.search_result_list);
		// 默认按人气
		waitRows(list, 10);
		// Popularity is the default order, so this row comes first without any sort click.
		assertEquals("雅芳面膜", texts(list, R.id.goods_name).get(0));
		tapFooter(list);
		waitRows(list, 11);
		// The second page is short, so the footer is removed.
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("雅芳护手霜", texts(list, R.id.goods_name).get(10));

		a.findViewById(R.id.btn_price).performClick();
		// The first price click re-sorts, and the list goes back to a single page of ten rows.
		waitFor(() -> texts(list, R.id.goods_name).indexOf("雅芳香水") == 0);
		assertEquals(10, rowCount(list));
		a.findViewById(R.id.btn_price).performClick();
		// A second price click reverses the order, leaving the lowest prices first.
		waitFor(() -> texts(list, R.id.goods_name).indexOf("雅芳护手霜") == 0);
		assertEquals(asList("39.00", "59.00", "69.00"), texts(list, R.id.goods_now_price).subList(0, 3));
		// 原价只在 is_price 为 0 时显示, 划线
		View row = list.getAdapter().getView(3, null, list);
		// The original price shows only when is_price is 0, and then it is struck through; row 1
		// hides it.
		TextView original = (TextView) row.findViewById(R.id.goods_original_price);
		assertEquals("79.00", original.getText().toString());
		assertEquals(View.VISIBLE, original.getVisibility());
		assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.goods_original_price).getVisibility());

		a.findViewById(R.id.btn_popularity).performClick();
		waitFor(() -> texts(list, R.id.goods_name).indexOf("雅芳面膜") == 0);
		tapItem(list, 2);
		Intent detail = started(GoodsDetailActivity.class);
		assertEquals(1, detail.getIntExtra("Id", -1));
		// Search results open the goods detail page with op 0; the brand page uses op 1.
		assertEquals(0, detail.getIntExtra("op", -1));
	}

	/** 满满的第 2 页在页脚不在屏上时到, 再点价格排序 (新的第 1 页到之前): 列表视图一直知道适配器的行数 */
	private static void pageTwoThenSort(Activity a, boolean sorts) throws Exception {
		ListView list = (ListView) a.findViewById(R.id.search_result_list);
		// The first page has to be in before the helper asks for the second.
		waitRows(list, 10);
		nextPageOffScreenThenTapFirstRow(list);
		// The full second page keeps the footer, and the ListView count must already include the
		// new rows.
		assertEquals(22, list.getCount());
		// Consumes the detail page that the helper's tap started.
		started(GoodsDetailActivity.class);
		// The brand page is only paged, not re-sorted.
		if (sorts) {
			clickKeepsListInStep(a.findViewById(R.id.btn_price), list);
			waitRows(list, 10);
		}
	}

	@Test
	public void fullSecondPagesAndSortsKeepListsInStep() throws Exception {
		// 雅芳美妆 (品牌 1, 分类 3) 再加 9 件: 共 20 件
		copies("goods", 0, 9, 100);
		pageTwoThenSort(launch(SreachGoodsActivity.class, new Intent().putExtra("key", "雅芳")), true);
		pageTwoThenSort(launch(GoodsTypeActivity.class, new Intent().putExtra("Id", 3)), true);
		pageTwoThenSort(launch(GoodsBrandActivity.class, brandIntent(1, "满300减50", "2024-01-01")), false);
	}

	@Test
	public void keywordsAreSentWhole() throws Exception {
		// Copies one goods row and gives the copy at index 33 a name with an ampersand and a
		// space; both must reach the server intact for the search to match only that row.
		copies("goods", 0, 1, 100);
		((ObjectNode) server.data().get("goods").get(33)).put("name", "H&M 衬衫");
		// The same is done for brands, with the copy at index 19.
		copies("brands", 0, 1, 100);
		((ObjectNode) server.data().get("brands").get(19)).put("name", "H&M 快时尚");
		ListView goods = (ListView) launch(SreachGoodsActivity.class, new Intent().putExtra("key", "H&M 衬衫")).findViewById(R.id.search_result_list);
		waitRows(goods, 1);
		assertEquals(asList("H&M 衬衫"), texts(goods, R.id.goods_name));
		ListView brands = (ListView) launch(BrandListActivity.class, new Intent().putExtra("key", "H&M")).findViewById(R.id.brand_list);
		waitRows(brands, 1);
		assertEquals(asList("H&M 快时尚"), texts(brands, R.id.goods_name));
	}

	@Test
	public void brandResultsPageAndOpenBrand() throws Exception {
		BrandListActivity a = launch(BrandListActivity.class, new Intent().putExtra("key", "一楼"));
		ListView list = (ListView) a.findViewById(R.id.brand_list);
		waitRows(list, 10);
		assertEquals("雅芳美妆", texts(list, R.id.goods_name).get(0));
		assertEquals("雅芳美妆位于一楼，主营护肤彩妆。", texts(list, R.id.goods_info).get(0));
		// The brand's start and end times are joined with " ~ ".
		assertEquals("2024-01-01 ~ 2025-12-31", texts(list, R.id.goods_time).get(0));
		tapFooter(list);
		waitRows(list, 11);
		assertEquals("星河饰品", texts(list, R.id.goods_name).get(10));
		assertEquals(0, list.getFooterViewsCount());

		tapItem(list, 1);
		Intent brand = started(GoodsBrandActivity.class);
		// The tapped brand's fields travel as extras, which brandIntent reproduces for direct
		// launches.
		assertEquals(1, brand.getIntExtra("Id", 0));
		assertEquals("雅芳美妆", brand.getStringExtra("name"));
		assertEquals("brand/1-cover.png", brand.getStringExtra("bigImage"));
		assertEquals("2025-12-31", brand.getStringExtra("etime"));
	}

	/**
	 * Builds the extras that GoodsBrandActivity reads; only content and btime vary, since these
	 * two decide whether the date line shows.
	 */
	private static Intent brandIntent(int id, String content, String btime) {
		return new Intent().putExtra("Id", id).putExtra("name", "雅芳美妆").putExtra("bigImage", "brand/1-cover.png")
				.putExtra("content", content).putExtra("btime", btime).putExtra("etime", "2025-12-31");
	}

	private static TextView header(GoodsBrandActivity a, int id) {
		ListView list = (ListView) a.findViewById(R.id.search_result_list);
		// The brand header is adapter position 0 of the goods list.
		return (TextView) list.getAdapter().getView(0, null, list).findViewById(id);
	}

	@Test
	public void brandShowsOfferAndGoods() throws Exception {
		GoodsBrandActivity a = launch(GoodsBrandActivity.class, brandIntent(1, "满300减50", "2024-01-01"));
		ListView list = (ListView) a.findViewById(R.id.search_result_list);
		waitRows(list, 10);
		assertEquals("雅芳美妆", header(a, R.id.txt_brand_name).getText().toString());
		assertEquals("满300减50", header(a, R.id.txt_activity_info).getText().toString());
		assertEquals("2024-01-01 ~ 2025-12-31", header(a, R.id.txt_activity_time).getText().toString());
		// 按人气排
		assertEquals("雅芳面膜", texts(list, R.id.goods_name).get(0));
		assertEquals("￥79.00", texts(list, R.id.goods_now_price).get(0));
		assertEquals("￥99.00", texts(list, R.id.goods_original_price).get(0));
		tapFooter(list);
		waitRows(list, 11);
		assertEquals("雅芳护手霜", texts(list, R.id.goods_name).get(10));
		tapItem(list, 11);
		Intent detail = started(GoodsDetailActivity.class);
		assertEquals(11, detail.getIntExtra("Id", 0));
		// The brand page opens the detail page with op 1, unlike search results.
		assertEquals(1, detail.getIntExtra("op", -1));
	}

	@Test
	public void noOfferHidesDates() throws Exception {
		// 品牌列表: 优惠文字为"暂无优惠信息"或开始时间为"0"时不显示日期
		((ObjectNode) server.data().get("brands").get(0)).put("content", "暂无优惠信息");
		((ObjectNode) server.data().get("brands").get(7)).put("begin_time", "0");
		// This key matches exactly the two brands changed above.
		BrandListActivity list = launch(BrandListActivity.class, new Intent().putExtra("key", "美"));
		ListView rows = (ListView) list.findViewById(R.id.brand_list);
		waitRows(rows, 2);
		assertEquals(asList("雅芳美妆", "彩虹美甲"), texts(rows, R.id.goods_name));
		// The date text is empty both for the no-offer text and for a start time of "0".
		assertEquals(asList("", ""), texts(rows, R.id.goods_time));

		GoodsBrandActivity a = launch(GoodsBrandActivity.class, brandIntent(1, "暂无优惠信息", "2024-01-01"));
		waitRows((ListView) a.findViewById(R.id.search_result_list), 10);
		assertEquals("", header(a, R.id.txt_activity_time).getText().toString());
		// A start time of "0" hides the date line on the brand page as well.
		a = launch(GoodsBrandActivity.class, brandIntent(1, "满300减50", "0"));
		waitRows((ListView) a.findViewById(R.id.search_result_list), 10);
		assertEquals("", header(a, R.id.txt_activity_time).getText().toString());
	}
}
