/*
 * Tests the news work of GetDataNewsService, which shows an overlay window with an address, its
 * temperature and an ad frame. The tests read that overlay through Robolectric's window manager
 * shadow. runAndCloseAt queues a main-looper poll before it runs the work. When the overlay shows
 * the wanted temperature, the poll records the address and the ad child count into the shared
 * buffer and clicks close. After the work returns, no overlay may remain. The age given to
 * ServiceJobs.saveWeather decides whether the cached weather is shown as it is or refreshed first.
 */
package com.tech.weatherlive.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.TestSupport;
import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.ui.news.WeatherNewsHelper;
import com.techteam.weathersdk.models.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GetDataNewsServiceTest {
    /**
     * Main-looper handler used to post the overlay poll; the poll only runs when the main looper
     * is processed.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Shared by every runAndCloseAt call in a test; each matched overlay appends its address text
     * and then its ad child count, so Paris with an empty ad frame gives "Paris0".
     */
    private final StringBuilder shown = new StringBuilder();

    @Before
    public void setUp() {
        TestSupport.useStandInServer();
        // Makes Settings.canDrawOverlays report true for every test in this class.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Views added through the window manager, read from its Robolectric shadow; the news overlay
     * is expected at index 0.
     */
    private static List<View> overlays() {
        return ((ShadowWindowManagerImpl) Shadow.extract(TestSupport.context().getSystemService(WindowManager.class))).getViews();
    }

    /**
     * Each call builds and creates a fresh service and hands it one empty Intent through
     * TestSupport.runWork.
     */
    private static void run() {
        TestSupport.runWork(Robolectric.buildService(GetDataNewsService.class).create().get(), new Intent());
    }

    /** Runs the news work; the user closes the overlay once it shows the given temperature. */
    private void runAndCloseAt(String temperature) {
        // The poll is posted before run(), so it is already queued when the work starts. It
        // reposts itself every 10 ms until an overlay shows the wanted temperature.
        main.post(new Runnable() {
            @Override
            public void run() {
                View overlay = overlays().isEmpty() ? null : overlays().get(0);
                // Matching on the temperature text, not just on an overlay being present, lets the
                // seeded test skip the cached "4°C" and wait for "12°C".
                if (overlay != null && ((TextView) overlay.findViewById(R.id.tv_news_temperature)).getText().toString().equals(temperature)) {
                    shown.append(((TextView) overlay.findViewById(R.id.tv_news_address)).getText())
                            .append(((ViewGroup) overlay.findViewById(R.id.fl_news_ad)).getChildCount());
                    // Closing here is what the assertion after run() depends on: the overlay must
                    // be gone once the work returns.
                    overlay.findViewById(R.id.iv_news_close).performClick();
                } else {
                    main.postDelayed(this, 10);
                }
            }
        });
        run();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void seededNewsAlarmShowsTheFirstAddressCachedThenRefreshedUntilClosed() throws Exception {
        // initNewsSetting stores the news flag under this preference key as the string "true", not
        // as a boolean.
        WeatherNewsHelper.initNewsSetting(TestSupport.context());
        assertEquals("true", PreferenceManager.getDefaultSharedPreferences(TestSupport.context())
                .getString("com.eldatro.weatherlive.proFLAG_SHOW_WEATHER_NEWS", ""));
        // JobIntentService's static enqueuers would otherwise stay tied to an earlier test's app,
        // and job 13 would not reach this test's JobScheduler shadow.
        ServiceJobs.forgetEnqueuers();
        // Delivers the intent of the alarm scheduled by this point, as the AlarmManager would fire
        // it, and expects the news job with id 13 to be enqueued.
        new AlarmReceiver().onReceive(TestSupport.context(), ServiceJobs.alarmIntent());
        assertTrue(ServiceJobs.enqueued(13));

        // Paris is saved before Tokyo, and the recorded text shows that only the first address
        // appears in the overlay.
        Address paris = TestSupport.saveAddress("Paris", 48.8566, 2.3522);
        TestSupport.saveAddress("Tokyo", 35.6762, 139.6503);
        // 40°F saved 20 minutes ago is past the 15-minute limit, so the overlay first shows 4°C
        // and then the refreshed 12°C.
        ServiceJobs.saveWeather(paris, 40, 20 * 60 * 1000L);
        runAndCloseAt("12°C");
        assertEquals("Paris0", shown.toString());
    }

    @Test
    public void weatherUnderFifteenMinutesOldIsShownWithoutRefresh() {
        new AppSettings(TestSupport.context()).setDailyWeatherNewsEnabled(true);
        Address paris = TestSupport.saveAddress("Paris", 48.8566, 2.3522);
        // Ten minutes old is under fifteen, so the overlay shows 40°F as 4°C and the stored value
        // must still be 40, which proves no fetch replaced it.
        ServiceJobs.saveWeather(paris, 40, 10 * 60 * 1000L);
        runAndCloseAt("4°C");
        assertEquals(40, ServiceJobs.temperature(paris), 0);
    }

    @Test
    public void nothingShowsWithoutAddressWithNewsOffOrWhenTheRefreshFailsWithNothingCached() {
        AppSettings settings = new AppSettings(TestSupport.context());
        settings.setDailyWeatherNewsEnabled(true);
        // First run: news is on but no address is saved.
        run();
        // Second run: the only address is at 0,0, for which the refresh fails and no weather is
        // cached.
        TestSupport.saveAddress("Nowhere", 0, 0);
        run();
        // Third run: an address exists but news is off.
        settings.setDailyWeatherNewsEnabled(false);
        TestSupport.saveAddress("Paris", 48.8566, 2.3522);
        run();
        // A single check covers all three runs, because nothing in this test closes an overlay, so
        // any overlay shown earlier would still be present.
        assertTrue(overlays().isEmpty());
    }
}
