/*
 * Handles the weather widget's broadcasts. A regular widget update redraws every widget. A refresh
 * tap first marks the address as refreshing, which redraws it with the refresh indicator, and then
 * asks WidgetService to update it.
 */
package com.tech.weatherlive.ui.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.tech.weatherlive.services.WidgetService;
import com.tech.weatherlive.utils.Constants;

/**
 * The home-screen weather widget. Its refresh button asks WidgetService to refresh the address.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {
    /**
     * The action string must match the refresh intent that WidgetUpdater attaches to the widget's
     * button.
     */
    public static final String ACTION_REFRESH = "com.eldatro.weatherlive.pro.WIDGET_REFRESH";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WidgetUpdater.updateAllWidgets(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The super call dispatches the standard widget broadcasts, such as the update that
        // reaches onUpdate.
        super.onReceive(context, intent);
        if (ACTION_REFRESH.equals(intent.getAction()) && intent.hasExtra(Constants.ADDRESS_ID)) {
            long addressId = intent.getLongExtra(Constants.ADDRESS_ID, 0);
            // The address is marked first, so the refresh indicator shows before the service
            // starts working.
            WidgetUpdater.onRefreshStarted(context, addressId);
            WidgetService.startWidgetUpdate(context, new Intent()
                    .putExtra("WIDGET_REFRESH", true).putExtra(Constants.ADDRESS_ID, addressId));
        }
    }
}
