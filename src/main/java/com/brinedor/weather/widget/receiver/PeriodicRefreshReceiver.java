/*
 * Keeps weather data fresh by asking WeatherClientService for it, both at once and from a
 * repeating inexact alarm. schedulePeriodicRefresh sends the request immediately, then replaces
 * any earlier alarm with one that fires every half hour of elapsed time and wakes the device. Each
 * firing comes back to onReceive, which repeats the request only while the network is up and the
 * widget is active. cancelPeriodicRefresh removes the alarm, and it can only match because it
 * builds the same component, action and request code 0 as the scheduler.
 */
package com.brinedor.weather.widget.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brinedor.weather.widget.utils.AppStateUtils;
import com.brinedor.weather.widget.NetworkUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

public class PeriodicRefreshReceiver extends BroadcastReceiver {
    public static final long ONE_MILLION = 1000000L;
    public static final int ONE_SECOND_MS = 1000;
    /**
     * Derived units: 60 * 1000 gives 60000 ms per minute, and 60 * 60000 gives 3600000 ms per
     * hour.
     */
    public static final int ONE_MINUTE_MS = ONE_SECOND_MS * 60;
    public static final int ONE_HOUR_MS = ONE_MINUTE_MS * 60;

    public static final String PERIODIC_ALARM_ACTION = "com.brinedor.weather.widget.bloom.receiver.action.widget.PERIODIC_ALARM";

    @Override
    public void onReceive(Context context, Intent intent) {
        // These checks run before the action test, so an alarm that fires while offline or with no
        // active widget is dropped and only the next firing tries again.
        if (!NetworkUtils.isNetworkAvailable() || !AppStateUtils.isWidgetActive(context) || intent == null) return;

        String action = intent.getAction();
        if (action == null) return;

        switch (action) {
        case PERIODIC_ALARM_ACTION:

            WeatherClientService.sendAction(context, "com.brinedor.weather.widget.bloomservice.REQUEST_WEATHER_DAT");
            break;

        default:
            break;
        }
    }

    public static void schedulePeriodicRefresh(Context context) {
        // When offline, no request is sent and any alarm already set is left in place.
        if (!NetworkUtils.isNetworkAvailable()) return;
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        WeatherClientService.sendAction(context, "com.brinedor.weather.widget.bloomservice.REQUEST_WEATHER_DAT");


        Intent intent = new Intent(context, PeriodicRefreshReceiver.class).setAction(PERIODIC_ALARM_ACTION);
        // FLAG_UPDATE_CURRENT returns the existing PendingIntent matching this component, action
        // and request code 0, so the cancel below hits the alarm set on an earlier call.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Cancelling first leaves a single repeating alarm, however often this method runs.
        alarmMgr.cancel(alarmIntent);

        // repeat every 30 minutes
        alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, alarmIntent);
    }

    public static void cancelPeriodicRefresh(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, PeriodicRefreshReceiver.class).setAction(PERIODIC_ALARM_ACTION);
        // The alarm manager matches alarms by intent equality, so this freshly built PendingIntent
        // still removes the one scheduled above.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmMgr.cancel(alarmIntent);
    }
}
