/*
 * Draws and maintains the weather home-screen widget. updateWidget builds a full RemoteViews from
 * a WeatherSetModel and replaces every instance with it. That view holds the city, description,
 * icon, current temperature as a bitmap, the first day's high and low, and up to four more daily
 * rows. It is called from onUpdate with cached data and from onReceive when
 * ACTION_UPDATE_WEATHER_DATA arrives. The other actions apply partial updates: skin reloads the
 * stored background, refresh shows a spinner for five seconds, and install or removal swaps the
 * corner button and body click. All click PendingIntents target WeatherClientService, and the
 * PeriodicRefreshReceiver alarm is cancelled when the last instance goes.
 */
package com.brinedor.weather.widget.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.brinedor.weather.WeatherDataManager;
import com.brinedor.weather.ipc.data.WeatherConfig;
import com.brinedor.weather.ipc.data.WeatherSetModel;
import com.brinedor.weather.ipc.data.api.WeatherDailyModel;
import com.brinedor.weather.ipc.data.api.WeatherModel;
import com.brinedor.weather.widget.App;
import com.brinedor.weather.widget.R;
import com.brinedor.weather.widget.utils.AppLogger;
import com.brinedor.weather.widget.utils.BitmapUtils;
import com.brinedor.weather.widget.utils.AppStateUtils;
import com.brinedor.weather.widget.utils.ThemeUtils;
import com.brinedor.weather.widget.utils.PrefsUtils;
import com.brinedor.weather.widget.utils.DateFormatUtils;
import com.brinedor.weather.widget.service.WeatherClientService;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * Only applyBackground reads or writes this, and it reloads the value from prefs on every
     * call.
     */
    private String backgroundPath;
    /**
     * Set by updateWidget once the weather model passes its null checks; onUpdate skips redrawing
     * the cached weather while it is true.
     */
    private boolean loadingWeather = false;

    /**
     * onReceive matches on these action strings. bindClickHandlers also sets the skin and refresh
     * actions on service intents, so those taps go to WeatherClientService first.
     */
    public static final String BR_WIDGET_CLICK_SKIN = "com.brinedor.weather.widget.bloom.CLICK_SKIN";
    public static final String BR_WIDGET_CLICK_REFRESH = "com.brinedor.weather.widget.bloom.CLICK_REFRESH";

    public static final String BR_WIDGET_INSTALLED_MAINAPP = "com.brinedor.weather.widget.bloom.INSTALLED_MAINAPP";
    public static final String BR_WIDGET_REMOVE_MAINAPP = "com.brinedor.weather.widget.bloom.REMOVE_MAINAPP";

    public static final String ACTION_UPDATE_WEATHER_DATA = "com.brinedor.weather.widget.bloom.ACTION_UPDATE_WEATHER";

    /**
     * Sends an implicit broadcast carrying only the action. Any exception from sending is printed
     * and swallowed, so callers never see a failure.
     */
    public static void sendBroadcastAction(Context context, String action){
        try{
            Intent intent = new Intent(action);
            context.sendBroadcast(intent);
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onEnabled,
        // onDeleted and onDisabled before the custom actions below are matched.
        super.onReceive(context, intent);
        String action = intent.getAction();
        switch (action) {

        case BR_WIDGET_CLICK_SKIN:
            // Each case builds a fresh RemoteViews holding only its own changes and merges it with
            // a partial update, so the rest of the widget keeps its current state.
            applyBackground(context, new RemoteViews(context.getPackageName(), R.layout.weather_widget));
            break;

        case BR_WIDGET_CLICK_REFRESH:
            AppLogger.log("点击刷新按钮");
            showRefreshing(context);
            break;

        case BR_WIDGET_INSTALLED_MAINAPP:
            AppLogger.log("激活天气主app");

            showSettingsButton(context, new RemoteViews(context.getPackageName(), R.layout.weather_widget));
            bindMainAppClick(context, new RemoteViews(context.getPackageName(), R.layout.weather_widget));
            break;

        case BR_WIDGET_REMOVE_MAINAPP:
            AppLogger.log("移除主天气app");
            showLogoButton(context, new RemoteViews(context.getPackageName(), R.layout.weather_widget));
            bindWidgetClick(context, new RemoteViews(context.getPackageName(), R.layout.weather_widget));
            break;

        case ACTION_UPDATE_WEATHER_DATA:
            // The model arrives as a Parcelable under INTENT_KEY_DATA. A missing extra yields
            // null, and updateWidget returns on null without drawing.
            WeatherSetModel weatherDt = intent.getParcelableExtra("INTENT_KEY_DATA");
            updateWidget(context,UPDATE_FAILED,weatherDt);
            break;

        default:
            break;
        }
    }

    /**
     * A null or empty stored path leaves the current background untouched. Otherwise the image is
     * set on views, which are merged into every instance of this widget.
     */
    private void applyBackground(Context context, RemoteViews views) {
        backgroundPath = PrefsUtils.getString(context,"KEY_LASTEST_WIDGET_BACKGROUND",null);
        if (backgroundPath!=null && !backgroundPath.equals("")){
            views.setImageViewBitmap(R.id.widget_background, BitmapUtils.scale(BitmapUtils.loadBitmap(backgroundPath), 2));
            ComponentName componentName = new ComponentName(context, WidgetProvider.class);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(componentName), views);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Every update broadcast reschedules the alarm, which also sends a data request right away
        // when online.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);

        // Cached data is drawn only if updateWidget has not yet run on this instance. A null cache
        // leaves the widget as it is until data arrives.
        if(!loadingWeather ){
            WeatherSetModel lastWeather = WeatherDataManager.getInstance(context).getCachedWeather();

            if (lastWeather != null)
                updateWidget(context, UPDATE_OK, lastWeather);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        AppLogger.log("添加桌面小部件");

        // Adding the first instance starts the half-hour alarm together with an immediate data
        // request.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        AppLogger.log("移除桌面小部件");
        // Removing the last instance stops WeatherClientService updates and cancels the repeating
        // alarm, so no further timed requests are made.
        WeatherClientService.stopUpdates(context);
        PeriodicRefreshReceiver.cancelPeriodicRefresh(context);
        super.onDisabled(context);
    }

    /**
     * Shows the spinner right away and restores the refresh icon after 5000 ms, whether or not new
     * data arrived. The restore runs on the Timer's thread, which then ends.
     */
    private void showRefreshing(final Context context) {


        // Both the spinner state and the later restore target every instance through
        // getAppWidgetIds.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        remoteViews.setViewVisibility(R.id.iv_refresh, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.progress, View.VISIBLE);
        // The fetch itself comes from this call, which sends the data request at once when the
        // network is available.
        PeriodicRefreshReceiver.schedulePeriodicRefresh(context);

        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
                ComponentName componentName = new ComponentName(context, WidgetProvider.class);
                remoteViews.setViewVisibility(R.id.iv_refresh, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.progress, View.GONE);
                AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
                timer.cancel();
            }
        };

        timer.schedule(task, 5000);

        // The spinner is pushed after the timer is armed, and both steps use partial updates so
        // the rest of the widget stays as drawn.
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
    }





    /**
     * Status codes for updateWidget's error argument: onUpdate's cache path passes UPDATE_OK and
     * the data broadcast passes UPDATE_FAILED.
     */
    public static final int UPDATE_FAILED = -1;
    public static final int UPDATE_OK = 0;


    /**
     * Returns without drawing when the set, its WeatherModel or the app's WeatherConfig is null.
     * Otherwise it builds one RemoteViews and replaces every instance through updateAppWidget, so
     * any view left unset here falls back to the layout's defaults.
     */
    public void updateWidget(Context context, int error, WeatherSetModel weather) {
        if (weather == null) return;

        WeatherModel weatherModel = weather.getWeatherModel();
        if ( weatherModel == null)
            return;

        loadingWeather=true;

        WeatherConfig configModel = App.getInstance().getConfig();
        if (configModel == null)
            return;


        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.weather_widget);
        // Showing the icon and body and hiding loading_error takes the widget out of its loading
        // or error look.
        remoteViews.setViewVisibility(R.id.icon_weather, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.relativeLayout, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.loading_error, View.GONE);
        remoteViews.setTextViewText(R.id.city, weatherModel.getCity());
        remoteViews.setTextViewText(R.id.weather_des, weatherModel.getWeatherDesc());

        // 更新背景
        applyBackground(context, remoteViews);

        // 更新天气
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.widget_sp);
        remoteViews.setImageViewResource(R.id.icon_weather, getWeatherIcon(weatherModel.getWeatherIconID()));

        // A temperature unit of 0 selects the Celsius getters and any other value selects the
        // Fahrenheit ones; each daily row repeats the same test. The int cast truncates toward
        // zero, so 21.7 renders as 21° and -3.9 as -3°.
        if(configModel.getTemperatureUnit()==0){
            Bitmap bitmap = BitmapUtils.renderText(context,String.format(Locale.ENGLISH, "%d°",(int)weatherModel.getCurrentTemp()), ThemeUtils.getTextColor(),textSize , -1);
            remoteViews.setImageViewBitmap(R.id.temp, bitmap);

        }else{
            Bitmap bitmap = BitmapUtils.renderText(context, String.format(Locale.ENGLISH, "%d°",(int)weatherModel.getCurrentTempFah()), ThemeUtils.getTextColor(),textSize,-1);
            remoteViews.setImageViewBitmap(R.id.temp, bitmap);
        }

        // Also sets the setting button and body click on this view.
        bindClickHandlers(context,remoteViews);

        WeatherDailyModel dailyModel = weather.getDailyModel();
        if ( dailyModel!=null && dailyModel.getWeathers()!= null) {
            List<WeatherDailyModel.WeatherDailyInfo> weathers;
            // At most five daily entries are used; for example, seven entries give subList(0, 5),
            // a view of indices 0 to 4.
            if (dailyModel.getWeathers().size() > 5) {
                weathers = dailyModel.getWeathers().subList(0, 5);
            } else {
                weathers = dailyModel.getWeathers();
            }
            // Clearing the container first means that only the rows added in this pass are shown.
            remoteViews.removeAllViews(R.id.linearLayout);
            for (int i = 0; i < weathers.size(); i++) {
                WeatherDailyModel.WeatherDailyInfo weatherDailyInfo = weathers.get(i);
                // Entry 0 fills the max_min text in the main layout, while entries 1 to 4 each
                // become an item row, so at most four rows are added.
                if (i==0){
                    if(configModel.getTemperatureUnit()==0){
                        remoteViews.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int)weatherDailyInfo.getTempMax(),(int)weatherDailyInfo.getTempMin()));
                    }else{
                        remoteViews.setTextViewText(R.id.max_min, String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherDailyInfo.getTempMaxFah(), (int) weatherDailyInfo.getTempMinFah()));
                    }
                }else{
                    final RemoteViews itemView = new RemoteViews(context.getPackageName(),R.layout.item);
                    if(configModel.getTemperatureUnit()==0){
                        itemView.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherDailyInfo.getTempMax(), (int) weatherDailyInfo.getTempMin()));
                    }else{
                        itemView.setTextViewText(R.id.item_temp, String.format(Locale.ENGLISH, "%d°/%d°", (int) weatherDailyInfo.getTempMaxFah(), (int) weatherDailyInfo.getTempMinFah()));
                    }

                    itemView.setTextViewText(R.id.item_week, DateFormatUtils.formatWeekday(weatherDailyInfo.getDt()));
                    int iconResId = getWeatherIcon(weatherDailyInfo.getWeatherIconID());
                    itemView.setImageViewResource(R.id.item_weather,iconResId);
                    remoteViews.addView(R.id.linearLayout, itemView);
                }
            }
        }

        // Passing the ComponentName replaces the views of every instance of this provider in one
        // call.
        AppWidgetManager.getInstance(context).updateAppWidget(componentName, remoteViews);
    }

    /**
     * Maps the model's icon id to a drawable, and several ids share one: 11 to 14 and 19 all give
     * rain, and 15, 17 and 18 give snow. An id of 0, one above 19 or any other unlisted value
     * falls back to the clear icon.
     */
    public int getWeatherIcon(int weatherIcon) {
        int weatherIcons = R.mipmap.clear;
        switch (weatherIcon) {
        case 1:
            weatherIcons = R.mipmap.nt_clear;
            break;
        case 2:
            weatherIcons = R.mipmap.fewclouds;
            break;
        case 3: // 夜间少云
            weatherIcons = R.mipmap.nt_fewclouds;
            break;
        case 4: // 多云
            weatherIcons = R.mipmap.scatteredclouds;
            break;
        case 5://夜间多云
            weatherIcons = R.mipmap.nt_scatteredclouds;
            break;
        case 6:
            weatherIcons = R.mipmap.brokenclouds;
            break;
        case 7:
            weatherIcons = R.mipmap.brokenclouds;
            break;
        case 8:
            weatherIcons = R.mipmap.fog;
            break;
        case 9:
            weatherIcons = R.mipmap.fog;
            break;
        case 10:
            weatherIcons = R.mipmap.hazy;
            break;
        case 11:
            weatherIcons = R.mipmap.rain;
            break;
        case 12:
            weatherIcons =R.mipmap.rain;
            break;
        case 13:
            weatherIcons = R.mipmap.rain;
            break;
        case 14:
            weatherIcons =R.mipmap.rain;
            break;
        case 15:
            weatherIcons =  R.mipmap.snow;
            break;
        case 16:
            weatherIcons =R.mipmap.tstorms;
            break;
        case 17:
            weatherIcons = R.mipmap.snow;
            break;
        case 18:
            weatherIcons = R.mipmap.snow;
            break;
        case 19:
            weatherIcons = R.mipmap.rain;
            break;
        default:
            break;
        }
        return weatherIcons;
    }

    /**
     * Opens the package's launch activity in a new task, clearing anything above it. A missing
     * package gives a null intent, and the exception that follows is printed and swallowed.
     */
    public void launchMainApp(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String PACKAGE_NAME="com.brinedor.temperature.weather";
            Intent i = packageManager.getLaunchIntentForPackage(PACKAGE_NAME);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);

            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets this button change on remoteViews and merges them into every instance.
     * All the service PendingIntents here use request code 0; they differ by action, so they stay
     * distinct.
     */
    public void showLogoButton(Context context, RemoteViews remoteViews) {
        remoteViews.setImageViewResource(R.id.iv_setting, R.mipmap.weather_logo);
        try {
            // The try means a failure here does not stop the partial update below, so the logo
            // image set above is pushed either way.
            remoteViews.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.brinedor.weather.widget.bloom.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
    }

    public void showSettingsButton(Context context, RemoteViews remoteViews) {

        remoteViews.setImageViewResource(R.id.iv_setting, R.mipmap.icon_settings);


        // Tapping the settings icon starts WeatherClientService with the CLICK_SETTING action.
        remoteViews.setOnClickPendingIntent(R.id.iv_setting, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.brinedor.weather.widget.bloom.CLICK_SETTING"), PendingIntent.FLAG_UPDATE_CURRENT));

        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
        AppLogger.log("点击设置按钮");
    }

    public void bindWidgetClick(Context context, RemoteViews remoteViews) {
        AppLogger.log("点击widget跳到googleplay");
        try {
            // This method and bindMainAppClick set the same CLICK_WIDGET service intent with
            // request code 0, so they resolve to the same PendingIntent and differ only in their
            // log line.
            remoteViews.setOnClickPendingIntent(R.id.relativeLayout, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.brinedor.weather.widget.bloom.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
    }

    public void bindMainAppClick(Context context, RemoteViews remoteViews) {
        AppLogger.log("点击widget进入主天气app");
        remoteViews.setOnClickPendingIntent(R.id.relativeLayout, PendingIntent.getService(context, 0, new Intent(context, WeatherClientService.class).setAction("com.brinedor.weather.widget.bloom.CLICK_WIDGET"), PendingIntent.FLAG_UPDATE_CURRENT));
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);
        AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(AppWidgetManager.getInstance(context).getAppWidgetIds(componentName), remoteViews);
    }

    /**
     * The installed check picks the button icon and the body click. These and the skin and refresh
     * clicks are set on the passed remoteViews, which the caller pushes.
     */
    private void bindClickHandlers(Context context, RemoteViews remoteViews) {
        if (!AppStateUtils.isMainAppInstalled(context)) {
            // When called from updateWidget, each of these helpers already merges the partly built
            // views into every instance. updateWidget's final updateAppWidget then replaces them
            // with the full set.
            showLogoButton(context, remoteViews);
        } else {
            showSettingsButton(context, remoteViews);
        }

        if (!AppStateUtils.isMainAppInstalled(context)) {
            bindWidgetClick(context, remoteViews);
        } else {
            bindMainAppClick(context, remoteViews);
        }

        // Skin and refresh taps start WeatherClientService with these broadcast action strings as
        // their actions, rather than broadcasting them directly.
        Intent skinIntent = new Intent(context, WeatherClientService.class);
        skinIntent.setAction(BR_WIDGET_CLICK_SKIN);
        remoteViews.setOnClickPendingIntent(R.id.iv_skin,
            PendingIntent.getService(context, 0, skinIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Intent refreshIntent = new Intent(context, WeatherClientService.class);
        refreshIntent.setAction(BR_WIDGET_CLICK_REFRESH);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh, PendingIntent
                .getService(context, 0, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }
}
