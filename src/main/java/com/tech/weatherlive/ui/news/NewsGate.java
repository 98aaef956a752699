package com.tech.weatherlive.ui.news;

import android.content.Context;

import com.tech.weatherlive.preferences.AppSettings;

public class NewsGate {

    /** The daily weather news shows only while its setting is on. */
    public static boolean isEnabled(Context context) {
        return new AppSettings(context).isDailyWeatherNewsEnabled();
    }
}
