package com.tech.weatherlive.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.tech.weatherlive.preferences.AppSettings;

import java.util.Locale;

public class LocaleHelper {

    /** A context showing the language the user chose, or the given one when none was chosen. */
    public static Context applyLocale(Context context) {
        String language = new AppSettings(context).getLanguage();
        if (TextUtils.isEmpty(language)) {
            return context;
        }
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
