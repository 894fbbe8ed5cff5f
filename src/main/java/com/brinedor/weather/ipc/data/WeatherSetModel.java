/*
 * One weather report: the current weather and the daily forecast, held as a single Parcelable.
 * WeatherClientService pulls it from the main app's answer Bundle and caches it through
 * WeatherDataManager. It also forwards it to the widget as a broadcast extra. Writing and reading
 * go member by member, and both members may be null.
 */
package com.brinedor.weather.ipc.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;

/**
 * One weather report from the main weather app: the current weather and the daily forecast.
 */
public class WeatherSetModel implements Parcelable {
    private final WeatherModel weatherModel;
    private final WeatherDailyModel dailyModel;

    public WeatherSetModel(WeatherModel weatherModel, WeatherDailyModel dailyModel) {
        this.weatherModel = weatherModel;
        this.dailyModel = dailyModel;
    }

    /**
     * Reads in the same order writeToParcel wrote: current weather first, then daily forecast.
     * Each uses its own class's loader so the nested Parcelable classes can be found.
     */
    private WeatherSetModel(Parcel in) {
        this(in.<WeatherModel>readParcelable(WeatherModel.class.getClassLoader()),
            in.<WeatherDailyModel>readParcelable(WeatherDailyModel.class.getClassLoader()));
    }

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }

    public WeatherDailyModel getDailyModel() {
        return dailyModel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the concrete class name before the data, and it accepts null, so
        // a report missing either part still round-trips.
        dest.writeParcelable(weatherModel, flags);
        dest.writeParcelable(dailyModel, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeatherSetModel> CREATOR = new Creator<WeatherSetModel>() {
        @Override
        public WeatherSetModel createFromParcel(Parcel in) {
            return new WeatherSetModel(in);
        }

        @Override
        public WeatherSetModel[] newArray(int size) {
            return new WeatherSetModel[size];
        }
    };
}
