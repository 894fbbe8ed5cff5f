/*
 * Imitates the main weather app for tests: install registers its package and a launcher activity
 * with Robolectric's package manager, then sets up this provider under the authority of
 * WeatherClientService.MAIN_APP_URI. Its call answers only METHOD_GET_WEATHER, with the bundle
 * install built, and gives null when install got no weather.
 */
package com.brinedor.temperature.weather;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.service.WeatherClientService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for the main weather app (com.brinedor.temperature.weather), a separate program: it
 * is installed and launchable, and its content provider answers the widget with the weather,
 * config and background path that the example or a test handed it; with no weather, no answer.
 */
public class MainWeatherApp extends ContentProvider {
    public static final String PACKAGE_NAME = "com.brinedor.temperature.weather";

    private Bundle answer;

    public static void install(Context context, WeatherSetModel weather, WeatherConfig config, String backgroundPath) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE_NAME;
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        packageManager.installPackage(packageInfo);

        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = PACKAGE_NAME;
        launcher.activityInfo.name = PACKAGE_NAME + ".MainActivity";
        packageManager.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE_NAME), launcher);

        MainWeatherApp app = Robolectric.setupContentProvider(MainWeatherApp.class, WeatherClientService.MAIN_APP_URI.getAuthority());
        if (weather != null) {
            app.answer = new Bundle();
            app.answer.putParcelable(WeatherClientService.KEY_WEATHER, weather);
            app.answer.putParcelable(WeatherClientService.KEY_CONFIG, config);
            app.answer.putString(WeatherClientService.KEY_BACKGROUND, backgroundPath);
        }
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return WeatherClientService.METHOD_GET_WEATHER.equals(method) ? answer : null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
