/*
 * Tests OnGoingNotificationService. It posts an ongoing notification titled with the selected
 * address, with the temperature and summary as its text, and leaves none when the setting is off.
 * Between passes, UpdateDataService refreshes the due weather, and the next pass shows the new
 * values.
 */
package com.tech.weatherlive.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.tech.weatherlive.TestSupport;
import com.tech.weatherlive.preferences.AppSettings;
import com.techteam.weathersdk.models.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnGoingNotificationServiceTest {

    /**
     * Runs one pass of the service and returns the notification posted under NOTIFICATION_ID, or
     * null if none is posted.
     */
    private static Notification runAndGet() {
        TestSupport.runWork(Robolectric.buildService(OnGoingNotificationService.class).create().get(), new Intent());
        return shadowOf(TestSupport.context().getSystemService(NotificationManager.class)).getNotification(OnGoingNotificationService.NOTIFICATION_ID);
    }

    @Test
    public void showsTheSelectedAddressWeatherRefreshedByTheUpdateAndIsRemovedWhenOff() throws Exception {
        TestSupport.useStandInServer();
        AppSettings settings = new AppSettings(TestSupport.context());
        settings.setOngoingNotificationEnabled(true);
        TestSupport.saveAddress("Paris", 48.8566, 2.3522);
        Address cairo = TestSupport.saveAddress("Cairo", 30.0444, 31.2357);
        // Cairo is selected although Paris was saved first, so the title shows that the selection
        // is used, not the list order.
        settings.setSelectedAddressId(cairo.getId());
        ServiceJobs.saveWeather(cairo, 50, 0);
        Notification notification = runAndGet();
        assertEquals("Cairo", shadowOf(notification).getContentTitle());
        // 50°F converts to 10°C, and 'Old' is the summary that saveWeather writes.
        assertEquals("10°C (Old)", shadowOf(notification).getContentText());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Two hours old makes the weather due, so the update fetches new weather and is expected
        // to enqueue job 12.
        ServiceJobs.saveWeather(cairo, 50, 2 * 60 * 60 * 1000L);
        ServiceJobs.forgetEnqueuers();
        TestSupport.runWork(Robolectric.buildService(UpdateDataService.class).create().get(), new Intent());
        assertTrue(ServiceJobs.enqueued(12));
        assertEquals("33°C (Clear)", shadowOf(runAndGet()).getContentText());

        settings.setOngoingNotificationEnabled(false);
        assertNull(runAndGet());
    }
}
