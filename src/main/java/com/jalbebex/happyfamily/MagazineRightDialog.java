/*
 * Sort menu for the magazine list. Each button writes an arrow label into the list screen's
 * magazine_sort text, calls getTypeDate with a sort key, and closes the menu. It reaches the list
 * through the static MagazineListActivity._MagazineListActivity field, so that field must point at
 * a live list screen when a button is tapped.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bribetra.happyfamily.R;

public class MagazineRightDialog extends Activity{
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazine_right_dialog_layout);
		
		LinearLayout btn_time = (LinearLayout)findViewById(R.id.btn_time);
		btn_time.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				MagazineListActivity._MagazineListActivity.magazine_sort.setText("时间▼");
				// "time" sorts by date and "click_count" below sorts by popularity; the label and
				// the key must change together.
				MagazineListActivity._MagazineListActivity.getTypeDate("time");
				finish();
			}
		});
		
		LinearLayout btn_popularity = (LinearLayout)findViewById(R.id.btn_popularity);
		btn_popularity.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				MagazineListActivity._MagazineListActivity.magazine_sort.setText("人气▼");
				MagazineListActivity._MagazineListActivity.getTypeDate("click_count");
				finish();
			}
		});
	}
	
	/**
	 * Android calls this only for touches no child view consumed, such as taps outside the
	 * buttons. The menu then closes without changing the sort, and returning true marks the event
	 * handled.
	 */
	public boolean onTouchEvent(MotionEvent event){
		finish();
		return true;
	}

}
