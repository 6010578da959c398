/*
 * Runs the gift screen for a given pagId and checks what the grid shows and the detail screen that
 * a cell opens. grid launches the screen and waits until cells exist. cell flattens one cell into
 * a "name marks score" string, so a single assertEquals can check a whole cell. tap clicks a cell,
 * checks that the started intent targets the prize detail screen, and launches that screen with
 * the same intent. The test compares pagId 6 with pagId 1, then checks the detail pager, dots and
 * text against the server data.
 */
package com.jalbebex.happyfamily;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetra.happyfamily.R;

import org.junit.Test;

public class GiftActivityTest extends AppTestBase {

	private static GridView grid(String pagId) throws Exception {
		GiftActivity gift = launch(GiftActivity.class, new Intent().putExtra("pagId", pagId));
		final GridView grid = (GridView) gift.findViewById(R.id.search_result_list);
		// Cells only appear once the prize data has been bound and laid out, so returning earlier
		// would hand cell a grid whose getChildAt returns null.
		waitFor(() -> grid.getChildCount() > 0);
		return grid;
	}

	/** 格子里的名字, 普/金/钻卡标记 (+ 可见, - 不可见) 和积分 */
	private static String cell(GridView grid, int i) {
		View v = grid.getChildAt(i);
		String marks = "";
		// The id order fixes the mark order. For example, "--+" means only cardz is visible, and
		// "+++" means all three are. Any visibility other than VISIBLE, GONE included, counts as
		// "-".
		for (int id : new int[] { R.id.cardp, R.id.cardj, R.id.cardz }) {
			marks += v.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-";
		}
		return ((TextView) v.findViewById(R.id.prize_name)).getText() + " " + marks + " "
				+ ((TextView) v.findViewById(R.id.prize_score)).getText();
	}

	private static PrizeDetailActivity tap(GridView grid, int i) {
		// The click is only observed through the intent it starts, so the detail activity is
		// launched here with that same intent rather than through a real screen switch.
		grid.performItemClick(grid.getChildAt(i), i, 0);
		Intent detail = nextStarted();
		assertEquals(PrizeDetailActivity.class.getName(), detail.getComponent().getClassName());
		return launch(PrizeDetailActivity.class, detail);
	}

	@Test
	public void prizesByCardLevelOpenTheirDetail() throws Exception {
		// 全部 (6): 钻卡礼只标钻卡, 金卡礼标金钻, 普卡礼三个都标
		GridView all = grid("6");
		// pagId 6 yields all 13 prizes, while pagId 1 below narrows the list to 3.
		assertEquals(13, all.getAdapter().getCount());
		assertEquals("保温杯 --+ 积分:500", cell(all, 0));
		assertEquals("雨伞 -++ 积分:800", cell(all, 1));
		assertEquals("购物袋 +++ 积分:300", cell(all, 2));
		PrizeDetailActivity cup = tap(all, 0);
		// The image pager and the dot row must have the same count, one dot per image.
		assertEquals(3, ((ViewPager) cup.findViewById(R.id.vp)).getAdapter().getCount());
		assertEquals(3, ((LinearLayout) cup.findViewById(R.id.dot_box)).getChildCount());
		assertEquals("积分:500", ((TextView) cup.findViewById(R.id.prize_score)).getText().toString());
		assertEquals("保温杯", ((TextView) cup.findViewById(R.id.prize_title)).getText().toString());
		// The expected description is read from the first prize's content field in the server
		// data, so the check follows any edit to that fixture.
		assertEquals(server.data().get("prizes").get(0).get("content").getTextValue(),
				((TextView) cup.findViewById(R.id.prize_info)).getText().toString());
		// 普卡礼 (1): 只有 explains 为 1 的三件; 购物袋只有第二张图
		GridView pk = grid("1");
		assertEquals(3, pk.getAdapter().getCount());
		assertEquals("购物袋 +++ 积分:300", cell(pk, 0));
		assertEquals("护手霜小样 +++ 积分:200", cell(pk, 1));
		PrizeDetailActivity bag = tap(pk, 0);
		assertEquals(2, ((ViewPager) bag.findViewById(R.id.vp)).getAdapter().getCount());
	}
}
