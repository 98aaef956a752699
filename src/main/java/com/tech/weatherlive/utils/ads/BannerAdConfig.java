package com.tech.weatherlive.utils.ads;

/**
 * The banner placements of the app.
 */
public enum BannerAdConfig {
    BANNER
}
