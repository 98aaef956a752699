/*
 * Redraws home-screen widgets, restarts the ongoing notification service when settings enable it,
 * and asks the weather SDK updater for new data if the network is up and WeatherUtils says an
 * update is due. Callers queue work through startUpdate with job id 10. onHandleWork posts the
 * update to the handler, then spins on the volatile updating flag until a callback or exception
 * clears it, so the job stays alive for the whole asynchronous update.
 */
package com.tech.weatherlive.services;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.utilities.AppLogger;
import com.utilities.NetworkUtils2;
import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.utils.WeatherUtils;
import com.techteam.weathersdk.updater.UpdateCallback;
import com.techteam.weathersdk.updater.WeatherUpdater;

public class UpdateDataService extends JobIntentService {

    private Handler handler = new Handler();
    /**
     * Volatile so that a write from the callback thread is seen by the wait loop in onHandleWork.
     */
    private volatile boolean updating = false;
    private Context serviceContext;

    public static void startUpdate(Context context, Intent intent) {
        enqueueWork(context, UpdateDataService.class, 10, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceContext = this;
    }

    @Override
    protected void onHandleWork(Intent intent) {

        WeatherUtils.updateWidgets(serviceContext);
        if (new AppSettings(serviceContext).isOngoingNotificationEnabled())
            OnGoingNotificationService.start(serviceContext, new Intent());
        //checking for updates
        if (NetworkUtils2.isNetworkAvailable(serviceContext) && WeatherUtils.shouldUpdateData(serviceContext)) {
            // Set before posting, because if the update finished and cleared the flag before this
            // write, the loop below would never end.
            updating = true;
            handler.post(this::fetchWeatherData);
        }
        // keeps the work running until the update callback clears the flag
        while (updating) {
        }

    }

    //Device Updating Weather
    private void fetchWeatherData() {
        try {
            // Success, failure, or a throw from building or starting the updater each clear
            // updating, which is what lets onHandleWork return.
            new WeatherUpdater(serviceContext.getApplicationContext(), new UpdateCallback() {
                @Override
                public void onSuccess(long addressId) {
                    AppLogger.d("");
                    // A second redraw so widgets show the data just fetched; the first one in
                    // onHandleWork used what was already stored.
                    WeatherUtils.updateWidgets(serviceContext);
                    updating = false;
                }

                @Override
                public void onFailure(Exception e) {
                    //update failed
                    AppLogger.e(e);
                    updating = false;
                }
            }).start(serviceContext.getApplicationContext());
        } catch (Exception e) {
            //update failed
            AppLogger.e(e);
            updating = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLogger.d("");
    }
}
