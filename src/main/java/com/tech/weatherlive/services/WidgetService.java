/*
 * Refreshes widget weather for one stored address on request. Callers queue work through
 * startWidgetUpdate with job id 11 and an intent carrying WIDGET_REFRESH and a nonzero ADDRESS_ID.
 * onHandleWork loads that address, posts refresh to the handler and spins on the refreshing flag.
 * refresh then chooses between locating the current address, fetching weather, or finishing at
 * once, and finishWidgetRefresh clears the flag, redraws widgets and stops the service. The SDK
 * created in onCreate is needed before any step can run, and it is released in onDestroy.
 */
package com.tech.weatherlive.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.JobIntentService;

import com.utilities.AppLogger;
import com.utilities.NetworkUtils2;
import com.tech.weatherlive.utils.LocationUtils;
import com.tech.weatherlive.utils.WeatherUtils;
import com.tech.weatherlive.ui.widgets.WidgetUpdater;
import com.techteam.weathersdk.WeatherSdk;
import com.techteam.weathersdk.updater.UpdateCallback;
import com.techteam.weathersdk.updater.WeatherUpdater;
import com.techteam.weathersdk.api.callback.WeatherCallback;
import com.techteam.weathersdk.api.request.WeatherFetcher;
import com.techteam.weathersdk.models.Address;
import com.techteam.weathersdk.models.weather.WeatherEntity;

public class WidgetService extends JobIntentService {

    /**
     * Built on the thread that creates the service; refresh and the fetch and locate steps run
     * through it, not on the work thread.
     */
    private Handler handler = new Handler();

    private Address address;
    private WeatherSdk weatherSdk;
    private volatile boolean refreshing = false;

    public static void startWidgetUpdate(Context context, Intent intent) {
        enqueueWork(context, WidgetService.class, 11, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            this.weatherSdk = new WeatherSdk();
            // A failed init leaves weatherSdk null, which onHandleWork takes as a reason to stop
            // without doing any work.
            this.weatherSdk.init(this, "com.eldatro.weatherlive.pro");
        } catch (Exception e) {
            weatherSdk = null;
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (weatherSdk == null) {
            stopSelf();
            return;
        }
        if (intent.getExtras() != null) {
            try {
                Bundle bundle = intent.getExtras();
                // Both keys must be present, and an address id of 0 is skipped, so refreshing
                // stays false and the loop below exits at once.
                if (bundle.containsKey("WIDGET_REFRESH") && bundle.containsKey("ADDRESS_ID")) {
                    long addressId = bundle.getLong("ADDRESS_ID");
                    if (addressId != 0) {
                        address = WeatherSdk.getInstance().getRepository().getAddress(addressId);
                        // Set before posting so the wait loop below cannot exit before the refresh runs.
                        refreshing = true;
                        handler.post(() -> refresh(address));
                    }
                }
            } catch (Exception e) {
                AppLogger.e(e);
                // Cleared on any failure while reading extras or posting, so the wait loop does
                // not spin.
                refreshing = false;
            }
        }
        while (refreshing) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (weatherSdk != null)
            weatherSdk.release(this);
    }

    /**
     * The flag is cleared first so the work thread can return even if the widget update below
     * throws; address here is the field set in onHandleWork, not the refresh argument.
     */
    private void finishWidgetRefresh() {
        refreshing = false;
        try {
            WidgetUpdater.updateWidgets(String.valueOf(address.getId()));
            WeatherUtils.updateWidgets(this);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refresh(Address address) {
        // A null address, SDK or repository goes straight to finishing.
        if (address != null && this.weatherSdk != null && this.weatherSdk.getRepository() != null) {
            refreshing = true;
            if (NetworkUtils2.isNetworkAvailable(this)) {
                AppLogger.d("WIDGET_REFRESH MANUAL: " + address.getAddressName());
                if (LocationUtils.isLocationEnabled(this)) {
                    // A current-location address still at 0.0, 0.0 has no coordinates yet, so its
                    // location is resolved first and refresh runs again on success.
                    if (address.getIsCurrentAddress() && address.getLatitude() == 0.0 && address.getLongitude() == 0.0) {
                        handler.post(() -> requestLocationRefresh(address));
                    } else {
                        double lat = address.getLatitude();
                        double lng = address.getLongitude();
                        WeatherEntity weatherEntity = weatherSdk.getRepository().getWeather(address.getId());
                        if (weatherEntity != null) {
                            // 1800000 ms is 30 minutes: data updated 10 minutes ago is kept and
                            // widgets are only redrawn after a 3 second delay, while data 40
                            // minutes old triggers a fetch.
                            if ((System.currentTimeMillis() - weatherEntity.getUpdated()) < 1800000L) {
                                handler.postDelayed(this::finishWidgetRefresh, 3000);
                            } else {
                                handler.post(() -> fetchWeather(lat, lng, address));
                            }
                            // Returns so the fetch below runs only when no weather is stored for
                            // this address.
                            return;
                        }
                        handler.post(() -> fetchWeather(lat, lng, address));
                    }
                } else {
                    finishWidgetRefresh();
                }
            } else {
                // Without a network the refresh ends after 1.5 seconds and fetches nothing.
                handler.postDelayed(this::finishWidgetRefresh, 1500);
            }
        } else {
            finishWidgetRefresh();
        }
    }

    private void requestLocationRefresh(Address address) {
        new WeatherUpdater(this, new UpdateCallback() {
            @Override
            public void onSuccess(long addressId) {
                // On success, refresh is entered again with the repository's current address,
                // which should now hold coordinates.
                refresh(weatherSdk.getRepository().getCurrentAddress());
            }

            @Override
            public void onFailure(Exception e) {
                WidgetUpdater.onRefreshFailed(address.getId());
                finishWidgetRefresh();
            }
        }).start(this);
    }

    private void fetchWeather(double lat, double lng, Address address) {
        new WeatherFetcher(this, new WeatherCallback() {
            @Override
            public void onSuccess(String addressName, long addressId) {
                WidgetUpdater.updateWidgets(String.valueOf(addressId));
                // Finishing waits 1 second, while the completed notice goes out right away.
                handler.postDelayed(WidgetService.this::finishWidgetRefresh, 1000);
                WidgetUpdater.onRefreshCompleted(addressId);
            }

            @Override
            public void onError(String message, long addressId) {
                WidgetUpdater.onRefreshFailed(addressId);
                finishWidgetRefresh();
            }
        }).fetchWeather(lat, lng, address.getId());
    }
}
