/*
 * Landscape mirrored variant of the dial widget: it uses the mw needle frames, the
 * widget_land_mirror layout and the mirrored dial image. The provider starts UpdateService on each
 * host update and stops it once no instance of this provider remains. The service listens for
 * battery-changed broadcasts, stores level, voltage and plug state, and after each broadcast
 * rebuilds the views and pushes them to every instance. Unlike the portrait widget, the level text
 * shows unless the "state" preference is set to false.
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

public class BatteryWidget_land_mirror
extends AppWidgetProvider
{
/**
 * Mirrored needle frames for 0 to 100 percent; the index computed in buildUpdate is clamped to
 * this range.
 */
private static int list[] = {
	com.mz.battery.R.drawable.mw0, com.mz.battery.R.drawable.mw1, com.mz.battery.R.drawable.mw2, com.mz.battery.R.drawable.mw3, com.mz.battery.R.drawable.mw4, com.mz.battery.R.drawable.mw5, com.mz.battery.R.drawable.mw6, com.mz.battery.R.drawable.mw7, com.mz.battery.R.drawable.mw8, com.mz.battery.R.drawable.mw9,
	com.mz.battery.R.drawable.mw10, com.mz.battery.R.drawable.mw11, com.mz.battery.R.drawable.mw12, com.mz.battery.R.drawable.mw13, com.mz.battery.R.drawable.mw14, com.mz.battery.R.drawable.mw15, com.mz.battery.R.drawable.mw16, com.mz.battery.R.drawable.mw17, com.mz.battery.R.drawable.mw18, com.mz.battery.R.drawable.mw19,
	com.mz.battery.R.drawable.mw20, com.mz.battery.R.drawable.mw21, com.mz.battery.R.drawable.mw22, com.mz.battery.R.drawable.mw23, com.mz.battery.R.drawable.mw24, com.mz.battery.R.drawable.mw25, com.mz.battery.R.drawable.mw26, com.mz.battery.R.drawable.mw27, com.mz.battery.R.drawable.mw28, com.mz.battery.R.drawable.mw29,
	com.mz.battery.R.drawable.mw30, com.mz.battery.R.drawable.mw31, com.mz.battery.R.drawable.mw32, com.mz.battery.R.drawable.mw33, com.mz.battery.R.drawable.mw34, com.mz.battery.R.drawable.mw35, com.mz.battery.R.drawable.mw36, com.mz.battery.R.drawable.mw37, com.mz.battery.R.drawable.mw38, com.mz.battery.R.drawable.mw39,
	com.mz.battery.R.drawable.mw40, com.mz.battery.R.drawable.mw41, com.mz.battery.R.drawable.mw42, com.mz.battery.R.drawable.mw43, com.mz.battery.R.drawable.mw44, com.mz.battery.R.drawable.mw45, com.mz.battery.R.drawable.mw46, com.mz.battery.R.drawable.mw47, com.mz.battery.R.drawable.mw48, com.mz.battery.R.drawable.mw49,
	com.mz.battery.R.drawable.mw50, com.mz.battery.R.drawable.mw51, com.mz.battery.R.drawable.mw52, com.mz.battery.R.drawable.mw53, com.mz.battery.R.drawable.mw54, com.mz.battery.R.drawable.mw55, com.mz.battery.R.drawable.mw56, com.mz.battery.R.drawable.mw57, com.mz.battery.R.drawable.mw58, com.mz.battery.R.drawable.mw59,
	com.mz.battery.R.drawable.mw60, com.mz.battery.R.drawable.mw61, com.mz.battery.R.drawable.mw62, com.mz.battery.R.drawable.mw63, com.mz.battery.R.drawable.mw64, com.mz.battery.R.drawable.mw65, com.mz.battery.R.drawable.mw66, com.mz.battery.R.drawable.mw67, com.mz.battery.R.drawable.mw68, com.mz.battery.R.drawable.mw69,
	com.mz.battery.R.drawable.mw70, com.mz.battery.R.drawable.mw71, com.mz.battery.R.drawable.mw72, com.mz.battery.R.drawable.mw73, com.mz.battery.R.drawable.mw74, com.mz.battery.R.drawable.mw75, com.mz.battery.R.drawable.mw76, com.mz.battery.R.drawable.mw77, com.mz.battery.R.drawable.mw78, com.mz.battery.R.drawable.mw79,
	com.mz.battery.R.drawable.mw80, com.mz.battery.R.drawable.mw81, com.mz.battery.R.drawable.mw82, com.mz.battery.R.drawable.mw83, com.mz.battery.R.drawable.mw84, com.mz.battery.R.drawable.mw85, com.mz.battery.R.drawable.mw86, com.mz.battery.R.drawable.mw87, com.mz.battery.R.drawable.mw88, com.mz.battery.R.drawable.mw89,
	com.mz.battery.R.drawable.mw90, com.mz.battery.R.drawable.mw91, com.mz.battery.R.drawable.mw92, com.mz.battery.R.drawable.mw93, com.mz.battery.R.drawable.mw94, com.mz.battery.R.drawable.mw95, com.mz.battery.R.drawable.mw96, com.mz.battery.R.drawable.mw97, com.mz.battery.R.drawable.mw98, com.mz.battery.R.drawable.mw99, com.mz.battery.R.drawable.mw100
};	
/**
 * A running service gets onStart again on each start call, so each host update forces a redraw.
 */
