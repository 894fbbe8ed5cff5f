package com.brinedor.weather.widget.utils;

import android.graphics.Color;

public class ThemeUtils {

    /** The colour of the widget's text, readable on its dark background. */
    public static int getTextColor() {
        return Color.WHITE;
    }
}
