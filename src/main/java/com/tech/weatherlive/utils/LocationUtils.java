package com.tech.weatherlive.utils;

import android.content.Context;

import com.utilities.NetworkUtils2;

public class LocationUtils {

    /** True with a location permission and a location provider switched on. */
    public static boolean isLocationEnabled(Context context) {
        return NetworkUtils2.hasLocationPermission(context) && NetworkUtils2.isGpsEnabled(context);
    }
}
