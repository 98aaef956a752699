package com.tech.weatherlive;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;

import com.sun.net.httpserver.HttpServer;
import com.techteam.weathersdk.WeatherSdk;
import com.techteam.weathersdk.data.WeatherRepository;
import com.techteam.weathersdk.models.Address;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.WeatherServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test helpers: the stand-in server on loopback, waiting for the app's asynchronous work
 * while the main looper runs, and running a JobIntentService's work as the system would.
 */
public final class TestSupport {
    private static HttpServer server;

    private TestSupport() {
    }

    /** Starts the stand-in server once and points the app's server setting at it. */
    public static synchronized void useStandInServer() {
        try {
            if (server == null) server = WeatherServer.start(0, WeatherServer.defaultPlaces());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        pointServerAt("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static void pointServerAt(String baseUrl) {
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString(WeatherSdk.KEY_API_URL, baseUrl).commit();
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static Address saveAddress(String name, double latitude, double longitude) {
        return WeatherRepository.of(context()).addAddress(name, latitude, longitude);
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs onHandleWork on a worker thread, as JobIntentService does, while the main looper runs. */
    public static void runWork(JobIntentService service, Intent intent) {
        Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                Method method = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                method.setAccessible(true);
                method.invoke(service, intent);
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        worker.start();
        waitFor(() -> !worker.isAlive());
        if (failure[0] != null) throw new AssertionError(failure[0]);
    }
}
