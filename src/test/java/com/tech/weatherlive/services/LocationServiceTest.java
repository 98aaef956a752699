/*
 * Tests LocationService. On start, and then every three minutes, it reads the device location,
 * writes it into the current-location address, enqueues job 12 and redraws the widget. It
 * refetches weather only after a move of about two kilometres. setUp saves a current-location
 * address at Paris with 40°F weather fetched just now. The cycles are driven by idling the
 * Robolectric main looper by simulated minutes. ServiceJobs.locateDeviceAt changes the reported
 * position between cycles.
 */
package com.tech.weatherlive.services;

import android.appwidget.AppWidgetManager;

import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.TestSupport;
import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.ui.widgets.WeatherWidgetProvider;
import com.techteam.weathersdk.data.WeatherRepository;
import com.techteam.weathersdk.models.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    /**
     * Current-location address from setUp; savedLatitude re-reads it from the repository on each
     * call, so it sees what the service wrote.
     */
    private Address current;

    @Before
    public void setUp() throws Exception {
        TestSupport.useStandInServer();
        current = WeatherRepository.of(TestSupport.context()).saveCurrentLocation(48.8566, 2.3522);
        // An age of 0 marks the weather as fresh, so only a move can cause a refetch.
        ServiceJobs.saveWeather(current, 40, 0);
        ServiceJobs.forgetEnqueuers();
    }

    private double savedLatitude() {
        return WeatherRepository.of(TestSupport.context()).getAddress(current.getId()).getLatitude();
    }

    @Test
    public void everyThreeMinutesSavesTheLocationRefreshesAndRefetchesAfterAMoveOfTwoKm() {
        // With the ongoing notification enabled, the first cycle is expected to enqueue job 12.
        new AppSettings(TestSupport.context()).setOngoingNotificationEnabled(true);
        int widgetId = shadowOf(AppWidgetManager.getInstance(TestSupport.context())).createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
        // 48.8656 is 0.009° north of 48.8566, about 1 km, which is under the refetch distance, so
        // the weather must stay at 40°F.
        ServiceJobs.locateDeviceAt(48.8656, 2.3522);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        // Runs the first cycle queued by startCommand.
        ShadowLooper.idleMainLooper();
        assertEquals(48.8656, savedLatitude(), 1e-9);
        assertTrue(ServiceJobs.enqueued(12));
        assertEquals("4°C", ServiceJobs.widgetText(widgetId, R.id.tv_widget_temperature));
        // Waits half a second of real time, so a refetch, had one started, would have had time to
        // overwrite the 40°F value.
        long end = System.currentTimeMillis() + 500;
        TestSupport.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(40, ServiceJobs.temperature(current), 0);

        // 48.90 is about 0.034°, roughly 3.8 km, north of the saved 48.8656, so the next cycle
        // must refetch.
        ServiceJobs.locateDeviceAt(48.90, 2.3522);
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        TestSupport.waitFor(() -> ServiceJobs.widgetText(widgetId, R.id.tv_widget_temperature).equals("12°C"));

        // A second start moves the one cycle: the next run is three minutes after it.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        service.startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        ServiceJobs.locateDeviceAt(48.91, 2.3522);
        // Two minutes after the second start, when the first schedule would have fired, the
        // latitude must still be the earlier 48.90.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertEquals(48.90, savedLatitude(), 1e-9);
        // The third minute completes the three minutes counted from the second start, and the
        // cycle then saves 48.91.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(48.91, savedLatitude(), 1e-9);

        // After destroy, no further cycle runs, so the New York position is never saved.
        service.destroy();
        ServiceJobs.locateDeviceAt(40.7128, -74.006);
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        assertEquals(48.91, savedLatitude(), 1e-9);
    }

    @Test
    public void asksForNoLocationWithTrackingOff() {
        // With current-location tracking off, the moved position is never saved and setUp's
        // 48.8566 stays.
        new AppSettings(TestSupport.context()).setCurrentLocationEnabled(false);
        ServiceJobs.locateDeviceAt(48.90, 2.3522);
        Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        assertEquals(48.8566, savedLatitude(), 1e-9);
    }
}
