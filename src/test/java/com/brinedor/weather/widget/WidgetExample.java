/*
 * Prints the widget's current weather line and its four forecast rows after installing a fake main
 * app and placing one widget. The flow is the same as in the tests, for reading by eye.
 */
package com.brinedor.weather.widget;

import com.brinedor.temperature.weather.MainWeatherApp;
import com.brinedor.weather.ipc.data.WeatherConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: installs the main app with a sample weather, places a widget, prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class WidgetExample {

    @Test
    public void showWeather() {
        WidgetHost host = new WidgetHost();
        // Config 0 selects Celsius. The null last argument means no background image path.
        MainWeatherApp.install(host.context, WidgetHost.sampleWeather("Lisbon"), new WeatherConfig(0), null);
        host.placeWidget();

        // Row -1 reads from the widget's main layout rather than a forecast row.
        System.out.println(host.text(-1, R.id.city) + ": " + host.text(-1, R.id.weather_des) + ", " + host.text(-1, R.id.max_min));
        // Four rows, matching the four children that the tests expect in linearLayout.
        for (int row = 0; row < 4; row++) {
            System.out.println("  " + host.text(row, R.id.item_week) + "  " + host.text(row, R.id.item_temp));
        }
    }
}
