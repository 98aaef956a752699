/*
 * Holds the web addresses the app opens, behind one instance that is created on the first
 * getInstance call.
 */
package com.tech.weatherlive.utils.config;

import java.util.Locale;

/**
 * Addresses of the app's web pages.
 */
public class SiteConfig {
    private static final String WEATHER_SITE_URL = "https://www.example.com/weather";
    private static final String RADAR_URL = "https://www.example.com/radar?lat=%s&lng=%s";
    private static SiteConfig instance;

    public static SiteConfig getInstance() {
        if (instance == null) instance = new SiteConfig();
        return instance;
    }

    public String getWeatherSiteUrl() {
        return WEATHER_SITE_URL;
    }

    /**
     * The site counts as enabled whenever its address is non-empty.
     */
    public boolean isWeatherSiteEnabled() {
        return !WEATHER_SITE_URL.isEmpty();
    }

    public String getRadarUrl(double latitude, double longitude) {
        // Each %s takes a coordinate in its Double string form, so 48.8566 and 2.3522 are written
        // with dot decimals.
        return String.format(Locale.US, RADAR_URL, latitude, longitude);
    }
}
