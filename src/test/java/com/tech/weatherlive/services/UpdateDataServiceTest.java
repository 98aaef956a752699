/*
 * Tests UpdateDataService, which fetches weather for saved addresses when it is due and redraws
 * the weather widget created in setUp. The scheduled alarm is delivered through AlarmReceiver and
 * must enqueue job 10. Direct runs then check the widget text and the stored temperature.
 */
package com.tech.weatherlive.services;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.TestSupport;
import com.tech.weatherlive.ui.widgets.WeatherWidgetProvider;
import com.techteam.weathersdk.models.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateDataServiceTest {
    /**
     * Widget created in setUp for each test; the tests read its temperature view after each run.
     */
    private int widgetId;

    @Before
    public void setUp() {
        TestSupport.useStandInServer();
        widgetId = shadowOf(AppWidgetManager.getInstance(TestSupport.context())).createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
    }

    private static void run() {
        TestSupport.runWork(Robolectric.buildService(UpdateDataService.class).create().get(), new Intent());
    }

    @Test
    public void periodicAlarmUpdatesDueWeatherAndTheWidgetShowsIt() throws Exception {
        AlarmReceiver.scheduleDataUpdates(TestSupport.context());
        // Clears JobIntentService's static enqueuers, so job 10 is enqueued against this test's
        // app.
        ServiceJobs.forgetEnqueuers();
        new AlarmReceiver().onReceive(TestSupport.context(), ServiceJobs.alarmIntent());
        assertTrue(ServiceJobs.enqueued(10));

        TestSupport.saveAddress("Paris", 48.8566, 2.3522);
        // Paris has no stored weather, so the run fetches it and the widget shows 12°C.
        run();
        assertEquals("12°C", ServiceJobs.widgetText(widgetId, R.id.tv_widget_temperature));
    }

    @Test
    public void redrawsButFetchesNothingWhenNotDueOrWithoutNetwork() {
        Address paris = TestSupport.saveAddress("Paris", 48.8566, 2.3522);
        // 45 minutes old is not yet due, so the widget redraws the cached 40°F as 4°C.
        ServiceJobs.saveWeather(paris, 40, 45 * 60 * 1000L);
        run();
        assertEquals("4°C", ServiceJobs.widgetText(widgetId, R.id.tv_widget_temperature));

        ServiceJobs.saveWeather(paris, 40, 2 * 60 * 60 * 1000L);
        // With no active network, the two-hour-old weather is due but is not fetched, so the
        // stored 40 stays.
        shadowOf(TestSupport.context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        run();
        assertEquals(40, ServiceJobs.temperature(paris), 0);
    }
}
