/*
 * The daily forecast: a list of WeatherDailyInfo days, each with a Unix-seconds time, max and min
 * in °C, and an icon id. The list is written as a typed list and rebuilt with the nested CREATOR,
 * so the element order survives parceling. The Fahrenheit getters reuse WeatherModel.toFahrenheit,
 * so both classes convert the same way.
 */
package com.brinedor.weather.ipc.data.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The daily forecast as the main weather app sends it, today first.
 */
public class WeatherDailyModel implements Parcelable {
    /**
     * Index 0 is today. The widget tests expect entries 1 to 4 in the four forecast rows.
     */
    private final List<WeatherDailyInfo> weathers;

    public WeatherDailyModel(List<WeatherDailyInfo> weathers) {
        this.weathers = weathers;
    }

    private WeatherDailyModel(Parcel in) {
        // createTypedArrayList matches writeTypedList, and a null list written there comes back as
        // null.
        this(in.createTypedArrayList(WeatherDailyInfo.CREATOR));
    }

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(weathers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WeatherDailyModel> CREATOR = new Creator<WeatherDailyModel>() {
        @Override
        public WeatherDailyModel createFromParcel(Parcel in) {
            return new WeatherDailyModel(in);
        }

        @Override
        public WeatherDailyModel[] newArray(int size) {
            return new WeatherDailyModel[size];
        }
    };

    /**
     * One day: dt in Unix seconds, max and min in °C.
     */
    public static class WeatherDailyInfo implements Parcelable {
        private final long dt;
        private final double tempMax;
        private final double tempMin;
        private final int weatherIconID;

        public WeatherDailyInfo(long dt, double tempMax, double tempMin, int weatherIconID) {
            this.dt = dt;
            this.tempMax = tempMax;
            this.tempMin = tempMin;
            this.weatherIconID = weatherIconID;
        }

        private WeatherDailyInfo(Parcel in) {
            // The read order long, double, double, int must match writeToParcel exactly, or the
            // fields get shifted values.
            this(in.readLong(), in.readDouble(), in.readDouble(), in.readInt());
        }

        public long getDt() {
            return dt;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        /**
         * Converts on each call rather than storing a value, for example 21.7 °C gives 21.7 * 9 /
         * 5 + 32 = 71.06 °F.
         */
        public double getTempMaxFah() {
            return WeatherModel.toFahrenheit(tempMax);
        }

        public double getTempMinFah() {
            return WeatherModel.toFahrenheit(tempMin);
        }

        public int getWeatherIconID() {
            return weatherIconID;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(dt);
            dest.writeDouble(tempMax);
            dest.writeDouble(tempMin);
            dest.writeInt(weatherIconID);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<WeatherDailyInfo> CREATOR = new Creator<WeatherDailyInfo>() {
            @Override
            public WeatherDailyInfo createFromParcel(Parcel in) {
                return new WeatherDailyInfo(in);
            }

            @Override
            public WeatherDailyInfo[] newArray(int size) {
                return new WeatherDailyInfo[size];
            }
        };
    }
}
