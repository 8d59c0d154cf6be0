/*
 * Starts the Status service on each received broadcast when the "notification" preference is on,
 * which is also the default when it was never set.
 */
package com.mz.battery;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootCompletedReceiver extends BroadcastReceiver {
	
	@Override 
	public void onReceive(Context context, Intent intent) { 
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean status_bar_icon = prefs.getBoolean("notification", true);

		if(status_bar_icon) {	
        ComponentName comp = new ComponentName(context.getPackageName(), Status.class.getName());  
        // The target is built from the package name and the Status class name, so Status has to be
        // declared as a service of this package.
        context.startService(new Intent().setComponent(comp));
		}
	} 
}
