/*
 * Holds the Status instance that a bind hands back, for use while the binding lasts.
 */
package com.mz.battery;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class StatusConnection implements ServiceConnection {
	/**
	 * This field is null before the connection and after a disconnect, so callers must check it
	 * first.
	 */
	public Status biService;
  /**
   * The cast fits only Status's LocalBinder, which a bind to Status in this process returns; any
   * other binder throws ClassCastException.
   */
  public void onServiceConnected(ComponentName className, IBinder service){
    // Now we have the binder of the service
    biService = ((Status.LocalBinder)service).getService();
  }

	/**
	 * Clearing the reference stops callers from using a service that is gone.
	 */
	public void onServiceDisconnected(ComponentName className) {
		biService = null;
	}
}
