/*
 * Shows the radar web page for one saved address. The address id arrives in the launch intent, or
 * later in onNewIntent. When the id matches a saved address, the page for its coordinates is
 * loaded and the same id is set as the activity result. An unknown id closes the screen.
 */
package com.tech.weatherlive.ui.radar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.utils.Constants;
import com.tech.weatherlive.utils.config.SiteConfig;
import com.techteam.weathersdk.data.WeatherRepository;
import com.techteam.weathersdk.models.Address;

/**
 * The weather radar page for one saved address, in a WebView.
 */
public class RadarActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        webView = findViewById(R.id.wv_radar);
        // JavaScript is turned on for the page.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        // A missing extra gives 0, which only works if a saved address has that id.
        setAddressId(getIntent().getLongExtra(Constants.ADDRESS_ID, 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is reused for a new address, so its page and result are replaced with the
        // new one.
        setAddressId(intent.getLongExtra(Constants.ADDRESS_ID, 0));
    }

    public void setAddressId(Long addressId) {
        Address address = WeatherRepository.of(this).getAddress(addressId);
        if (address == null) {
            // finish() is followed by a return, so no page is loaded and no result is set for a
            // missing address.
            finish();
            return;
        }
        webView.loadUrl(SiteConfig.getInstance().getRadarUrl(address.getLatitude(), address.getLongitude()));
        // The drawer presenter handles this result through onRadarResult, which reloads the
        // addresses and the home page.
        setResult(RESULT_OK, new Intent().putExtra(Constants.ADDRESS_ID, addressId));
    }
}
