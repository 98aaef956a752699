// Stand-in for the weather SDK: the device's location through Android's LocationManager, and the
// last fix the SDK saved as the current-location address.
package com.techteam.weathersdk.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.techteam.weathersdk.data.WeatherRepository;
import com.techteam.weathersdk.models.Address;

import java.util.concurrent.TimeoutException;

public class LocationHelper {
    static final long FIX_TIMEOUT_MS = 60000L;

    public interface Listener {
        void onLocation(Location location);

        void onError(Exception e);
    }

    /** The saved current-location fix, null when none has been saved. */
    public static Location getLastLocation(Context context) {
        Address current = WeatherRepository.of(context).getCurrentAddress();
        if (current == null || (current.getLatitude() == 0.0 && current.getLongitude() == 0.0)) {
            return null;
        }
        Location location = new Location("weathersdk");
        location.setLatitude(current.getLatitude());
        location.setLongitude(current.getLongitude());
        return location;
    }

    /** True with a location permission and an enabled GPS or network provider. */
    public static boolean canLocate(Context context) {
        boolean permitted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return permitted && manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Answers on the main thread with the newest known fix, or waits for one. */
    @SuppressLint("MissingPermission")
    public static void requestLocation(Context context, Listener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (!canLocate(context)) {
            handler.post(() -> listener.onError(new IllegalStateException("Location is not available")));
            return;
        }
        Location best = null;
        String provider = null;
        for (String name : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!manager.isProviderEnabled(name)) continue;
            if (provider == null) provider = name;
            Location known = manager.getLastKnownLocation(name);
            if (known != null && (best == null || known.getTime() > best.getTime())) best = known;
        }
        if (best != null) {
            Location fix = best;
            handler.post(() -> listener.onLocation(fix));
            return;
        }
        LocationListener updates = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                handler.removeCallbacksAndMessages(null);
                manager.removeUpdates(this);
                listener.onLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        manager.requestSingleUpdate(provider, updates, Looper.getMainLooper());
        handler.postDelayed(() -> {
            manager.removeUpdates(updates);
            listener.onError(new TimeoutException("No location fix"));
        }, FIX_TIMEOUT_MS);
    }
}
