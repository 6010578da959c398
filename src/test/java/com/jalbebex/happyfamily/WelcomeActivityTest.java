package com.jalbebex.happyfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.bribetra.happyfamily.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends AppTestBase {

	private SharedPreferences splash() throws Exception {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
		return welcome.getSharedPreferences("happlyfamily", 0);
	}

	@Test
	public void launcherReachesHomeWithFiveEntries() throws Exception {
		splash();
		HomeActivity home = launch(HomeActivity.class, new Intent());
		for (int id : new int[] { R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5, R.id.imageView6 }) {
			assertTrue(((ImageView) home.findViewById(id)).hasOnClickListeners());
		}
	}

	@Test
	public void splashStoresStartImage() throws Exception {
		SharedPreferences prefs = splash();
		assertTrue(prefs.getBoolean("isShow", false));
		assertEquals(server.data().get("startImage").get("img_path").getTextValue(), prefs.getString("imageUri", null));
	}

	@Test
	public void splashWithoutStartImageClearsIt() throws Exception {
		server.data().with("startImage").put("is_show", "N");
		SharedPreferences prefs = splash();
		assertFalse(prefs.getBoolean("isShow", true));
		assertEquals("", prefs.getString("imageUri", null));
	}
}
