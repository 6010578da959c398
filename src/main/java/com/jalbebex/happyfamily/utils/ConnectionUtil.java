/*
 * Tracks network connectivity and manages Wi-Fi through the platform's ConnectivityManager and
 * WifiManager, with one process-wide instance stored by newInstance. A registered connectivity
 * broadcast recomputes two cached flags: whether a network is available, and whether Wi-Fi is on
 * the SSID named in Config. isConnected and isInnerConnected then report those flags without
 * querying the platform. The saved-network list mConfigLists is shared: getWifiConfiguration,
 * scanWifi and IsSSIDExsits refresh it, and connectWifiConfiguration indexes into whatever it last
 * held. A background loop can scan every ten seconds until the configured SSID is joined, posting
 * through the stored Handler to show a dialog. The dialog's confirm button builds, saves and
 * enables a configuration from Config's SSID, password and authentication type.
 */
package com.jalbebex.happyfamily.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.View;

import com.jalbebex.happyfamily.config.Config;
import com.jalbebex.happyfamily.dialog.MyConnectionDialog;

import java.util.Iterator;
import java.util.List;

public class ConnectionUtil {

	/**
	 * Set only by newInstance; getInstance returns null until then, and each newInstance call
	 * replaces the previous instance.
	 */
	private static ConnectionUtil mConnectionUtil = null;

	/**
	 * Results of getConnectedType.
	 */
	public final static int UNKNOW = 0;
	public final static int WIFI = 1;
	public final static int CMWAP = 2;
	public final static int CMNET = 3;

	/**
	 * 定义几种加密方式，一种是WEP，一种是WPA，还有没有密码的情况
	 */
	public static final int WIFICIPHER_NOPASS = 1;
	public static final int WIFICIPHER_WEP = 2;
	public static final int WIFICIPHER_WPA = 3;

	public static final String TAG = "ConnectionUtil";

	/**
	 * Set true when a scan thread starts and back to false when its loop ends.
	 */
	private boolean mScanning = false;
	private boolean mDenyConnect = false;
	/**
	 * Cached by the constructor and by each connectivity broadcast, so isConnected reflects the
	 * last event rather than a live query.
	 */
	private boolean mIsConnected = false;
	private boolean mIsInnerConn = false;

	private ConnectivityManager mConnectivityManager;
	private WifiManager mWifiManager;
	private WifiManager.WifiLock mWifiLock;
	/**
	 * Shared saved-network list; connectWifiConfiguration indexes into whatever this last held, so
	 * a refresh between reading and connecting can shift the indexes.
	 */
	private List<WifiConfiguration> mConfigLists;
	private List<ScanResult> mScanLists;
	private Context mContext;
	private MyBroadcastReciver mReciver;
	/**
	 * Set by registerConnectionReciver; the scan thread posts dialog work through it, so
	 * registration has to come before scanning.
	 */
	private Handler mHandler;

