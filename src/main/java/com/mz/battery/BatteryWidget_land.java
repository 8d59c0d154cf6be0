/*
 * Drives the landscape dial. The provider starts UpdateService whenever the host asks for an
 * update and stops it when the last instance goes. The service fills widget_land from the level,
 * plugin, empty and updateViews members it shares with BatteryWidget_land_mirror.UpdateService:
 * buildUpdate maps the level onto one of the 101 frames in list, picks a plug icon or a blank
 * bitmap and shows or empties the percentage by the "state" setting. onUpdate then sends that
 * result to every instance at once.
 */
package com.mz.battery;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

/**
 * The landscape dial, the non-mirrored twin of BatteryWidget_land_mirror. Its service follows the
 * battery as the mirrored one does and draws this widget's own layout, dial and needle frames.
 */
public class BatteryWidget_land
extends AppWidgetProvider
{
/**
 * Holds 101 needle frames, indexed 0 to 100.
 */
private static int list[] = {
	com.mz.battery.R.drawable.w0, com.mz.battery.R.drawable.w1, com.mz.battery.R.drawable.w2, com.mz.battery.R.drawable.w3, com.mz.battery.R.drawable.w4, com.mz.battery.R.drawable.w5, com.mz.battery.R.drawable.w6, com.mz.battery.R.drawable.w7, com.mz.battery.R.drawable.w8, com.mz.battery.R.drawable.w9,
	com.mz.battery.R.drawable.w10, com.mz.battery.R.drawable.w11, com.mz.battery.R.drawable.w12, com.mz.battery.R.drawable.w13, com.mz.battery.R.drawable.w14, com.mz.battery.R.drawable.w15, com.mz.battery.R.drawable.w16, com.mz.battery.R.drawable.w17, com.mz.battery.R.drawable.w18, com.mz.battery.R.drawable.w19,
	com.mz.battery.R.drawable.w20, com.mz.battery.R.drawable.w21, com.mz.battery.R.drawable.w22, com.mz.battery.R.drawable.w23, com.mz.battery.R.drawable.w24, com.mz.battery.R.drawable.w25, com.mz.battery.R.drawable.w26, com.mz.battery.R.drawable.w27, com.mz.battery.R.drawable.w28, com.mz.battery.R.drawable.w29,
	com.mz.battery.R.drawable.w30, com.mz.battery.R.drawable.w31, com.mz.battery.R.drawable.w32, com.mz.battery.R.drawable.w33, com.mz.battery.R.drawable.w34, com.mz.battery.R.drawable.w35, com.mz.battery.R.drawable.w36, com.mz.battery.R.drawable.w37, com.mz.battery.R.drawable.w38, com.mz.battery.R.drawable.w39,
	com.mz.battery.R.drawable.w40, com.mz.battery.R.drawable.w41, com.mz.battery.R.drawable.w42, com.mz.battery.R.drawable.w43, com.mz.battery.R.drawable.w44, com.mz.battery.R.drawable.w45, com.mz.battery.R.drawable.w46, com.mz.battery.R.drawable.w47, com.mz.battery.R.drawable.w48, com.mz.battery.R.drawable.w49,
	com.mz.battery.R.drawable.w50, com.mz.battery.R.drawable.w51, com.mz.battery.R.drawable.w52, com.mz.battery.R.drawable.w53, com.mz.battery.R.drawable.w54, com.mz.battery.R.drawable.w55, com.mz.battery.R.drawable.w56, com.mz.battery.R.drawable.w57, com.mz.battery.R.drawable.w58, com.mz.battery.R.drawable.w59,
	com.mz.battery.R.drawable.w60, com.mz.battery.R.drawable.w61, com.mz.battery.R.drawable.w62, com.mz.battery.R.drawable.w63, com.mz.battery.R.drawable.w64, com.mz.battery.R.drawable.w65, com.mz.battery.R.drawable.w66, com.mz.battery.R.drawable.w67, com.mz.battery.R.drawable.w68, com.mz.battery.R.drawable.w69,
	com.mz.battery.R.drawable.w70, com.mz.battery.R.drawable.w71, com.mz.battery.R.drawable.w72, com.mz.battery.R.drawable.w73, com.mz.battery.R.drawable.w74, com.mz.battery.R.drawable.w75, com.mz.battery.R.drawable.w76, com.mz.battery.R.drawable.w77, com.mz.battery.R.drawable.w78, com.mz.battery.R.drawable.w79,
	com.mz.battery.R.drawable.w80, com.mz.battery.R.drawable.w81, com.mz.battery.R.drawable.w82, com.mz.battery.R.drawable.w83, com.mz.battery.R.drawable.w84, com.mz.battery.R.drawable.w85, com.mz.battery.R.drawable.w86, com.mz.battery.R.drawable.w87, com.mz.battery.R.drawable.w88, com.mz.battery.R.drawable.w89,
	com.mz.battery.R.drawable.w90, com.mz.battery.R.drawable.w91, com.mz.battery.R.drawable.w92, com.mz.battery.R.drawable.w93, com.mz.battery.R.drawable.w94, com.mz.battery.R.drawable.w95, com.mz.battery.R.drawable.w96, com.mz.battery.R.drawable.w97, com.mz.battery.R.drawable.w98, com.mz.battery.R.drawable.w99, com.mz.battery.R.drawable.w100
};

/**
 * Android keeps one instance of a service, so calling this on each update only delivers another
 * start to a running service instead of creating a second one.
 */
public void onUpdate(Context context, AppWidgetManager widgetManager, int[] ints) {
	context.startService(new Intent(context,UpdateService.class));
}

public void onDeleted(Context context, int[] ints) {
	super.onDeleted(context, ints);
	// Zero ids means the instance just removed was the last one; while any remain, the service
	// keeps serving them.
	if(AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, BatteryWidget_land.class)).length == 0)
		context.stopService(new Intent(context,UpdateService.class));
}

