/*
 * Turns the app's alarms into work. scheduleDaily and scheduleDataUpdates register repeating
 * alarms whose broadcasts come back to onReceive, which starts the matching service by the
 * intent's action. Each alarm is keyed by its action, so scheduling an action again replaces its
 * earlier alarm, and cancel removes it.
 */
package com.tech.weatherlive.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tech.weatherlive.utils.Constants;

import java.util.Calendar;

/**
 * Receives the app's alarms and starts their work: the daily notification, the daily weather news
 * and the hourly data update.
 */
public class AlarmReceiver extends BroadcastReceiver {
    public static final String ACTION_DAILY_NOTIFICATION = "com.eldatro.weatherlive.pro.DAILY_NOTIFICATION";
    public static final String ACTION_WEATHER_NEWS = "com.eldatro.weatherlive.pro.WEATHER_NEWS";
    public static final String ACTION_UPDATE_DATA = "com.eldatro.weatherlive.pro.UPDATE_DATA";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_DAILY_NOTIFICATION.equals(action)) {
            // Passes on the hour the alarm was set for, or the default daily hour when the
            // broadcast carries none.
            DailyNotificationService.start(context, new Intent().putExtra(Constants.HOUR_OF_DAY,
                    intent.getIntExtra(Constants.HOUR_OF_DAY, Constants.DAILY_NOTIFICATION_HOUR)));
        } else if (ACTION_WEATHER_NEWS.equals(action)) {
            GetDataNewsService.start(context, new Intent());
        } else if (ACTION_UPDATE_DATA.equals(action)) {
            UpdateDataService.startUpdate(context, new Intent());
        }
    }

    private static PendingIntent pendingIntent(Context context, String action, int hourOfDay) {
        Intent intent = new Intent(context, AlarmReceiver.class).setAction(action).putExtra(Constants.HOUR_OF_DAY, hourOfDay);
        // Every action uses request code 0; the alarms stay apart because their actions differ,
        // and FLAG_UPDATE_CURRENT writes the new hour into an existing PendingIntent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Repeats the action every day at the start of hourOfDay, from the next such hour on. */
    public static void scheduleDaily(Context context, String action, int hourOfDay) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, hourOfDay);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as passed. At 14:30 with hourOfDay 8, today's 08:00 has
        // passed, so the first alarm is tomorrow at 08:00; with hourOfDay 20 it is today at 20:00.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device for each daily alarm.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                pendingIntent(context, action, hourOfDay));
    }

    /** Runs the data update about every hour. */
    public static void scheduleDataUpdates(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, and the inexact repeat lets the system shift the alarm;
        // the first run comes an hour after scheduling.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                AlarmManager.INTERVAL_HOUR, pendingIntent(context, ACTION_UPDATE_DATA, 0));
    }

    public static void cancel(Context context, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Extras play no part when PendingIntents are matched, so the hour given here does not
        // have to equal the scheduled one.
        alarmManager.cancel(pendingIntent(context, action, 0));
    }
}
