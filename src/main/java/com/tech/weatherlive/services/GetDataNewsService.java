/*
 * Shows a weather-news dialog for the first saved address from a queued background job, with an
 * optional banner ad. onHandleWork checks NewsGate, initialises the SDK, shows cached weather at
 * once, and starts a fetch when there is no cached entity or it is older than 15 minutes; a
 * successful fetch updates the dialog. Dialog, fetch and ad work is posted through the handler,
 * while the worker thread spins on loading. onDismiss clears loading, releases the dialog and
 * stops the service, which ends the wait.
 */
package com.tech.weatherlive.services;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.tech.weatherlive.utils.ads.AdLoader;
import com.tech.weatherlive.utils.LocaleHelper;
import com.tech.weatherlive.AppConfig;
import com.tech.weatherlive.ui.news.NewsGate;
import com.tech.weatherlive.ui.news.WeatherNewsDialog;
import com.techteam.weathersdk.WeatherSdk;
import com.techteam.weathersdk.api.callback.WeatherCallback;
import com.techteam.weathersdk.api.request.WeatherFetcher;
import com.techteam.weathersdk.models.Address;
import com.techteam.weathersdk.models.weather.WeatherEntity;
import com.utilities.AppLogger;

import java.util.List;

public class GetDataNewsService extends JobIntentService implements DialogInterface.OnDismissListener {

    /**
     * Handler() binds to the looper of the thread that constructs the service, so all posted
     * dialog, fetch and ad work runs there rather than on the worker thread.
     */
    private Handler handler = new Handler();

    private WeatherSdk weatherSdk;
    private WeatherEntity weatherEntity;
    private Address address;

    private WeatherNewsDialog newsDialog;
    /**
     * Volatile because it is written from posted tasks and callbacks and read by the worker
     * thread's spin loop; once the job passes its early returns, only onDismiss sets it to false.
     */
    private volatile boolean loading = false;
    private AdView adView;

    public static void start(Context context, Intent intent) {
        // Job id 13 must be the same on every enqueue for this class.
        enqueueWork(context, GetDataNewsService.class, 13, intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the orientation differs from the current resources configuration, the dialog is
        // removed and rebuilt; with newsDialog null, showNews creates a fresh one.
        if (newConfig.orientation != getResources().getConfiguration().orientation) {
            if (newsDialog != null) {
                newsDialog.removeView();
                newsDialog = null;
                refreshNews();
            }
        }
        LocaleHelper.applyLocale(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // check if service is required
        if (!NewsGate.isEnabled(this)) {
            return;
        }
        weatherSdk = new WeatherSdk();
        weatherSdk.init(this, "com.eldatro.weatherlive.pro");
        // Without a repository the job ends at once.
        if (weatherSdk.getRepository() == null) {
            loading = false;
            return;
        }
        final List<Address> addresses = weatherSdk.getRepository().getAddresses();
        // With no saved address the service stops and the job returns before reaching the wait
        // loop.
        if (addresses == null || addresses.isEmpty()) {
            stopSelf();
            return;
        }
        try {
            address = addresses.get(0);
            weatherEntity = address.getWeatherEntity();
            // Cached weather is shown at once, before any fetch.
            if (weatherEntity != null) {
                loading = true;
                refreshNews();
            }
            // 900000 ms is 15 minutes: data updated 20 minutes ago is shown and then refreshed,
            // while data from 10 minutes ago is only shown.
            if (weatherEntity == null || System.currentTimeMillis() - weatherEntity.getUpdated() > 900000L) {
                loading = true;
                handler.post(() -> fetchWeather());
            }
        } catch (Exception e) {
            AppLogger.e(e);
            stopSelf();
            return;
        }
        // Both branches above set loading to true whether or not an entity was cached, so the loop
        // below waits until onDismiss clears it.
        handler.post(() -> loadBannerAd());
        while (loading) ;
    }

    private void fetchWeather() {
        new WeatherFetcher(this, new WeatherCallback() {
            @Override
            public void onSuccess(String addressName, long addressId) {
                // Results that arrive after a dismissal are ignored.
                if (loading) {
                    address = weatherSdk.getRepository().getAddress(addressId);
                    weatherEntity = address.getWeatherEntity();
                    refreshNews();
                }
            }

            @Override
            public void onError(String message, long addressId) {
                // An error dismisses only when nothing is cached; with cached data the dialog
                // stays open.
                if (weatherEntity == null) {
                    onDismiss(null);
                }
            }
        }).fetchWeather(address.getLatitude(), address.getLongitude(), address.getId());
    }

    private void refreshNews() {
        // Routes dialog work through the handler even when called from the worker thread or a
        // callback.
        handler.post(() -> showNews());
    }

    private void showNews() {
        // The first call shows a dialog with this service as its dismiss listener; later calls
        // only pass in new weather.
        loading = true;
        if (newsDialog == null) {
            newsDialog = new WeatherNewsDialog();
            newsDialog.show(this, address, weatherEntity, this);
        } else {
            newsDialog.updateWeather(weatherEntity);
        }
    }

    private void loadBannerAd() {
        if (AppConfig.adsEnabled) {
            adView = AdLoader.createBannerAd(this, new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The ad is attached only if a dialog exists when it finishes loading.
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                        if (newsDialog != null) {
                            newsDialog.setAdView(adView);
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Also called directly with a null dialog after a fetch error.
        if (newsDialog != null) {
            newsDialog.release();
            newsDialog = null;
        }
        loading = false;
        weatherEntity = null;
        AppLogger.d("");
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // The SDK is released after the superclass has finished its own teardown.
        super.onDestroy();
        if (weatherSdk != null) {
            weatherSdk.release(this);
        }
        AppLogger.d("Destroy service weather news");
    }
}
