/*
 * Answers two questions for the service and receivers. One is whether the main weather app is
 * installed, checked by package name. The other is whether any WidgetProvider widget is currently
 * placed.
 */
package com.brinedor.weather.widget.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.receiver.WidgetProvider;

public class AppStateUtils {
    public static final String MAIN_APP_PACKAGE = "com.brinedor.temperature.weather";

    public static boolean isMainAppInstalled(Context context) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent. That
            // exception is the false case.
            context.getPackageManager().getPackageInfo(MAIN_APP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether at least one WidgetProvider widget is placed. */
    public static boolean isWidgetActive(Context context) {
        ComponentName provider = new ComponentName(context, WidgetProvider.class);
        // An empty id array, meaning no widget placed or all removed, gives false.
        return AppWidgetManager.getInstance(context).getAppWidgetIds(provider).length > 0;
    }
}
