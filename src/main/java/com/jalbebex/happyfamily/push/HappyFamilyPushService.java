/*
 * Runs a started Android service that keeps one MQTT subscription for the stored device id and
 * records each incoming message. onStartCommand builds the client once from the stored deviceID
 * and the Config host and port, then connects and subscribes on a background thread. onDestroy
 * marks the service stopped and closes the client on another thread. messageArrived decodes the
 * payload as UTF-8, appends it to a JSON array in SharedPreferences and posts a notification that
 * opens MessgaeActivity, while getMessages reads the same array back for display.
 */
package com.jalbebex.happyfamily.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.MessgaeActivity;
import com.jalbebex.happyfamily.config.Config;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 推送服务: 用会员卡号(deviceID)连接MQTT服务器, 订阅 "happyfamily/<deviceID>",
 * 收到的消息存入 SharedPreferences 并显示通知
 */
public class HappyFamilyPushService extends Service implements MqttCallback {
	public static final String TAG = "HappyFamilyPushService";
	/**
	 * One preferences file holds both the device id read at start and the stored message list.
	 */
	private static final String PREFS = "HappyFamilyPushService";
	private static final String PREF_DEVICE_ID = "deviceID";
	private static final String PREF_MESSAGES = "messages";

	private MqttClient mClient;
	/**
	 * Volatile because onDestroy sets it on the main thread while the connect thread reads it.
	 */
	private volatile boolean mStopped = false;
	/**
	 * Incremented for each notification, so every message gets its own notification instead of
	 * replacing the last one.
	 */
	private int mNotifId = 0;

	public static void actionStart(Context ctx) {
		ctx.startService(new Intent(ctx, HappyFamilyPushService.class));
	}

	public static void actionStop(Context ctx) {
		ctx.stopService(new Intent(ctx, HappyFamilyPushService.class));
	}

	/**
	 * 已收到的消息, 按收到的顺序
	 */
	public static List<String> getMessages(Context ctx) {
		// Returns a fresh list on each call, which is empty if the stored text is not a valid JSON
		// array.
		List<String> list = new ArrayList<String>();
		// Defaults to "[]", so a first run with nothing stored yields an empty list.
		String saved = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getString(PREF_MESSAGES, "[]");
		try {
			JSONArray array = new JSONArray(saved);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The client is built only once per service instance; later start commands while it exists
		// just return START_STICKY.
		if (mClient == null) {
			final String deviceID = getSharedPreferences(PREFS, Context.MODE_PRIVATE)
					.getString(PREF_DEVICE_ID, "");
			// Without a stored device id there is no topic or client id, so the service stops
			// itself and asks not to be restarted.
			if (deviceID == null || deviceID.equals("")) {
				stopSelf();
				return START_NOT_STICKY;
			}
			// Config may not exist yet in this process, so it is created from the application
			// context before the host and port are read.
			if (Config.getInstance() == null) {
				Config.newInstance(getApplicationContext());
			}
			final String uri = "tcp://" + Config.getInstance().getNotifHost() + ":"
					+ Config.getInstance().getNotifPort();
			try {
				// MemoryPersistence keeps in-flight QoS state only in memory, so that state is
				// lost if the process dies.
				mClient = new MqttClient(uri, deviceID, new MemoryPersistence());
			} catch (Exception e) {
				Log.e(TAG, "MQTT client: " + e);
				stopSelf();
				return START_NOT_STICKY;
			}
			// The callback is set before connecting, so a message delivered right after
			// subscribing is not missed.
			mClient.setCallback(this);
			// The thread captures this local copy because onDestroy sets mClient to null.
			final MqttClient client = mClient;
			// 连接网络放在子线程
			new Thread() {
				public void run() {
					try {
						// A failure here is only logged, and later start commands do not retry
						// because mClient is already set.
						client.connect();
						// QoS 1 asks the broker to deliver each message at least once, so a
						// duplicate can arrive and would be stored twice.
						client.subscribe("happyfamily/" + deviceID, 1);
						// Covers a stop that happened while connect was in progress: onDestroy may
						// have found the client not yet connected, so this thread disconnects it.
						if (mStopped) {
							client.disconnect();
						}
					} catch (Exception e) {
						Log.e(TAG, "MQTT connect " + uri + ": " + e);
					}
				}
			}.start();
		}
		// START_STICKY asks the system to recreate the service if it is killed, which runs this
		// setup again in the new instance.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Set first so a connect thread that is still running sees the stop.
		mStopped = true;
		final MqttClient client = mClient;
		// Cleared here so that a later start builds a new client.
		mClient = null;
		if (client != null) {
			// Disconnecting can block on the network, so it runs off the main thread.
			new Thread() {
				public void run() {
					try {
						if (client.isConnected()) {
							client.disconnect();
						}
						client.close();
					} catch (Exception e) {
						Log.e(TAG, "MQTT disconnect: " + e);
					}
				}
			}.start();
		}
		super.onDestroy();
	}

	@Override
	public void connectionLost(Throwable cause) {
		// No reconnect is attempted, so the subscription stays down until the service is
		// recreated.
		Log.e(TAG, "MQTT connection lost: " + cause);
	}

	@Override
	public void messageArrived(String topic, MqttMessage message) throws Exception {
		// Payload bytes are decoded as UTF-8, and any exception thrown here propagates to the MQTT
		// client.
		String text = new String(message.getPayload(), "UTF-8");
		saveMessage(text);
		showNotification(text);
	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	/**
	 * Synchronized so two saves cannot both read the old array and each drop the other's message.
	 */
	private synchronized void saveMessage(String text) {
		SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		JSONArray array;
		try {
			// Stored text that cannot be parsed is replaced by an empty array, discarding the
			// earlier messages.
			array = new JSONArray(prefs.getString(PREF_MESSAGES, "[]"));
		} catch (JSONException e) {
			array = new JSONArray();
		}
		array.put(text);
		// commit writes synchronously, so getMessages sees the new message as soon as this
		// returns.
		prefs.edit().putString(PREF_MESSAGES, array.toString()).commit();
	}

	// 通知栏提示, 点击打开消息中心
	private void showNotification(String text) {
		Intent intent = new Intent(this, MessgaeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with no flags gives every notification the same PendingIntent, and each
		// one opens the same message list.
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Pre-increment gives ids 1, 2, 3 and so on for each service instance; the counter
		// restarts at 0 when the service is recreated.
		nm.notify(++mNotifId, notification);
	}
}
