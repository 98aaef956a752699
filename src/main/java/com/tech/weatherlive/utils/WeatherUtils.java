/*
 * Turns stored weather data into what the screens show, and decides when that data must be
 * refreshed. Temperatures arrive in Fahrenheit; formatTemperature converts them through toCelsius
 * unless the process-wide AppSettings instance asks for Fahrenheit. temperatureText joins the
 * number, a degree resource and the unit letter from getTemperatureUnit. getWeatherIconRes maps an
 * icon name and falls back to keywords in the summary, while shouldUpdateData checks each saved
 * address in the repository against a one-hour age limit.
 */
package com.tech.weatherlive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.ui.home.main.MainConfig;
import com.tech.weatherlive.ui.widgets.WidgetUpdater;
import com.techteam.weathersdk.data.WeatherRepository;
import com.techteam.weathersdk.models.Address;

import java.util.List;
import java.util.Locale;

public class WeatherUtils {
    /** Saved weather older than this is due for an update. */
    static final long UPDATE_INTERVAL_MS = 60 * 60 * 1000L;

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static double toCelsius(double fahrenheit) {
        // Example: 54°F gives (54 − 32) × 5 / 9 = 12.22°C; fahrenheit is a double, so 5 / 9 is not
        // cut to zero by integer division.
        return (fahrenheit - 32) * 5 / 9;
    }

    /** A temperature in °F shown as a whole number in the chosen unit. */
    public static String formatTemperature(double fahrenheit) {
        // With no AppSettings instance yet, Celsius is used. Math.round returns a long, so 12.22
        // prints as "12" and 53.5 as "54".
        boolean isFahrenheit = AppSettings.getInstance() != null && AppSettings.getInstance().isFahrenheit();
        return String.valueOf(Math.round(isFahrenheit ? fahrenheit : toCelsius(fahrenheit)));
    }

    public static String getTemperatureUnit() {
        return AppSettings.getInstance() != null && AppSettings.getInstance().isFahrenheit() ? "F" : "C";
    }

    /** For example "21°C". */
    public static String temperatureText(Context context, double fahrenheit) {
        // With Celsius chosen, 54°F yields "12", then the degree resource, then "C".
        return formatTemperature(fahrenheit) + context.getString(R.string.unit_temperature) + getTemperatureUnit();
    }

    /** The address's name; an unnamed current-location address is called the current location. */
    public static String getAddressName(Context context, Address address) {
        // TextUtils.isEmpty treats null and "" alike, so both are shown with the current-location
        // label.
        return TextUtils.isEmpty(address.getAddressName())
                ? context.getString(R.string.txt_current_location) : address.getAddressName();
    }

    public static String getSummaryText(String summary, Context context) {
        // Only null falls back to the default hint; an empty summary is returned as it is.
        return summary == null ? context.getString(R.string.default_hint) : summary;
    }

    /** The icon for a weather icon name; with an unknown name, the summary's words decide. */
    public static int getWeatherIconRes(String icon, String summary) {
        // Null becomes "" because a switch on a null String throws; "" matches no case and falls
        // through to the summary check.
        String name = icon == null ? "" : icon;
        switch (name) {
            case "clear-day":
                return R.drawable.ic_clear_day;
            case "clear-night":
                return R.drawable.ic_clear_night;
            case "rain":
                return R.drawable.ic_rain;
            case "snow":
                return R.drawable.ic_snow;
            case "sleet":
                return R.drawable.ic_sleet;
            case "wind":
                return R.drawable.ic_wind;
            case "fog":
                return R.drawable.ic_fog;
            case "cloudy":
                return R.drawable.ic_cloudy;
            case "partly-cloudy-day":
                return R.drawable.ic_partly_cloudy_day;
            case "partly-cloudy-night":
                return R.drawable.ic_partly_cloudy_night;
        }
        // The checks run in order and the first match wins. "Rain and clouds" gives the rain icon,
        // and "Sunny, some clouds" gives the cloudy icon because "cloud" is tested before "sun".
        // Lowercasing lets "Overcast" match, and a null summary with an unknown icon gives
        // ic_weather_unknown.
        String words = summary == null ? "" : summary.toLowerCase(Locale.US);
        if (words.contains("rain") || words.contains("drizzle")) return R.drawable.ic_rain;
        if (words.contains("snow")) return R.drawable.ic_snow;
        if (words.contains("cloud") || words.contains("overcast")) return R.drawable.ic_cloudy;
        if (words.contains("fog")) return R.drawable.ic_fog;
        if (words.contains("clear") || words.contains("sun")) return R.drawable.ic_clear_day;
        return R.drawable.ic_weather_unknown;
    }

    public static int getBackgroundRes(String icon) {
        return ImageUtils.getBackgroundByIcon(icon);
    }

    public static void loadImage(Context context, int resId, int placeholderId, ImageView imageView) {
        // The placeholder shows until Glide has loaded resId.
        Glide.with(context).load(resId).apply(new RequestOptions().placeholder(placeholderId)).into(imageView);
    }

    public static void rateApp(Activity activity) {
        // The static flag and the saved setting are both updated before the store opens, so this
        // process and later launches see the app as rated.
        MainConfig.isRated = true;
        new AppSettings(activity).setRated(true);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    public static void updateWidgets(Context context) {
        WidgetUpdater.updateAllWidgets(context);
    }

    /** Due when a saved address has no weather or weather older than an hour. */
    public static boolean shouldUpdateData(Context context) {
        // The first address that is due returns true; with no saved addresses the loop never runs
        // and the result is false.
        for (Address address : WeatherRepository.of(context).getAddresses()) {
            // Missing weather counts as due. Weather saved 59 minutes ago is fresh, while weather
            // saved exactly 60 minutes (3,600,000 ms) ago is due, because the test is >=.
            if (address.getWeatherEntity() == null
                    || System.currentTimeMillis() - address.getWeatherEntity().getUpdated() >= UPDATE_INTERVAL_MS) {
                return true;
            }
        }
        return false;
    }
}
