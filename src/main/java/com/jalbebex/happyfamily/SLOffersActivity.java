/*
 * Shows five image tiles and opens a different screen for each. Tiles 1 and 5 both start
 * SlWebviewActivity, told apart by a "pagId" extra of "1" or "5", while tiles 2 to 4 start their
 * own activities with no extras. Each tile gets its own OnClickbtn carrying the tile number.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bribetra.happyfamily.R;

/**
 * 商城列表页，招商惠、房屋置业、装修保养、美容健康组成的列表
 */
public class SLOffersActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine_list_layout);

		
			ImageView sl1 = (ImageView) findViewById(R.id.sl1);
			ImageView sl2 = (ImageView) findViewById(R.id.sl2);
			ImageView sl3 = (ImageView) findViewById(R.id.sl3);
			ImageView sl4 = (ImageView) findViewById(R.id.sl4);
			ImageView sl5= (ImageView) findViewById(R.id.sl5);

		
		
	
			sl1.setOnClickListener(new OnClickbtn(1));
			sl2.setOnClickListener(new OnClickbtn(2));
			sl3.setOnClickListener(new OnClickbtn(3));
			sl4.setOnClickListener(new OnClickbtn(4));
			sl5.setOnClickListener(new OnClickbtn(5));
	
	}

	
	/**
	 * Listener that remembers which tile it belongs to; a tag outside 1 to 5 makes onClick do
	 * nothing.
	 */
	private class OnClickbtn implements View.OnClickListener {
		int tag = 0;
		public OnClickbtn(int tag) {
			this.tag = tag;
		}

		@Override
		public void onClick(View view) {
			// A fresh Intent is built for each click, so extras never carry over between tiles.
			Intent intent = new Intent();
			switch (tag) {

			case 1:
				intent.putExtra("pagId", "1");// 招商惠
				intent.setClass(SLOffersActivity.this, SlWebviewActivity.class);
				SLOffersActivity.this.startActivity(intent);
				break;
			case 2:
				intent.setClass(SLOffersActivity.this, SlTwoActivity.class);   //房屋置业
				SLOffersActivity.this.startActivity(intent);
				break;
			case 3:
				intent.setClass(SLOffersActivity.this, SlThreeActivity.class);  //装修保养
				SLOffersActivity.this.startActivity(intent);
				break;
			case 4:
				intent.setClass(SLOffersActivity.this, SlFourActivity.class);  //美容健康
				SLOffersActivity.this.startActivity(intent);
				break;
			case 5:
				intent.putExtra("pagId", "5");  //商城智能装修
				intent.setClass(SLOffersActivity.this, SlWebviewActivity.class);
				SLOffersActivity.this.startActivity(intent);
				break;
			}
		}
	}
}
