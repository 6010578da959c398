package com.jalbebex.happyfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/** 搜索/品牌/商品页测试的公共部分 */
public abstract class ShopTestBase extends AppTestBase {

	@Before
	public void freshApp() throws Exception {
		// 进程内的静态状态: 搜索类型
		SreachActivity.type = 0;
	}

	/** 列表的数据行数 (不含头尾) */
	static int rowCount(AdapterView<?> list) {
		int n = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
		if (list instanceof ListView) {
			n -= ((ListView) list).getHeaderViewsCount() + ((ListView) list).getFooterViewsCount();
		}
		return n;
	}

	/** 列表的数据行 (不含头尾) 中 id 所指文字 */
	static List<String> texts(AdapterView<?> list, int id) {
		int from = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		List<String> out = new ArrayList<String>();
		for (int i = from; i < from + rowCount(list); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** 等列表显示 n 行数据 */
	static void waitRows(final AdapterView<?> list, final int n) throws Exception {
		waitFor(() -> rowCount(list) == n);
	}

	/** 点第 position 项 (含列表头) */
	static void tapItem(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** 点列表尾 (加载下一页) */
	static void tapFooter(ListView list) {
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	static Intent started(Class<?> cls) {
		Intent intent = nextStarted();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
