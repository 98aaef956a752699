/*
 * Keeps one notification, under a fixed id, in step with the settings and the stored weather. Each
 * queued job either cancels it, when the setting is off or WidgetUpdater finds no address, or
 * posts it again with the address name, the current temperature and summary, and a weather icon.
 * Work is queued through start and runs off the main thread. Posting with the same id replaces the
 * earlier notification.
 */
package com.tech.weatherlive.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.JobIntentService;

import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.ui.home.main.MainActivity;
import com.tech.weatherlive.ui.widgets.WidgetUpdater;
import com.tech.weatherlive.utils.LocaleHelper;
import com.tech.weatherlive.utils.WeatherUtils;
import com.techteam.weathersdk.models.Address;
import com.techteam.weathersdk.models.weather.Currently;

/**
 * Shows, refreshes or removes the ongoing notification with the current weather of the address
 * selected on home.
 */
public class OnGoingNotificationService extends JobIntentService {
    public static final int NOTIFICATION_ID = 1200;
    private static final String CHANNEL_ID = "CHANNEL_ID_ONGOING";

    public static void start(Context context, Intent intent) {
        // Every job of this service has to use the same job id, 12.
        enqueueWork(context, OnGoingNotificationService.class, 12, intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context in the chosen language, so getString and the WeatherUtils texts
        // come out in that language.
        super.attachBaseContext(LocaleHelper.applyLocale(base));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Address address = WidgetUpdater.getWidgetAddress(this);
        if (!new AppSettings(this).isOngoingNotificationEnabled() || address == null) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        String title = WeatherUtils.getAddressName(this, address);
        Currently currently = address.getWeatherEntity() == null ? null : address.getWeatherEntity().getCurrently();
        // The text is the temperature followed by the summary in parentheses; without current data
        // the notification is still shown, with the no-data text.
        String text = currently == null ? getString(R.string.txt_no_data)
                : WeatherUtils.temperatureText(this, currently.getTemperature()) + " (" + WeatherUtils.getSummaryText(currently.getSummary(), this) + ")";
        int icon = currently == null ? WeatherUtils.getWeatherIconRes("", "") : WeatherUtils.getWeatherIconRes(currently.getIcon(), currently.getSummary());
        Intent open = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setOngoing keeps the user from swiping the notification away; a tap opens MainActivity,
        // and CLEAR_TOP removes any activities above an existing one.
        Notification.Builder builder = new Notification.Builder(this)
                .setContentIntent(PendingIntent.getActivity(this, 1, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setContentTitle(title).setContentText(text).setSmallIcon(icon).setOngoing(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not add a second one, so this can run on
            // every job; low importance means the notification makes no sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.txt_ongoing_notification), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(CHANNEL_ID);
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
