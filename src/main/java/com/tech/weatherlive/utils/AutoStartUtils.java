/*
 * Detects whether the phone's maker is one that needs apps to be allowed to auto-start, and leads
 * the user to that setting. getAutoStartComponent maps Build.MANUFACTURER to the maker's settings
 * screen, and shouldShowEnableAutoStart only tests that result for null. showAutoStartDialog
 * explains the step; its button records that the dialog was used, opens the screen through
 * openAutoStartSettings and then hands control to the caller's callback. The flag saved under
 * KEY_AUTO_START_SHOWN is what shouldShowWarningIcon reads afterwards.
 */
package com.tech.weatherlive.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldatro.weatherlive.pro.R;
import com.utilities.PreferenceUtils;

import java.util.Locale;

/**
 * Phones whose makers stop apps' background work unless auto-start is allowed for them.
 */
public class AutoStartUtils {
    /**
     * Preference key set to true when the dialog's button is pressed; nothing in this class sets
     * it back to false.
     */
    private static final String KEY_AUTO_START_SHOWN = "auto_start_shown";

    /** The auto-start settings screen of each such maker. */
    static ComponentName getAutoStartComponent() {
        // Lowercasing with Locale.US makes the match independent of the device language, so a
        // maker name reported in any letter case still hits its lowercase case label.
        switch (Build.MANUFACTURER.toLowerCase(Locale.US)) {
            case "xiaomi":
                return new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
            case "oppo":
                return new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
            case "vivo":
                return new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity");
            // Two maker names fall through to one shared settings screen.
            case "huawei":
            case "honor":
                return new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            case "letv":
                return new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity");
            case "asus":
                return new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity");
            // Any other maker gets null, which makes shouldShowEnableAutoStart return false and
            // sends openAutoStartSettings to its fallback.
            default:
                return null;
        }
    }

    public static boolean shouldShowEnableAutoStart(Context context) {
        return getAutoStartComponent() != null;
    }

    /** Once the user has been through the auto-start dialog, only the warning icon reminds them. */
    public static boolean shouldShowWarningIcon(Context context) {
        // False until the dialog's positive button has been pressed at least once.
        return PreferenceUtils.getBoolean(context, KEY_AUTO_START_SHOWN, false);
    }

    /** Explains auto-start; its button opens the maker's settings and then runs onConfirmed. */
    public static void showAutoStartDialog(Context context, MaterialDialog.SingleButtonCallback onConfirmed) {
        new MaterialDialog.Builder(context)
                .title(R.string.lbl_auto_start_title)
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_enable)
                .onPositive((dialog, action) -> {
                    // The flag is saved before the app opens the settings screen, so
                    // shouldShowWarningIcon returns true from this point on.
                    PreferenceUtils.putBoolean(context, KEY_AUTO_START_SHOWN, true);
                    openAutoStartSettings(context);
                    onConfirmed.onClick(dialog, action);
                })
                .show();
    }

    private static void openAutoStartSettings(Context context) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in need not be an activity.
        Intent intent = new Intent().setComponent(getAutoStartComponent()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the maker's screen is not installed, or no component was found, resolveActivity
        // gives null and the app's own details page in system settings is opened instead.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
