/*
 * Stand-in for the Airpush ad SDK, which cannot be had here. It only lets Battery.onCreate run:
 * it keeps the context it is given and shows no ads.
 */
package com.eodEEoKi.DXHpWJVh96290;

import android.content.Context;

public class Airpush {
	final Context context;

	public Airpush(Context context) {
		this.context = context;
	}

	/** The real SDK starts push-notification ads; this stand-in shows none. */
	public void startPushNotification(boolean test) {
	}

	/** The real SDK places an icon ad; this stand-in places none. */
	public void startIconAd() {
	}
}
