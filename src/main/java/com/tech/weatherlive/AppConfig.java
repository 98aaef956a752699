package com.tech.weatherlive;

/**
 * Build-wide switches of this edition of the app.
 */
public class AppConfig {
    /** The home pager has one page, so swiping is off. */
    public static boolean disablePaging = true;
    public static boolean IS_FULL_VERSION = false;
    public static boolean IS_FULL_WEATHER_RADAR = false;
    public static boolean adsEnabled = true;
}
