/*
 * Robolectric tests of the radar screen: each opens RadarActivity with an intent carrying
 * ADDRESS_ID and checks the page it loads and the result it returns. A second test checks that the
 * screen finishes itself when that id matches no address.
 */
package com.tech.weatherlive.ui.radar;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.TestSupport;
import com.techteam.weathersdk.models.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

    /**
     * setup() drives the activity through create, start and resume, so anything the screen does at
     * launch has already happened before the caller asserts. This includes loading the page and
     * finishing.
     */
    private static RadarActivity open(long addressId) {
        Intent intent = new Intent(TestSupport.context(), RadarActivity.class).putExtra("ADDRESS_ID", addressId);
        return Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheRadarPageAtTheAddressAndReturnsIt() {
        Address cairo = TestSupport.saveAddress("Cairo", 30.0444, 31.2357);
        RadarActivity radar = open(cairo.getId());
        // The expected URL carries the saved coordinates exactly as given, so a change in how
        // RadarActivity formats latitude or longitude breaks this check.
        assertEquals("https://www.example.com/radar?lat=30.0444&lng=31.2357",
                shadowOf((WebView) radar.findViewById(R.id.wv_radar)).getLastLoadedUrl());
        assertEquals(Activity.RESULT_OK, shadowOf(radar).getResultCode());
        assertEquals(cairo.getId(), shadowOf(radar).getResultIntent().getLongExtra("ADDRESS_ID", 0));
    }

    @Test
    public void anAddressThatIsGoneClosesTheRadar() {
        // This test saves no address, so id 5 matches nothing and the activity is expected to be
        // finishing right after launch.
        assertTrue(open(5).isFinishing());
    }
}
