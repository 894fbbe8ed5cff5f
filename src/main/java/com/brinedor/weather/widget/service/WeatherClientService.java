/*
 * Handles every widget action as a started service. Senders call sendAction, which delivers the
 * action to onStartCommand. There it is dispatched: a weather request, a click bounced back to
 * WidgetProvider, or opening the main app or its store page. requestWeather calls the main app's
 * content provider, caches the answer in WeatherDataManager and preferences, and broadcasts the
 * weather to the widget. The screen on/off receiver is registered in onCreate and unregistered in
 * onDestroy, so it lives exactly as long as the service.
 */
package com.brinedor.weather.widget.service;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.utils.AppLogger;
import com.brinedor.weather.widget.utils.AppStateUtils;
import com.brinedor.weather.widget.utils.PrefsUtils;

/**
 * The widget's client of the main weather app: every click, refresh and weather request comes here.
 * While it runs it keeps the screen listener registered.
 */
public class WeatherClientService extends Service {
    public static final String ACTION_REQUEST_WEATHER = "com.brinedor.weather.widget.bloomservice.REQUEST_WEATHER_DAT";
    public static final String ACTION_CLICK_WIDGET = "com.brinedor.weather.widget.bloom.CLICK_WIDGET";
    public static final String ACTION_CLICK_SETTING = "com.brinedor.weather.widget.bloom.CLICK_SETTING";

    /**
     * The main app's content provider answers METHOD_GET_WEATHER with a Bundle under these keys;
     * KEY_WEATHER is also the extra that WidgetProvider reads.
     */
    public static final Uri MAIN_APP_URI = Uri.parse("content://com.brinedor.temperature.weather.widget");
    public static final String METHOD_GET_WEATHER = "getWidgetWeather";
    public static final String KEY_WEATHER = "INTENT_KEY_DATA";
    public static final String KEY_CONFIG = "KEY_WEATHER_CONFIG";
    /**
     * Used both as the key in the answer Bundle and as the preferences key for the background
     * path. The tests write this same literal.
     */
    public static final String KEY_BACKGROUND = "KEY_LASTEST_WIDGET_BACKGROUND";

    /**
     * The same instance must reach unregisterReceiver in onDestroy, so it is a field.
     */
    private final ScreenListenerReceiver screenListener = new ScreenListenerReceiver();

    /**
     * startService creates the service first if it is not running, then hands the intent to
     * onStartCommand.
     */
    public static void sendAction(Context context, String action) {
        context.startService(new Intent(context, WeatherClientService.class).setAction(action));
    }

    /**
     * Stopping runs onDestroy, which unregisters the screen listener.
     */
    public static void stopUpdates(Context context) {
        context.stopService(new Intent(context, WeatherClientService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenListener, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenListener);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent. Returning START_STICKY keeps the service alive
        // without acting.
        if (intent == null || intent.getAction() == null) return START_STICKY;

        switch (intent.getAction()) {
        case ACTION_REQUEST_WEATHER:
            requestWeather();
            break;

        // Skin and refresh clicks are not handled here. They are re-sent to WidgetProvider as
        // broadcasts with the same action.
        case WidgetProvider.BR_WIDGET_CLICK_SKIN:
        case WidgetProvider.BR_WIDGET_CLICK_REFRESH:
            WidgetProvider.sendBroadcastAction(this, intent.getAction());
            break;

        case ACTION_CLICK_WIDGET:
            // Without the main app, a body tap opens its store page instead.
            if (AppStateUtils.isMainAppInstalled(this)) {
                new WidgetProvider().launchMainApp(this);
            } else {
                openStorePage();
            }
            break;

        case ACTION_CLICK_SETTING:
            new WidgetProvider().launchMainApp(this);
            break;

        default:
            break;
        }
        return START_STICKY;
    }

    /** Asks the main app for its weather, keeps the answer and hands the weather to the widget. */
    private void requestWeather() {
        // A missing provider or any failure is only logged. A null answer then leaves the cache
        // and widget untouched.
        Bundle answer = null;
        try {
            answer = getContentResolver().call(MAIN_APP_URI, METHOD_GET_WEATHER, null, null);
        } catch (Exception e) {
            AppLogger.log("main app did not answer: " + e);
        }
        if (answer == null) return;

        // Without this loader, getParcelable could not find the WeatherSetModel and WeatherConfig
        // classes when unpacking the Bundle.
        answer.setClassLoader(WeatherSetModel.class.getClassLoader());
        WeatherSetModel weather = answer.getParcelable(KEY_WEATHER);
        WeatherConfig config = answer.getParcelable(KEY_CONFIG);
        // Values absent from the answer are saved as null, replacing the previous cache. A null
        // background string removes the stored path, because putString with null acts as remove.
        WeatherDataManager.getInstance(this).save(weather, config);
        PrefsUtils.setString(this, KEY_BACKGROUND, answer.getString(KEY_BACKGROUND));

        sendBroadcast(new Intent(WidgetProvider.ACTION_UPDATE_WEATHER_DATA).putExtra(KEY_WEATHER, weather));
    }

    private void openStorePage() {
        // Uses the same package name as isMainAppInstalled, so the page shown is the app that was
        // found missing.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppStateUtils.MAIN_APP_PACKAGE));
        try {
            startActivity(store.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // With no app to handle the market URI, the tap only leaves a log line.
            AppLogger.log("no store app: " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