	private ScanNetworkThread mScanThread = null;
	private MyConnectionDialog mConnectionDialog = null;

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// isConnectivity also refreshes mIsInnerConn as a side effect, so both cached flags
			// follow each broadcast.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				mIsConnected = isConnectivity();
			}
		}

	}

	public static ConnectionUtil getInstance() {
		return mConnectionUtil;
	}

	/**
	 * Must run before getInstance returns anything but null.
	 */
	public static void newInstance(Context context) {
		mConnectionUtil = new ConnectionUtil(context);
	}

	public ConnectionUtil(Context context) {
		mContext = context;
		mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mIsConnected = isConnectivity();
	}

	/**
	 * Stores the handler for later posts from the scan thread and starts listening for
	 * connectivity changes until unregisterConnectionReciver.
	 */
	public void registerConnectionReciver(Handler handler) {
		mHandler = handler;

		mReciver = new MyBroadcastReciver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mContext.registerReceiver(mReciver, intentFilter);
	}

	public void unregisterConnectionReciver() {
		// The null check and reset let a repeated call skip unregisterReceiver, which the platform
		// rejects for a receiver that is not registered.
		if(mReciver != null) {
			mContext.unregisterReceiver(mReciver);
			mReciver = null;
		}
		
		// Also signals any scan loop to stop and hides the dialog if one exists.
		stopScanThread();
		hideConnectionDialog();
	}

	public boolean isConnected() {
		return mIsConnected;
	}

	public boolean isInnerConnected() {
		return mIsInnerConn;
	}

	/**
	 * Also refreshes the inner-connection flag as a side effect, resetting it to false first so a
	 * stale true never survives a lost connection. The SSID is compared without the quotes the
	 * platform puts around it.
	 */
	public boolean isConnectivity() {
		boolean isConnected = false;
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		mIsInnerConn = false;

		if ((info != null) && (info.isAvailable())) {
			isConnected = true;

			if (isWifiConnected()) {
				WifiInfo wifiInfo = getWifiConnectionInfo();
				if (wifiInfo != null) {
					String strSSID = wifiInfo.getSSID();
					if (strSSID != null) {
						// For example, a platform SSID of "Home" in quotes becomes Home and
						// matches a Config SSID of Home.
						if (strSSID.replace("\"", "").equals(Config.getInstance().getSSID())) {
							mIsInnerConn = true;
						}
					}
				}
			}
		}

		return isConnected;
	}

	/**
	 * Example: an available mobile link whose extra info is CMNET in any case gives 3, and one
	 * whose extra info is cmwap or null gives 2. Wi-Fi gives 1, while no active network, an
	 * unavailable one or any other type gives 0.
	 */
	public int getConnectedType() {
		int iRet = UNKNOW;

		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		if ((info != null) && (info.isAvailable())) {
			int type = info.getType();
			if (type == ConnectivityManager.TYPE_MOBILE) {
				String extraInfo = info.getExtraInfo();
				if ("cmnet".equalsIgnoreCase(extraInfo)) {
					iRet = CMNET;
				} else {
					iRet = CMWAP;
				}
			} else if (type == ConnectivityManager.TYPE_WIFI) {
				iRet = WIFI;
			}
		}

		return iRet;
	}

	public boolean isMobileConnected() {
		boolean isMobile = false;
		NetworkInfo info = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (info != null) {
			isMobile = info.isAvailable();
		}

		return isMobile;
	}

	/**
	 * Uses isAvailable, so it reports that Wi-Fi is usable rather than that a link is up; it is
	 * false when the platform returns no info for that type.
	 */
	public boolean isWifiConnected() {
		boolean isWifi = false;
		NetworkInfo info = mConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info != null) {
			isWifi = info.isAvailable();
		}

		return isWifi;
	}

	/**
	 * The checks skip redundant requests; enabling and disabling are asynchronous, so
	 * checkWifiState may report a transitional state right after.
	 */
	public void openWifi() {
		if (!mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void closeWifi() {
		if (mWifiManager.isWifiEnabled()) {
			mWifiManager.setWifiEnabled(false);
		}
	}

	public int checkWifiState() {
		return mWifiManager.getWifiState();
	}

	/**
	 * Must be called before acquireWifiLock, which otherwise does nothing.
	 */
	public void creatWifiLock() {
		mWifiLock = mWifiManager.createWifiLock("ConnectionUtil");
	}

	public void acquireWifiLock() {
		if (mWifiLock != null) {
			mWifiLock.acquire();
		}
	}

	public void releaseWifiLock() {
		// The isHeld guard keeps an extra release from under-locking the reference-counted lock,
		// which the platform rejects with an exception.
		if ((mWifiLock != null) && (mWifiLock.isHeld())) {
			mWifiLock.release();
		}
	}

	public WifiInfo getWifiConnectionInfo() {
		return mWifiManager.getConnectionInfo();
	}

	public List<WifiConfiguration> getWifiConfiguration() {
		mConfigLists = mWifiManager.getConfiguredNetworks();
		return mConfigLists;
	}

	/**
	 * The index refers to mConfigLists as last filled by getWifiConfiguration, scanWifi or
	 * IsSSIDExsits, and out-of-range indexes are ignored. Passing true disables the other saved
	 * networks so the device switches to this one.
	 */
	public void connectWifiConfiguration(int index) {
		if (index < 0 || index >= mConfigLists.size()) {
			return;
		}
		mWifiManager
				.enableNetwork(mConfigLists.get(index).networkId, true);
	}

	public void scanWifi() {
		// startScan only requests a scan, so getScanResults returns the latest completed results,
		// which may predate this request.
		mWifiManager.startScan();
		mScanLists = mWifiManager.getScanResults();
		mConfigLists = mWifiManager.getConfiguredNetworks();
	}

	public List<ScanResult> getWifiList() {
		return mScanLists;
	}

	/**
	 * Needs scanWifi first, since nothing else sets mScanLists; entries are numbered from 1, as in
	 * Index_1: followed by the first result.
	 */
	public StringBuilder lookUpWifiScan() {
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < mScanLists.size(); i++) {
			stringBuilder.append("Index_" + new Integer(i + 1).toString() + ":");
			stringBuilder.append((mScanLists.get(i)).toString());
			stringBuilder.append("\n");
		}

		return stringBuilder;
	}

	public String getMacAddress() {
		// Returns the text NULL rather than null when there is no connection info, and getBSSID
		// does the same.
		String strMAddr = "NULL";
		WifiInfo wifiInfo = getWifiConnectionInfo();
		if (wifiInfo != null) {
			strMAddr = wifiInfo.getMacAddress();
		}

		return strMAddr;
	}

	public String getBSSID() {
		String strBJsid = "NULL";
		WifiInfo wifiInfo = getWifiConnectionInfo();
		if (wifiInfo != null) {
			strBJsid = wifiInfo.getBSSID();
		}

		return strBJsid;
	}

	/**
	 * Falls back to 0 when there is no connection info, as getNetworkId also does.
	 */
	public int getIPAddress() {
		int iRet = 0;
		WifiInfo wifiInfo = getWifiConnectionInfo();
		if (wifiInfo != null) {
			iRet = wifiInfo.getIpAddress();
		}

		return iRet;
	}

	public int getNetworkId() {
		int iNetworkId = 0;

		WifiInfo wifiInfo = getWifiConnectionInfo();
		if (wifiInfo != null) {
			iNetworkId = wifiInfo.getNetworkId();
		}

		return iNetworkId;
	}

	public void addWifiNetwork(WifiConfiguration wcg) {
		// Adds the network, persists it, then enables it with disableOthers true so the device
		// moves onto it; the returned id links the three calls.
		int wcgID = mWifiManager.addNetwork(wcg);
		mWifiManager.saveConfiguration();
		mWifiManager.enableNetwork(wcgID, true);
	}

	public void disconnectWifi(int netId) {
		// Disabling the saved network first keeps the platform from choosing it again on its own
		// after the disconnect.
		mWifiManager.disableNetwork(netId);
		mWifiManager.disconnect();
	}

	/**
	 * Builds a configuration for the given security type and first removes any saved network with
	 * the same SSID, so adding the result leaves one entry. A Type outside the three WIFICIPHER
	 * values yields a configuration with only the quoted SSID set.
	 */
	public WifiConfiguration CreateWifiInfo(String SSID, String Password, int Type) {
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		// The platform expects a plain-text SSID wrapped in double quotes.
		config.SSID = "\"" + SSID + "\"";

		WifiConfiguration tempConfig = this.IsSSIDExsits(SSID);
		if (tempConfig != null) {
			mWifiManager.removeNetwork(tempConfig.networkId);
		}

		if (Type == WIFICIPHER_NOPASS) {
			config.wepKeys[0] = "";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		}

		if (Type == WIFICIPHER_WEP) {
			config.hiddenSSID = false;
			config.status = WifiConfiguration.Status.CURRENT;
			config.priority = 48;
			// Quoting the key marks it as ASCII text rather than hex digits.
			config.wepKeys[0] = "\"" + Password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}

		if (Type == WIFICIPHER_WPA) {
			// A quoted pre-shared key is read as a passphrase, while an unquoted one would be
			// taken as a 64-digit hex key.
			config.preSharedKey = "\"" + Password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.status = WifiConfiguration.Status.ENABLED;
		}

		return config;
	}

	/**
	 * Returns the first saved configuration whose SSID equals the quoted name, so Home matches a
	 * saved SSID of "Home". It also refreshes mConfigLists through getWifiConfiguration, which can
	 * shift indexes used by connectWifiConfiguration.
	 */
	public WifiConfiguration IsSSIDExsits(String SSID) {
		List<WifiConfiguration> existingConfigs = getWifiConfiguration();
		if (existingConfigs == null) {
			// Wi-Fi is off: no saved networks
			return null;
		}
		Iterator<WifiConfiguration> iterator = existingConfigs.iterator();
		WifiConfiguration existingConfig;

		// Ends either when the iterator runs out, leaving null, or when the current entry's SSID
		// matches.
		do {
			if (!iterator.hasNext()) {
				existingConfig = null;
				break;
			}

			existingConfig = iterator.next();
		} while (!(existingConfig.SSID.equals("\"" + SSID + "\"")));

		return existingConfig;
	}

	private void startScanThread() {
		// Signals any running loop to stop first, so mScanThread refers only to the new loop.
		stopScanThread();

		mScanThread = new ScanNetworkThread();
		mScanThread.start();
		mScanning = true;
	}

	private void stopScanThread() {
		if (mScanThread != null) {
			// interrupt is overridden to set a flag only, so a sleeping loop notices it at its
			// next check, up to ten seconds later.
			mScanThread.interrupt();
			mScanThread = null;
		}
	}

	private class ScanNetworkThread extends Thread {

		/**
		 * Volatile so that a value written from another thread is seen by the loop.
		 */
		private volatile boolean mInterrupt = false;

		@Override
		public void run() {
			// Keep scanning while Wi-Fi is enabled and the configured network is not connected
			while (!mInterrupt && checkWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				final WifiInfo wifiInfo = getWifiConnectionInfo();
				if (wifiInfo != null) {
					String strSSID = wifiInfo.getSSID();
					if (!StringUtils.isBlank(strSSID)) {
						// Already joined the configured SSID, so scanning stops.
						if (strSSID.replace("\"", "").equals(Config.getInstance().getSSID())) {
							break;
						}
					}
				}

				scanWifi();
				WifiConfiguration wifiConfig = IsSSIDExsits(Config
						.getInstance().getSSID());
				// A saved configuration for the target SSID exists but is not the current
				// connection, so the dialog is offered each round until the loop ends. It goes
				// through mHandler so it is shown on that handler's thread rather than on this
				// worker.
				if (wifiConfig != null) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							showConnectionDialog();
						}
					});
				}

				try {
					Thread.sleep(10 * 1000);
				} catch (Exception e) {
				}
			}

			mScanning = false;
		}

		@Override
		public void interrupt() {
			mInterrupt = true;
		}

	}

	public void showConnectionDialog() {

		// The dialog and its two listeners are built once and reused by later calls.
		if (mConnectionDialog == null) {
			mConnectionDialog = new MyConnectionDialog(mContext);
			mConnectionDialog.initDialog(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Confirm: rebuilds the configuration from Config, which also removes an older
					// saved entry for that SSID, then adds and enables it.
					WifiConfiguration wcg = CreateWifiInfo(Config.getInstance().getSSID(), Config.getInstance().getSSIDPassword(), Config.getInstance().getAuthentication());
					addWifiNetwork(wcg);
					hideConnectionDialog();
				}

			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Refuse: records the refusal and signals the scan loop to stop.
					mDenyConnect = true;
					stopScanThread();
					hideConnectionDialog();
				}

			});
		}

		mConnectionDialog.showDialog();
	}

	private void hideConnectionDialog() {
		// Does nothing before the dialog has first been shown.
		if (mConnectionDialog != null) {
			mConnectionDialog.hideDialog();
		}
	}

}
