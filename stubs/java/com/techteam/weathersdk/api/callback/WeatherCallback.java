// Stand-in for the weather SDK: the outcome of a weather fetch, on the main thread.
package com.techteam.weathersdk.api.callback;

public interface WeatherCallback {
    void onSuccess(String addressName, long addressId);

    void onError(String message, long addressId);
}
