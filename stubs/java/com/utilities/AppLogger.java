// Stand-in for the utility library's logger: writes to Android's log.
package com.utilities;

import android.util.Log;

public class AppLogger {
    private static final String TAG = "WeatherLive";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
