/*
 * Builds Battery under Robolectric with Status bindable and gives it one charging, AC-plugged
 * state of 87 out of 100. It then prints the four battery texts and the latest alert dialog's
 * message instead of asserting them.
 */
package com.mz.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start: does the host's part as Android would and prints what the Battery screen and
 * its dialog show. Run it with `mvn -q test -Dtest=BatteryExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryExample {
	@Test
	public void start() {
		Application app = RuntimeEnvironment.getApplication();
		// Android hands a bound, running Status's LocalBinder to Battery.
		BatteryTest.bindableStatus(app);
		// The launcher starts Battery.
		Battery battery = Robolectric.buildActivity(Battery.class).setup().get();
		// The device's battery state, as the sticky broadcast that Android posts after onCreate.
		app.sendStickyBroadcast(BatteryTest.battery(87, 100, BatteryManager.BATTERY_STATUS_CHARGING,
				BatteryManager.BATTERY_PLUGGED_AC, 296, BatteryManager.BATTERY_HEALTH_GOOD));
		// Draining the main looper lets Battery's receiver handle the sticky broadcast before any
		// view is read.
		shadowOf(Looper.getMainLooper()).idle();

		for (int id : new int[] { R.id.batery_level, R.id.battery_status, R.id.battery_temperature, R.id.battery_health }) {
			// trim drops the padding some texts carry, such as the leading spaces of the
			// temperature.
			System.out.println(((TextView) battery.findViewById(id)).getText().toString().trim());
		}
		System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
