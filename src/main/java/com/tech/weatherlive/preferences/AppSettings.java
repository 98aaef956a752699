/*
 * Reads and writes the user's settings through PreferenceUtils, one key per setting, and returns a
 * default when a key was never written. Each getter reads storage afresh, so a value set through
 * one instance is seen by every other. The constructor also stores itself in a static field, which
 * getInstance hands back. Code without a context therefore reaches the settings only after some
 * screen or service has built one, and before that it gets null.
 */
package com.tech.weatherlive.preferences;

import android.content.Context;

import com.utilities.PreferenceUtils;

/**
 * The user's settings, kept in the app's default SharedPreferences. The last instance built is the
 * one getInstance returns; every screen and service builds one from its context first.
 */
public class AppSettings {
    /**
     * Public, unlike the other keys, so code outside this class can read or seed the weather news
     * flag directly; its value is stored as text, not as a boolean.
     */
    public static final String KEY_WEATHER_NEWS = "com.eldatro.weatherlive.proFLAG_SHOW_WEATHER_NEWS";
    private static final String KEY_CURRENT_LOCATION = "current_location_enabled";
    private static final String KEY_FINISH_ON_BACK = "finish_on_back";
    private static final String KEY_FAHRENHEIT = "unit_fahrenheit";
    private static final String KEY_ONGOING = "ongoing_notification";
    private static final String KEY_DAILY = "daily_notification";
    private static final String KEY_LOCK_SCREEN = "lock_screen";
    private static final String KEY_DARK_BACKGROUND = "dark_background";
    private static final String KEY_SELECTED_ADDRESS = "selected_address_id";
    private static final String KEY_WIDGET_ADDRESS = "widget_address_id";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_RATED = "rated";

    /**
     * Overwritten by every constructor call, and null until the first one.
     */
    private static AppSettings instance;
    private final Context context;

    public AppSettings(Context context) {
        // Keeps the application context when there is one, so a settings object built from an
        // activity or service does not hold that component after it ends.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        instance = this;
    }

    public static AppSettings getInstance() {
        return instance;
    }

    public boolean isCurrentLocationEnabled() {
        // Defaults to true, so current location is on until the user turns it off.
        return PreferenceUtils.getBoolean(context, KEY_CURRENT_LOCATION, true);
    }

    public void setCurrentLocationEnabled(boolean enabled) {
        PreferenceUtils.putBoolean(context, KEY_CURRENT_LOCATION, enabled);
    }

    /** Location tracking follows the current-location setting. */
    public boolean isLocationTrackingEnabled() {
        // Shares its key with isCurrentLocationEnabled, so there is no separate stored switch for
        // tracking.
        return isCurrentLocationEnabled();
    }

    public boolean shouldFinishOnBack() {
        // Defaults to true.
        return PreferenceUtils.getBoolean(context, KEY_FINISH_ON_BACK, true);
    }

    public boolean isFahrenheit() {
        return PreferenceUtils.getBoolean(context, KEY_FAHRENHEIT, false);
    }

    public void setFahrenheit(boolean fahrenheit) {
        PreferenceUtils.putBoolean(context, KEY_FAHRENHEIT, fahrenheit);
    }

    public boolean isOngoingNotificationEnabled() {
        return PreferenceUtils.getBoolean(context, KEY_ONGOING, false);
    }

    public void setOngoingNotificationEnabled(boolean enabled) {
        PreferenceUtils.putBoolean(context, KEY_ONGOING, enabled);
    }

    public boolean isDailyNotificationEnabled() {
        return PreferenceUtils.getBoolean(context, KEY_DAILY, false);
    }

    public void setDailyNotificationEnabled(boolean enabled) {
        PreferenceUtils.putBoolean(context, KEY_DAILY, enabled);
    }

    public boolean isLockScreenEnabled() {
        return PreferenceUtils.getBoolean(context, KEY_LOCK_SCREEN, false);
    }

    public void setLockScreenEnabled(boolean enabled) {
        PreferenceUtils.putBoolean(context, KEY_LOCK_SCREEN, enabled);
    }

    public boolean isDarkBackgroundEnabled() {
        return PreferenceUtils.getBoolean(context, KEY_DARK_BACKGROUND, false);
    }

    public void setDarkBackgroundEnabled(boolean enabled) {
        PreferenceUtils.putBoolean(context, KEY_DARK_BACKGROUND, enabled);
    }

    /** Stored as text under the key the home screen checks when it seeds the setting. */
    public boolean isDailyWeatherNewsEnabled() {
        // Boolean.parseBoolean gives true only for the text true in any letter case, so any other
        // stored text reads as false.
        return Boolean.parseBoolean(PreferenceUtils.getString(context, KEY_WEATHER_NEWS, ""));
    }

    public void setDailyWeatherNewsEnabled(boolean enabled) {
        PreferenceUtils.putString(context, KEY_WEATHER_NEWS, String.valueOf(enabled));
    }

    public long getSelectedAddressId() {
        // Returns 0 when nothing was stored; the home presenter then falls back to the first saved
        // address unless one has id 0.
        return PreferenceUtils.getLong(context, KEY_SELECTED_ADDRESS, 0);
    }

    public void setSelectedAddressId(long id) {
        PreferenceUtils.putLong(context, KEY_SELECTED_ADDRESS, id);
    }

    /** 0 means the widget shows the address selected on home. */
    public long getWidgetAddressId() {
        return PreferenceUtils.getLong(context, KEY_WIDGET_ADDRESS, 0);
    }

    public void setWidgetAddressId(long id) {
        PreferenceUtils.putLong(context, KEY_WIDGET_ADDRESS, id);
    }

    /** Empty for the device's language. */
    public String getLanguage() {
        return PreferenceUtils.getString(context, KEY_LANGUAGE, "");
    }

    public void setLanguage(String language) {
        PreferenceUtils.putString(context, KEY_LANGUAGE, language);
    }

    public boolean isRated() {
        return PreferenceUtils.getBoolean(context, KEY_RATED, false);
    }

    public void setRated(boolean rated) {
        PreferenceUtils.putBoolean(context, KEY_RATED, rated);
    }
}
