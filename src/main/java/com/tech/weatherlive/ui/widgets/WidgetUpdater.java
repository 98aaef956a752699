/*
 * Draws the home-screen widgets and tracks which addresses are refreshing. The refresh state is
 * held in a shared set of address ids, and every redraw reads it to choose between showing the
 * refresh indicator and the refresh button. onRefreshStarted adds an address to the set, while
 * onRefreshCompleted, onRefreshFailed and updateWidgets remove it and redraw. A redraw aimed at
 * one address only proceeds when the widgets actually show that address. getWidgetAddress picks
 * the address with the same fallback order used by the widget settings screen.
 */
package com.tech.weatherlive.ui.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.ui.home.main.MainActivity;
import com.tech.weatherlive.utils.Constants;
import com.tech.weatherlive.utils.WeatherUtils;
import com.techteam.weathersdk.WeatherSdk;
import com.techteam.weathersdk.data.WeatherRepository;
import com.techteam.weathersdk.models.Address;
import com.techteam.weathersdk.models.weather.Currently;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Draws the weather widgets: the address the widget settings chose (else the one selected on
 * home, else the first), its icon and temperature, the settings button that opens the widget
 * settings through home, and the refresh button or, while that address refreshes, the refresh
 * indicator.
 */
public class WidgetUpdater {
    /**
     * A concurrent set lets refresh starts and ends update it from different threads without
     * locking.
     */
    private static final Set<Long> refreshing = ConcurrentHashMap.newKeySet();

    /** Redraws the widgets that show this address, its refresh over, with the SDK's context. */
    public static void updateWidgets(String addressId) {
        // The string must be a decimal number, otherwise Long.parseLong throws
        // NumberFormatException before anything is cleared.
        refreshing.remove(Long.parseLong(addressId));
        WeatherSdk sdk = WeatherSdk.getInstance();
        // Without an SDK instance or context, the refresh flag is still cleared, but nothing is
        // redrawn until the next update.
        if (sdk != null && sdk.getContext() != null) {
            redraw(sdk.getContext(), Long.parseLong(addressId));
        }
    }

    public static void updateAllWidgets(Context context) {
        redraw(context, null);
    }

    public static void onRefreshStarted(Context context, long addressId) {
        refreshing.add(addressId);
        redraw(context, addressId);
    }

    public static void onRefreshCompleted(long addressId) {
        refreshing.remove(addressId);
        updateWidgets(String.valueOf(addressId));
    }

    public static void onRefreshFailed(long addressId) {
        refreshing.remove(addressId);
        updateWidgets(String.valueOf(addressId));
    }

    public static boolean isRefreshing(long addressId) {
        return refreshing.contains(addressId);
    }

    /** The address the widgets show, null when none is saved. */
    public static Address getWidgetAddress(Context context) {
        AppSettings settings = new AppSettings(context);
        List<Address> addresses = WeatherRepository.of(context).getAddresses();
        // Example: if widget id 5 is not saved and selected id 3 is, address 3 is returned. If
        // neither id is saved, the first address is used.
        for (long id : new long[]{settings.getWidgetAddressId(), settings.getSelectedAddressId()}) {
            for (Address address : addresses) {
                if (address.getId() == id) return address;
            }
        }
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    /** onlyAddressId null redraws every widget. */
    private static void redraw(Context context, Long onlyAddressId) {
        int[] widgetIds = WidgetUtils.getWidgetIds(context);
        Address address = getWidgetAddress(context);
        // Example: when address 4 finishes refreshing but the widgets show address 2, nothing is
        // redrawn. With no widgets on the screen, nothing is drawn either.
        if (widgetIds.length == 0 || (onlyAddressId != null && (address == null || address.getId() != onlyAddressId))) {
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
        // CLEAR_TOP brings an existing home screen to the front, and NEW_TASK is there because the
        // intent starts from the widget rather than from an activity.
        Intent settings = new Intent(context, MainActivity.class).putExtra(Constants.OPEN_WIDGET_SETTINGS, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The settings intent uses request code 1 and the open intent uses code 0, because both
        // target MainActivity and extras do not tell PendingIntents apart. FLAG_UPDATE_CURRENT
        // would otherwise overwrite one set of extras with the other.
        views.setOnClickPendingIntent(R.id.iv_widget_setting, PendingIntent.getActivity(context, 1, settings,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (address == null) {
            // With no saved address, the widget only shows the no-data text and the settings
            // button.
            views.setTextViewText(R.id.tv_widget_address, context.getString(R.string.txt_no_data));
        } else {
            String name = WeatherUtils.getAddressName(context, address);
            views.setTextViewText(R.id.tv_widget_address, name);
            Currently currently = address.getWeatherEntity() == null ? null : address.getWeatherEntity().getCurrently();
            // When there is no weather yet, the icon is looked up with empty icon and summary
            // strings.
            views.setImageViewResource(R.id.iv_widget_icon, currently == null
                    ? WeatherUtils.getWeatherIconRes("", "") : WeatherUtils.getWeatherIconRes(currently.getIcon(), currently.getSummary()));
            views.setTextViewText(R.id.tv_widget_temperature, currently == null
                    ? context.getString(R.string.default_hint) : WeatherUtils.temperatureText(context, currently.getTemperature()));
            // The indicator and the button get opposite visibility, so exactly one of them is
            // shown.
            boolean busy = isRefreshing(address.getId());
            views.setViewVisibility(R.id.pb_widget_refresh, busy ? View.VISIBLE : View.GONE);
            views.setViewVisibility(R.id.iv_widget_refresh, busy ? View.GONE : View.VISIBLE);
            // The tap goes back to WeatherWidgetProvider's onReceive with this address id.
            Intent refresh = new Intent(context, WeatherWidgetProvider.class).setAction(WeatherWidgetProvider.ACTION_REFRESH)
                    .putExtra(Constants.ADDRESS_ID, address.getId());
            views.setOnClickPendingIntent(R.id.iv_widget_refresh, PendingIntent.getBroadcast(context, 0, refresh,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            Intent open = new Intent(context, MainActivity.class).putExtra(Constants.ADDRESS_ID, address.getId())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            views.setOnClickPendingIntent(R.id.widget_root, PendingIntent.getActivity(context, 0, open,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The same views are applied to every widget id, so all the widgets show the same address.
        AppWidgetManager.getInstance(context).updateAppWidget(widgetIds, views);
    }
}
