package com.tech.weatherlive.ui.widgets;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

public class WidgetUtils {

    public static int[] getWidgetIds(Context context) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WeatherWidgetProvider.class));
    }

    /** True when at least one weather widget is on the home screen. */
    public static boolean hasWidgets(Context context) {
        return getWidgetIds(context).length > 0;
    }
}
