/*
 * Ties this provider's instances to one service: every onUpdate starts UpdateService, which keeps
 * BatteryWidget.UpdateService's drawing and replaces only onUpdate so that buildUpdate's views
 * come here, and onDeleted stops that service once no instance is left.
 */
package com.mz.battery;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * A second provider of BatteryWidget's portrait dial, in another size. Its service draws as
 * BatteryWidget's does and pushes the views to this provider's instances.
 */
public class BatteryWidget2 extends AppWidgetProvider {

public void onUpdate(Context context, AppWidgetManager widgetManager, int[] ints) {
	context.startService(new Intent(context,UpdateService.class));
}

public void onDeleted(Context context, int[] ints) {
	super.onDeleted(context, ints);
	// The host no longer lists the removed ids, so a count of zero means the last instance is
	// gone.
	if(AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, BatteryWidget2.class)).length == 0)
		context.stopService(new Intent(context,UpdateService.class));
}

public static class UpdateService extends BatteryWidget.UpdateService {
	@Override
	void onUpdate(){
		AppWidgetManager.getInstance(this).updateAppWidget(new ComponentName(this, BatteryWidget2.class), buildUpdate(this));
	}
}

}
