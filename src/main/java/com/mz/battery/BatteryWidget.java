/*
 * Draws a dial widget whose needle is one of 101 frames, the one picked by battery percentage,
 * plus a plug icon and optional level text. The provider only starts UpdateService on each host
 * update and stops it in onDeleted once no instance of this provider remains. The service
 * registers for battery-changed broadcasts, stores level, voltage and plug state in its fields,
 * and on each broadcast rebuilds a RemoteViews and pushes it to every instance. The level text
 * appears only while the "state" preference is true, which defaults to false here.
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

public class BatteryWidget
extends AppWidgetProvider
{
/**
 * Needle frames indexed 0 to 100, one per percent; buildUpdate clamps its index to this range.
 */
private static int list[] = {
	com.mz.battery.R.drawable.pw0, com.mz.battery.R.drawable.pw1, com.mz.battery.R.drawable.pw2, com.mz.battery.R.drawable.pw3, com.mz.battery.R.drawable.pw4, com.mz.battery.R.drawable.pw5, com.mz.battery.R.drawable.pw6, com.mz.battery.R.drawable.pw7, com.mz.battery.R.drawable.pw8, com.mz.battery.R.drawable.pw9,
	com.mz.battery.R.drawable.pw10, com.mz.battery.R.drawable.pw11, com.mz.battery.R.drawable.pw12, com.mz.battery.R.drawable.pw13, com.mz.battery.R.drawable.pw14, com.mz.battery.R.drawable.pw15, com.mz.battery.R.drawable.pw16, com.mz.battery.R.drawable.pw17, com.mz.battery.R.drawable.pw18, com.mz.battery.R.drawable.pw19,
	com.mz.battery.R.drawable.pw20, com.mz.battery.R.drawable.pw21, com.mz.battery.R.drawable.pw22, com.mz.battery.R.drawable.pw23, com.mz.battery.R.drawable.pw24, com.mz.battery.R.drawable.pw25, com.mz.battery.R.drawable.pw26, com.mz.battery.R.drawable.pw27, com.mz.battery.R.drawable.pw28, com.mz.battery.R.drawable.pw29,
	com.mz.battery.R.drawable.pw30, com.mz.battery.R.drawable.pw31, com.mz.battery.R.drawable.pw32, com.mz.battery.R.drawable.pw33, com.mz.battery.R.drawable.pw34, com.mz.battery.R.drawable.pw35, com.mz.battery.R.drawable.pw36, com.mz.battery.R.drawable.pw37, com.mz.battery.R.drawable.pw38, com.mz.battery.R.drawable.pw39,
	com.mz.battery.R.drawable.pw40, com.mz.battery.R.drawable.pw41, com.mz.battery.R.drawable.pw42, com.mz.battery.R.drawable.pw43, com.mz.battery.R.drawable.pw44, com.mz.battery.R.drawable.pw45, com.mz.battery.R.drawable.pw46, com.mz.battery.R.drawable.pw47, com.mz.battery.R.drawable.pw48, com.mz.battery.R.drawable.pw49,
	com.mz.battery.R.drawable.pw50, com.mz.battery.R.drawable.pw51, com.mz.battery.R.drawable.pw52, com.mz.battery.R.drawable.pw53, com.mz.battery.R.drawable.pw54, com.mz.battery.R.drawable.pw55, com.mz.battery.R.drawable.pw56, com.mz.battery.R.drawable.pw57, com.mz.battery.R.drawable.pw58, com.mz.battery.R.drawable.pw59,
	com.mz.battery.R.drawable.pw60, com.mz.battery.R.drawable.pw61, com.mz.battery.R.drawable.pw62, com.mz.battery.R.drawable.pw63, com.mz.battery.R.drawable.pw64, com.mz.battery.R.drawable.pw65, com.mz.battery.R.drawable.pw66, com.mz.battery.R.drawable.pw67, com.mz.battery.R.drawable.pw68, com.mz.battery.R.drawable.pw69,
	com.mz.battery.R.drawable.pw70, com.mz.battery.R.drawable.pw71, com.mz.battery.R.drawable.pw72, com.mz.battery.R.drawable.pw73, com.mz.battery.R.drawable.pw74, com.mz.battery.R.drawable.pw75, com.mz.battery.R.drawable.pw76, com.mz.battery.R.drawable.pw77, com.mz.battery.R.drawable.pw78, com.mz.battery.R.drawable.pw79,
	com.mz.battery.R.drawable.pw80, com.mz.battery.R.drawable.pw81, com.mz.battery.R.drawable.pw82, com.mz.battery.R.drawable.pw83, com.mz.battery.R.drawable.pw84, com.mz.battery.R.drawable.pw85, com.mz.battery.R.drawable.pw86, com.mz.battery.R.drawable.pw87, com.mz.battery.R.drawable.pw88, com.mz.battery.R.drawable.pw89,
	com.mz.battery.R.drawable.pw90, com.mz.battery.R.drawable.pw91, com.mz.battery.R.drawable.pw92, com.mz.battery.R.drawable.pw93, com.mz.battery.R.drawable.pw94, com.mz.battery.R.drawable.pw95, com.mz.battery.R.drawable.pw96, com.mz.battery.R.drawable.pw97, com.mz.battery.R.drawable.pw98, com.mz.battery.R.drawable.pw99, com.mz.battery.R.drawable.pw100
};	
/**
 * Starting an already running service calls its onStart again, so every host update triggers a
 * redraw.
 */
