/*
 * Checks the settings end to end: the Preferences screen's defaults and Status posting and
 * cancelling its notification. It also checks that Battery's listener answers a settings change
 * through the bound Status and by starting the five widget services, and that the boot broadcast
 * starts Status only while the notification is on.
 */
package com.mz.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
	final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * The shadow counts only notifications still posted, so cancel brings size back to 0.
	 */
	final ShadowNotificationManager notifications = shadowOf(manager);

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void preferencesShowTheThreeSettingsWithTheirDefaults() {
		Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
		assertTrue(((CheckBoxPreference) screen.findPreference("notification")).isChecked());
		assertFalse(((CheckBoxPreference) screen.findPreference("status_bar_icon")).isChecked());
		assertFalse(((CheckBoxPreference) screen.findPreference("state")).isChecked());
	}

	@Test
	public void statusShowsTheLevelUntilTheSettingIsOff() {
		// Sent before Status exists, this sticky state reaches its receiver as soon as onCreate
		// registers it.
		app.sendStickyBroadcast(BatteryTest.battery(37, 100, 0, 0, 0, 0));
		Status status = Robolectric.buildService(Status.class).create().get();
		idle();
		assertEquals(1, notifications.size());
		Notification shown = notifications.getAllNotifications().get(0);
		// Level 37 picks frame 37 of Generated.theme0 as the small icon.
		assertEquals(Generated.theme0[37], shown.getSmallIcon().getResId());

		settings.edit().putBoolean("notification", false).commit();
		// Called directly, as Battery's listener would, so the change takes effect without a new
		// battery broadcast.
		status.reloadSettings();
		assertEquals(0, notifications.size());
	}

	@Test
	public void batteryReappliesTheSettingsThroughTheBoundStatus() {
		BatteryTest.open(app, BatteryTest.battery(64, 100, 0, 0, 0, 0));
		// Forgets the services started while Battery opened, so the list below holds only those
		// that the settings change starts.
		shadowOf(app).clearStartedServices();
		// SharedPreferences holds its listeners weakly: Battery's must outlive a collection.
		System.gc();

		// Only the bound Status can post it again: a started one is not created under Robolectric.
		manager.cancelAll();
		// Changing "state" runs Battery's listener: it reposts the notification through the bound
		// Status, which still holds level 64, and starts every widget service in the order checked
		// below.
		settings.edit().putBoolean("state", true).commit();
		idle();
		assertEquals(Generated.theme0[64], notifications.getAllNotifications().get(0).getSmallIcon().getResId());
		List<String> started = new ArrayList<>();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) started.add(intent.getComponent().getShortClassName());
		assertEquals(List.of(".BatteryWidget$UpdateService", ".BatteryWidget_land$UpdateService", ".BatteryWidget2$UpdateService",
				".BatteryWidget_mirror$UpdateService", ".BatteryWidget_land_mirror$UpdateService"), started);

		// With notification off, the listener must leave no notification posted.
		settings.edit().putBoolean("notification", false).commit();
		idle();
		assertEquals(0, notifications.size());
	}

	@Test
	public void bootStartsStatusOnlyWhenTheNotificationIsOn() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// With notification unset it counts as on, so the boot broadcast starts Status.
		assertEquals(new ComponentName(app, Status.class), shadowOf(app).getNextStartedService().getComponent());

		settings.edit().putBoolean("notification", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// getNextStartedService already took the first start, so null here means the second boot
		// started nothing.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
