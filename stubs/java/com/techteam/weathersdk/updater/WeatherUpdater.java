// Stand-in for the weather SDK: saves the device's location as the current-location address when
// it can be had, then refetches the weather of every saved address whose weather is missing or
// older than 30 minutes, and answers on the main thread.
package com.techteam.weathersdk.updater;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.techteam.weathersdk.api.callback.WeatherCallback;
import com.techteam.weathersdk.api.request.WeatherFetcher;
import com.techteam.weathersdk.data.WeatherRepository;
import com.techteam.weathersdk.location.LocationHelper;
import com.techteam.weathersdk.models.Address;

import java.util.ArrayDeque;
import java.util.Deque;

public class WeatherUpdater {
    static final long STALE_MS = 30 * 60 * 1000L;

    private final Context context;
    private final UpdateCallback callback;

    public WeatherUpdater(Context context, UpdateCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callback = callback;
    }

    public void start(Context context) {
        if (!LocationHelper.canLocate(context)) {
            Address current = WeatherRepository.of(context).getCurrentAddress();
            refreshWeather(current == null ? 0 : current.getId());
            return;
        }
        LocationHelper.requestLocation(context, new LocationHelper.Listener() {
            @Override
            public void onLocation(Location location) {
                Address current = WeatherRepository.of(WeatherUpdater.this.context)
                        .saveCurrentLocation(location.getLatitude(), location.getLongitude());
                refreshWeather(current.getId());
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    private void refreshWeather(long currentId) {
        Deque<Address> stale = new ArrayDeque<>();
        for (Address address : WeatherRepository.of(context).getAddresses()) {
            boolean located = address.getLatitude() != 0.0 || address.getLongitude() != 0.0;
            if (located && (address.getWeatherEntity() == null
                    || System.currentTimeMillis() - address.getWeatherEntity().getUpdated() >= STALE_MS)) {
                stale.add(address);
            }
        }
        fetchNext(stale, currentId);
    }

    private void fetchNext(Deque<Address> stale, long currentId) {
        Address address = stale.poll();
        if (address == null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(currentId));
            return;
        }
        new WeatherFetcher(context, new WeatherCallback() {
            @Override
            public void onSuccess(String addressName, long addressId) {
                fetchNext(stale, currentId);
            }

            @Override
            public void onError(String message, long addressId) {
                fetchNext(stale, currentId);
            }
        }).fetchWeather(address.getLatitude(), address.getLongitude(), address.getId());
    }
}
