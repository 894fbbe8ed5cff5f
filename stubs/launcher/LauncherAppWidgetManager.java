package launcher;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the part of the home-screen host (Android's AppWidgetManager) that Robolectric
 * leaves out: it ignores updateAppWidget(ComponentName, RemoteViews). Here that call goes to every
 * placed widget of the provider, as on a device. Listed in robolectric.properties.
 */
@Implements(AppWidgetManager.class)
public class LauncherAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