public static class UpdateService extends BatteryWidget_land_mirror.UpdateService {
	@Override
	void onUpdate(){
		// Addressing the provider by ComponentName gives every placed instance the same views, so
		// they never differ.
		AppWidgetManager.getInstance(this).updateAppWidget(new ComponentName(this, BatteryWidget_land.class), buildUpdate(this));
	}

	@Override
	public RemoteViews buildUpdate(Context context) {
		// The 1×1 alpha-only bitmap is made on first use and then kept, since every unplugged
		// update needs it.
		if(empty == null) {
			empty = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
		}
		// Percentage text is shown by default, as in the mirrored twin.
		boolean battery_text = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("state", true);
		
		// A new RemoteViews each time, because the actions set on one are recorded and would pile
		// up across updates; it is also left in updateViews.
		updateViews = new RemoteViews(context.getPackageName(),R.layout.widget_land);
		// Tapping the dial opens the Battery screen; request code 0 and no flags make each update
		// describe the same PendingIntent.
		updateViews.setOnClickPendingIntent(R.id._tarcza, PendingIntent.getActivity(context, 0, new Intent(context, Battery.class), 0));
		
		// Level 100 gives 101, clamped to the last frame, 100.
		int id = (int) ((level/100.0f) * list.length);
		// Levels 0 to 99 truncate to themselves, e.g. 50 gives 50.5 and frame w50; a negative
		// level such as -1 gives -1.01, truncated to -1, and lands here on frame 0.
		if(id < 0) id = 0;
		if(id > list.length-1) id = list.length-1;
		updateViews.setImageViewResource(R.id._tarcza,R.drawable.tarcza);
		updateViews.setImageViewResource(R.id._wskazowka,list[id]);
		// While "state" is unset the text shows, e.g. "50%" at level 50; when it is false the
		// label is emptied rather than hidden.
		updateViews.setTextViewText(R.id._level,battery_text ? level+"%" : "");
		if(plugin == 0) {
			updateViews.setImageViewBitmap(R.id.plugin_img, empty);
		} else {
			// Any nonzero code other than USB gets the AC icon, AC alone as well as AC and USB
			// together (3), since only an exact match with the USB code picks usb_small.
			updateViews.setImageViewResource(R.id.plugin_img,plugin == BatteryManager. BATTERY_PLUGGED_USB?R.drawable.usb_small:R.drawable.ac_small);
		}
		return updateViews;
	}
}

}
