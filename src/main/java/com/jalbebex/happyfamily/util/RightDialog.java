/*
 * Shows two choices for the search page. Tapping the goods row or the brand row writes type 0 or 1
 * and its label into SreachActivity's static fields, asks it to load that type's cache, then
 * closes. A touch outside the rows closes it and changes nothing.
 */
package com.jalbebex.happyfamily.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.SreachActivity;

/**
 * 搜索类型选择(商品/品牌), 以对话框样式显示; 通过静态引用写回搜索页
 */
public class RightDialog extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.right_dialog_layout);

		LinearLayout btn_goods = (LinearLayout) findViewById(R.id.btn_goods);
		btn_goods.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				select(0, "商品");
			}
		});

		LinearLayout btn_band = (LinearLayout) findViewById(R.id.btn_band);
		btn_band.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				select(1, "品牌");
			}
		});
	}

	// 0搜索商品，1搜索品牌
	private void select(int type, String text) {
		SreachActivity.type = type;
		// SreachActivity._activity must hold a live instance here; if it is null this line throws
		// and finish() is never reached.
		SreachActivity._activity.shop_type.setText(text);
		SreachActivity._activity.getTypeCache(type);
		finish();
	}

	/**
	 * 点击按钮以外的地方关闭, 不改变类型
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
