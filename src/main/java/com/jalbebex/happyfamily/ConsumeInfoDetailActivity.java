/*
 * Shows the line items of one consumption record. onCreate reads the shop name, time, price, date
 * and shop code from extras set by the list screen, then runs ConsumeInfoTask. That task queries
 * MethodService with the member's openId and card number from preferences, plus the date and code.
 * dispalyList fills sub_box with a header, one row per item and a footer carrying the passed
 * total. A null or empty result shows a toast and leaves the box empty.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.dao.MethodService;
import com.jalbebex.happyfamily.entity.ConsumeInfoEntity;

import java.util.ArrayList;
import java.util.HashMap;

public class ConsumeInfoDetailActivity extends Activity {

	LinearLayout sub_box;
	ArrayList<ConsumeInfoEntity> list;
	SharedPreferences share;
	String code;
	String date;
	String shopPlace;
	String time;
	String totalPrice;
	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_info_detail_layout);

		share = getSharedPreferences("happlyfamily",
				Context.MODE_PRIVATE);
		sub_box = (LinearLayout) findViewById(R.id.sub_box);

		// These keys must match the extras put by ConsumeInfoActivity.
		code = getIntent().getExtras().getString("code");
		date = getIntent().getExtras().getString("date");
		shopPlace = getIntent().getExtras().getString("place");
		time = getIntent().getExtras().getString("time");
		totalPrice = getIntent().getExtras().getString("price");

		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				ConsumeInfoDetailActivity.this.finish();
			}
		});

		// The query starts at once; nothing shows in sub_box until it returns.
		ConsumeInfoTask task = new ConsumeInfoTask();
		task.execute();
	}

	public void dispalyList(ArrayList<ConsumeInfoEntity> entityList) {

		if (entityList == null || entityList.size() == 0) {
			Toast.makeText(ConsumeInfoDetailActivity.this, "数据读取失败!",Toast.LENGTH_LONG).show();
			return;
		}

		// The header uses the shop name and time from the intent, not from the query rows.
		LinearLayout top = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.top_layout,null);
		TextView shopName = (TextView) top.findViewById(R.id.shop_name);
		TextView orderTime = (TextView) top.findViewById(R.id.order_time);
		shopName.setText(shopPlace);
		orderTime.setText(time);
		sub_box.addView(top);

		// Rows are added below the header in the order returned.
		for (ConsumeInfoEntity entity : entityList) {
			LinearLayout item = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.consume_info_detail_item_layout, null);
			TextView goods_name = (TextView) item
					.findViewById(R.id.goods_name);
			TextView goods_count = (TextView) item
					.findViewById(R.id.goods_count);
			TextView goods_price = (TextView) item
					.findViewById(R.id.goods_price);

			goods_name.setText("商品名称: " + entity.getShopName());
			goods_count.setText("商品数量: " + entity.getShopCode());
			goods_price.setText("￥" + entity.getConsumeMoney());
			sub_box.addView(item);
		}
		
		RelativeLayout bottom = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.bottom_layout,null);
		TextView total_price = (TextView) bottom.findViewById(R.id.total_price);
		// The total is the price passed in from the list, not a sum of the item prices.
		total_price.setText("￥" + totalPrice);
		sub_box.addView(bottom);
		
	}


	class ConsumeInfoTask extends
			AsyncTask<String, android.R.integer, ArrayList<ConsumeInfoEntity>> {

		@Override
		protected ArrayList<ConsumeInfoEntity> doInBackground(String... params) {

			ArrayList<ConsumeInfoEntity> list;
			HashMap<String, String> map = new HashMap<String, String>();
			// Sent as a decimal string, or "0" when openId is unset.
			map.put("openid", String.valueOf(share
					.getInt("openId", 0)));
			map.put("cardno", share.getString("no", ""));
			// saledate is the record's shopping time string, and comcode is its shop code.
			map.put("saledate", date);
			map.put("comcode", code);

			list = MethodService.getConsumeInfoDetil(map);

			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<ConsumeInfoEntity> result) {
			super.onPostExecute(result);
			// Runs on the main thread, so dispalyList can add views to sub_box.
			dispalyList(result);
		}

	}
}
