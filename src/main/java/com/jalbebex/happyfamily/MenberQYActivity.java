/*
 * Shows the member reading screen; the activity only inflates its fixed layout and holds no state
 * or logic of its own.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.os.Bundle;

import com.bribetra.happyfamily.R;

/**
 * 会员趣阅
 */
public class MenberQYActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_qy_layout);
	}
}
