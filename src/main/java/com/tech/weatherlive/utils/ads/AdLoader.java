/*
 * Starts loading a banner at once but puts it into the container only from the onAdLoaded
 * callback, so a load that never succeeds leaves the container untouched.
 */
package com.tech.weatherlive.utils.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class AdLoader {

    /** Puts a banner into the container once one loads; the container stays empty otherwise. */
    public static void loadBanner(ViewGroup container, BannerAdConfig config) {
        // A one-element array lets the listener, which is built before createBannerAd returns,
        // reach the AdView it is attached to.
        AdView[] adView = new AdView[1];
        adView[0] = createBannerAd(container.getContext(), new AdListener() {
            @Override
            public void onAdLoaded() {
                // Clearing first keeps a repeated load from stacking banners.
                container.removeAllViews();
                container.addView(adView[0]);
            }
        });
        // The tag marks which placement this view serves.
        adView[0].setTag(config);
    }

    public static AdView createBannerAd(Context context, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdListener(listener);
        adView.loadAd();
        return adView;
    }
}
