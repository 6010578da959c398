/*
 * Checks the mall Wi-Fi handling against Robolectric's network and Wi-Fi shadows. A connected
 * Wi-Fi whose SSID matches Config's must count as the inner network. Confirming the connection
 * prompt must leave a configured network with that SSID.
 */
package com.jalbebex.happyfamily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.WindowManager;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.config.Config;
import com.jalbebex.happyfamily.utils.ConnectionUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** 商场 Wi-Fi (init.xml 的 ssid): 内网判断和加入网络 */
public class ConnectionUtilTest extends AppTestBase {
	private Context app;
	private WifiManager wifi;

	@Before
	public void mallConfig() {
		app = RuntimeEnvironment.getApplication();
		wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		Config.newInstance(app);
	}

	@Test
	public void onMallWifiTheConnectionIsInner() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Registered both as the active network and as the Wi-Fi entry, so either lookup finds a
		// connected Wi-Fi.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(info);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		WifiInfo connection = ShadowWifiInfo.newInstance();
		shadowOf(connection).setSSID(Config.getInstance().getSSID());
		// 系统给 SSID 加了引号
		assertEquals("\"" + Config.getInstance().getSSID() + "\"", connection.getSSID());
		shadowOf(wifi).setConnectionInfo(connection);
		// Created only after the shadows are set, since the assertion asks this new instance.
		ConnectionUtil.newInstance(app);
		assertTrue(ConnectionUtil.getInstance().isInnerConnected());
	}

	@Test
	public void acceptingThePromptJoinsMallWifi() {
		ConnectionUtil.newInstance(app);
		ConnectionUtil.getInstance().showConnectionDialog();
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// The prompt is a view added straight to the WindowManager, not a Dialog, so it is taken
		// as the first view the shadow holds.
		View dialog = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
		dialog.findViewById(R.id.confirm).performClick();
		boolean added = false;
		for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
			// Configured networks store the SSID quoted; |= keeps a match from any entry.
			added |= c.SSID.equals("\"" + Config.getInstance().getSSID() + "\"");
		}
		assertTrue(added);
	}
}
