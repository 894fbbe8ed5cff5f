package com.brinedor.weather;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.widget.utils.PrefsUtils;

/**
 * Keeps the last weather and config that the main weather app sent in the app's private
 * preferences, so that they survive a new process. Every instance reads the same storage.
 */
public class WeatherDataManager {
    private static final String KEY_WEATHER = "KEY_CACHED_WEATHER";
    private static final String KEY_CONFIG = "KEY_WEATHER_CONFIG";

    private final Context context;

    private WeatherDataManager(Context context) {
        this.context = context;
    }

    public static WeatherDataManager getInstance(Context context) {
        return new WeatherDataManager(context.getApplicationContext());
    }

    /** The last weather the main app sent, or null when none came yet. */
    public WeatherSetModel getCachedWeather() {
        return read(KEY_WEATHER);
    }

    /** The last config the main app sent, or null when none came yet. */
    public WeatherConfig getConfig() {
        return read(KEY_CONFIG);
    }

    public void save(WeatherSetModel weather, WeatherConfig config) {
        write(KEY_WEATHER, weather);
        write(KEY_CONFIG, config);
    }

    private void write(String key, Parcelable value) {
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(value, 0);
        PrefsUtils.setString(context, key, Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP));
        parcel.recycle();
    }

    private <T extends Parcelable> T read(String key) {
        String stored = PrefsUtils.getString(context, key, null);
        if (stored == null) return null;
        byte[] bytes = Base64.decode(stored, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        T value = parcel.readParcelable(WeatherDataManager.class.getClassLoader());
        parcel.recycle();
        return value;
    }
}
