package com.brinedor.weather.widget.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    /** The short weekday name of dt (Unix seconds) in the default locale and time zone. */
    public static String formatWeekday(long dt) {
        return new SimpleDateFormat("EEE", Locale.getDefault()).format(new Date(dt * 1000L));
    }
}
