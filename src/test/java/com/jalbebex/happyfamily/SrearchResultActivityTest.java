package com.jalbebex.happyfamily;

import static com.jalbebex.happyfamily.MainPageTest.awaitTasks;
import static com.jalbebex.happyfamily.MainPageTest.bg;
import static com.jalbebex.happyfamily.MainPageTest.inFrame;
import static com.jalbebex.happyfamily.MainPageTest.nextPage;
import static com.jalbebex.happyfamily.MainPageTest.nextPageOffScreenThenTapFirstRow;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetra.happyfamily.R;

import org.codehaus.jackson.node.ArrayNode;
import org.junit.Test;

public class SrearchResultActivityTest extends AppTestBase {

	/** 第 n 行 (表头之后) 的名字和现价 */
	static String row(ListView list, int n) {
		View v = list.getChildAt(n - list.getFirstVisiblePosition());
		return ((TextView) v.findViewById(R.id.goods_name)).getText() + " "
				+ ((TextView) v.findViewById(R.id.goods_now_price)).getText();
	}

	/** 从首页的第二个促销 (活动 1, type "") 进来 */
	private static SrearchResultActivity openEvent() throws Exception {
		NewMainActivity main = inFrame(NewMainActivity.class, new Intent());
		awaitTasks();
		((LinearLayout) main.findViewById(R.id.sp_box)).getChildAt(1).performClick();
		SrearchResultActivity event = launch(SrearchResultActivity.class, nextStarted());
		awaitTasks();
		return event;
	}

	@Test
	public void eventGoodsSortAndPage() throws Exception {
		SrearchResultActivity event = openEvent();
		ListView list = (ListView) event.findViewById(R.id.search_result_list);
		// 表头 + 10 件 + 页脚, 人气高的在前
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("丽人连衣裙 ￥398.00", row(list, 1));
		// 价格: 先高到低 (b), 再低到高 (a)
		View price = event.findViewById(R.id.btn_price);
		price.performClick();
		awaitTasks();
		assertEquals(R.drawable.jiage_hightolow, bg(event.findViewById(R.id.img_jiage)));
		assertEquals("绅士西装 ￥1599.00", row(list, 1));
		assertEquals("快跑羽绒服 ￥999.00", row(list, 2));
		price.performClick();
		awaitTasks();
		assertEquals(R.drawable.jiage_lowtohigh, bg(event.findViewById(R.id.img_jiage)));
		assertEquals("快跑运动裤 ￥159.00", row(list, 1));
		event.findViewById(R.id.btn_popularity).performClick();
		awaitTasks();
		assertEquals(R.drawable.jiantou, bg(event.findViewById(R.id.btn_jiantou)));
		assertEquals(View.VISIBLE, event.findViewById(R.id.renqi_line).getVisibility());
		assertEquals("丽人连衣裙 ￥398.00", row(list, 1));
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent detail = nextStarted();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(12, detail.getIntExtra("Id", 0));
		// 页脚取第二页: 剩下两件, 页脚去掉
		nextPage(list);
		assertEquals(13, list.getAdapter().getCount());
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void fullPageArrivingOffScreenKeepsListInStep() throws Exception {
		// 活动 1 再加 8 件商品: 共 20 件, 第二页也是满页
		for (int i = 0; i < 8; i++) {
			((ArrayNode) server.data().get("goods").get(i).get("events")).add(1);
		}
		SrearchResultActivity event = openEvent();
		ListView list = (ListView) event.findViewById(R.id.search_result_list);
		nextPageOffScreenThenTapFirstRow(list);
		assertEquals(22, list.getCount());
		assertEquals(12, nextStarted().getIntExtra("Id", 0));
		// 排序: 新的第 1 页还没到
		clickKeepsListInStep(event.findViewById(R.id.btn_price), list);
		assertEquals("绅士西装 ￥1599.00", row(list, 1));
	}
}
