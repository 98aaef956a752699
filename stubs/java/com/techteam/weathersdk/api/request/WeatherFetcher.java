// Stand-in for the weather SDK: fetches current weather for coordinates from the weather server,
// stores it with the address and answers on the main thread.
package com.techteam.weathersdk.api.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.techteam.weathersdk.WeatherSdk;
import com.techteam.weathersdk.api.callback.WeatherCallback;
import com.techteam.weathersdk.data.WeatherRepository;
import com.techteam.weathersdk.models.Address;
import com.techteam.weathersdk.models.weather.WeatherEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeatherFetcher {
    /** The SDK's background threads for server calls. */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "weathersdk");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final WeatherCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WeatherFetcher(Context context, WeatherCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callback = callback;
    }

    public void fetchWeather(double latitude, double longitude, long addressId) {
        EXECUTOR.execute(() -> {
            try {
                String json = WeatherSdk.httpGet(context, "weather?lat=" + latitude + "&lng=" + longitude);
                WeatherEntity weatherEntity = new Gson().fromJson(json, WeatherEntity.class);
                if (weatherEntity == null || weatherEntity.getCurrently() == null) {
                    throw new IllegalStateException("No current weather in the answer");
                }
                weatherEntity.setUpdated(System.currentTimeMillis());
                Address address = WeatherRepository.of(context).saveWeather(addressId, weatherEntity);
                String name = address != null ? address.getAddressName() : "";
                mainHandler.post(() -> callback.onSuccess(name, addressId));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onError(String.valueOf(e.getMessage()), addressId));
            }
        });
    }
}
