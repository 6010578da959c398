/*
 * Covers the floor column on the first tab and the floor page it opens. A floor opens
 * FloorActivity with a paged brand list. The column falls back to cached floors when the server
 * returns none. A full second page arriving while off screen keeps the list in step.
 */
package com.jalbebex.happyfamily;

import static com.jalbebex.happyfamily.MainPageTest.awaitTasks;
import static com.jalbebex.happyfamily.MainPageTest.inFrame;
import static com.jalbebex.happyfamily.MainPageTest.nextPage;
import static com.jalbebex.happyfamily.MainPageTest.nextPageOffScreenThenTapFirstRow;
import static com.jalbebex.happyfamily.MainPageTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetra.happyfamily.R;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;

public class FloorActivityTest extends AppTestBase {

	/**
	 * Index is zero-based; the column's child 0 is not a floor, hence index + 1.
	 */
	private static FloorActivity openFloor(int index) throws Exception {
		ActivityActivity floors = inFrame(ActivityActivity.class, new Intent());
		LinearLayout column = (LinearLayout) floors.findViewById(R.id.type_box);
		// Waits after finding the column so the floors have loaded into it before the tap.
		awaitTasks();
		column.getChildAt(index + 1).performClick();
		Intent floor = nextStarted();
		assertEquals(FloorActivity.class.getName(), floor.getComponent().getClassName());
		FloorActivity activity = launch(FloorActivity.class, floor);
		awaitTasks();
		return activity;
	}

	@Test
	public void floorColumnOpensFloorBrandsPaged() throws Exception {
		ActivityActivity floors = inFrame(ActivityActivity.class, new Intent());
		LinearLayout column = (LinearLayout) floors.findViewById(R.id.type_box);
		awaitTasks();
		// One leading child plus six floors.
		assertEquals(7, column.getChildCount());
		View first = column.getChildAt(1);
		assertEquals("一楼 化妆品·珠宝", ((TextView) first.findViewById(R.id.info)).getText().toString());
		first.performClick();
		Intent intent = nextStarted();
		assertEquals(FloorActivity.class.getName(), intent.getComponent().getClassName());
		FloorActivity floor = launch(FloorActivity.class, intent);
		ListView list = (ListView) floor.findViewById(R.id.floor_list);
		awaitTasks();
		assertEquals("一楼 化妆品·珠宝", text(floor, R.id.txt_brand_name));
		assertEquals("国际美妆、黄金珠宝、钟表眼镜", text(floor, R.id.txt_activity_info));
		// 表头 + 10 个品牌 + 页脚
		assertEquals(12, list.getAdapter().getCount());
		// Position 1 is the first brand, because position 0 is the header.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent brand = nextStarted();
		assertEquals(GoodsBrandActivity.class.getName(), brand.getComponent().getClassName());
		assertEquals(1, brand.getIntExtra("Id", 0));
		assertEquals("雅芳美妆", brand.getStringExtra("name"));
		assertEquals("brand/1-cover.png", brand.getStringExtra("bigImage"));
		// 第二页剩一个, 页脚去掉
		nextPage(list);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void columnFallsBackToCachedFloorsWhenServerHasNone() throws Exception {
		inFrame(ActivityActivity.class, new Intent());
		awaitTasks();
		// Empties the server's floors after a first load, so the second build must use what that
		// load stored.
		server.data().putArray("floors");
		ActivityActivity floors = inFrame(ActivityActivity.class, new Intent());
		awaitTasks();
		LinearLayout column = (LinearLayout) floors.findViewById(R.id.type_box);
		assertEquals(7, column.getChildCount());
		assertEquals("一楼 化妆品·珠宝", ((TextView) column.getChildAt(1).findViewById(R.id.info)).getText().toString());
	}

	@Test
	public void fullPageArrivingOffScreenKeepsListInStep() throws Exception {
		// 一楼再加 9 个品牌: 共 20 个, 第二页也是满页
		ArrayNode brands = (ArrayNode) server.data().get("brands");
		// Clones of brand 0 with ids 101 to 109, so they share its floor.
		for (int id = 101; id <= 109; id++) {
			ObjectNode brand = brands.addObject();
			brand.putAll((ObjectNode) brands.get(0));
			brand.put("id", id);
		}
		FloorActivity floor = openFloor(0);
		ListView list = (ListView) floor.findViewById(R.id.floor_list);
		nextPageOffScreenThenTapFirstRow(list);
		// The header, 20 brands and the footer after a full second page.
		assertEquals(22, list.getCount());
		Intent brand = nextStarted();
		assertEquals(GoodsBrandActivity.class.getName(), brand.getComponent().getClassName());
		// The tap opened the first brand, not a row shifted by the late page.
		assertEquals(1, brand.getIntExtra("Id", 0));
	}
}
