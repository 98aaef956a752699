// Stand-in for the weather SDK: searches places by name on the server, keeps what it found as
// recent searches and answers on the main thread.
package com.techteam.weathersdk.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.techteam.weathersdk.WeatherSdk;
import com.techteam.weathersdk.api.request.WeatherFetcher;
import com.techteam.weathersdk.data.WeatherRepository;
import com.techteam.weathersdk.models.search.AddressComponent;

import java.net.URLEncoder;
import java.util.List;

public class AddressSearch {
    public interface Callback {
        void onResult(List<AddressComponent> addresses);

        void onError(String message);
    }

    private final Context context;
    private final Callback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AddressSearch(Context context, Callback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callback = callback;
    }

    public void search(String query) {
        WeatherFetcher.EXECUTOR.execute(() -> {
            try {
                String json = WeatherSdk.httpGet(context, "search?q=" + URLEncoder.encode(query, "UTF-8"));
                List<AddressComponent> found = new Gson().fromJson(json, new TypeToken<List<AddressComponent>>() {}.getType());
                WeatherRepository.of(context).addRecentSearches(found);
                mainHandler.post(() -> callback.onResult(found));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onError(String.valueOf(e.getMessage())));
            }
        });
    }
}
