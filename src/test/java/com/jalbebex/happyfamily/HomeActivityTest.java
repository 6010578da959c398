/*
 * Covers the home screen's entry buttons, the version check with its upgrade download, and the
 * contact list. windows returns every view held by the shadow window manager. upgradeDialog picks
 * the one containing a description view, because the dialog is found as a window rather than
 * through an activity. confirmAndInstall confirms that dialog while System.exit is intercepted,
 * waits for the install intent, and returns only after an exit attempt was seen. It puts the
 * previous security manager back whether or not an assertion fails.
 */
package com.jalbebex.happyfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.Storage.DiskStorage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HomeActivityTest extends AppTestBase {

	private static List<View> windows() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
	}

	private static View upgradeDialog() {
		for (View v : windows()) {
			if (v.findViewById(R.id.description) != null) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void entriesOpenTheirScreens() throws Exception {
		// expected[i] belongs to ids[i]. A null entry means that button opens the call-us screen;
		// any other entry is the pagId sent to the frame screen.
		String[] expected = { "dm", "jf", null, "sl", "hy" };
		int[] ids = { R.id.imageView2, R.id.imageView3, R.id.imageView4, R.id.imageView5, R.id.imageView6 };
		for (int i = 0; i < ids.length; i++) {
			// A fresh home screen for each button keeps every click's started intent separate.
			HomeActivity home = launch(HomeActivity.class, new Intent());
			home.findViewById(ids[i]).performClick();
			Intent next = nextStarted();
			assertEquals(expected[i] == null ? CallUsActivity.class.getName() : FrameActivity.class.getName(),
					next.getComponent().getClassName());
			if (expected[i] != null) {
				assertEquals(expected[i], next.getStringExtra("pagId"));
			}
		}
	}

	/** 点升级框的确认, 返回安装的 Intent (安装后应用会结束进程: 这里拦下 System.exit) */
	private static Intent confirmAndInstall(View dialog, boolean onlyOnce) throws Exception {
		SecurityManager old = System.getSecurityManager();
		final CountDownLatch exited = new CountDownLatch(1);
		// checkPermission is left empty so this manager allows every other check; only exit is
		// refused.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// The latch is counted down before throwing, so the test learns that an exit was
				// attempted even though it is blocked.
				exited.countDown();
				throw new SecurityException("exit");
			}
		});
		try {
			dialog.findViewById(R.id.confirm).performClick();
			final Intent[] install = new Intent[1];
			// The one-element array lets the lambda keep the intent it polls for, since a captured
			// local must be effectively final.
			waitFor(() -> (install[0] = nextStarted()) != null);
			if (onlyOnce) {
				// 再等一会儿: 没有第二次下载和安装
				long end = System.currentTimeMillis() + 2000;
				waitFor(() -> nextStarted() != null || System.currentTimeMillis() > end);
				assertEquals(null, nextStarted());
			}
			// 安装之后请求线程才结束进程: 等它试过再撤下拦截
			assertTrue(exited.await(10, TimeUnit.SECONDS));
			return install[0];
		} finally {
			System.setSecurityManager(old);
		}
	}

	@Test
	public void newerVersionOffersUpgradeAndInstallsIt() throws Exception {
		server.setLatestVersion("1.1");
		launch(HomeActivity.class, new Intent());
		waitFor(() -> upgradeDialog() != null);
		View dialog = upgradeDialog();
		// The release notes must be more than a single character.
		assertTrue(((TextView) dialog.findViewById(R.id.description)).getText().length() > 1);
		Intent install = confirmAndInstall(dialog, false);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install data is a file path, so the downloaded apk can be checked for name and size
		// on disk.
		File apk = new File(install.getData().getPath());
		assertTrue(apk.getName().endsWith("happyfamily-1.1.apk"));
		assertTrue(apk.length() > 0);
	}

	@Test
	@Config(qualifiers = "land")
	public void forcedUpgradeFitsLandscapeAndDownloadsOnce() throws Exception {
		server.setLatestVersion("1.1");
		// Setting force marks the upgrade as required; the cancel button must then read as an
		// exit.
		server.data().with("app").put("force", true);
		launch(HomeActivity.class, new Intent());
		waitFor(() -> upgradeDialog() != null);
		View dialog = upgradeDialog();
		// 横屏: 对话框在屏幕之内
		ViewGroup.MarginLayoutParams box = (ViewGroup.MarginLayoutParams) dialog.findViewById(R.id.dialog).getLayoutParams();
		// A negative top margin would push the dialog box above the top of a landscape screen.
		assertTrue(box.topMargin >= 0);
		assertEquals("退出", ((TextView) dialog.findViewById(R.id.cancel)).getText().toString());
		assertTrue(new File(confirmAndInstall(dialog, true).getData().getPath()).getName().endsWith("happyfamily-1.1.apk"));
	}

	@Test
	public void upgradeFileThatCannotBeSavedEndsTheDownload() throws Exception {
		server.setLatestVersion("1.1");
		launch(HomeActivity.class, new Intent());
		waitFor(() -> upgradeDialog() != null);
		// 升级文件存不下来: 它的临时文件名被一个目录占着
		assertTrue(new File(DiskStorage.getInstance().getOFileDir(), "upgrade_happyfamily-1.1.apk.tmp").mkdirs());
		upgradeDialog().findViewById(R.id.confirm).performClick();
		// 下载框关掉, 没有安装
		waitFor(() -> windows().size() == 1);
		assertEquals(null, nextStarted());
	}

	@Test
	public void sameVersionShowsNoDialog() throws Exception {
		launch(HomeActivity.class, new Intent());
		// The real sleep gives the background version check time to run, and the idle then runs
		// whatever it posted. Only after both is the absence of the dialog meaningful.
		Thread.sleep(1500);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(null, upgradeDialog());
	}

	@Test
	public void callUsListsContacts() throws Exception {
		HomeActivity home = launch(HomeActivity.class, new Intent());
		home.findViewById(R.id.imageView4).performClick();
		CallUsActivity callUs = launch(CallUsActivity.class, nextStarted());
		final ListView list = (ListView) callUs.findViewById(R.id.listView);
		// The expected row count comes from the fixture, so the test follows any change to its
		// contact list.
		int contacts = server.data().get("contacts").size();
		waitFor(() -> list.getAdapter().getCount() == contacts);
		View row = list.getAdapter().getView(0, null, list);
		// The first row's project view must show that contact's csphone field.
		assertEquals(server.data().get("contacts").get(0).get("csphone").getTextValue(),
				((TextView) row.findViewById(R.id.project)).getText().toString());
		// 返回键回到首页
		callUs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(callUs.isFinishing());
	}
}
