/*
 * Checks the category grid, the brand grid and a category's goods list. categories and brands
 * launch their screens and wait for a given number of rows. A tap is judged by the extras of the
 * intent it starts. The last test fills the cache with one normal fetch and empties the server
 * lists. It then holds background tasks so relaunched screens can be read first from the cache,
 * and again after the empty fetch completes.
 */
package com.jalbebex.happyfamily;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.bribetra.happyfamily.R;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;

import java.util.concurrent.CountDownLatch;

/** 分类与品牌宫格, 分类商品 */
public class GoodsGridTest extends ShopTestBase {

	private static GridView categories() throws Exception {
		GridView grid = (GridView) launch(GoodsListActivity.class, new Intent()).findViewById(R.id.goods_gridview);
		// Six is the full category count in the fixture, so the wait returns only once every cell
		// is bound.
		waitRows(grid, 6);
		return grid;
	}

	private static GridView brands(int n) throws Exception {
		GridView grid = (GridView) launch(LohasFirstPartActivity.class, new Intent()).findViewById(R.id.goods_type_gridview);
		waitRows(grid, n);
		return grid;
	}

	@Test
	public void categoryTapOpensItsGoods() throws Exception {
		GridView grid = categories();
		assertEquals(asList("服装", "鞋包", "美妆", "珠宝首饰", "家居", "儿童用品"), texts(grid, R.id.title));
		tapItem(grid, 2);
		// Tapping position 2, the third cell, must pass that category's Id 3 to the goods type
		// screen.
		assertEquals(3, started(GoodsTypeActivity.class).getIntExtra("Id", 0));
	}

	@Test
	public void categoryGoodsSortAndPage() throws Exception {
		GoodsTypeActivity a = launch(GoodsTypeActivity.class, new Intent().putExtra("Id", 1));
		final ListView list = (ListView) a.findViewById(R.id.search_result_list);
		waitRows(list, 10);
		assertEquals("丽人连衣裙", texts(list, R.id.goods_name).get(0));
		assertEquals("￥398.00", texts(list, R.id.goods_now_price).get(0));
		assertEquals("￥568.00", texts(list, R.id.goods_original_price).get(0));
		// The first page holds 10 rows; the footer fetches the next page, bringing the total to
		// 12, with the two new goods at the end.
		tapFooter(list);
		waitRows(list, 12);
		assertEquals(asList("绅士西装", "绅士夹克"), texts(list, R.id.goods_name).subList(10, 12));
		// Two price clicks must put different goods first, so each wait checks the first row after
		// its click. Popularity then restores the original first row.
		a.findViewById(R.id.btn_price).performClick();
		waitFor(() -> texts(list, R.id.goods_name).indexOf("绅士西装") == 0);
		a.findViewById(R.id.btn_price).performClick();
		waitFor(() -> texts(list, R.id.goods_name).indexOf("快跑运动裤") == 0);
		a.findViewById(R.id.btn_popularity).performClick();
		waitFor(() -> texts(list, R.id.goods_name).indexOf("丽人连衣裙") == 0);
		tapItem(list, 2);
		assertEquals(23, started(GoodsDetailActivity.class).getIntExtra("Id", 0));
	}

	@Test
	public void brandTapOpensBrand() throws Exception {
		GridView grid = brands(19);
		assertEquals("雅芳美妆", texts(grid, R.id.brand).get(0));
		tapItem(grid, 0);
		Intent brand = started(GoodsBrandActivity.class);
		assertEquals(1, brand.getIntExtra("Id", 0));
		assertEquals("雅芳美妆", brand.getStringExtra("name"));
		// The cover image, content and date are handed over as extras, so the brand screen can
		// show them without another fetch.
		assertEquals("brand/1-cover.png", brand.getStringExtra("bigImage"));
		assertEquals("雅芳美妆位于一楼，主营护肤彩妆。", brand.getStringExtra("content"));
		assertEquals("2024-01-01", brand.getStringExtra("btime"));
	}

	@Test
	public void gridsShowCacheFirstAndWhenFetchIsEmpty() throws Exception {
		// 长名截成五个字加"..."
		((ObjectNode) server.data().get("brands").get(0)).put("name", "雅芳美妆旗舰店");
		categories();
		brands(19);
		server.data().putArray("categories");
		server.data().putArray("brands");
		// The rows read before slowServer is counted down are read while the fetch is held back,
		// so they must come from the cache filled by the two calls above.
		CountDownLatch slowServer = holdTasks();
		GridView cached = (GridView) launch(GoodsListActivity.class, new Intent()).findViewById(R.id.goods_gridview);
		assertEquals("美妆", texts(cached, R.id.title).get(2));
		cached = (GridView) launch(LohasFirstPartActivity.class, new Intent()).findViewById(R.id.goods_type_gridview);
		assertEquals("雅芳美妆旗...", texts(cached, R.id.brand).get(0));
		slowServer.countDown();
		// After release, the empty fetch must leave the cached rows in place rather than clear the
		// grids.
		assertEquals("美妆", texts(categories(), R.id.title).get(2));
		assertEquals("雅芳美妆旗...", texts(brands(19), R.id.brand).get(0));
	}
}
