/*
 * Keeps an ongoing notification in step with the battery: each battery broadcast stores the
 * percentage in level and calls reloadSettings, which posts or cancels the notification under
 * NOTIFICATION_ID. The receiver lives from onCreate to onDestroy, and the binder always hands out
 * this same instance.
 */
package com.mz.battery;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Shows the battery level in the status bar while the "notification" setting is on. Battery binds
 * it through StatusConnection and calls reloadSettings when the settings change.
 */
public class Status extends Service {
	static final int NOTIFICATION_ID = 1;

	/**
	 * Stays 0 until the first battery broadcast, so a reloadSettings call before then posts 0%.
	 */
	int level = 0;

	/**
	 * StatusConnection casts the binder to this class to reach the running service.
	 */
	public class LocalBinder extends Binder {
		Status getService() {
			return Status.this;
		}
	}

	/**
	 * Created once per service, so every bind returns the same binder and thus this instance.
	 */
	private final IBinder binder = new LocalBinder();

	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				// The same percentage as Battery shows.
				level = (100 * intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)) / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				reloadSettings();
			}
		}
	};

	/**
	 * Registered once; the sticky battery broadcast brings the current level right away.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mBatInfoReceiver, Battery.BATTERY_FILTER);
	}

	@Override
	public void onDestroy() {
		// Removing the receiver here keeps broadcasts from reaching a destroyed service and keeps
		// Android from reporting a leaked receiver.
		unregisterReceiver(mBatInfoReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Re-reads the settings and posts the notification with the last level, or cancels it.
	 */
	public void reloadSettings() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The setting counts as on until it is stored as false.
		if (!settings.getBoolean("notification", true)) {
			manager.cancel(NOTIFICATION_ID);
			return;
		}
		// Generated.theme0 holds frames 0 to 100 only.
		int icon = Generated.theme0[Math.max(0, Math.min(100, level))];
		PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, Battery.class), 0);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(level + "%")
				.setContentIntent(open)
				.setOngoing(true)
				.build();
		// Reposting under the same id replaces the earlier notification, so each battery change
		// updates one entry instead of adding another.
		manager.notify(NOTIFICATION_ID, notification);
	}
}
