/*
 * Drives the Battery screen with given battery states and checks what it shows. battery builds the
 * broadcast intent, bindableStatus lets Battery's bind to Status succeed, and open combines both
 * with Battery's setup in the order Android uses. The tests then read the text views, the alert
 * dialog, the activity the settings button starts and the empty texts for unknown codes.
 */
package com.mz.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {
	final Application app = RuntimeEnvironment.getApplication();

	/** Puts a battery state in place as Android's sticky ACTION_BATTERY_CHANGED broadcast. */
	static Intent battery(int level, int scale, int status, int plugged, int temp, int health) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale)
				.putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
				.putExtra(BatteryManager.EXTRA_TEMPERATURE, temp)
				.putExtra(BatteryManager.EXTRA_HEALTH, health);
	}

	/** Hands Robolectric the binder that Android gives Battery when it binds a running Status. */
	static Status bindableStatus(Application app) {
		// create() runs onCreate, so this Status also registers its battery receiver and picks up
		// any sticky state already sent.
		Status status = Robolectric.buildService(Status.class).create().get();
		// Status's onBind ignores its intent, so null is enough to fetch the binder that a later
		// bindService to this component receives.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Status.class), status.onBind(null));
		return status;
	}

	/**
	 * Android posts the sticky battery state to a new receiver after onCreate returns, while
	 * Robolectric hands it over inside registerReceiver: so the state comes once Battery is up.
	 */
	static Battery open(Application app, Intent state) {
		bindableStatus(app);
		Battery battery = Robolectric.buildActivity(Battery.class).setup().get();
		app.sendStickyBroadcast(state);
		shadowOf(Looper.getMainLooper()).idle();
		return battery;
	}

	/**
	 * The id must name a TextView in Battery's layout, or the cast fails.
	 */
	String text(Battery battery, int id) {
		return ((TextView) battery.findViewById(id)).getText().toString();
	}

	@Test
	public void screenShowsTheBatteryWarnsAndOpensSettings() {
		// 180 of 200 gives 90%; 315 tenths of a degree is 31.5°C, and 31.5 × 9/5 + 32 = 88.7°F,
		// shown with two decimals.
		Battery battery = open(app, battery(180, 200, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_USB, 315, BatteryManager.BATTERY_HEALTH_GOOD));

		assertEquals("90%", text(battery, R.id.batery_level));
		assertEquals("Charging (USB)", text(battery, R.id.battery_status));
		assertEquals("   31.5°C/88.70°F", text(battery, R.id.battery_temperature));
		assertEquals("Good", text(battery, R.id.battery_health));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		battery.findViewById(R.id.settings_button).performClick();
		// The click must have started Preferences, as the next recorded activity start.
		assertEquals(new ComponentName(app, Preferences.class), shadowOf(battery).getNextStartedActivity().getComponent());
	}

	@Test
	public void broadcastBranches() {
		// Plug code 3 has both the AC (1) and USB (2) bits set; 256 tenths is 25.6°C, and 25.6 ×
		// 9/5 = 46.08, plus 32 gives 78.08°F.
		Battery battery = open(app, battery(50, 100, BatteryManager.BATTERY_STATUS_FULL, 3, 256, BatteryManager.BATTERY_HEALTH_OVERHEAT));
		assertEquals("Full (AC+USB)", text(battery, R.id.battery_status));
		// Hundredths of a degree Fahrenheit keep their leading zero.
		assertEquals("   25.6°C/78.08°F", text(battery, R.id.battery_temperature));

		// Codes that no case lists leave their texts empty.
		app.sendStickyBroadcast(battery(50, 100, 42, 0, 256, 42));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(battery, R.id.battery_status));
		assertEquals("", text(battery, R.id.battery_health));
	}
}
