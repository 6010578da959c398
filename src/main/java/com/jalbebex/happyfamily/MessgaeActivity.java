/*
 * Lists every push message stored so far as plain text rows, building a ListView in code and
 * adding it to a frame inside the inflated layout.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.push.HappyFamilyPushService;

/**
 * 消息中心: 列出推送服务收到的消息
 */
public class MessgaeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_layout);
		ListView listView = new ListView(this);
		// The list is read once when the screen is created, so messages that arrive while it is
		// open appear only after it is recreated.
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, HappyFamilyPushService
						.getMessages(this)));
		FrameLayout box = (FrameLayout) findViewById(R.id.frameLayout3);
		box.addView(listView);
	}
}
