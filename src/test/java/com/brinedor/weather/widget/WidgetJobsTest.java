/*
 * Drives the real widget, service and receivers through WidgetHost and a fake main app. Each test
 * installs, removes or changes the main app's answer, sends broadcasts or taps, and then checks
 * the drawn views, the alarm and the cache. The helpers wrap the steps every test repeats. Each
 * ends with host.runSystem or host.send, so broadcasts and started services finish before any
 * assertion.
 */
package com.brinedor.weather.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinedor.temperature.weather.MainWeatherApp;
import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.widget.receiver.InstallationReceiver;
import com.brinedor.weather.widget.receiver.ScreenListenerReceiver;
import com.brinedor.weather.widget.receiver.WidgetProvider;
import com.brinedor.weather.widget.utils.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;

/** The widget's jobs, run as Android runs them. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    /**
     * The same URI WeatherClientService.openStorePage builds from the main app's package name.
     */
    private static final Uri STORE_PAGE = Uri.parse("market://details?id=com.brinedor.temperature.weather");
    private final WidgetHost host = new WidgetHost();
    /**
     * Lets tests read the widget's repeating alarm and fire it by hand.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) host.context.getSystemService(Context.ALARM_SERVICE));

    private void installMainApp(String city, int unit) {
        MainWeatherApp.install(host.context, WidgetHost.sampleWeather(city), new WeatherConfig(unit), null);
    }

    /**
     * Each call takes the next launched activity off the queue, so consecutive calls check
     * consecutive launches, and null means none.
     */
    private Intent openedActivity() {
        return host.system.getNextStartedActivity();
    }

    private void goOffline() {
        // A null active network makes NetworkUtils.isNetworkAvailable return false.
        shadowOf((ConnectivityManager) host.context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void fireAlarm() {
        // Firing only queues the alarm's broadcast. runSystem then delivers it and runs any
        // service it starts.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        host.runSystem();
    }

    /** Robolectric drops the data scheme of manifest filters, so the receiver is named. */
    private void packageBroadcast(String action, boolean replacing) {
        // EXTRA_REPLACING set to true marks the removed/added pair that an app update sends, as
        // opposed to a real install or uninstall.
        host.send(new Intent(action, Uri.parse("package:" + MainWeatherApp.PACKAGE_NAME))
            .putExtra(Intent.EXTRA_REPLACING, replacing).setComponent(new ComponentName(host.context, InstallationReceiver.class)));
    }

    @Test
    public void placingWidgetDrawsWeatherAndSetsHalfHourAlarm() {
        installMainApp("Lisbon", 0);
        host.placeWidget();

        // Thirty minutes is 30 * 60 * 1000 = 1,800,000 ms.
        assertEquals(30 * 60 * 1000L, alarms.peekNextScheduledAlarm().interval);
        assertEquals("Lisbon", host.text(-1, R.id.city));
        assertEquals("Light rain", host.text(-1, R.id.weather_des));
        assertEquals(R.mipmap.rain, host.imageRes(R.id.icon_weather));
        assertEquals(View.GONE, host.view(R.id.loading_error).getVisibility());
        // Today's entry, 19.4 and 12.1, is cut to whole degrees.
        assertEquals("19°/12°", host.text(-1, R.id.max_min));
        assertEquals(4, ((ViewGroup) host.view(R.id.linearLayout)).getChildCount());
        // Forecast rows start at the second daily entry. The sample's Tuesday through Friday fill
        // the four rows, and Saturday is left out.
        assertEquals("Tue", host.text(0, R.id.item_week));
        // -3.9 shows as -3, so negatives are truncated toward zero, not floored.
        assertEquals("21°/-3°", host.text(0, R.id.item_temp));
        assertEquals("Fri", host.text(3, R.id.item_week));
    }

    @Test
    public void fahrenheitFiguresAreTruncatedTowardZero() {
        installMainApp("Lisbon", 1);
        host.placeWidget();

        // With unit 1, 19.4 °C gives 66.92 °F and 12.1 °C gives 53.78 °F, shown as 66 and 53.
        assertEquals("66°/53°", host.text(-1, R.id.max_min));
        // Row 1 is Wednesday: 18.0 °C gives 64.4 °F, and -20.5 °C gives -4.9 °F, which shows as
        // -4.
        assertEquals("64°/-4°", host.text(1, R.id.item_temp));
    }

    @Test
    public void withoutWeatherNothingIsDrawn() {
        host.placeWidget(); // no main app
        // A main app that answers with no weather, no config and no background.
        MainWeatherApp.install(host.context, null, null, null);
        host.toProvider(AppWidgetManager.ACTION_APPWIDGET_UPDATE); // no answer
        host.toProvider(WidgetProvider.ACTION_UPDATE_WEATHER_DATA); // no extra

        // With neither cache nor answer, the error view stays and the weather body is hidden.
        assertEquals(View.VISIBLE, host.view(R.id.loading_error).getVisibility());
        assertEquals(View.GONE, host.view(R.id.relativeLayout).getVisibility());
    }

    @Test
    public void placingWidgetOfflineRequestsNothing() {
        installMainApp("Lisbon", 0);
        goOffline();
        host.placeWidget();

        // Offline, the expected result is no alarm and no weather drawn, even though the main app
        // could answer.
        assertNull(alarms.peekNextScheduledAlarm());
        assertEquals(View.VISIBLE, host.view(R.id.loading_error).getVisibility());
    }

    @Test
    public void refreshTapShowsSpinnerRequestsWeatherAndRestoresIcon() throws InterruptedException {
        installMainApp("Lisbon", 0);
        host.placeWidget();
        // Null config here means the refresh stores a null config too.
        MainWeatherApp.install(host.context, WidgetHost.sampleWeather("Porto"), null, null); // kept, not drawn
        host.click(R.id.iv_refresh);

        // The cache already holds Porto, while the drawn city stays Lisbon.
        assertEquals("Porto", WeatherDataManager.getInstance(host.context).getCachedWeather().getWeatherModel().getCity());
        assertEquals(View.VISIBLE, host.view(R.id.progress).getVisibility());
        assertEquals(View.INVISIBLE, host.view(R.id.iv_refresh).getVisibility());
        // Polls up to 70 times 100 ms, about seven seconds, for the refresh icon to return.
        for (int i = 0; i < 70 && host.view(R.id.iv_refresh).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
        }
        assertEquals(View.VISIBLE, host.view(R.id.iv_refresh).getVisibility());
        assertEquals(View.GONE, host.view(R.id.progress).getVisibility());
        assertEquals("Lisbon", host.text(-1, R.id.city));
    }

    @Test
    public void skinTapDrawsStoredBackgroundOrNothing() throws Exception {
        installMainApp("Lisbon", 0);
        host.placeWidget();
        host.click(R.id.iv_skin);
        // No background path stored yet, so the tap leaves the background empty.
        assertNull(((ImageView) host.view(R.id.widget_background)).getDrawable());

        File file = File.createTempFile("background", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 20 image. The expected drawn width of 20 means the widget shows it at half
            // width.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PrefsUtils.setString(host.context, "KEY_LASTEST_WIDGET_BACKGROUND", file.getPath());
        host.click(R.id.iv_skin);
        assertEquals(20, backgroundWidth());
        assertEquals("Lisbon", host.text(-1, R.id.city));

        MainWeatherApp.install(host.context, WidgetHost.sampleWeather("Porto"), new WeatherConfig(0), file.getPath());
        // A weather update redraws the city but must keep the chosen background.
        host.toProvider(AppWidgetManager.ACTION_APPWIDGET_UPDATE); // new weather keeps the skin
        assertEquals("Porto", host.text(-1, R.id.city));
        assertEquals(20, backgroundWidth());
    }

    private int backgroundWidth() {
        return ((BitmapDrawable) ((ImageView) host.view(R.id.widget_background)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void withoutMainAppCachedWeatherIsDrawnAndTapsOpenStorePage() {
        // Cached weather with no main app installed, as the state after a process restart.
        WeatherDataManager.getInstance(host.context).save(WidgetHost.sampleWeather("Lisbon"), new WeatherConfig(0));
        host.placeWidget(); // as after a restart
        assertEquals("Lisbon", host.text(-1, R.id.city));
        // Without the main app, the settings corner shows the logo instead of the settings icon.
        assertEquals(R.mipmap.weather_logo, host.imageRes(R.id.iv_setting));

        host.click(R.id.relativeLayout);
        // Both taps are expected to lead to the store page, since no main app is installed.
        assertEquals(STORE_PAGE, openedActivity().getData());
        host.click(R.id.iv_setting);
        assertEquals(STORE_PAGE, openedActivity().getData());
    }

    @Test
    public void bodyAndSettingsTapsOpenMainApp() {
        installMainApp("Lisbon", 0);
        host.placeWidget();
        assertEquals(R.mipmap.icon_settings, host.imageRes(R.id.iv_setting));

        host.click(R.id.relativeLayout);
        // Only the target package is checked, not which activity is opened.
        assertEquals(MainWeatherApp.PACKAGE_NAME, openedActivity().getPackage());
        host.click(R.id.iv_setting);
        assertEquals(MainWeatherApp.PACKAGE_NAME, openedActivity().getPackage());
    }

    @Test
    public void installingMainAppShowsSettingsLaunchesItAndRefreshes() {
        host.placeWidget();
        installMainApp("Lisbon", 0);
        // A fresh install, not an update, is expected to switch the icon, launch the main app and
        // draw its weather.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, false);

        assertEquals(R.mipmap.icon_settings, host.imageRes(R.id.iv_setting));
        assertEquals(MainWeatherApp.PACKAGE_NAME, openedActivity().getPackage());
        assertEquals("Lisbon", host.text(-1, R.id.city));

        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, true); // an update of the main app
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, true);
        assertEquals(R.mipmap.icon_settings, host.imageRes(R.id.iv_setting));
        // The update pair must neither swap the icon back nor launch the app.
        assertNull(openedActivity());
    }

    @Test
    public void removingMainAppShowsLogoAndBindsStorePage() {
        host.placeWidget();
        // A real uninstall, since replacing is false.
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, false);

        assertEquals(R.mipmap.weather_logo, host.imageRes(R.id.iv_setting));
        host.click(R.id.relativeLayout);
        assertEquals(STORE_PAGE, openedActivity().getData());
    }

    @Test
    public void screenOnRefreshesAtMostOncePerTenMinutes() {
        installMainApp("Lisbon", 0);
        host.placeWidget();
        installMainApp("Porto", 0);
        // The first screen-on after placing fetches the new answer.
        host.send(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals("Porto", host.text(-1, R.id.city));

        installMainApp("Faro", 0);
        host.send(new Intent(Intent.ACTION_SCREEN_ON));
        // A second screen-on right away is ignored, so Faro is never drawn.
        assertEquals("Porto", host.text(-1, R.id.city));
    }

    @Test
    public void screenOnWithoutMainAppShowsSpinner() {
        host.placeWidget();
        host.send(new Intent(Intent.ACTION_SCREEN_ON));

        // A screen-on refresh shows the spinner, which stays up when there is no main app to
        // answer.
        assertEquals(View.VISIBLE, host.view(R.id.progress).getVisibility());
    }

    @Test
    public void alarmTickRequestsWeatherOnlyWhenOnline() {
        installMainApp("Lisbon", 0);
        host.placeWidget();
        installMainApp("Porto", 0);
        fireAlarm();
        assertEquals("Porto", host.text(-1, R.id.city));

        installMainApp("Faro", 0);
        goOffline();
        // Offline, the tick fetches nothing and Porto stays.
        fireAlarm();
        assertEquals("Porto", host.text(-1, R.id.city));
    }

    @Test
    public void alarmTickWithoutPlacedWidgetIsDropped() {
        installMainApp("Lisbon", 0);
        // The install broadcast alone schedules the alarm, so the test can fire it with no widget
        // placed.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, false); // schedules the alarm with no widget placed
        installMainApp("Porto", 0);
        fireAlarm();

        // The cache still holds the weather stored at install time, so the tick asked nothing.
        assertEquals("Lisbon", WeatherDataManager.getInstance(host.context).getCachedWeather().getWeatherModel().getCity());
    }

    @Test
    public void removingLastWidgetStopsUpdatesAndCancelsAlarm() {
        installMainApp("Lisbon", 0);
        host.placeWidget();
        // Disabling is what the launcher sends after the last widget goes.
        host.toProvider(AppWidgetManager.ACTION_APPWIDGET_DISABLED);

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        for (ShadowApplication.Wrapper wrapper : host.system.getRegisteredReceivers()) {
            // The service's onDestroy unregisters this receiver, so its absence shows the service
            // was stopped. WidgetHost.runSystem destroys stopped services.
            assertFalse(wrapper.broadcastReceiver instanceof ScreenListenerReceiver);
        }
    }
}
