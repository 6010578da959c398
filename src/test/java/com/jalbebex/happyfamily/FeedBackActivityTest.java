/*
 * Types text of chosen lengths into the feedback form and checks the characters-left counter and
 * the submit checks.
 */
package com.jalbebex.happyfamily;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetra.happyfamily.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FeedBackActivityTest extends AppTestBase {

	/**
	 * Repeats one character n times so each adds exactly one to the count.
	 */
	private static String chars(int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append('好');
		}
		return b.toString();
	}

	/** 剩余字数 240 起算, 不超时灰色, 超出变红为负; 提交拒绝空文本和超长 */
	@Test
	public void countsCharactersLeftAndRefusesEmptyOrTooLong() throws Exception {
		FeedBackActivity form = launch(FeedBackActivity.class, new Intent());
		EditText info = (EditText) form.findViewById(R.id.mine_info);
		TextView count = (TextView) form.findViewById(R.id.txt_word_count);

		form.findViewById(R.id.btn_submit).performClick();
		assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());

		info.setText(chars(240));
		assertEquals("0", count.getText().toString());
		// 0xff999999 is opaque grey; the 0xffff0000 below is opaque red.
		assertEquals(0xff999999, count.getCurrentTextColor());
		form.findViewById(R.id.btn_submit).performClick();
		// Still only the empty-text toast, so exactly 240 characters is accepted without a
		// warning.
		assertEquals(1, ShadowToast.shownToastCount());

		info.append("好");
		assertEquals("-1", count.getText().toString());
		assertEquals(0xffff0000, count.getCurrentTextColor());
		form.findViewById(R.id.btn_submit).performClick();
		// With 241 characters, the message gives the excess, 1.
		assertEquals("已超出1字", ShadowToast.getTextOfLatestToast());
	}
}
