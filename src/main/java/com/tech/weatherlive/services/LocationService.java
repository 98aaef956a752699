/*
 * A sticky started service that every three minutes, when location tracking is enabled and
 * network, location permission and GPS are available, starts a WeatherUpdater. The updater's
 * success refreshes widgets and the ongoing notification. If the device has moved 2000 m or more
 * from the fix read before the update, it also fetches weather for the new position through its
 * own WeatherFetcher. Its callbacks refresh widgets and, below Android O, the ongoing
 * notification.
 */
package com.tech.weatherlive.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.utilities.AppLogger;
import com.utilities.NetworkUtils2;
import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.utils.WeatherUtils;
import com.tech.weatherlive.ui.widgets.WidgetUtils;
import com.techteam.weathersdk.location.LocationHelper;
import com.techteam.weathersdk.updater.UpdateCallback;
import com.techteam.weathersdk.updater.WeatherUpdater;
import com.techteam.weathersdk.api.callback.WeatherCallback;
import com.techteam.weathersdk.api.request.WeatherFetcher;

public class LocationService extends Service implements UpdateCallback, WeatherCallback {
    private Context context;
    private WeatherUpdater locator;
    private AppSettings settings;
    private WeatherFetcher weatherFetcher;
    private Location lastLocation;
    private Handler handler;
    /**
     * Runs scheduleRefresh, which posts this task again, forming a 180000 ms (three minute) loop.
     */
    private Runnable refreshTask = () -> scheduleRefresh();

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        handler = new Handler();
        settings = new AppSettings(context);
        locator = new WeatherUpdater(context, this);
        weatherFetcher = new WeatherFetcher(context, this);
        lastLocation = LocationHelper.getLastLocation(context);
        // The first run comes three minutes after creation unless onStartCommand replaces it
        // sooner.
        handler.postDelayed(refreshTask, 180000L);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scheduleRefresh();
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    private void scheduleRefresh() {
        // Captures the fix before requesting a new one, so onSuccess can measure how far
        // the device moved.
        lastLocation = LocationHelper.getLastLocation(context);
        // If any condition fails, this cycle only reschedules itself without requesting a
        // location.
        if (settings.isLocationTrackingEnabled() && NetworkUtils2.isNetworkAvailable(context) && NetworkUtils2.hasLocationPermission(context) && NetworkUtils2.isGpsEnabled(context)) {
            locator.start(context);
        }
        // One cycle only: a run already pending, from onCreate or an earlier start, is replaced.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 180000L);
    }

    @Override
    public void onSuccess(long addressId) {
        // Called by the WeatherUpdater; widgets refresh only when any exist.
        if (WidgetUtils.hasWidgets(context)) {
            WeatherUtils.updateWidgets(context);
        }
        if (settings.isOngoingNotificationEnabled()) {
            OnGoingNotificationService.start(context, new Intent());
        }
        if (lastLocation != null) {
            Location location = LocationHelper.getLastLocation(context);
            if (location != null) {
                // distanceTo returns metres: a move of 2500 m fetches again for the new position,
                // while a move of 1500 m does not; both fixes must be non-null.
                if (location.distanceTo(lastLocation) >= 2000.0F) {
                    weatherFetcher.fetchWeather(location.getLatitude(), location.getLongitude(), addressId);
                }
            }
        }
    }

    @Override
    public void onFailure(Exception exception) {
        AppLogger.e(exception);
    }

    @Override
    public void onSuccess(String addressName, long addressId) {
        // Called by the WeatherFetcher; widgets refresh without checking that any exist.
        WeatherUtils.updateWidgets(context);
        if (settings.isOngoingNotificationEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            OnGoingNotificationService.start(context, new Intent());
        }
    }

    @Override
    public void onError(String message, long addressId) {
        AppLogger.d(message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending task stops the refresh loop.
        handler.removeCallbacks(refreshTask);
        AppLogger.d("LocationService Destroy");
    }

    @android.support.annotation.Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }
}
