// Stand-in for the shared library's locale helper: the language the resources are shown in.
package com.techteam.lib;

import android.content.res.Resources;

import java.util.Locale;

public class LocaleHelper {

    public static Locale getLocale(Resources resources) {
        return resources.getConfiguration().getLocales().get(0);
    }
}
