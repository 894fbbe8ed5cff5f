/*
 * Turns screen-on events into a widget refresh at most once every ten minutes, keeping the last
 * refresh time under the "screen_on" key through PrefsUtils. When the main app is installed it
 * reschedules the periodic refresh, which also requests data at once. Otherwise it broadcasts the
 * refresh-click action, which WidgetProvider handles by showing its spinner.
 */
package com.brinedor.weather.widget.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.brinedor.weather.widget.utils.AppStateUtils;
import com.brinedor.weather.widget.utils.PrefsUtils;

public class ScreenListenerReceiver extends BroadcastReceiver {
    private static final String TAG = "ScreenListenerReceiver";

    private static final long SCREEN_REFRESH_INTERVAL_MS = DateUtils.MINUTE_IN_MILLIS * 10;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) return;

        switch (intent.getAction()) {
        case Intent.ACTION_SCREEN_ON:
            refreshOnScreenOn(context);
            break;  

        case Intent.ACTION_SCREEN_OFF:
            break;
        default:
            break;
        }
    }

    private void refreshOnScreenOn(Context context) {
        // A missing key reads as 0, so the first screen-on refreshes. For example, a last time of
        // 1000000 and a now of 1500000 give a gap of 500000, which is under the 600000 ms
        // interval, so nothing happens.
        long lastUpdateTime = PrefsUtils.getLong(context, "screen_on", 0L);
        long now = System.currentTimeMillis();
        if ((now - lastUpdateTime) >= SCREEN_REFRESH_INTERVAL_MS) {
            // The time is stored before refreshing, so the ten-minute window starts even if the
            // refresh itself does nothing.
            PrefsUtils.setLong(context, "screen_on", now);
            // refresh widget
            if (AppStateUtils.isMainAppInstalled(context)) {
                PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
            }else{
                WidgetProvider.sendBroadcastAction(context,WidgetProvider.BR_WIDGET_CLICK_REFRESH);
            }

        }
    }
}
