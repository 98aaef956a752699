/*
 * Robolectric tests of the weather widget and its refresh path. A tap on refresh sends a broadcast
 * to WeatherWidgetProvider, which shows a progress bar. WidgetService then does the work, which
 * the refresh helper runs by hand before checking that the bar is hidden again. The tests check
 * what the widget shows and when a refresh fetches new weather. They also check when it does not:
 * fresh data, no network, or no location permission. Finally, they check that a current-location
 * address is located before it is fetched.
 */
package com.tech.weatherlive.ui.widgets;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.TestSupport;
import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.services.ServiceJobs;
import com.tech.weatherlive.services.WidgetService;
import com.tech.weatherlive.utils.Constants;
import com.techteam.weathersdk.data.WeatherRepository;
import com.techteam.weathersdk.models.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {
    private ShadowAppWidgetManager widgets;
    /**
     * Each test sets this when it creates its widget. widget() and text() read from it, so they
     * only make sense after createWidget.
     */
    private int widgetId;

    @Before
    public void setUp() {
        TestSupport.useStandInServer();
        widgets = shadowOf(AppWidgetManager.getInstance(TestSupport.context()));
        // The device is placed at the same coordinates as the Paris address the tests save.
        ServiceJobs.locateDeviceAt(48.8566, 2.3522);
    }

    private View widget() {
        return widgets.getViewFor(widgetId);
    }

    private String text(int id) {
        return ServiceJobs.widgetText(widgetId, id);
    }

    /** Taps refresh on the widget, then runs the work the provider enqueues; the indicator must have stopped. */
    private void refresh(Address address) {
        // The provider is called directly, and the check right after shows it turns the progress
        // bar on before any service work runs.
        new WeatherWidgetProvider().onReceive(TestSupport.context(), new Intent(WeatherWidgetProvider.ACTION_REFRESH).putExtra(Constants.ADDRESS_ID, address.getId()));
        assertEquals(View.VISIBLE, widget().findViewById(R.id.pb_widget_refresh).getVisibility());
        // The service is only created, not started. runWork hands it a refresh intent for the same
        // address id the provider received.
        TestSupport.runWork(Robolectric.buildService(WidgetService.class).create().get(),
                new Intent().putExtra("WIDGET_REFRESH", true).putExtra(Constants.ADDRESS_ID, address.getId()));
        assertEquals(View.GONE, widget().findViewById(R.id.pb_widget_refresh).getVisibility());
    }

    @Test
    public void placedWidgetShowsTheAddressAndItsRefreshButtonFetchesStaleWeather() throws Exception {
        // Fahrenheit is switched on before the widget exists, so its first draw already uses °F.
        new AppSettings(TestSupport.context()).setFahrenheit(true);
        Address paris = TestSupport.saveAddress("Paris", 48.8566, 2.3522);
        // The third argument is 31 minutes in milliseconds. Refresh is expected to fetch here,
        // while the next test uses 29 minutes and expects no fetch, so the staleness cutoff lies
        // between them.
        ServiceJobs.saveWeather(paris, 40, 31 * 60 * 1000L);
        // hasWidgets turns from false to true only through createWidget, so it follows the widgets
        // the AppWidgetManager holds.
        assertFalse(WidgetUtils.hasWidgets(TestSupport.context()));
        widgetId = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
        assertTrue(WidgetUtils.hasWidgets(TestSupport.context()));
        assertEquals("Paris", text(R.id.tv_widget_address));
        assertEquals("40°F", text(R.id.tv_widget_temperature));
        assertEquals(R.drawable.ic_snow, shadowOf(((ImageView) widget().findViewById(R.id.iv_widget_icon)).getDrawable()).getCreatedFromResId());

        widget().findViewById(R.id.iv_widget_refresh).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last recorded broadcast must be the refresh action, carrying Paris's id.
        assertEquals(WeatherWidgetProvider.ACTION_REFRESH, sent.get(sent.size() - 1).getAction());
        assertEquals(paris.getId(), sent.get(sent.size() - 1).getLongExtra(Constants.ADDRESS_ID, 0));
        // Clears what ServiceJobs recorded as enqueued, so the enqueued check below concerns this
        // refresh alone.
        ServiceJobs.forgetEnqueuers();
        refresh(paris);
        assertTrue(ServiceJobs.enqueued(11));
        // This matches the 12°C that the second test shows for the same coordinates, converted: 12
        // × 9/5 + 32 = 53.6, rounded to 54.
        assertEquals("54°F", text(R.id.tv_widget_temperature));
    }

    @Test
    public void refreshFetchesNothingWhenFreshOfflineOrLocationOffAndLocatesACurrentAddressFirst() {
        Address paris = TestSupport.saveAddress("Paris", 48.8566, 2.3522);
        ServiceJobs.saveWeather(paris, 40, 29 * 60 * 1000L);
        widgetId = widgets.createWidget(WeatherWidgetProvider.class, R.layout.widget_weather);
        // Weather 29 minutes old counts as fresh, so this refresh should leave it untouched.
        refresh(paris);
        ServiceJobs.saveWeather(paris, 40, 60 * 60 * 1000L);
        ConnectivityManager connectivity = TestSupport.context().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The weather is now 60 minutes old, but with no active network the refresh must still
        // fetch nothing. The network is restored right after.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        refresh(paris);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the network back but fine location permission denied, this refresh is also expected
        // to fetch nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        refresh(paris);
        // A temperature still at 40 after all three refreshes shows that none of them fetched. A
        // delta of 0 demands an exact match.
        assertEquals(40, ServiceJobs.temperature(paris), 0);

        ServiceJobs.locateDeviceAt(48.8566, 2.3522);
        // A current-location address at 0,0 counts as no saved fix in
        // LocationHelper.getLastLocation. The refresh therefore has to locate the device, which
        // was placed in Paris just above, before it fetches.
        Address current = WeatherRepository.of(TestSupport.context()).saveCurrentLocation(0, 0);
        new AppSettings(TestSupport.context()).setWidgetAddressId(current.getId());
        refresh(current);
        // saveCurrentLocation stores an empty name, so this label comes from the app rather than
        // from the stored address.
        assertEquals("Current location", text(R.id.tv_widget_address));
        // This test never sets Fahrenheit, so the widget shows Celsius.
        assertEquals("12°C", text(R.id.tv_widget_temperature));
    }
}
