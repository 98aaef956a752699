// Stand-in for the weather SDK: the outcome of WeatherUpdater.start, on the main thread.
package com.techteam.weathersdk.updater;

public interface UpdateCallback {
    /** addressId is the current-location address, 0 when there is none. */
    void onSuccess(long addressId);

    void onFailure(Exception e);
}
