/*
 * Runs as a queued background job that, at most once for each date and preset hour, fetches
 * weather for the first saved address and posts a notification with its current temperature and
 * summary. onHandleWork builds a fresh WeatherSdk, reads the current hour and minute, forms a
 * date-plus-hour key and passes them to scheduleIfDue. The worker thread then spins on keepWaiting
 * until a fetch callback or a not-due branch clears it, so the job does not end before the
 * asynchronous result arrives. The key saved in preferences blocks a second notification for the
 * same date and hour, and onDestroy releases the SDK.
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

import com.utilities.NetworkUtils2;
import com.utilities.PreferenceUtils;
import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.utils.LocaleHelper;
import com.tech.weatherlive.utils.WeatherUtils;
import com.tech.weatherlive.ui.home.main.MainActivity;
import com.eldatro.weatherlive.pro.R;
import com.techteam.weathersdk.WeatherSdk;
import com.techteam.weathersdk.api.callback.WeatherCallback;
import com.techteam.weathersdk.api.request.WeatherFetcher;
import com.techteam.weathersdk.models.Address;
import com.techteam.weathersdk.models.weather.Currently;
import com.techteam.weathersdk.models.weather.WeatherEntity;

public class DailyNotificationService extends JobIntentService {

    /**
     * Recreated for every job that carries an hour; the previous instance is released first, and
     * the last one is released in onDestroy.
     */
    private WeatherSdk weatherSdk;
    private WeatherEntity weatherEntity;
    private Address address;
    /**
     * Volatile so the worker thread's spin loop sees the false written by the fetch callbacks.
     */
    private volatile boolean keepWaiting = true;

    public static void start(Context context, Intent intent) {
        // JobIntentService needs the same job id, here 14, on every enqueue for this class.
        enqueueWork(context, DailyNotificationService.class, 14, intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context through LocaleHelper.applyLocale, so strings such as the channel
        // name and summary text resolve through that context.
        super.attachBaseContext(LocaleHelper.applyLocale(base));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Each job of this instance waits again, since an earlier job cleared the flag.
        keepWaiting = true;
        // An intent without HOUR_OF_DAY does no work and clears the flag, so the wait loop ends at
        // once.
        if (intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {
            if (weatherSdk != null) weatherSdk.release(this);
            weatherSdk = new WeatherSdk();
            weatherSdk.init(this, "com.eldatro.weatherlive.pro");
            int preSetHourOfDay = intent.getExtras().getInt("HOUR_OF_DAY");
            // The time is formatted with "HH", a 24-hour value that can be compared with
            // HOUR_OF_DAY; at 08:04 this gives hour 8 and minute 4.
            final int currentHourOfDay = Integer.parseInt(NetworkUtils2.formatTime(System.currentTimeMillis(), "HH"));
            final int currentMinute = Integer.parseInt(NetworkUtils2.formatTime(System.currentTimeMillis(), "mm"));
            // The key is the day as dd/MM/yyyy, a space and the preset hour, so each date and hour
            // pair gives a distinct string.
            final String dateInfo = NetworkUtils2.formatTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + preSetHourOfDay;
            // Every path through scheduleIfDue must set keepWaiting to false, or the spin loop
            // after this call never ends.
            scheduleIfDue(preSetHourOfDay, currentHourOfDay, currentMinute, dateInfo);
        } else {
            keepWaiting = false;
        }
        while (keepWaiting) ;
    }

    @Override
    public void onDestroy() {
        // Releases the SDK from the last job, if one was created.
        if (weatherSdk != null) {
            weatherSdk.release(this);
        }
        super.onDestroy();
    }

    private void scheduleIfDue(int preSetHourOfDay, int currentHourOfDay, int currentMinute, String dateInfo) {
        // Due only in minutes 0 to 5 of the preset hour, with a saved address: with preset hour 8,
        // 08:04 qualifies and 08:06 does not. The flag is written before fetching, so a failed
        // fetch still counts as sent for that hour.
        if (preSetHourOfDay == currentHourOfDay && currentMinute <= 5 && !PreferenceUtils.getString(this, "com.eldatro.weatherlive.pro.DAILY_NOTIFICATION_FLAG", "").equals(dateInfo) && !weatherSdk.getRepository().getAddresses().isEmpty()) {
            PreferenceUtils.putString(this, "com.eldatro.weatherlive.pro.DAILY_NOTIFICATION_FLAG", dateInfo);
            // The first address is taken; the condition above already ensured the list is not
            // empty.
            address = weatherSdk.getRepository().getAddresses().get(0);
            new WeatherFetcher(this, new WeatherCallback() {

                @Override
                public void onSuccess(String addressName, long addressId) {
                    // Re-reads the first address from the repository instead of reusing the one
                    // captured before the fetch, and takes its weather entity from it.
                    address = weatherSdk.getRepository().getAddresses().get(0);
                    weatherEntity = address.getWeatherEntity();
                    showNotification();
                    // Cleared only after showNotification returns, so the job stays alive until
                    // the notification is posted.
                    keepWaiting = false;
                }

                @Override
                public void onError(String message, long addressId) {
                    // A failed fetch posts nothing and just ends the wait.
                    keepWaiting = false;
                }
            }).fetchWeather(address.getLatitude(), address.getLongitude(), address.getId());
        } else {
            keepWaiting = false;
        }
    }

    private void showNotification() {
        final Intent intent = new Intent(this, MainActivity.class);
        // Tapping opens MainActivity in a new task and clears any activities above an existing
        // instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With no weather entity no notification is posted.
        if (weatherEntity != null) {
            Currently model = weatherEntity.getCurrently();
            // The Celsius text is built first and replaced when Fahrenheit is chosen; the
            // Fahrenheit text rounds the raw temperature, so a raw 68.4 shows as "68°F (summary)".
            String contentText = Math.round(WeatherUtils.toCelsius(model.getTemperature())) + "°C" + " (" + WeatherUtils.getSummaryText(model.getSummary(), this) + ")";
            if (new AppSettings(this).isFahrenheit()) {
                contentText = Math.round(model.getTemperature()) + "°F" + " (" + WeatherUtils.getSummaryText(model.getSummary(), this) + ")";
            }
            int smallIcon = WeatherUtils.getWeatherIconRes(model.getIcon(), model.getSummary());
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Without a NotificationManager the method returns and posts nothing.
            if (notificationManager == null) return;

            // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 and makes
            // a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            Notification.Builder builder = new Notification.Builder(this).setContentIntent(pendingIntent).setContentTitle(WeatherUtils.getAddressName(this, address)).setContentText(contentText).setDefaults(Notification.DEFAULT_ALL).setSmallIcon(smallIcon).setShowWhen(true);

            // Android O and above need a notification channel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "CHANNEL_ID_DAILY";
                // Creating a channel whose id already exists does not create a second channel, so
                // this is run before every post.
                NotificationChannel channel = new NotificationChannel(channelId,
                        getString(R.string.txt_notification), NotificationManager.IMPORTANCE_HIGH);
                builder.setChannelId(channelId);
                notificationManager.createNotificationChannel(channel);
            }

            Notification notification = builder.build();
            // Auto-cancel removes the notification once it is tapped; the builder's flags stay.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // The fixed id 1100 makes each daily notification replace an earlier one that is still
            // shown.
            notificationManager.notify(1100, notification);
        }
    }
}
