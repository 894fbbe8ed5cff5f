package com.brinedor.weather.widget;

import android.app.Application;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The config the main weather app last sent, or null before any came. */
    public WeatherConfig getConfig() {
        return WeatherDataManager.getInstance(this).getConfig();
    }
}
