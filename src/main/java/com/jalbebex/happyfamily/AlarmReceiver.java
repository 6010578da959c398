/*
 * Runs on each alarm broadcast. It builds a key from the current year, month, day and hour and
 * looks it up in the "alarm_record" preferences. When a record exists, it plays the default
 * ringtone, shows a notification with the stored title and id, and removes the entries.
 */
package com.jalbebex.happyfamily;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

import com.bribetra.happyfamily.R;

import java.io.IOException;
import java.util.Calendar;

/**
 * 定时器接受者
 */
public class AlarmReceiver extends BroadcastReceiver {
	NotificationManager mNotifMan;
	/**
	 * Saved in onReceive so that showNotification can reach system services; onReceive must run
	 * before showNotification.
	 */
	private Context _context;

	@Override
	public void onReceive(Context context, Intent intent) {
		_context = context;
		SharedPreferences sp = context.getSharedPreferences("alarm_record",
				Context.MODE_PRIVATE);
		String y=String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
		String m=null;
		if(Calendar.getInstance().get(Calendar.MONTH)+1<10){
			m="0"+(Calendar.getInstance().get(Calendar.MONTH)+1);
		}else{
			m=String.valueOf(Calendar.getInstance().get(Calendar.MONTH)+1);
		}
		String d=null;
		if(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)<10){
			d="0"+Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		}else{
			d=String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		}
		String h=null;
		if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)<10){
			h="0"+Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		}else{
			h=Calendar.getInstance().get(Calendar.HOUR_OF_DAY)+"";
		}
		// Month, day and hour are zero-padded, so month 3, day 5, hour 9 become "03", "05", "09".
		// Minutes and seconds are fixed at "00:00", so any broadcast within the same hour maps to
		// the same key.
		String time=y+"/"+m+"/"+d+" "+h+":00:00";
		String key=time+"-key";
		String s = sp.getString(key, null);
		System.out.println("时间:"+s);
		// A null value means no reminder is stored for this hour, and nothing happens.
		if (s != null) {
			try {
				MediaPlayer mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(context, RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
				mMediaPlayer.prepare();
				// 放完就释放
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mMediaPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 将会提醒第一条
			showNotification(
					sp.getString(time + "title-Id", "") + "活动将于明天开始!",
					sp.getInt(time + "-Id", 0));
			// Removing the key keeps this hour's record from firing again on a later broadcast in
			// the same hour.
			sp.edit().remove(key).remove(s + "title-Id")
					.remove(time + "-Id").commit();
		}
	}

	/**
	 * notify uses the stored id, 0 if none, so a second notification with the same id replaces the
	 * first. FLAG_AUTO_CANCEL dismisses it on tap, and DEFAULT_ALL applies the default sound,
	 * vibration and lights.
	 */
	public void showNotification(String text, int id) {
		mNotifMan = (NotificationManager) _context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification n = new Notification();

		n.flags |= Notification.FLAG_SHOW_LIGHTS;
		n.flags |= Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;
		n.icon = R.drawable.ic_launcher;
		n.when = System.currentTimeMillis();
		PendingIntent pi = PendingIntent.getActivity(_context, 0, new Intent(),
				0);
		n.setLatestEventInfo(_context, "提示消息", text, pi);
		mNotifMan.notify(id, n);

	}

}
