package com.tech.weatherlive.ui.news;

import android.content.Context;

import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.services.AlarmReceiver;
import com.tech.weatherlive.utils.Constants;

public class WeatherNewsHelper {

    /** First launch: the daily weather news starts switched on, with its alarm set. */
    public static void initNewsSetting(Context context) {
        new AppSettings(context).setDailyWeatherNewsEnabled(true);
        AlarmReceiver.scheduleDaily(context, AlarmReceiver.ACTION_WEATHER_NEWS, Constants.WEATHER_NEWS_HOUR);
    }
}
