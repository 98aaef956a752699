/*
 * Shared behavior for the app's home-screen weather widgets, which subclasses specialize through
 * four abstract methods giving the per-widget update, the provider class, the layout and the row
 * count. On each update it reloads the clock and temperature preferences, then calls the subclass
 * once per widget id. Buttons and list items send broadcasts back to the concrete provider class,
 * and onReceive reads the action from an extra to switch address, request a data refresh, advance
 * the hourly or daily list, or open calendar, alarm or settings. Heights reported by the launcher
 * are saved per row count in preferences and later compared with fixed thresholds to decide how
 * much detail fits.
 */
package com.eldatro.weatherlive.pro.widgets.base;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.eldatro.weatherlive.pro.MainActivity;
import com.eldatro.weatherlive.pro.R;
import com.eldatro.weatherlive.pro.activities.SettingActivity;
import com.eldatro.weatherlive.pro.custom.BlurDrawable;
import com.eldatro.weatherlive.pro.utils.AppUtils;
import com.eldatro.weatherlive.pro.utils.AutoStartChecker;
import com.eldatro.weatherlive.pro.utils.ContextHelper;
import com.eldatro.weatherlive.pro.utils.DateFormatter;
import com.eldatro.weatherlive.pro.utils.WeatherIconResolver;
import com.eldatro.weatherlive.pro.database.ApplicationModules;
import com.eldatro.weatherlive.pro.models.Event;
import com.eldatro.weatherlive.pro.models.Location.Address;
import com.eldatro.weatherlive.pro.models.WindSpeed;
import com.eldatro.weatherlive.pro.models.weather.WeatherEntity;
import com.eldatro.weatherlive.pro.service.WidgetService;
import com.eldatro.weatherlive.pro.widgets.WidgetNavigator;
import com.eldatro.weatherlive.pro.widgets.WidgetSettings;
import com.eldatro.weatherlive.pro.widgets.WidgetState;
import com.eldatro.weatherlive.pro.widgets.hourly.WidgetDailyService;
import com.eldatro.weatherlive.pro.widgets.hourly.WidgetHourlyService;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The instance fields hold state between helper calls. temperatureUnit and clockFormat are reset
 * by updateFormatPreferences at the start of each onUpdate, so helpers that read them, such as the
 * empty-view builders, see the defaults shown here unless that call has run first on this
 * instance.
 */
public abstract class BaseWeatherWidget extends AppWidgetProvider {
    protected String temperatureUnit = "C";
    protected String clockFormat = "12h";
    /**
     * Set from the size of the stored address list in onUpdate, before any widget is updated;
     * nothing in this class reads it.
     */
    protected int addressCount = 0;
    /**
     * Created lazily in onReceive the first time an action arrives; it is given the widget id and
     * getWidgetClass() to move between addresses.
     */
    protected WidgetNavigator navigator;

