/*
 * The main weather app's temperature-unit setting. It is passed across processes and stored as a
 * Parcelable whose whole content is one int. WeatherDataManager stores it, and App.getConfig reads
 * it back.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The main weather app's settings that the widget follows: temperature unit 0 is °C, any other °F.
 */
public class WeatherConfig implements Parcelable {
    private final int temperatureUnit;

    public WeatherConfig(int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only field, so createFromParcel reads back exactly this one int.
        dest.writeInt(temperatureUnit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeatherConfig> CREATOR = new Creator<WeatherConfig>() {
        @Override
        public WeatherConfig createFromParcel(Parcel in) {
            return new WeatherConfig(in.readInt());
        }

        @Override
        public WeatherConfig[] newArray(int size) {
            return new WeatherConfig[size];
        }
    };
}
