/*
 * Writes debug log lines under one fixed tag.
 */
package com.brinedor.weather.widget.utils;

import android.util.Log;

public class AppLogger {
    private static final String TAG = "WeatherWidget";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
