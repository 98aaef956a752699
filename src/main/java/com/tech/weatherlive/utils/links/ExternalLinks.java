/*
 * Each method builds one intent and starts it from the given activity. The share text and the
 * store links are built from the app's package name, so they follow whichever package is
 * installed.
 */
package com.tech.weatherlive.utils.links;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.eldatro.weatherlive.pro.R;

/**
 * Intents that leave the app: sharing, mail to the developers, the app store.
 */
public class ExternalLinks {

    /**
     * A web address of the store page, so the shared text can be opened in any browser and not
     * only in a store app.
     */
    private static String storePage(Activity activity) {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    public static void shareApp(Activity activity) {
        // The store link is passed as a format argument to the share-message string resource.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.txt_share_message, storePage(activity)));
        // A chooser makes the user pick the sharing app each time instead of using a remembered
        // default.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.lbl_share)));
    }

    public static void reportProblem(Activity activity) {
        // SENDTO with a mailto address limits the choice to mail apps; the subject comes from
        // resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.txt_report_subject));
        activity.startActivity(intent);
    }

    public static void openMoreApps(Activity activity) {
        // Opens an app-store search for weather apps.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=weather")));
    }

    public static void openFullVersion(Activity activity) {
        // Opens the same store page as WeatherUtils.rateApp, but does not mark the app as rated.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
