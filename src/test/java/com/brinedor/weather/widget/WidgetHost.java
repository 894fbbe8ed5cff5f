package com.brinedor.weather.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel.WeatherDailyInfo;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.service.WeatherClientService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.Arrays;

/**
 * Plays the launcher's and the system's part: places the widget, delivers broadcasts, runs the
 * started service as Android would, and reads what the widget shows.
 */
public class WidgetHost {
    private static final long MONDAY_NOON = 1797249600L; // 2026-12-14 12:00 UTC
    private static final long DAY = 86400L;

    public final Application context = RuntimeEnvironment.getApplication();
    public final ShadowApplication system = shadowOf(context);
    private final AppWidgetManager manager = AppWidgetManager.getInstance(context);
    private final ComponentName provider = new ComponentName(context, WidgetProvider.class);
    private ServiceController<WeatherClientService> service;
    private int startId;

    /** A report of six days, Monday first; the widget shows five. */
    public static WeatherSetModel sampleWeather(String city) {
        return new WeatherSetModel(new WeatherModel(city, "Light rain", 11, 17.6),
            new WeatherDailyModel(Arrays.asList(
                new WeatherDailyInfo(MONDAY_NOON, 19.4, 12.1, 11),
                new WeatherDailyInfo(MONDAY_NOON + DAY, 21.7, -3.9, 2),
                new WeatherDailyInfo(MONDAY_NOON + 2 * DAY, 18.0, -20.5, 15),
                new WeatherDailyInfo(MONDAY_NOON + 3 * DAY, 16.2, 9.5, 16),
                new WeatherDailyInfo(MONDAY_NOON + 4 * DAY, 15.0, 8.0, 0),
                new WeatherDailyInfo(MONDAY_NOON + 5 * DAY, 14.0, 7.0, 0))));
    }

    /** The launcher places widget 1: it shows the initial layout and sends ENABLED and UPDATE. */
    public void placeWidget() {
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true); // a full update replaces all
        shadowOf(manager).bindAppWidgetId(1, provider);
        manager.updateAppWidget(1, new RemoteViews(context.getPackageName(), R.layout.weather_widget));
        toProvider(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        toProvider(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    }

    public void toProvider(String action) {
        send(new Intent(action).setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
    }

    public void send(Intent broadcast) {
        context.sendBroadcast(broadcast);
        runSystem();
    }

    /** Delivers pending broadcasts and runs started services until nothing is left to do. */
    public void runSystem() {
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (system.getNextStoppedService() != null && service != null) {
                service.destroy();
                service = null;
            }
            Intent started = system.getNextStartedService();
            if (started == null) return;
            if (service == null) service = Robolectric.buildService(WeatherClientService.class, started).create();
            service.withIntent(started).startCommand(0, ++startId);
        }
    }

    public View view(int id) {
        return shadowOf(manager).getViewFor(1).findViewById(id);
    }

    /** The text of view id, in forecast row (-1: the widget itself). */
    public String text(int row, int id) {
        View parent = row < 0 ? view(R.id.relativeLayout) : ((ViewGroup) view(R.id.linearLayout)).getChildAt(row);
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public int imageRes(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** The user taps a view of the widget. */
    public void click(int id) {
        view(id).performClick();
        runSystem();
    }
}
