// Stand-in for the shared library's exit dialog: asks whether to leave the app and records the
// answer for the caller to poll.
package com.techteam.lib;

import android.app.Activity;
import android.app.AlertDialog;

public class LibManager {
    /** The language the app shows, set by the home screen. */
    public static String language;

    private static volatile boolean exitConfirmed;

    /** Shows the exit dialog; false when it cannot be shown. */
    public static boolean showExitDialog(Activity activity, int style, int messageRes, String title) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> exitConfirmed = true)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    public static boolean isExitConfirmed() {
        return exitConfirmed;
    }

    public static void setExitConfirmed(boolean confirmed) {
        exitConfirmed = confirmed;
    }
}