public void onUpdate(Context context, AppWidgetManager widgetManager, int[] ints) {
	context.startService(new Intent(context,UpdateService.class));
}

/**
 * Runs on every instance removal and stops the service once no instance is still placed.
 */
public void onDeleted(Context context, int[] ints) {
	super.onDeleted(context, ints);
	if(AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, BatteryWidget_land_mirror.class)).length == 0)
		context.stopService(new Intent(context,UpdateService.class));
}

/**
 * Same life cycle as the portrait widget's service but bound to this provider's instances and
 * resources.
 */
public static class UpdateService extends Service {
	int level = 0;
	int voltage = 0;
	int plugin = 0;
	RemoteViews updateViews = null;
	/**
	 * Shared 1×1 alpha-only bitmap, made once, that blanks the plug icon while unplugged.
	 */
	static Bitmap empty = null;
	
	/**
	 * Updates every placed instance of this provider with one RemoteViews.
	 */
	void onUpdate(){
		RemoteViews updateViews = buildUpdate(this);
		ComponentName thisWidget = new ComponentName(this, BatteryWidget_land_mirror.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(thisWidget, updateViews);
	}
	
	private PendingIntent getClickAction(Context context) {
		// Opens Battery on tap; the same request code and flags give the same PendingIntent on
		// every rebuild.
		return PendingIntent.getActivity(context, 0, new Intent(context, Battery.class), 0);
	}
	
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
				level = intent .getIntExtra(BatteryManager.EXTRA_LEVEL , 0);
				int scale = intent .getIntExtra(BatteryManager.EXTRA_SCALE , 100);
				// Works out to level*100/scale in float, truncated to int, as in Battery. A missing
				// scale counts as 100.
				level = (int)(level*100.0f/scale);
				voltage = intent .getIntExtra(BatteryManager. EXTRA_VOLTAGE, 0);
				
				plugin = intent.getIntExtra(BatteryManager. EXTRA_PLUGGED, 0);
				
				// Every broadcast redraws, whether or not the drawn values changed.
				onUpdate();
			}
		}
	};
	
	public void onStart(Intent intent,int startId){
		//***< init receiver >***//
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)); // príjem intentoq
		
		//***< start update >***//
		File sto = new File(Battery.path);
		// Only the first draw is skipped when the file is missing; the receiver registered above
		// keeps updating the widget.
		if(!sto.exists()) {
			Log.e("Battery",Battery.path + " not found! I'm sorry but your phone is not supported.");
			return;
		}
		onUpdate();
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(mBatInfoReceiver);
	}
	
	/**
	 * Returning null makes the service start-only.
	 */
	public IBinder onBind(Intent intent) { return null; }
	
	public RemoteViews buildUpdate(Context context) {
		if(empty == null) {
			empty = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults to true here, so the percentage shows until the user turns it off.
		boolean battery_text = settings.getBoolean("state", true);
		
		updateViews = new RemoteViews(context.getPackageName(),R.layout.widget_land_mirror);
		
		updateViews.setOnClickPendingIntent(R.id._tarcza, getClickAction(context));
		
		// pick the needle frame for the current level
		int len = list.length;
		// Percent times frame count, truncated: 50 gives 0.5·101 = 50.5, so 50; 100 gives 101,
		// clamped to 100.
		int id = (int) ((level/100.0f) * len);
		if(id < 0) id = 0;
		if(id > len-1) id = len-1;
		// The mirrored dial image; the needle frame is drawn on the separate _wskazowka view.
		updateViews.setImageViewResource(R.id._tarcza,R.drawable.tarcza_mirror);
		updateViews.setImageViewResource(R.id._wskazowka,list[id]);
		if(battery_text) {
			updateViews.setTextViewText(R.id._level,level+"%");
		} else {
			updateViews.setTextViewText(R.id._level,"");
		}
		// 0 means unplugged and shows the blank bitmap; USB gets its icon; every other nonzero
		// value gets the AC icon.
		if(plugin == 0) {
			updateViews.setImageViewBitmap(R.id.plugin_img, empty);
		} else {
			updateViews.setImageViewResource(R.id.plugin_img,plugin == BatteryManager. BATTERY_PLUGGED_USB?R.drawable.usb_small:R.drawable.ac_small);
		}
		return updateViews;
	}
}
}
