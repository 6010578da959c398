/*
 * Hosts five embedded activities as tabs of a TabHost and switches between four of them with image
 * buttons whose backgrounds mark the selected tab. onCreate reads the "pagId" extra, builds the
 * content intents, adds the tabs and then picks the starting tab from that extra. The buttons,
 * select and the start-up branch all pair a setCurrentTabByTag call with resetButtonBackground so
 * the highlight follows the tab. Back opens HomeActivity and finishes this one, and the share
 * library is initialised in onCreate and stopped in onDestroy.
 */
package com.jalbebex.happyfamily;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.sharesdk.framework.ShareSDK;

import com.bribetra.happyfamily.R;

public class FrameActivity extends TabActivity implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Each tag is both the tab's lookup key for setCurrentTabByTag and its indicator label, so the
	 * five strings must stay distinct.
	 */
	private static final String TAB_TAG_MAIN = "tab_tag_main";
	private static final String TAB_TAG_MEMBER = "tab_tag_member";
	private static final String TAB_TAG_LOHAS = "tab_tag_lohas";
	private static final String TAB_TAG_MAGAZINE = "tab_tag_magazine";
	private static final String TAB_TAG_ACTIVITY = "tab_tag_activty";

	private TabHost tabHost;

	private Intent ActivityIntent;
	private Intent MainIntent;
	private Intent MemberIntent;
	private Intent LohasIntent;
	private Intent MagazineIntent;
	private ImageView mhome_dm;
	private ImageView mhome_hl;
	private ImageView mhome_sl;
	private ImageView mhome_hy;

	/**
	 * Set to the current instance in onCreate so other code can reach this activity through the
	 * class.
	 */
	public static FrameActivity _activity;
	/**
	 * Replaced by the "pagId" extra in onCreate and compared there against "dm", "jf", "sl" and
	 * "hy" to choose the first tab.
	 */
	private String mPagID = "";

	private RadioButton r1;
	private RadioButton r2;
	private RadioButton r3;
	private RadioButton r4;
	SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPagID = getIntent().getStringExtra("pagId");
		share = getSharedPreferences("happlyfamily", Context.MODE_PRIVATE);
		ShareSDK.initSDK(this);
		setContentView(R.layout.frame_layout);
		mhome_dm = (ImageView) findViewById(R.id.home_dm);
		mhome_hl = (ImageView) findViewById(R.id.home_hl);
		mhome_sl = (ImageView) findViewById(R.id.home_sl);
		mhome_hy = (ImageView) findViewById(R.id.home_hy);
		// Each listener carries a fixed number from 1 to 4; OnClickbtn maps it to a tab tag and
		// resetButtonBackground maps it to the image drawn as pressed.
		mhome_dm.setOnClickListener(new OnClickbtn(1));
		mhome_hl.setOnClickListener(new OnClickbtn(2));
		mhome_sl.setOnClickListener(new OnClickbtn(3));
		mhome_hy.setOnClickListener(new OnClickbtn(4));
		_activity = this;

		// prepareIntent must run first because setupIntent passes these intents as tab content.
		// setupIntent also assigns tabHost, so the tab switches below depend on both calls.
		prepareIntent();
		setupIntent();
		// Example: "sl" shows the magazine tab and presses the third image. A value matching no
		// branch leaves the first-added activity tab showing with every button in its normal
		// state.
		if (mPagID.equals("dm")) {
			tabHost.setCurrentTabByTag(TAB_TAG_MAIN);
			resetButtonBackground(1);
		} else if (mPagID.equals("jf")) {
			tabHost.setCurrentTabByTag(TAB_TAG_MEMBER);
			resetButtonBackground(2);
		} else if (mPagID.equals("sl")) {
			tabHost.setCurrentTabByTag(TAB_TAG_MAGAZINE);
			resetButtonBackground(3);
		} else if (mPagID.equals("hy")) {
			tabHost.setCurrentTabByTag(TAB_TAG_LOHAS);
			resetButtonBackground(4);
		} else if (mPagID.equals("jf")) {
			tabHost.setCurrentTabByTag(TAB_TAG_MAIN);
		}

	}

	/**
	 * Only builds intents; TabHost starts each activity when its tab is shown. The member tag is
	 * served by GiftActivity with pagId "6", and the lohas tag by MemberActivity.
	 */
	private void prepareIntent() {
		ActivityIntent = new Intent(FrameActivity.this, ActivityActivity.class);
		MainIntent = new Intent(FrameActivity.this, NewMainActivity.class);
		MagazineIntent = new Intent(FrameActivity.this,
				MagazineListActivity.class);
		LohasIntent = new Intent(FrameActivity.this, MemberActivity.class);
		MemberIntent = new Intent(FrameActivity.this, GiftActivity.class)
				.putExtra("pagId", "6");
	}

	/**
	 * The addTab order fixes the tab indices: activity 0, main 1, member 2, magazine 3, lohas 4.
	 * The TabHost shows the first added tab until a tag is selected.
	 */
	private void setupIntent() {
		tabHost = this.getTabHost();
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_ACTIVITY)
				.setIndicator(TAB_TAG_ACTIVITY).setContent(ActivityIntent));
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_MAIN)
				.setIndicator(TAB_TAG_MAIN).setContent(MainIntent));
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_MEMBER)
				.setIndicator(TAB_TAG_MEMBER).setContent(MemberIntent));
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_MAGAZINE)
				.setIndicator(TAB_TAG_MAGAZINE).setContent(MagazineIntent));
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_LOHAS)
				.setIndicator(TAB_TAG_LOHAS).setContent(LohasIntent));
	}

	/** 选中单选按钮 id 所指的页签 */
	public void select(int id) {
		// Only the radio_main id is handled; any other id changes neither the tab nor the
		// highlight.
		if (id == R.id.radio_main) {
			tabHost.setCurrentTabByTag(TAB_TAG_MAIN);
			resetButtonBackground(1);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

	}

	/**
	 * Numbers outside 1 to 4 match no case, so the click does nothing.
	 */
	private class OnClickbtn implements View.OnClickListener {
		int tag = 0;

		public OnClickbtn(int tab) {
			tag = tab;
		}

		public void onClick(View view) {
			switch (tag) {
			case 1:
				tabHost.setCurrentTabByTag(TAB_TAG_MAIN);
				resetButtonBackground(1);
				break;

			case 2:
				tabHost.setCurrentTabByTag(TAB_TAG_MEMBER);
				resetButtonBackground(2);
				break;

			case 3:
				tabHost.setCurrentTabByTag(TAB_TAG_MAGAZINE);
				resetButtonBackground(3);
				break;

			case 4:
				tabHost.setCurrentTabByTag(TAB_TAG_LOHAS);
				resetButtonBackground(4);
				break;
			}
		}
	}

	/**
	 * All four images are first reset to their normal drawables so only one stays pressed. Any
	 * index other than 1, 2 or 3, including 4, presses mhome_hy. Example: index 2 presses
	 * mhome_hl.
	 */
	private void resetButtonBackground(int index) {
		mhome_dm.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.home_dm_n));
		mhome_hl.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.home_hl_n));
		mhome_sl.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.home_sl_n));
		mhome_hy.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.home_hy_n));
		if (index == 1) {
			mhome_dm.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.home_dm_p));
		} else if (index == 2) {
			mhome_hl.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.home_hl_p));
		} else if (index == 3) {
			mhome_sl.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.home_sl_p));
		} else {
			mhome_hy.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.home_hy_p));
		}

	}

	long firstTime = 0;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Only the key-up event triggers the jump, so the key-down passes through untouched. The
		// event is still handed to super afterwards, so default back handling also runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			Intent intent = new Intent();
			intent.setClass(FrameActivity.this, HomeActivity.class);
			startActivity(intent);
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the initSDK call in onCreate.
		ShareSDK.stopSDK(this);
	}
}
