/*
 * Checks the daily notification service from start to finish against the loopback weather server.
 * The clock is set through SystemClock, AlarmReceiver is fired to show that the daily alarm
 * enqueues the job, and each run calls the service's onHandleWork through TestSupport.runWork. The
 * first test follows one scenario across three days, so each step depends on the ones before it:
 * the once-a-day rule, the unit setting and the current location all carry over. The second test
 * covers the cases that must post nothing.
 */
package com.tech.weatherlive.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;

import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.TestSupport;
import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.ui.home.main.MainActivity;
import com.tech.weatherlive.utils.Constants;
import com.techteam.weathersdk.data.WeatherRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The services package is instrumented so that its reads of System.currentTimeMillis() follow SystemClock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tech.weatherlive.services")
public class DailyNotificationServiceTest {
    /**
     * One Calendar is moved by clockAt and by adding days, so later steps reuse the date set
     * earlier.
     */
    private final Calendar day = Calendar.getInstance();
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        TestSupport.useStandInServer();
        notificationManager = TestSupport.context().getSystemService(NotificationManager.class);
    }

    /**
     * Only the hour and minute change; the date, seconds and milliseconds stay as they were.
     */
    private void clockAt(int hour, int minute) {
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        SystemClock.setCurrentTimeMillis(day.getTimeInMillis());
    }

    /**
     * Each run uses a new service instance, so any state that carries over between runs lives
     * outside the service.
     */
    private void run(Intent intent) {
        TestSupport.runWork(Robolectric.buildService(DailyNotificationService.class).create().get(), intent);
    }

    @Test
    public void dailyAlarmPostsTheFirstAddressWeatherOnceADayInTheChosenUnit() throws Exception {
        // With no saved address the run posts nothing and leaves the day's notification due.
        clockAt(Constants.DAILY_NOTIFICATION_HOUR, 1);
        run(new Intent().putExtra(Constants.HOUR_OF_DAY, Constants.DAILY_NOTIFICATION_HOUR));
        assertEquals(0, shadowOf(notificationManager).size());
        TestSupport.saveAddress("Paris", 48.8566, 2.3522);
        TestSupport.saveAddress("Tokyo", 35.6762, 139.6503);
        // The alarm is scheduled, read back through ServiceJobs and delivered to a new
        // AlarmReceiver after earlier enqueue records are cleared; the receiver must enqueue job
        // 14.
        AlarmReceiver.scheduleDaily(TestSupport.context(), AlarmReceiver.ACTION_DAILY_NOTIFICATION, Constants.DAILY_NOTIFICATION_HOUR);
        Intent alarm = ServiceJobs.alarmIntent();
        ServiceJobs.forgetEnqueuers();
        new AlarmReceiver().onReceive(TestSupport.context(), alarm);
        assertTrue(ServiceJobs.enqueued(14));

        clockAt(Constants.DAILY_NOTIFICATION_HOUR, 2);
        // The work intent carries the same hour as the alarm, or -1 if the alarm had none.
        Intent work = new Intent().putExtra(Constants.HOUR_OF_DAY, alarm.getIntExtra(Constants.HOUR_OF_DAY, -1));
        run(work);
        Notification notification = shadowOf(notificationManager).getNotification(1100);
        assertEquals("Paris", shadowOf(notification).getContentTitle());
        // 12°C is 54°F converted: (54 − 32) × 5 / 9 = 12.2, rounded to 12. Paris is shown because
        // it was saved first.
        assertEquals("12°C (Light Rain)", shadowOf(notification).getContentText());
        assertEquals(R.drawable.ic_rain, notification.getSmallIcon().getResId());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Clearing first means the count below only reflects the next run; after the post at 7:02,
        // a run at 7:04 on the same day must post nothing.
        notificationManager.cancelAll();
        clockAt(Constants.DAILY_NOTIFICATION_HOUR, 4);
        run(work);
        assertEquals(0, shadowOf(notificationManager).size());

        // The next day at 7:00, with Fahrenheit chosen, the same weather shows as 54°F, which
        // shows that the once-a-day mark resets with the date.
        new AppSettings(TestSupport.context()).setFahrenheit(true);
        day.add(Calendar.DAY_OF_MONTH, 1);
        clockAt(Constants.DAILY_NOTIFICATION_HOUR, 0);
        run(work);
        assertEquals("54°F (Light Rain)", shadowOf(shadowOf(notificationManager).getNotification(1100)).getContentText());

        // After the device location is saved, the next day's notification is for that location and
        // carries the current-location label instead of an address name.
        WeatherRepository.of(TestSupport.context()).saveCurrentLocation(48.8566, 2.3522);
        day.add(Calendar.DAY_OF_MONTH, 1);
        clockAt(Constants.DAILY_NOTIFICATION_HOUR, 0);
        run(work);
        assertEquals("Current location", shadowOf(shadowOf(notificationManager).getNotification(1100)).getContentTitle());
    }

    @Test
    public void postsNothingOutsideTheHourWindowWithoutTheHourOrWhenTheFetchFails() {
        // The address at 0, 0 is the one whose fetch fails.
        TestSupport.saveAddress("Nowhere", 0, 0);
        // 7:06 lies outside the window in which a run may post, while 7:00 to 7:04 were accepted
        // in the first test.
        clockAt(7, 6);
        run(new Intent().putExtra(Constants.HOUR_OF_DAY, 7));
        clockAt(8, 1);
        // At 8:01 an intent for hour 7 does not match the clock. The next run has no hour extra,
        // and the last one matches the hour but its fetch fails.
        run(new Intent().putExtra(Constants.HOUR_OF_DAY, 7));
        run(new Intent());
        run(new Intent().putExtra(Constants.HOUR_OF_DAY, 8));
        assertEquals(0, shadowOf(notificationManager).size());
    }
}
