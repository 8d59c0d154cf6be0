/*
 * Draws a battery gauge home-screen widget whose needle image follows the charge level. The
 * provider only starts UpdateService when an update is requested, and stops it once the last
 * widget instance is deleted. The service listens for battery-changed broadcasts and stores the
 * level as a percentage, plus voltage and plug state, in its fields. It then rebuilds the
 * RemoteViews from those fields and pushes them to every instance of the provider at once. Tapping
 * the dial opens the Battery activity.
 */
package com.mz.battery;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;

/**
 * Provider dla okienka.
 * 
 */
public class BatteryWidget_mirror extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// All drawing happens in the service, so the widget ids passed here go unused; the service
		// updates every instance by component name.
		context.startService(new Intent(context, UpdateService.class));
	}

	/**
	 * @see android.appwidget.AppWidgetProvider#onDeleted(android.content.Context, int[])
	 */
	@Override
	public void onDeleted(final Context context, final int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		// Once no instance is left, stopping the service runs onDestroy, which unregisters the
		// battery receiver.
		if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, BatteryWidget_mirror.class)).length == 0) {
			context.stopService(new Intent(context, UpdateService.class));
		}
	}

	/**
	 * Needle images for 0 to 100 percent, 101 entries in ascending order; buildUpdate picks one by
	 * scaling the level to this length.
	 */
	private static int[] list = { R.drawable.mpw0, R.drawable.mpw1, R.drawable.mpw2, R.drawable.mpw3, R.drawable.mpw4, R.drawable.mpw5, R.drawable.mpw6, R.drawable.mpw7,
			R.drawable.mpw8, R.drawable.mpw9, R.drawable.mpw10, R.drawable.mpw11, R.drawable.mpw12, R.drawable.mpw13, R.drawable.mpw14, R.drawable.mpw15,
			R.drawable.mpw16, R.drawable.mpw17, R.drawable.mpw18, R.drawable.mpw19, R.drawable.mpw20, R.drawable.mpw21, R.drawable.mpw22, R.drawable.mpw23,
			R.drawable.mpw24, R.drawable.mpw25, R.drawable.mpw26, R.drawable.mpw27, R.drawable.mpw28, R.drawable.mpw29, R.drawable.mpw30, R.drawable.mpw31,
			R.drawable.mpw32, R.drawable.mpw33, R.drawable.mpw34, R.drawable.mpw35, R.drawable.mpw36, R.drawable.mpw37, R.drawable.mpw38, R.drawable.mpw39,
			R.drawable.mpw40, R.drawable.mpw41, R.drawable.mpw42, R.drawable.mpw43, R.drawable.mpw44, R.drawable.mpw45, R.drawable.mpw46, R.drawable.mpw47,
			R.drawable.mpw48, R.drawable.mpw49, R.drawable.mpw50, R.drawable.mpw51, R.drawable.mpw52, R.drawable.mpw53, R.drawable.mpw54, R.drawable.mpw55,
			R.drawable.mpw56, R.drawable.mpw57, R.drawable.mpw58, R.drawable.mpw59, R.drawable.mpw60, R.drawable.mpw61, R.drawable.mpw62, R.drawable.mpw63,
			R.drawable.mpw64, R.drawable.mpw65, R.drawable.mpw66, R.drawable.mpw67, R.drawable.mpw68, R.drawable.mpw69, R.drawable.mpw70, R.drawable.mpw71,
			R.drawable.mpw72, R.drawable.mpw73, R.drawable.mpw74, R.drawable.mpw75, R.drawable.mpw76, R.drawable.mpw77, R.drawable.mpw78, R.drawable.mpw79,
			R.drawable.mpw80, R.drawable.mpw81, R.drawable.mpw82, R.drawable.mpw83, R.drawable.mpw84, R.drawable.mpw85, R.drawable.mpw86, R.drawable.mpw87,
			R.drawable.mpw88, R.drawable.mpw89, R.drawable.mpw90, R.drawable.mpw91, R.drawable.mpw92, R.drawable.mpw93, R.drawable.mpw94, R.drawable.mpw95,
			R.drawable.mpw96, R.drawable.mpw97, R.drawable.mpw98, R.drawable.mpw99, R.drawable.mpw100 };

	public static class UpdateService extends Service {
		/**
		 * One 1x1 alpha bitmap put into the plug image when nothing is plugged in; it is created
		 * on first use and shared by the process.
		 */
		static Bitmap empty = null;

		/**
		 * Last values read from the battery broadcast; buildUpdate draws from level and plugin, so
		 * they must be set before a redraw to show the current state.
		 */
		int level = 0;
		int voltage = 0;
		int plugin = 0;

		RemoteViews updateViews = null;

		private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
					level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

					int maxlevel = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
					// Level 180 of scale 200 gives 18000 / 200 = 90. A missing scale extra
					// defaults to 100, as in Battery.
					level = (int) (level * 100f / maxlevel);

					voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
					plugin = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

					// Redraws right away on each battery change, using the fields just set.
					onUpdate();
				}
			}
		};

		/**
		 * Builds fresh views from the current fields and replaces the views of every widget
		 * instance of this provider with them.
		 */
		void onUpdate() {
			RemoteViews updateViews = buildUpdate(this);

			// Update the widgets via the service
			ComponentName thisWidget = new ComponentName(this, BatteryWidget_mirror.class);

			AppWidgetManager manager = AppWidgetManager.getInstance(this);
			manager.updateAppWidget(thisWidget, updateViews);
		}

		private PendingIntent getClickAction(final Context context) {
			// With request code 0 and no flags, each call refers to the same pending intent for
			// the Battery activity.
			return PendingIntent.getActivity(context, 0, new Intent(context, Battery.class), 0);
		}

		/**
		 * @see android.app.Service#onStart(android.content.Intent, int)
		 */
		@Override
		public void onStart(final Intent intent, final int startId) {
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the latest
			// state right after it registers, not only on the next change.
			registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			// If the file at Battery.path is missing, only an error is logged and no redraw
			// happens here; the receiver stays registered, so later battery broadcasts still
			// redraw.
			if (!(new File(Battery.path).exists())) {
				Log.e("Battery", Battery.path + " not found! I'm sorry but your phone is not supported.");
			} else {
				onUpdate();
			}
		}

		@Override
		public void onDestroy() {
			// Pairs with the registration made in onStart.
			unregisterReceiver(mBatInfoReceiver);
		}

		public RemoteViews buildUpdate(final Context context) {
			if (empty == null) {
				empty = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			boolean battery_text = prefs.getBoolean("state", false);

			updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_mirror);
			updateViews.setOnClickPendingIntent(R.id._tarcza, getClickAction(context));

			int len = list.length;
			// Maps percent to an index. With 101 images, level 50 gives 50.5, truncated to 50;
			// level 100 gives 101, which the upper clamp turns into 100.
			int id = (int) (level / 100f * len);

			// Both clamps keep the index inside the array when the level falls outside 0 to 100.
			if (id < 0) {
				id = 0;
			}

			if (id > (len - 1)) {
				id = (len - 1);
			}

			updateViews.setImageViewResource(R.id._tarcza, R.drawable.tarcza_pion_mirror);
			updateViews.setImageViewResource(R.id._wskazowka, list[id]);

			// A plug value of 0 means running on battery; the empty bitmap hides the plug icon.
			if (plugin == 0) {
				updateViews.setImageViewBitmap(R.id.plugin_img, empty);
			} else {
				// USB alone shows the USB icon. Any other non-zero value shows the AC icon.
				updateViews.setImageViewResource(R.id.plugin_img, (plugin == BatteryManager.BATTERY_PLUGGED_USB) ? R.drawable.usb_small : R.drawable.ac_small);
			}

			// The "state" preference, off by default, chooses whether the percentage is shown;
			// when off, an empty string clears any earlier text.
			if (battery_text) {
				updateViews.setTextViewText(R.id._level, level + "%");
			} else {
				updateViews.setTextViewText(R.id._level, "");
			}

			return updateViews;
		}

		/**
		 * @see android.app.Service#onBind(android.content.Intent)
		 */
		@Override
		public IBinder onBind(final Intent intent) {
			// The service is only started, never bound.
			return null;
		}
	}

}