    /**
     * Fires when the first widget of this provider is placed. It posts the auto-start check event
     * on the default EventBus only when AutoStartChecker reports that a check is due; onDisabled
     * does the same when the last widget is removed.
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        if (AutoStartChecker.shouldCheckAutoStart(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (AutoStartChecker.shouldCheckAutoStart(context)) {
            EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // All preference writes below use the wrapped context, so they land in the same storage
        // that the isHeightFor... checks later read.
        Context ctx = ContextHelper.wrap(context);
        // The cast unboxes the bundle value, so newOptions must carry the max-height key; a
        // missing key would throw here before anything is saved.
        int maxHeight = (int) newOptions.get(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // Each row count keeps its own saved height, and the flag uses the same thresholds as
        // isHeightForBasicInfo. For example, a 2-row widget reporting 230 saves 230 and sets the
        // flag true, because 230 >= 224. A row count outside 1 to 4 saves nothing and leaves the
        // flag unchanged.
        if (getRowCount() == 1) {
            SharedPreference.setInt(ctx, "APPWIDGET_MAX_HEIGHT_ONE_ROW", maxHeight);

            if (maxHeight >= 100) {
                WidgetState.setHeightFlag(ctx, true);
            } else {
                WidgetState.setHeightFlag(ctx, false);
            }
        } else if (getRowCount() == 2) {
            SharedPreference.setInt(ctx, "APPWIDGET_MAX_HEIGHT_TWO_ROW", maxHeight);

            if (maxHeight >= 224) {
                WidgetState.setHeightFlag(ctx, true);
            } else {
                WidgetState.setHeightFlag(ctx, false);
            }
        } else if (getRowCount() == 3) {
            SharedPreference.setInt(ctx, "APPWIDGET_MAX_HEIGHT_THREE_ROW", maxHeight);

            if (maxHeight >= 345) {
                WidgetState.setHeightFlag(ctx, true);
            } else {
                WidgetState.setHeightFlag(ctx, false);
            }
        } else if (getRowCount() == 4) {
            SharedPreference.setInt(ctx, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", maxHeight);

            if (maxHeight >= 468) {
                WidgetState.setHeightFlag(ctx, true);
            } else {
                WidgetState.setHeightFlag(ctx, false);
            }
        }

        // Redraws every widget so that layouts depending on the new height take effect
        // immediately, not only at the next scheduled update.
        AppUtils.refreshWidgets(ctx);
        DebugLog.loge("\n---------------\n" +
                "Row: " + getRowCount() + "\n" +
                "maxHeight: " + maxHeight + "\n" +
                "---------------");
    }

    /**
     * Lowest of the three height tiers. It reads the height saved by onAppWidgetOptionsChanged,
     * defaulting to 1, so it is false until the launcher has reported a size. Row counts outside 1
     * to 4 also return false.
     */
    protected boolean isHeightForExtendedInfo(Context context) {
        String model = Build.MODEL;
        if (getRowCount() == 1) {
            // For one and two rows only, a device whose model string starts with this fixed prefix
            // passes whatever height was saved; three and four rows use the height alone.
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 89 || model.startsWith("SM-G950F");
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 198 || model.startsWith("SM-G950F");
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 308;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 417;
        }

        return false;
    }

    /**
     * Middle tier, using the same thresholds that onAppWidgetOptionsChanged uses for the height
     * flag. For example, a 3-row widget saved at 350 passes here (350 >= 345) and also passes the
     * extended check (>= 308).
     */
    protected boolean isHeightForBasicInfo(Context context) {
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 100;
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 224;
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 345;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 468;
        }

