/*
 * Places each of the five dial widgets on Robolectric's widget host and checks the images and text
 * that its service draws at a given level and plug state. place runs, in order, the steps Android
 * would do on its own: the provider's onUpdate asks for the service, the battery state is made
 * sticky, the service is created and started, and the looper is drained before the host's view is
 * read. assertShows reads back the resource ids behind the dial, needle and plug images.
 */
package com.mz.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow both places widgets and keeps the views last applied to each id.
	 */
	final ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
	static final int USB = BatteryManager.BATTERY_PLUGGED_USB;

	/** Places a widget, starts the service that its onUpdate asked for and gives it the battery state. */
	View place(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Service> service, int level, int plugged) {
		int id = host.createWidget(provider, layout);
		// Robolectric records startService without running the service, so the intent is taken
		// here and the service is built by hand below.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, service), start.getComponent());
		// Made sticky before the service is created, so its receiver gets this state when it
		// registers.
		app.sendStickyBroadcast(BatteryTest.battery(level, 100, 0, plugged, 0, 0));
		Robolectric.buildService(service, start).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// This relies on ShadowWidgetHost, since the services update by ComponentName.
		return host.getViewFor(id);
	}

	/** Checks the dial's needle frame, the plug icon and the level text that a placed widget shows. */
	static void assertShows(View widget, int dial, int frame, int plug, String text) {
		assertEquals(dial, image(widget, R.id._tarcza));
		assertEquals(frame, image(widget, R.id._wskazowka));
		assertEquals(plug, image(widget, R.id.plugin_img));
		assertEquals(text, ((TextView) widget.findViewById(R.id._level)).getText().toString());
	}

	static int image(View widget, int id) {
		// getCreatedFromResId gives the resource id that the drawable was loaded from, which
		// assertShows compares with R.drawable ids.
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void portraitDial() {
		// The portrait dials leave the text empty while "state" is unset, where the landscape ones
		// below show "50%".
		assertShows(place(BatteryWidget.class, R.layout.widget, BatteryWidget.UpdateService.class, 50, USB),
				R.drawable.tarcza_pion, R.drawable.pw50, R.drawable.usb_small, "");
	}

	@Test
	public void mirroredPortraitDial() {
		assertShows(place(BatteryWidget_mirror.class, R.layout.widget_mirror, BatteryWidget_mirror.UpdateService.class, 50, USB),
				R.drawable.tarcza_pion_mirror, R.drawable.mpw50, R.drawable.usb_small, "");
	}

	@Test
	public void mirroredLandscapeDial() {
		assertShows(place(BatteryWidget_land_mirror.class, R.layout.widget_land_mirror, BatteryWidget_land_mirror.UpdateService.class, 50, USB),
				R.drawable.tarcza_mirror, R.drawable.mw50, R.drawable.usb_small, "50%");
	}

	@Test
	public void landscapeDial() {
		assertShows(place(BatteryWidget_land.class, R.layout.widget_land, BatteryWidget_land.UpdateService.class, 50, USB),
				R.drawable.tarcza, R.drawable.w50, R.drawable.usb_small, "50%");
	}

	@Test
	public void secondPortraitDial() {
		// BatteryWidget2's service inherits BatteryWidget's buildUpdate, so it shows the same dial
		// and frame.
		assertShows(place(BatteryWidget2.class, R.layout.widget, BatteryWidget2.UpdateService.class, 50, USB),
				R.drawable.tarcza_pion, R.drawable.pw50, R.drawable.usb_small, "");
	}

	@Test
	public void fullLevelBothPlugsAndTextOn() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("state", true).commit();
		// Level 100 gives index 101, clamped to the last frame; AC and USB together show the AC icon.
		assertShows(place(BatteryWidget.class, R.layout.widget, BatteryWidget.UpdateService.class, 100, 3),
				R.drawable.tarcza_pion, R.drawable.pw100, R.drawable.ac_small, "100%");
	}

	@Test
	public void removingTheLastWidgetStopsItsService() {
		// No widget is placed yet, so the host lists none and the service is stopped.
		new BatteryWidget().onDeleted(app, new int[] { 1 });
		assertEquals(new ComponentName(app, BatteryWidget.UpdateService.class), shadowOf(app).getNextStoppedService().getComponent());

		// The host no longer lists a removed instance: with another one still placed, the service goes on.
		int kept = host.createWidget(BatteryWidget.class, R.layout.widget);
		// kept + 1 is an id that was never placed; kept is still listed, so nothing is stopped.
		new BatteryWidget().onDeleted(app, new int[] { kept + 1 });
		assertNull(shadowOf(app).getNextStoppedService());
	}
}
