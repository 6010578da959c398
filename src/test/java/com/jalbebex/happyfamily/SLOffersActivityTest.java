/*
 * Checks that each of the five tiles on SLOffersActivity opens its screen, and that the screen's
 * WebView loads UrlManager.SLPAGE followed by the tile's number.
 */
package com.jalbebex.happyfamily;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.util.UrlManager;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class SLOffersActivityTest extends AppTestBase {

	/** 五块图各打开自己的页面: 第 n 块显示沙龙第 n 页 */
	@Test
	public void fiveTilesOpenTheirPages() throws Exception {
		SLOffersActivity offers = launch(SLOffersActivity.class, new Intent());
		int[] tiles = { R.id.sl1, R.id.sl2, R.id.sl3, R.id.sl4, R.id.sl5 };
		// Parallel to tiles; the first and fifth tiles both open SlWebviewActivity.
		List<Class<? extends Activity>> screens = Arrays.asList(SlWebviewActivity.class, SlTwoActivity.class, SlThreeActivity.class, SlFourActivity.class, SlWebviewActivity.class);
		for (int n = 1; n <= 5; n++) {
			offers.findViewById(tiles[n - 1]).performClick();
			Intent next = nextStarted();
			assertEquals(screens.get(n - 1).getName(), next.getComponent().getClassName());
			Activity screen = launch(screens.get(n - 1), next);
			WebView web = (WebView) screen.findViewById(R.id.webView);
			// The expected URL is SLPAGE with n appended as text, so for n = 3 it is SLPAGE + "3".
			assertEquals(UrlManager.SLPAGE + n, shadowOf(web).getLastLoadedUrl());
		}
	}
}
