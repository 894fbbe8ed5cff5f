/*
 * Reacts to package-added and package-removed broadcasts for the single package named in
 * PACKAGE_NAME. On install it broadcasts BR_WIDGET_INSTALLED_MAINAPP. Then, if AppStateUtils
 * confirms the package, it opens that app and starts the periodic refresh through
 * PeriodicRefreshReceiver. On removal it broadcasts BR_WIDGET_REMOVE_MAINAPP, and any other
 * package or action does nothing.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.brinedor.weather.widget.utils.AppLogger;
import com.brinedor.weather.widget.utils.AppStateUtils;

/**
 * Watches install and removal, not updates, of the package in PACKAGE_NAME and tells
 * WidgetProvider by broadcast so it can switch the widget's button and click target.
 */
public class InstallationReceiver extends BroadcastReceiver {
    private static final String PACKAGE_NAME = "com.brinedor.temperature.weather";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // The data URI must be present because its scheme-specific part carries the package name,
        // e.g. package:com.example yields com.example.
        if (intent == null || intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            return;
        }
        String action = intent.getAction();
        String packageName = intent.getData().getSchemeSpecificPart();
        switch (action) {
            case Intent.ACTION_PACKAGE_ADDED:
            if (PACKAGE_NAME.equals(packageName)) {
                AppLogger.log("激活天气主app");
                WidgetProvider.sendBroadcastAction(context, WidgetProvider.BR_WIDGET_INSTALLED_MAINAPP);
                // Launching the app and scheduling both wait on a second installed check made
                // through AppStateUtils.
                if (AppStateUtils.isMainAppInstalled(context)) {
                    PackageManager packageManager = context.getPackageManager();
                    // An exception from the launch, including one caused by a null launch intent,
                    // is caught and dropped, so the refresh scheduling below still runs.
                    try {
                        Intent appIntent = packageManager.getLaunchIntentForPackage(PACKAGE_NAME);
                        appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(appIntent);
                    } catch (Exception e) {
                    }
                    PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
                }
            }
            break;
            case Intent.ACTION_PACKAGE_REMOVED:
            if (PACKAGE_NAME.equals(packageName)) {
                AppLogger.log("移除主天气app");
                WidgetProvider.sendBroadcastAction(context, WidgetProvider.BR_WIDGET_REMOVE_MAINAPP);
            }
            break;
            default:
        }
    }
}