public void onUpdate(Context context, AppWidgetManager widgetManager, int[] ints) {
	context.startService(new Intent(context,UpdateService.class));
}

/**
 * Stops the shared service once the last instance is removed; the host no longer lists the
 * removed ones.
 */
public void onDeleted(Context context, int[] ints) {
	super.onDeleted(context, ints);
	if(AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, BatteryWidget.class)).length == 0)
		context.stopService(new Intent(context,UpdateService.class));
}

/**
 * Started only, never bound; the provider starts it and stops it.
 */
public static class UpdateService extends Service {
	int level = 0;
	int voltage = 0;
	int plugin = 0;
	RemoteViews updateViews = null;
	/**
	 * Static so one 1×1 alpha-only bitmap is reused to blank the plug icon across every build.
	 */
	static Bitmap empty = null;
	
	/**
	 * Sends the same views to every instance of this provider through its ComponentName.
	 */
	void onUpdate(){
		RemoteViews updateViews = buildUpdate(this);
		ComponentName thisWidget = new ComponentName(this, BatteryWidget.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(thisWidget, updateViews);
	}
	
	private PendingIntent getClickAction(Context context) {
		// Tapping the dial opens Battery; request code 0 and flags 0 yield the same PendingIntent
		// on every build.
		return PendingIntent.getActivity(context, 0, new Intent(context, Battery.class), 0);
	}
	
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter only admits this action, so the check guards against a direct call with
			// another one.
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){
				level = intent .getIntExtra(BatteryManager.EXTRA_LEVEL , 0);
				int scale = intent .getIntExtra(BatteryManager.EXTRA_SCALE , 100);
				// Computes level*100/scale in float, then truncates, as Battery does. A missing scale
				// counts as 100.
				level = (int)(level*100.0f/scale);
				voltage = intent .getIntExtra(BatteryManager. EXTRA_VOLTAGE, 0);
				
				plugin = intent.getIntExtra(BatteryManager. EXTRA_PLUGGED, 0);
				
				// Redraws on every broadcast, even when only an unread field such as voltage
				// changed.
				onUpdate();
			}
		}
	};
	
	public void onStart(Intent intent,int startId){
		//***< init receiver >***//
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)); // príjem intentoq
		
		//***< start update >***//
		File sto = new File(Battery.path);
		// Returning here skips only the first draw; the receiver is already registered, so later
		// broadcasts still update the widget.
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
	 * Null refuses binding; clients can only start the service.
	 */
	public IBinder onBind(Intent intent) { return null; }
	
	public RemoteViews buildUpdate(Context context) {
		if(empty == null) {
			empty = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
		}
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		// False when the user never set it, so the text stays hidden by default.
		boolean battery_text = settings.getBoolean("state", false);
		
		// A fresh RemoteViews each build, so no action from an earlier build carries over.
		updateViews = new RemoteViews(context.getPackageName(),R.layout.widget);
		
		updateViews.setOnClickPendingIntent(R.id._tarcza, getClickAction(context));
		
		// pick the needle frame for the current level
		int len = list.length;
		// Scales percent to frame count, e.g. 37 gives 0.37·101 = 37.37, truncated to 37; 100
		// gives 101, clamped below to 100.
		int id = (int) ((level/100.0f) * len);
		if(id < 0) id = 0;
		if(id > len-1) id = len-1;
		updateViews.setImageViewResource(R.id._tarcza,R.drawable.tarcza_pion);
		updateViews.setImageViewResource(R.id._wskazowka,list[id]);
		// Unplugged (0) shows the blank bitmap; USB shows the USB icon; any other nonzero value,
		// including AC with USB together, shows the AC icon.
		if(plugin == 0) {
			updateViews.setImageViewBitmap(R.id.plugin_img, empty);
		} else {
			updateViews.setImageViewResource(R.id.plugin_img,(plugin == BatteryManager. BATTERY_PLUGGED_USB?R.drawable.usb_small:R.drawable.ac_small));
		}
		
		if(battery_text) {
			updateViews.setTextViewText(R.id._level,level+"%");
		} else {
			updateViews.setTextViewText(R.id._level,"");
		}
			
		return updateViews;
	}
}

}
