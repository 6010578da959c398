/*
 * Opens the tab frame from home-page entries and checks tab switching, button highlighting and the
 * back key. It also checks the start image on the first tab and the member centre's value-added
 * services list.
 */
package com.jalbebex.happyfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetra.happyfamily.R;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;

public class FrameActivityTest extends AppTestBase {

	private static int background(FrameActivity frame, int id) {
		// Returns the drawable resource a view's background was created from, to tell pressed
		// artwork from normal.
		return shadowOf(frame.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static FrameActivity openFromHome(int entry) {
		HomeActivity home = launch(HomeActivity.class, new Intent());
		home.findViewById(entry).performClick();
		// Each home entry starts FrameActivity with its own intent, and that intent is what gets
		// launched here.
		return launch(FrameActivity.class, nextStarted());
	}

	@Test
	public void bottomButtonsSwitchTabAndHighlight() throws Exception {
		FrameActivity frame = openFromHome(R.id.imageView2);
		assertEquals("tab_tag_main", frame.getTabHost().getCurrentTabTag());
		assertEquals(R.drawable.home_dm_p, background(frame, R.id.home_dm));
		// Parallel arrays of button, the tab tag it selects, and its pressed drawable; ending on
		// home_dm returns to the main tab.
		int[] buttons = { R.id.home_hl, R.id.home_sl, R.id.home_hy, R.id.home_dm };
		String[] tabs = { "tab_tag_member", "tab_tag_magazine", "tab_tag_lohas", "tab_tag_main" };
		int[] pressed = { R.drawable.home_hl_p, R.drawable.home_sl_p, R.drawable.home_hy_p, R.drawable.home_dm_p };
		for (int i = 0; i < buttons.length; i++) {
			frame.findViewById(buttons[i]).performClick();
			assertEquals(tabs[i], frame.getTabHost().getCurrentTabTag());
			assertEquals(pressed[i], background(frame, buttons[i]));
		}
		// Once another tab is chosen, the member button's normal drawable is back.
		assertEquals(R.drawable.home_hl_n, background(frame, R.id.home_hl));
		// 返回键回到首页
		frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(frame.isFinishing());
	}

	@Test
	public void startImageTapSelectsMainTab() throws Exception {
		// 启动图在第一个页签 (ActivityActivity) 上: 点它让框架选中主页签
		FrameActivity frame = openFromHome(R.id.imageView5);
		// This frame is the parent, so the tap reaches the same frame whose tab is checked.
		inFrame(frame, ActivityActivity.class, new Intent()).findViewById(R.id.cache_image).performClick();
		assertEquals("tab_tag_main", frame.getTabHost().getCurrentTabTag());
		assertEquals(R.drawable.home_dm_p, background(frame, R.id.home_dm));
		assertEquals(R.drawable.home_sl_n, background(frame, R.id.home_sl));
	}

	@Test
	public void memberCentreListsValueAddedServices() throws Exception {
		FrameActivity frame = openFromHome(R.id.imageView6);
		inFrame(frame, MemberActivity.class, new Intent()).findViewById(R.id.zz_services).performClick();
		AddValueServicesActivity services = launch(AddValueServicesActivity.class, nextStarted());
		final ListView list = (ListView) services.findViewById(R.id.listView);
		JsonNode expected = server.data().get("vaservices");
		// Polls until the adapter holds as many rows as the server's vaservices array.
		waitFor(() -> list.getAdapter().getCount() == expected.size());
		// Row 1 is built straight from the adapter, so the check does not depend on the list
		// having laid out.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(expected.get(1).get("servicename").getTextValue(), text(row, R.id.project));
		assertEquals("是", text(row, R.id.card));
		assertEquals("否", text(row, R.id.whether));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
