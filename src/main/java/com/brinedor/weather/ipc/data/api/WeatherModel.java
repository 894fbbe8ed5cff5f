/*
 * The current weather for one city: its name, a description, an icon id and a temperature in °C.
 * It is parceled field by field in a fixed order. It also holds the package-private
 * Celsius-to-Fahrenheit conversion that the daily forecast reuses.
 */
package com.brinedor.weather.ipc.data.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The current weather as the main weather app sends it. Temperatures are in °C.
 */
public class WeatherModel implements Parcelable {
    private final String city;
    private final String weatherDesc;
    private final int weatherIconID;
    private final double currentTemp;

    public WeatherModel(String city, String weatherDesc, int weatherIconID, double currentTemp) {
        this.city = city;
        this.weatherDesc = weatherDesc;
        this.weatherIconID = weatherIconID;
        this.currentTemp = currentTemp;
    }

    private WeatherModel(Parcel in) {
        // The order string, string, int, double mirrors writeToParcel. Either string may be null,
        // since writeString and readString carry null.
        this(in.readString(), in.readString(), in.readInt(), in.readDouble());
    }

    /**
     * Done in double arithmetic, so nothing is rounded here. For example, 17.6 gives 63.68, and
     * -40 stays -40.
     */
    static double toFahrenheit(double celsius) {
        return celsius * 9 / 5 + 32;
    }

    public String getCity() {
        return city;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public int getWeatherIconID() {
        return weatherIconID;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public double getCurrentTempFah() {
        // Computed on demand from the stored Celsius value, so the two getters can never disagree.
        return toFahrenheit(currentTemp);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeString(weatherDesc);
        dest.writeInt(weatherIconID);
        dest.writeDouble(currentTemp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeatherModel> CREATOR = new Creator<WeatherModel>() {
        @Override
        public WeatherModel createFromParcel(Parcel in) {
            return new WeatherModel(in);
        }

        @Override
        public WeatherModel[] newArray(int size) {
            return new WeatherModel[size];
        }
    };
}
