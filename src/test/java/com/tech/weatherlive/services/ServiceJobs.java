package com.tech.weatherlive.services;

import android.Manifest;
import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.JobIntentService;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tech.weatherlive.TestSupport;
import com.techteam.weathersdk.data.WeatherRepository;
import com.techteam.weathersdk.models.Address;
import com.techteam.weathersdk.models.weather.WeatherEntity;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the services' tests: alarms set, work enqueued, weather saved earlier, the device, widgets. */
public final class ServiceJobs {
    private ServiceJobs() {
    }

    /** JobIntentService keeps its enqueuers, tied to the first test's app, in a static map: forget them. */
    public static void forgetEnqueuers() throws ReflectiveOperationException {
        Field field = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        field.setAccessible(true);
        ((Map<?, ?>) field.get(null)).clear();
    }

    public static boolean enqueued(int jobId) {
        return shadowOf(TestSupport.context().getSystemService(JobScheduler.class)).getPendingJob(jobId) != null;
    }

    /** The intent of the one alarm set, as the AlarmManager delivers it. */
    public static Intent alarmIntent() {
        AlarmManager alarmManager = TestSupport.context().getSystemService(AlarmManager.class);
        return shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent();
    }

    /** Saves weather for the address as if fetched ageMs ago. */
    public static void saveWeather(Address address, double fahrenheit, long ageMs) {
        WeatherEntity weather = new Gson().fromJson("{currently:{temperature:" + fahrenheit + ",summary:'Old',icon:'snow'},updated:"
                + (System.currentTimeMillis() - ageMs) + "}", WeatherEntity.class);
        WeatherRepository.of(TestSupport.context()).saveWeather(address.getId(), weather);
    }

    public static double temperature(Address address) {
        return WeatherRepository.of(TestSupport.context()).getWeather(address.getId()).getCurrently().getTemperature();
    }

    /** Location allowed and on, the device at the given place. */
    public static void locateDeviceAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = TestSupport.context().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(location);
    }

    public static String widgetText(int widgetId, int viewId) {
        return ((TextView) shadowOf(AppWidgetManager.getInstance(TestSupport.context())).getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }
}
