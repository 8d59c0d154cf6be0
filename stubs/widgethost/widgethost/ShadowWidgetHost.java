/*
 * Stands in for the part of Android's widget host that Robolectric 4.18.1 leaves out: the host
 * applies updateAppWidget(ComponentName, RemoteViews) to every placed instance of that provider,
 * while Robolectric's ShadowAppWidgetManager handles only the int[] form. Registered for every
 * test with shadows= in robolectric.properties.
 */
package widgethost;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {
	@Implementation
	public void updateAppWidget(ComponentName provider, RemoteViews views) {
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