        return false;
    }

    /**
     * Highest tier. Continuing the 3-row example, a saved height of 350 fails here because it is
     * below 415, so the full layout is not chosen.
     */
    protected boolean isHeightForFullInfo(Context context) {
        if (getRowCount() == 1) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_ONE_ROW", 1) >= 125;
        } else if (getRowCount() == 2) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_TWO_ROW", 1) >= 270;
        } else if (getRowCount() == 3) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_THREE_ROW", 1) >= 415;
        } else if (getRowCount() == 4) {
            return SharedPreference.getInt(context, "APPWIDGET_MAX_HEIGHT_FOUR_ROW", 1) >= 560;
        }

        return false;
    }

    /**
     * Puts the short day name in front only when the formatted date does not already start with
     * it. For example, "Mon" plus "12 Jan" gives "Mon, 12 Jan". Both are taken in timezoneId.
     */
    protected String formatDate(Context context, String timezoneId) {
        StringBuilder widgetDate = new StringBuilder();
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        dayFormat.setTimeZone(TimeZone.getTimeZone(timezoneId));
        String day = dayFormat.format(new Date());
        String date = DateFormatter.formatDateTime(context, System.currentTimeMillis(), timezoneId);
        // Some locale formats already begin with the weekday, so the prefix is added only when it
        // is absent, which avoids output such as "Mon, Mon 12 Jan".
        if (!date.startsWith(day)) {
            widgetDate.append(day);
            widgetDate.append(", ");
        }
        widgetDate.append(date);

        return widgetDate.toString().trim();
    }

    /**
     * Reads the unit preference, defaulting to Kmh, and converts the input with the matching
     * AppUtils helper before rounding to a whole number. For example, a converted 12.5 is shown as
     * "13" followed by the unit label.
     */
    protected String formatWindSpeed(Context context, double windSpeed) {
        StringBuilder builder = new StringBuilder();
        if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
            builder.append(String.valueOf(Math.round(AppUtils.toKmh(windSpeed))));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_km));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
            builder.append(String.valueOf(Math.round(AppUtils.toMs(windSpeed))));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_ms));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
            builder.append(String.valueOf(Math.round(AppUtils.toKnots(windSpeed))));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_knot));
        } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
            builder.append(String.valueOf(Math.round(AppUtils.toFts(windSpeed))));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_fts));
        } else {
            // Any stored value other than the four named units lands here. The input is rounded as
            // given, with no conversion, and labeled with the mi string.
            builder.append(String.valueOf(Math.round(windSpeed)));
            builder.append(" ");
            builder.append(context.getString(R.string.distance_mi));
        }

        return builder.toString().trim();
    }

    /**
     * The icon name picks the drawable, but any condition text containing "Humid" (case-sensitive)
     * switches to the humidity icon. condition must not be null.
     */
    protected int getConditionIcon(String condition, String icon) {
        int conditionIcon = AppUtils.getConditionIconRes(icon);
        if (condition.contains("Humid"))
            conditionIcon = R.drawable.humidity;

        return conditionIcon;
    }

    /**
     * Does nothing when any argument is null, or when WidgetState does not report this address id
     * as refreshing.
     */
    protected void refreshIfStale(Context context, Address address, WeatherEntity weatherEntity) {
        if (context == null || address == null || weatherEntity == null) return;
        if (!WidgetState.isAddressRefreshing(ApplicationModules.getAddressId(address))) return;

        // The data counts as stale at 30 minutes, which is 1,800,000 ms. Math.abs also treats an
        // update time that lies in the future as old. For example, data updated 45 minutes ago
        // gives 2,700,000, which is at least 1,800,000, so a refresh is queued if the device is
        // online.
        if (UtilsLib.isNetworkConnect(context) &&
                Math.abs(System.currentTimeMillis() - weatherEntity.getUpdatedTime()) >= 1000 * 60 * 30) {
            requestWidgetRefresh(context, address);
        }
    }

    /**
     * The dark-background preference overrides the condition-based background whatever the icon
     * is. buildEmptyViews passes an empty icon name.
     */
    protected int getBackgroundResource(Context context, String icon) {
        int background = WeatherIconResolver.resolveBackground(icon);
        boolean isDarkModeEnabled = SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false);
        if (isDarkModeEnabled) {
            background = R.drawable.dark_widget_bg;
        }
        return background;
    }

    /**
     * Returns the UTC offset in milliseconds. It starts from the entity's stored offset in hours,
     * so "5.5" gives 19,800,000, and the result stays that value unless the chosen zone is
     * currently in daylight time.
     */
    protected int getAdjustedOffset(Address address, WeatherEntity entity) {
        int offset = 0;
        try {
            offset = (int) (Float.parseFloat(entity.getOffset()) * 60 * 60 * 1000);
            TimeZone timeZone;
            int dstOffset;

            // The current-location address is measured against the device's default zone; any
            // other address uses the zone id stored in the weather entity.
            if (address.isCurrentAddress) {
                timeZone = TimeZone.getDefault();
                dstOffset = timeZone.getRawOffset();

                // While DST is active, the zone's raw offset plus its DST savings replaces the
                // stored value. For example, a zone with a raw offset of +1h and 1h of savings
                // yields 7,200,000 whatever the stored offset says. Outside DST the parsed value
                // is kept.
                if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    dstOffset += timeZone.getDSTSavings();
                    if (offset != dstOffset) {
                        offset = dstOffset;
                    }
                }
            } else {
                timeZone = TimeZone.getTimeZone(entity.getTimezone());
                dstOffset = timeZone.getRawOffset();
                if (timeZone.inDaylightTime(Calendar.getInstance().getTime())) {
                    dstOffset += timeZone.getDSTSavings();
                    if (offset != dstOffset) {
                        offset = dstOffset;
                    }
                }
            }
        } catch (Exception ex) {
            // A stored offset that is null or not numeric lands here, and the widget then uses an
            // offset of 0.
            DebugLog.loge(ex);
            return 0;
        }

        return offset;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Returns before touching any widget while the app reports it is not ready, so no widget
        // is redrawn on that broadcast.
        if (!AppUtils.isAppReady(context)) return;
        final Context ctx = ContextHelper.wrap(context);

        addressCount = ApplicationModules.getAddressList(ctx).size();

        // Must run before the loop so that every updateWidget call, and every helper it uses,
        // reads the current clock format and temperature unit.
        updateFormatPreferences(ctx);
        for (int appWidgetId : appWidgetIds) {
            DebugLog.logd("appWidgetId: " + appWidgetId);
            // Each widget is updated in its own try, so an exception in one widget is printed and
            // the remaining ids are still processed.
            try {
                updateWidget(ctx, appWidgetManager, appWidgetId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onUpdate(ctx, appWidgetManager, appWidgetIds);
    }

    /**
     * Wires every tappable view of a normal widget layout. Navigation, refresh and list taps
     * broadcast to this provider through createWidgetIntent, while the body and the settings icon
     * open activities directly.
     */
    protected void bindClickHandlers(Context context, RemoteViews remoteViews, int appWidgetId, Address address) {
        PendingIntent nextPendingIntent = createWidgetIntent(context, appWidgetId, "com.eldatro.weatherlive.pro.WIDGET_NEXT");
        PendingIntent previousPendingIntent = createWidgetIntent(context, appWidgetId, "com.eldatro.weatherlive.pro.WIDGET_PREVIOUS");
        PendingIntent refreshPendingIntent = createWidgetIntent(context, appWidgetId, "com.eldatro.weatherlive.pro.WIDGET_REFRESH");
        PendingIntent refreshAnimationPendingIntent = createWidgetIntent(context, 11, "fake");

        remoteViews.setOnClickPendingIntent(R.id.iv_next_widget, nextPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_previous_widget, previousPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget, refreshPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.iv_refresh_widget_animation, refreshAnimationPendingIntent);

        PendingIntent nextHourlyIntent = createWidgetIntent(context, appWidgetId, "com.eldatro.weatherlive.pro.WIDGET_HOURLY_NEXT");
        PendingIntent nextDailyIntent = createWidgetIntent(context, appWidgetId, "com.eldatro.weatherlive.pro.WIDGET_DAILY_NEXT");

        // Collection views cannot hold per-item click intents, so the list gets a template. Each
        // row's fill-in intent is merged into it, and the broadcast then carries the HOURLY_NEXT
        // or DAILY_NEXT action extra for onReceive.
        remoteViews.setPendingIntentTemplate(R.id.widget_hourly_list, nextHourlyIntent);
        remoteViews.setPendingIntentTemplate(R.id.widget_daily_list, nextDailyIntent);

        bindDateAndHourClicks(context, remoteViews, appWidgetId);

        // Tapping the widget body opens settings for this widget. The widget id used as the action
        // keeps each widget's intent distinct, and the formatted address is passed so the screen
        // knows which location is shown.
        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra("KEY_LOCATION_WIDGET", address.getFormatted_address());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        Intent widgetSettingIntent = new Intent(context, MainActivity.class);
        widgetSettingIntent.putExtra("OPEN_WIDGET_SETTINGS", "OPEN_WIDGET_SETTINGS");
        widgetSettingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent widgetSettingPendingIntent = PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, widgetSettingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_widget_setting, widgetSettingPendingIntent);

        // The settings icon's click is always bound, but the icon is shown or removed according to
        // the widget preference.
        if (WidgetSettings.isSettingIconShown(context)) {
            remoteViews.setViewVisibility(R.id.iv_widget_setting, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_widget_setting, View.GONE);
        }
    }

    /**
     * Shared by the full and empty layouts, so tapping the date or the clock works even when no
     * location is shown; onReceive then chooses between the system app and settings.
     */
    private void bindDateAndHourClicks(Context context, RemoteViews remoteViews, int appWidgetId) {
        PendingIntent openCalendarIntent = createWidgetIntent(context, appWidgetId, "WIDGET_OPEN_CALENDAR");
        PendingIntent openAlarmIntent = createWidgetIntent(context, appWidgetId, "WIDGET_OPEN_ALARM");

        remoteViews.setOnClickPendingIntent(R.id.tv_widget_date, openCalendarIntent);
        remoteViews.setOnClickPendingIntent(R.id.tv_widget_hour, openAlarmIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass runs first so that standard widget broadcasts such as update, enable and
        // options changes still reach the overridden callbacks. Only intents that carry the custom
        // action extra do anything more here.
        super.onReceive(context, intent);
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            String action = "";
            // Stays -1 when the broadcast carries no widget id, and that value is then passed on
            // to the handlers unchanged.
            int appWidgetId = -1;
            if (extras.containsKey("com.eldatro.weatherlive.pro.WIDGET_ACTION")) {
                action = String.valueOf(extras.getString("com.eldatro.weatherlive.pro.WIDGET_ACTION", ""));
            }
            if (extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }

            // The actions are checked with separate ifs, but they are distinct strings, so at most
            // one handler runs per broadcast.
            if (!action.isEmpty()) {
                DebugLog.loge("[" + appWidgetId + "]: " + action);
                if(navigator == null)
                    navigator = new WidgetNavigator();

                if (action.equals("com.eldatro.weatherlive.pro.WIDGET_NEXT")) {
                    navigator.moveNext(context, appWidgetId, getWidgetClass());
                }
                if (action.equals("com.eldatro.weatherlive.pro.WIDGET_PREVIOUS")) {
                    navigator.movePrevious(context, appWidgetId, getWidgetClass());
                }
                if (action.equals("com.eldatro.weatherlive.pro.WIDGET_REFRESH")) {
                    // Refresh looks up the address stored for this widget, records it as the last
                    // address, and rebinds the widget to the resolved address id. It then queues
                    // the data refresh and switches the refresh icon. If the lookup finds no
                    // address, the tap does nothing.
                    String a_id = WidgetState.getAddressIdForWidget(context, appWidgetId);
                    WidgetState.setLastAddressId(a_id);
                    DebugLog.loge("address_id: " + a_id);
                    Address address = ApplicationModules.getAddressByName(context, a_id);
                    if (address != null) {
                        WidgetState.setAddressIdForWidget(appWidgetId, ApplicationModules.getAddressId(address));
                        requestWidgetRefresh(context, address);
                        updateRefreshIndicator(context, appWidgetId);
                    }
                }

                if (action.equals("com.eldatro.weatherlive.pro.WIDGET_HOURLY_NEXT")) {
                    // Records the widget id as a string in WidgetState, then asks AppUtils to
                    // notify the widget's data change, presumably so the list adapter reads that
                    // state on reload.
                    WidgetState.hourlyNextWidgetIds.add(String.valueOf(appWidgetId));
                    AppUtils.notifyDataChanged(context, appWidgetId);
                }

                if (action.equals("com.eldatro.weatherlive.pro.WIDGET_DAILY_NEXT")) {
                    WidgetState.dailyNextWidgetIds.add(String.valueOf(appWidgetId));
                    AppUtils.notifyDataChanged(context, appWidgetId);
                }

                if (action.equals("WIDGET_OPEN_CALENDAR")) {
                    // A widget preference decides whether tapping the date opens the calendar app
                    // or this widget's settings screen; the alarm action follows the same pattern.
                    if (WidgetSettings.isOpenCalendarEnabled(context)) {
                        AppUtils.openCalendar(context);
                    } else {
                        openSettingsActivity(context, appWidgetId);
                    }
                }

                if (action.equals("WIDGET_OPEN_ALARM")) {
                    if (WidgetSettings.isOpenAlarmEnabled(context)) {
                        AppUtils.openAlarm(context);
                    } else {
                        openSettingsActivity(context, appWidgetId);
                    }
                }

            }
        }
    }

    /**
     * Starts settings from a broadcast context, which Android only allows with
     * FLAG_ACTIVITY_NEW_TASK. Here the address id, not the formatted address, is passed under the
     * location key, and any failure is printed and ignored.
     */
    private void openSettingsActivity(Context context, int appWidgetId) {
        try {
            String address_id = WidgetState.getAddressIdForWidget(context, appWidgetId);
            Intent i = new Intent(context, SettingActivity.class);
            i.setAction(String.valueOf(appWidgetId));
            i.putExtra("KEY_LOCATION_WIDGET", address_id);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the layout shown when no location is available. The date uses the device's default
     * zone, and the background is the icon-less or dark resource. Tapping the body opens settings
     * with the widget id as an extra instead of a location.
     */
    public RemoteViews buildEmptyViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_empty);
        remoteViews.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_date, formatDate(context, TimeZone.getDefault().getID()));
        remoteViews.setImageViewResource(R.id.iv_background_widget_empty, getBackgroundResource(context, ""));
        // clockFormat comes from the last updateFormatPreferences call on this instance, so
        // calling this before onUpdate shows the default 12-hour format.
        if (clockFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        bindDateAndHourClicks(context, remoteViews, appWidgetId);

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        return remoteViews;
    }

    /**
     * Same as buildEmptyViews, except that the background is drawn as a translucent bitmap using
     * the widget's alpha preference instead of a drawable resource.
     */
    public RemoteViews buildTransparentEmptyViews(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.view_widget_transparent_empty);
        remoteViews.setTextViewText(R.id.tv_location_not_found, context.getString(R.string.lbl_location_not_found));
        remoteViews.setTextViewText(R.id.tv_widget_date, formatDate(context, TimeZone.getDefault().getID()));
        if (clockFormat.equals("12h")) {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a"));
        } else {
            remoteViews.setTextViewText(R.id.tv_widget_hour, UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
        }

        bindDateAndHourClicks(context, remoteViews, appWidgetId);

        float alpha = WidgetSettings.getBackgroundAlpha(context);
        applyBackgroundAlpha(context, remoteViews, appWidgetId, alpha);

        Intent intent = new Intent(context, SettingActivity.class);
        intent.setAction(String.valueOf(appWidgetId));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, PendingIntent.FLAG_UPDATE_CURRENT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.rl_widget, pendingIntent);

        return remoteViews;
    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void bindRemoteAdapters(Context context, RemoteViews remoteViews, int appWidgetId) {
        //bind service for daily list
        Intent intentService = new Intent(context, WidgetDailyService.class);
        intentService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Setting the data URI to the intent's own URI makes each widget's service intent
        // distinct. Intent equality ignores extras, so without it every widget would share one
        // list factory and show the same widget id's data.
        intentService.setData(Uri.parse(intentService.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_daily_list, intentService);
        remoteViews.setEmptyView(R.id.widget_daily_list, R.layout.view_widget_empty);

        //bind service for hourly list
        intentService = new Intent(context, WidgetHourlyService.class);
        intentService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intentService.setData(Uri.parse(intentService.toUri(Intent.URI_INTENT_SCHEME)));
        remoteViews.setRemoteAdapter(R.id.widget_hourly_list, intentService);
        remoteViews.setEmptyView(R.id.widget_hourly_list, R.layout.view_widget_empty);
    }

    /**
     * alpha is a fraction scaled to the 0 to 255 range, so 0.4 becomes 102. The gradient uses the
     * same color at both ends, so the result is a solid translucent fill. Only a missing color
     * resource is caught; it is logged and the view keeps its previous image.
     */
    protected void applyBackgroundAlpha(Context context, RemoteViews remoteViews, int appWidgetId, float alpha) {
        try {
            Drawable backgroundDrawable = createGradientDrawable(context, R.color.dark, R.color.dark);
            backgroundDrawable.setAlpha((int) Math.round(255 * alpha));
            // The drawable is rendered to a bitmap, blurred with radius 50 by drawing over that
            // same bitmap, and then the bitmap itself is sent to the remote view.
            Bitmap bitmap = BlurDrawable.toBitmap(backgroundDrawable);
            Canvas canvas = new Canvas(bitmap);
            BlurDrawable drawable = new BlurDrawable(bitmap);
            drawable.setRadius(50.0f);
            drawable.draw(canvas);
            remoteViews.setImageViewBitmap(R.id.iv_background_widget, bitmap);

        } catch (Resources.NotFoundException ex) {
            DebugLog.loge(ex);
        }
    }

    /**
     * Resolves both color resources through ContextCompat into a left-to-right gradient; a missing
     * id throws Resources.NotFoundException.
     */
    private GradientDrawable createGradientDrawable(Context context, int startColor, int endColor) {
        return new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                ContextCompat.getColor(context, startColor),
                ContextCompat.getColor(context, endColor)
        });
    }

    /**
     * Sets both format fields from the app preferences, which the widget and empty-view builders
     * then read.
     */
    protected void updateFormatPreferences(Context context) {
        if (AppUtils.is12HourFormat(context)) {
            clockFormat = "12h";
        } else {
            clockFormat = "24h";
        }

        if (AppUtils.isFahrenheit(context)) {
            temperatureUnit = "F";
        } else {
            temperatureUnit = "C";
        }
    }

    protected PendingIntent createWidgetIntent(Context context, int appWidgetId, String action) {
        // The target is the runtime subclass, so the broadcast returns to the concrete provider
        // whose onReceive dispatches it. The new-task flag has no effect on a broadcast.
        Intent intent = new Intent(context, getClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("com.eldatro.weatherlive.pro.WIDGET_ACTION", action);
        // The widget id is appended to the action because the request code is always 0 and extras
        // do not make two intents distinct. Without it, every widget would share one
        // PendingIntent, and FLAG_UPDATE_CURRENT would overwrite its extras with the last widget
        // bound. For example, WIDGET_NEXT on widget 42 gets the action
        // "com.eldatro.weatherlive.pro.WIDGET_NEXT42". onReceive reads the plain action back
        // from the extra, not from getAction().
        intent.setAction(action + String.valueOf(appWidgetId));
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Hands the address id to WidgetService's work queue with the refresh marker extra. Any
     * failure, including while resolving the id, is logged rather than thrown to the caller.
     */
    protected void requestWidgetRefresh(Context context, Address address) {
        try {
            String addressId = ApplicationModules.getAddressId(address);
            DebugLog.loge("");
            Intent intent = new Intent(context, WidgetService.class);
            intent.putExtra("com.eldatro.weatherlive.pro.WIDGET_REFRESH", "com.eldatro.weatherlive.pro.WIDGET_REFRESH");
            intent.putExtra("ADDRESS_ID", addressId);
            WidgetService.enqueueRefresh(context, intent);
        } catch (Exception ex) {
            DebugLog.loge(ex);
        }

    }

    /**
     * Only one of the static and animated refresh icons is visible at a time, chosen by this
     * widget's refreshing state. Only these two views change; the rest of the widget stays.
     */
    protected void updateRefreshIndicator(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        if (WidgetState.isWidgetRefreshing(appWidgetId)) {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        manager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Called by onUpdate once per widget id after the format fields are set; an exception thrown
     * here is printed and does not stop the other ids.
     */
    public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Passed to WidgetNavigator when moving to the next or previous address.
     */
    public abstract Class getWidgetClass();

    /**
     * Layout used by updateRefreshIndicator's partial update; it should contain both refresh icon
     * views.
     */
    public abstract int getLayoutId(Context context);

    /**
     * Selects the height thresholds in onAppWidgetOptionsChanged and the isHeightFor... checks.
     * Values 1 to 4 are handled, and any other value makes every height check return false.
     */
    public abstract int getRowCount();
}
