/*
 * Keys for intent extras and fixed values shared by screens and services, such as the hours at
 * which scheduled work runs.
 */
package com.tech.weatherlive.utils;

import com.eldatro.weatherlive.pro.R;

public class Constants {
    public static final String ADDRESS_ID = "ADDRESS_ID";
    public static final String OPEN_WIDGET_SETTINGS = "OPEN_WIDGET_SETTINGS";
    /**
     * Intent-extra key carrying the hour of day a scheduled alarm belongs to.
     */
    public static final String HOUR_OF_DAY = "HOUR_OF_DAY";
    /** The exit dialog's message. */
    public static final int EXIT_DIALOG_DATA = R.string.txt_exit_message;
    public static final int DAILY_NOTIFICATION_HOUR = 7;
    public static final int WEATHER_NEWS_HOUR = 8;
}
