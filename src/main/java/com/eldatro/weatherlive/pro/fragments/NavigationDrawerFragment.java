/*
 * Builds and runs the app's navigation drawer. initViews wires the menu rows and settings toggles
 * and fills the toggles from saved preferences. Each toggle change goes to a handler that saves
 * the setting and refreshes notifications, widgets, services, listeners or events. Two flags keep
 * programmatic setChecked calls from acting as new input: ignoreCheckChanges mutes the
 * temperature, time-format and ongoing-notification handlers for the first second after initViews,
 * and suppressToggleEvents swallows one lock-screen change. The drawer layout, view and toggle
 * live in static fields set by setUp, and row clicks end in selectItem, which reports positions to
 * the host through NavigationDrawerCallbacks.
 */
package com.eldatro.weatherlive.pro.fragments;

import a.b.g_2;
import a.b.h_2;
import a.b.i_2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.gson.reflect.TypeToken;
import com.eldatro.weatherlive.pro.AppConfig;
import com.eldatro.weatherlive.pro.MainActivity;
import com.eldatro.weatherlive.pro.R;
import com.eldatro.weatherlive.pro.billing.PurchaseHelper;
import com.eldatro.weatherlive.pro.database.PreferenceHelper;
import com.eldatro.weatherlive.pro.models.Event;
import com.eldatro.weatherlive.pro.models.Settings;
import com.eldatro.weatherlive.pro.network.HttpHelper;
import com.eldatro.weatherlive.pro.news.NewsPrefs;
import com.eldatro.weatherlive.pro.service.ServiceLockScreen;
import com.eldatro.weatherlive.pro.utils.AdsHelper;
import com.eldatro.weatherlive.pro.utils.AppUtils;
import com.eldatro.weatherlive.pro.utils.AutoStartHelper;
import com.eldatro.weatherlive.pro.utils.ContextHelper;
import com.eldatro.weatherlive.pro.utils.NotificationChecker;
import com.eldatro.weatherlive.pro.utils.NotificationHelper;
import com.eldatro.weatherlive.pro.utils.ShareHelper;
import com.eldatro.weatherlive.pro.weather.WeatherListeners;
import com.eldatro.weatherlive.pro.weather.callback.WeatherCallback;
import com.eldatro.weatherlive.pro.widget_guide.AppWidgetsGuideActivity;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the menu rows wired in initViews and as the activity's
 * WeatherCallback, so lock-screen, unit and time-format changes made elsewhere are mirrored onto
 * its toggles.
 */
public class NavigationDrawerFragment extends com.eldatro.weatherlive.pro.fragments.BaseFragment implements View.OnClickListener, WeatherCallback {

    /**
     * Set from the host activity in onAttach and cleared in d(); selectItem skips the callback
     * while it is null.
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Static, like drawerLayout and drawerView, so the values from the latest setUp call are
     * shared by every instance; a(MenuItem) and the location row need setUp to have run first.
     */
    private static ActionBarDrawerToggle drawerToggle;
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    private View rootView;
    Unbinder unbinder;

    /**
     * Mirrors the default-preference flag navigation_drawer_learned; it flips to true once, in the
     * toggle's a(View) callback, and is then persisted.
     */
    private boolean drawerLearned;
    /**
     * Last position passed to selectItem (1 for the home row, 0 for the location row in onClick),
     * saved by e(Bundle) and restored by a(Bundle).
     */
    private int selectedPosition = 1;
    private MainActivity mainActivity;
    private RelativeLayout lockScreenLayout;
    private RelativeLayout fullVersionLayout;
    private LinearLayout rateLayout;
    private ToggleButton temperatureToggle;
    private ToggleButton timeFormatToggle;
    private ToggleButton lockScreenToggle;
    private ToggleButton dailyNotificationToggle;
    private ToggleButton ongoingNotificationToggle;
    private ToggleButton weatherNewsToggle;
    private ToggleButton darkBackgroundToggle;
    private ToggleButton distanceToggle;
    /**
     * Starts true so the temperature, time-format and ongoing-notification handlers ignore
     * setChecked calls until enableListeners clears it, 1000 ms after initViews.
     */
    private boolean ignoreCheckChanges = true;
    private NotificationChecker notificationChecker;

    /**
     * Key passed in the latest onSettingChanged call.
     */
    private String pendingKey;
    private AdView bannerAdView;
    private ViewGroup bannerContainer;
    /**
     * Failures so far in the current banner chain: 0 on the first id, 1 and 2 on the two retry
     * ids, reset to 0 by the listener's a() or after the third failure.
     */
    private int adRetryCount = 0;

    private WeatherCallback weatherCallback;
    /**
     * One-shot guard read only by onLockScreenToggled, which clears it and ignores that one
     * change. Code that raises it before a setChecked must clear it afterwards, because an
     * unchanged state never reaches the handler and the flag would then swallow the next real
     * change.
     */
    private boolean suppressToggleEvents = false;
    /**
     * Width in pixels from setScreenWidth; loadBannerAd converts it and requests no banner when
     * the result is under 320.
     */
    private float screenWidthPx = 0;
    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;

    /**
     * Hidden in initViews; showAutoStartManager and hideAutoStartManager switch it, checking for
     * null in case the binding has been released.
     */
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;
    /**
     * Registered for the unlock broadcast in a(Bundle) and unregistered in y(); on receipt it
     * copies the stored lock-screen and daily-notification settings onto their toggles.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-sync the toggles with the saved preferences after an unlock
            suppressToggleEvents = true;
            // The flag is raised first so that, if the state changes, onLockScreenToggled consumes
            // it instead of saving again or starting or stopping the service.
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", m()));
            // Cleared in case the lock toggle did not change state and so never consumed the flag.
            suppressToggleEvents = false;
            // No guard covers this toggle: if its state changes, onDailyNotificationToggled
            // schedules or cancels the daily notification and re-saves the same value, or shows a
            // toast when notifications are off.
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(
                    PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", m())));
        }
    };

    /**
     * Must be called before loadBannerAd for its width check to see the real screen size.
     */
    public void setScreenWidth(float value) {
        this.screenWidthPx = value;
    }

    /**
     * Told by onLockScreenToggled when the lock screen is switched on with permission, so it has
     * to be set before that can happen.
     */
    public void setWeatherCallback(WeatherCallback callback) {
        this.weatherCallback = callback;

    }

    @Override
    public void w() {
        super.w();
        // Sync toggle states from saved preferences
        suppressToggleEvents = true;

        dailyNotificationToggle.setChecked(Boolean.parseBoolean(
                PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", m())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_ONGOING_NOTIFICATION", m()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", m()));
        weatherNewsToggle.setChecked(NewsPrefs.isEnabled(k()));
        darkBackgroundToggle.setChecked(SharedPreference.getBoolean(k(),
                "KEY_DARK_BACKGROUND_ENABLE", false));

        suppressToggleEvents = false;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // initViews and the toggle handlers use notificationChecker and mainActivity, so this
        // method must run before onCreateView.
        notificationChecker = new NotificationChecker(k());
        drawerLearned = PreferenceManager.getDefaultSharedPreferences(m())
                .getBoolean("navigation_drawer_learned", false);

        // Reads the position e(Bundle) wrote under the same key; without saved state it stays 1.
        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        mainActivity = (MainActivity) m();
        mainActivity.registerReceiver(unlockReceiver, new IntentFilter("com.eldatro.weatherlive.pro.weather.unlock"));
        d(true);
        // Lets onMessageEvent receive Event posts on the main thread; y() undoes this and the
        // receiver registration above.
        EventBus.getDefault().register(this);
    }

    @Override
    public void y() {
        mainActivity.unregisterReceiver(unlockReceiver);
        EventBus.getDefault().unregister(this);

        super.y();
    }

    /**
     * Releases the ButterKnife binding made in onCreateView; the null checks in the auto-start
     * methods cover calls made after this point.
     */
    @Override
    public void g() {
        super.g();
        unbinder.unbind();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // Only WEATHER_NEWS_STATUS_CHANGED is handled, and the toggle is null until initViews
        // runs. NewsPrefs already holds the new state, so the setChecked call re-enters
        // onWeatherNewsToggled, finds the preference matching and does nothing, and no dialog
        // opens.
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED) {
            if (weatherNewsToggle != null) {
                weatherNewsToggle.setChecked(NewsPrefs.isEnabled(k()));
            }
        }
    }

    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Binds the @BindView fields and the @OnClick handler; initViews uses rlAutoStartManager,
        // so binding must come first.
        unbinder = ButterKnife.bind(this, rootView);
        d(true);

        initViews();

        // Makes this fragment the activity's WeatherCallback, so onSettingChanged and the unit and
        // time-format updates arrive here; mainActivity comes from a(Bundle).
        mainActivity.setWeatherCallback(this);

        return rootView;
    }

    public void initViews() {
        TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
        // If the package lookup fails, the version text keeps its layout value.
        try {
            PackageInfo pInfo = k().getPackageManager().getPackageInfo(k().getPackageName(), 0);
            String stringVersion = n().getString(R.string.app_version) + " " + pInfo.versionName;
            tvVersion.setText(stringVersion);
        } catch (Exception e) {
        }
        LinearLayout navigationPanel = (LinearLayout) rootView.findViewById(R.id.llNavigation);
        LinearLayout homePanel = (LinearLayout) rootView.findViewById(R.id.llHome);
        LinearLayout SharePanel = (LinearLayout) rootView.findViewById(R.id.llShare);
        LinearLayout MoreAppPanel = (LinearLayout) rootView.findViewById(R.id.llMoreApp);
        LinearLayout LocationtPanel = (LinearLayout) rootView.findViewById(R.id.llLocation);
        LinearLayout fullVDPanel = (LinearLayout) rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout weatherRadarPanel = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout unitSettingsPanel = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout reportProblemPanel = (LinearLayout) rootView.findViewById(R.id.ll_report_problem);
        LinearLayout widgetsLayoutPanel = (LinearLayout) rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout languageSettingsPanel = (LinearLayout) rootView.findViewById(R.id.ll_languages_settings);
        rateLayout = (LinearLayout) rootView.findViewById(R.id.llRate);

        // Stays hidden until showAutoStartManager is called.
        rlAutoStartManager.setVisibility(View.GONE);

        fullVersionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_get_full_version);
        lockScreenLayout = (RelativeLayout) rootView.findViewById(R.id.rl_lock_screen);
        bannerContainer = (ViewGroup) rootView.findViewById(R.id.ll_banner_bottom_menu);
        temperatureToggle = (ToggleButton) rootView.findViewById(R.id.tgTemperature);
        distanceToggle = (ToggleButton) rootView.findViewById(R.id.tgDistance);
        timeFormatToggle = (ToggleButton) rootView.findViewById(R.id.tg_time_format_menu);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        weatherNewsToggle = (ToggleButton) rootView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = (ToggleButton) rootView.findViewById(R.id.tg_dark_background);

        // Below API 21 (Lollipop) the radar row is hidden and cannot be tapped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            weatherRadarPanel.setVisibility(View.GONE);
        }

        LocationtPanel.setOnClickListener(this);
        navigationPanel.setOnClickListener(this);
        homePanel.setOnClickListener(this);
        SharePanel.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        MoreAppPanel.setOnClickListener(this);
        fullVDPanel.setOnClickListener(this);
        weatherRadarPanel.setOnClickListener(this);
        unitSettingsPanel.setOnClickListener(this);
        reportProblemPanel.setOnClickListener(this);
        widgetsLayoutPanel.setOnClickListener(this);
        languageSettingsPanel.setOnClickListener(this);
        rootView.findViewById(R.id.iv_auto_start_description).setOnClickListener(this);

        new TypeToken<Settings>() {
        }.getType();

        // When system notifications are off, the daily toggle cannot be tapped. The ongoing state
        // set here is replaced a few lines below by AppUtils.isOngoingNotificationEnabled, before
        // any listener is attached.
        if (notificationChecker.isNotificationEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);

        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

        // Initial states are applied before any listener is attached, so none of these calls runs
        // a handler. These settings are stored as the strings "true" or "false" and read back with
        // Boolean.parseBoolean.
        timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", m())));
        temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", m())));

        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", m())));
        ongoingNotificationToggle.setChecked(AppUtils.isOngoingNotificationEnabled(m()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", m()));

        // From here on, state changes reach the handlers; the temperature, time-format and ongoing
        // ones still return early until enableListeners runs.
        temperatureToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onTemperatureToggled(buttonView, isChecked));
        timeFormatToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onTimeFormatToggled(buttonView, isChecked));
        lockScreenToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onLockScreenToggled(buttonView, isChecked));
        dailyNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onDailyNotificationToggled(buttonView, isChecked));

        ongoingNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onOngoingNotificationToggled(buttonView, isChecked));
        weatherNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onWeatherNewsToggled(buttonView, isChecked));

        darkBackgroundToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onDarkBackgroundToggled(buttonView, isChecked));
        updateFullVersionVisibility();

        // Posted on the calling thread's looper; after one second the three guarded handlers start
        // acting.
        new Handler().postDelayed(() -> enableListeners(), 1000);
    }

    /**
     * Stores the checked state as "true" or "false" before any refresh. The ongoing notification
     * is only redrawn while its toggle is checked, so a notification that is off is not shown by
     * this change.
     */
    private void onTemperatureToggled(CompoundButton buttonView, boolean isChecked) {
        if (ignoreCheckChanges) return;
        if (isChecked) {
            PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "true", m());
        } else {
            PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "false", m());
        }
        if (ongoingNotificationToggle.isChecked()) {
            NotificationHelper.showOngoingNotification(k());
        }
        AppUtils.refreshWidgets(k());
        WeatherListeners.weatherRefresher.onTemperatureUnitChanged();
    }

    /**
     * Same steps as the temperature handler, except that weatherNotifier is told and the ongoing
     * notification is redrawn after the widgets.
     */
    private void onTimeFormatToggled(CompoundButton buttonView, boolean isChecked) {
        if (ignoreCheckChanges) return;
        if (isChecked) {
            PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", m());
        } else {
            PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "false", m());
        }

        AppUtils.refreshWidgets(k());
        WeatherListeners.weatherNotifier.onTimeFormatChanged();

        if (ongoingNotificationToggle.isChecked()) {
            NotificationHelper.showOngoingNotification(k());
        }
    }

    private void onLockScreenToggled(CompoundButton buttonView, boolean isChecked) {
        // Each raised flag swallows exactly one change.
        if (suppressToggleEvents) {
            suppressToggleEvents = false;
            return;
        }
        // Switching on needs the lock-screen permission; with it the setting is saved,
        // weatherCallback is told and the service is started.
        if (isChecked) {
            if (AppUtils.hasLockScreenPermission(m())) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, m());
                weatherCallback.onSettingChanged(true, "LOCK_SETTINGS");
                startLockScreenService();
            } else {
                // Without permission nothing is saved and the toggle stays checked; the raised
                // flag makes the next state change of this toggle be ignored once.
                suppressToggleEvents = true;
                AppUtils.requestLockScreenPermission(m());
            }
        } else {
            // Switching off saves false and stops the service; after either branch the activity's
            // onBackgroundSettingsChanged is called.
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, m());
            m().stopService(new Intent(m(), ServiceLockScreen.class));
        }

        ((MainActivity) k()).onBackgroundSettingsChanged();
    }

    /**
     * No startup guard here, so setChecked calls from w() and the unlock receiver reach it
     * whenever the state changes. With notifications disabled only a toast is shown: nothing is
     * scheduled or saved and the activity is not told.
     */
    private void onDailyNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        if (notificationChecker.isNotificationEnabled()) {
            if (isChecked) {
                NotificationHelper.scheduleDailyNotification(k());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", m());
            } else {
                NotificationHelper.cancelDailyNotification(k());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", m());
            }
            ((MainActivity) k()).onBackgroundSettingsChanged();
        } else {
            Toast.makeText(m(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    private void onOngoingNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        if (ignoreCheckChanges) return;
        if (notificationChecker.isNotificationEnabled()) {
            if (isChecked) {
                // Runs before the save below; PurchaseHelper is told only when AppUtils does not
                // yet report the ongoing notification as enabled.
                if (!AppUtils.isOngoingNotificationEnabled(k())) {
                    PurchaseHelper.onOngoingNotificationEnabled();
                }
                NotificationHelper.showOngoingNotification(k());
                PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", true, m());
            } else {
                NotificationHelper.cancelOngoingNotification(k());
                PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", false, m());
            }
            ((MainActivity) k()).onBackgroundSettingsChanged();
        } else {
            Toast.makeText(m(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Acts only when the toggle and NewsPrefs disagree, so setChecked calls that mirror the stored
     * state (from onMessageEvent, w() or the dialog) do nothing.
     */
    private void onWeatherNewsToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (!NewsPrefs.isEnabled(k())) {
                NewsPrefs.setEnabled(k(), true);
                ((MainActivity) k()).onWeatherNewsEnabled(false);
            }
        } else {
            if (NewsPrefs.isEnabled(k())) {
                // With the activity's skipNewsConfirmation set, news is turned off without asking
                // and the flag is reset, so it covers one switch-off. The setChecked(false) there
                // changes nothing, because the toggle is already unchecked.
                if (((MainActivity) k()).skipNewsConfirmation) {
                    NewsPrefs.setEnabled(k(), false);
                    weatherNewsToggle.setChecked(false);
                    ((MainActivity) k()).skipNewsConfirmation = false;
                } else {
                    showWeatherNewsDialog();
                }
            }
        }
    }

    /**
     * The same event is posted for on and off, so it carries no value; the preference written just
     * before it holds the new state.
     */
    private void onDarkBackgroundToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SharedPreference.setBoolean(k(), "KEY_DARK_BACKGROUND_ENABLE", true);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        } else {
            SharedPreference.setBoolean(k(), "KEY_DARK_BACKGROUND_ENABLE", false);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        }
        AppUtils.refreshWidgets(k());
    }

    private void enableListeners() {
        ignoreCheckChanges = false;
    }

    public void loadBannerAd(String adsId) {
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(k())) {
            float width = UtilsLib.convertPixelsToDp(k(), screenWidthPx);
            DebugLog.loge("width: " + width);
            // Below 320 after conversion, no banner is created.
            if (width < 320)
                return;
            // Each call builds a new AdView and replaces the bannerAdView reference, including the
            // calls made for retries.
            bannerAdView = AdsHelper.createBannerAd(k(), adsId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if (bannerAdView != null) {
                        bannerAdView.setVisibility(View.GONE);
                    }
                    DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAds: " + adRetryCount + "\n---");
                    // Trace of a failing chain: the first id fails, the count goes 0 to 1 and
                    // retry_1 loads; that fails, 1 to 2, retry_2 loads; that fails, the count is
                    // 2, so it resets to 0 and stops. That is at most three loads, and each failed
                    // view is removed from its parent before the retry adds a new one.
                    if (adRetryCount < 2) {
                        if (bannerAdView != null) {
                            ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
                        }
                        adRetryCount++;
                        if (adRetryCount == 1) {
                            loadBannerAd(NavigationDrawerFragment.this.a(R.string.banner_id_main_retry_1));
                        } else if (adRetryCount == 2) {
                            loadBannerAd(NavigationDrawerFragment.this.a(R.string.banner_id_main_retry_2));
                        }
                    } else {
                        adRetryCount = 0;
                    }
                }

                @Override
                public void a() {
                    super.a();
                    adRetryCount = 0;
                    if (bannerAdView != null) {
                        bannerAdView.setVisibility(View.VISIBLE);
                    }
                }
            });

            AdsHelper.addBannerAd(bannerContainer, bannerAdView);
        }

    }

    /**
     * The two flags are checked separately. Free and purchased hides both rows; free alone shows
     * the full-version row and hides the lock-screen row; with neither set, both rows keep their
     * layout visibility.
     */
    public void updateFullVersionVisibility() {
        if (AppConfig.freeVersion) {
            lockScreenLayout.setVisibility(View.GONE);
            fullVersionLayout.setVisibility(View.VISIBLE);
        }

        if (AppConfig.fullVersionPurchased) {
            fullVersionLayout.setVisibility(View.GONE);
        }
    }

    public void setRateVisible(boolean isVisible) {
        // rateLayout is null until initViews, so calls made before then change nothing.
        if (rateLayout != null) {
            if (isVisible) {
                rateLayout.setVisibility(View.VISIBLE);
            } else {
                rateLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Only reached after the permission check in onLockScreenToggled has passed.
     */
    private void startLockScreenService() {
        Toast.makeText(k(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent startIntent = new Intent(m(), ServiceLockScreen.class);
        m().startService(startIntent);
    }

    public void showWeatherNewsDialog() {
        // The toggle was just unchecked, so it is set back to checked first; this re-enters
        // onWeatherNewsToggled, which finds NewsPrefs still enabled and does nothing.
        weatherNewsToggle.setChecked(true);
        new MaterialDialog.Builder(k())
                .a(R.string.lbl_daily_weather_news)
                .b(R.string.lbl_confirm_turn_off_weather_news)
                .d(R.string.txt_turn_off)
                .b((dialog1, which) -> {
                    // The preference is cleared before the toggle is unchecked, so the resulting
                    // handler call sees them agree and does not open the dialog again. Any other
                    // way out of the dialog leaves both on.
                    NewsPrefs.setEnabled(k(), false);
                    weatherNewsToggle.setChecked(false);
                })
                .c(R.string.txt_keep)
                .b()
                .show();


    }

    public void showAutoStartManager() {
        if (rlAutoStartManager != null)
            rlAutoStartManager.setVisibility(View.VISIBLE);
    }

    public void hideAutoStartManager() {
        // The row stays visible while any of the four background features is on; for example, with
        // only weather news enabled this returns early.
        if (AppUtils.isOngoingNotificationEnabled(k()) || AppUtils.isDailyNotificationEnabled(k())
                || AppUtils.isLockScreenEnabled(k()) || AppUtils.isWeatherNewsEnabled(k())) {
            DebugLog.loge("RETURN when has at less one background running function have enabled");
            return;
        }

        if (rlAutoStartManager != null)
            rlAutoStartManager.setVisibility(View.GONE);
    }

    private void showUnitSettingsDialog() {
        FragmentTransaction transaction = o().a();
        // A fragment already present under the tag "dialog" is removed in the same transaction, so
        // repeated taps do not add a second dialog.
        Fragment prevFragment = o().a("dialog");
        if (prevFragment != null) {
            transaction.remove(prevFragment);
        }
        transaction.a((String) null);
        // The dialog is shown 500 ms later, committing the prepared transaction under the same tag
        // the lookup above searches for.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NavigationDialogFragment.newInstance().show(transaction, "dialog");
            }
        }, 500);

    }

    private void showLanguageDialog(String countryCode) {
        // Entries are language codes with an optional region after a hyphen; for example, "pt-BR"
        // becomes Locale("pt", "BR").
        String[] languageCodes = k().getResources().getStringArray(R.array.key_language_support);
        List<String> languages = new ArrayList<>();

        // Starts as the Auto label and is replaced by the display name of the stored code when
        // that code is in the array; it decides which row is preselected.
        String defaultName = k().getString(R.string.lbl_auto);
        String autoName = AppUtils.getLanguageByCountry(k(), countryCode);

        int languageIndex = 0;
        Locale locale;

        for (String languageCode : languageCodes) {
            String[] arr = languageCode.split("-");
            if (arr.length > 1) {
                locale = new Locale(arr[0], arr[1]);
            } else {
                locale = new Locale(languageCode);
            }
            if (languageCode.equalsIgnoreCase(ContextHelper.getLanguageCode(k()))) {
                defaultName = locale.getDisplayName(locale);
            }
            if (languageCode.equalsIgnoreCase("en")) continue; // "en" is added separately below
            // languageIndex only records whether the country's suggested code is in the array: 1
            // when found, otherwise 0.
            if (languageCode.equalsIgnoreCase(autoName)) {
                languageIndex = 1;
            }
            languages.add(AppUtils.capitalize(locale.getDisplayName(locale)));
        }
        Collections.sort(languages);

        // Final order: Auto, English, the suggested language when found and not English, then the
        // sorted names. A found suggestion therefore appears twice, once here and once in the
        // sorted part.
        if (!autoName.equalsIgnoreCase("en") && languageIndex != 0) {
            languages.add(0, AppUtils.capitalize(new Locale(autoName).getDisplayName(new Locale(autoName))));
        }
        languages.add(0, AppUtils.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        languages.add(0, AppUtils.capitalize(k().getString(R.string.lbl_auto)));

        // Picks the first row whose name matches defaultName, ignoring case. If "auto" or a code
        // not in the array is stored, defaultName stays the Auto label and row 0 is chosen. A
        // stored code equal to the suggestion selects its earlier copy.
        int selectedIndex = 0;
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).equalsIgnoreCase(defaultName)) {
                selectedIndex = i;
                break;
            }
        }

        ContextHelper.getLanguageCode(k());
        // An effectively final copy for the lambda below, since selectedIndex is reassigned in the
        // loop.
        int currentIndex = selectedIndex;

        new MaterialDialog.Builder(k()).a(R.string.lbl_select_language)
                .items(languages).itemsCallbackSingleChoice(selectedIndex, (dialog, view, which, text) -> {
            // Accepts every pick; the choice is read later from dialog.h().
            return true;
        })
                .c(R.string.Done)
                .a((dialog, which) -> {
                    // dialog.h() is used as an index into languages. The same index as
                    // currentIndex does nothing, 0 stores "auto", and any other index is mapped
                    // back to a code.
                    if (dialog.h() != currentIndex) {
                        if (dialog.h() == 0) {
                            ContextHelper.setLanguageCode(k(), "auto");
                            showRestartDialog();
                        } else {
                            String selectedLang = languages.get(dialog.h());
                            // The chosen name is compared, ignoring case, with each code's
                            // uncapitalized display name, so capitalize() does not break the
                            // match. English resolves when "en" is in the array. A name that
                            // matches no code saves nothing and shows no restart dialog.
                            for (String languageCode : languageCodes) {
                                String[] arr = languageCode.split("-");
                                Locale mLocale;
                                if (arr.length > 1) {
                                    mLocale = new Locale(arr[0], arr[1]);
                                } else {
                                    mLocale = new Locale(languageCode);
                                }
                                if (selectedLang.equalsIgnoreCase(mLocale.getDisplayName(mLocale))) {

                                    ContextHelper.setLanguageCode(k(), languageCode);
                                    showRestartDialog();
                                    return;
                                }
                            }

                        }
                    }
                }).c();
    }

    private void showRestartDialog() {
        MaterialDialog initDialog = new MaterialDialog.Builder(k())
                .b(R.string.msg_restart_to_change_config)
                .a(false)
                .b(false)
                .c();
        // After three seconds the dialog is closed, the ongoing notification (if its toggle is on)
        // and the widgets are redrawn, and MainActivity is started again.
        new Handler().postDelayed(() -> {
            initDialog.dismiss();

            if (ongoingNotificationToggle.isChecked()) {
                NotificationHelper.showOngoingNotification(k());
            }
            AppUtils.refreshWidgets(k());

            Intent mStartActivity = new Intent(k(), MainActivity.class);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // CLEAR_TASK only takes effect together with NEW_TASK; it finishes the activities in
            // the current task before the new one starts.
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            k().startActivity(mStartActivity);
        }, 3000);
    }

    @SuppressLint("CheckResult")
    void showLanguageSettings() {
        // Combines the SIM and IP country sources. The predicate drops empty codes and "US" is
        // given as a default value. Each result opens showLanguageDialog, and an error opens it
        // with "US".
        g_2.a(getCountryCodeFromSim(),
                getCountryCodeByIp())
                .a(s -> !TextUtils.isEmpty(s))
                .b("US")
                .b(a.b.i.a_2.b())
                .a(a.b.a.b.a_2.a())
                .a(s -> showLanguageDialog(s), throwable -> showLanguageDialog("US"));
    }

    public g_2<String> getCountryCodeByIp() {
        return g_2.a((i_2<String>) e -> {
            try {
                // A non-empty cached code is passed on at once and no request is made.
                String countryCode = SharedPreference.getString(k(), "KEY_COUNTRY_CODE_BY_IP", "");
                if (!countryCode.isEmpty()) {
                    e.a(countryCode);
                    e.J_();
                    return;
                }
            } catch (Exception ignore) {
                // If reading the cache throws, an empty code is passed, which showLanguageSettings
                // filters out.
                e.a("");
                e.J_();
                return;
            }
            try {
                // Only non-empty responses are cached, and they are stored as received while the
                // value passed on is lower-cased. A later call passes the cached text without
                // lower-casing it.
                String result = new HttpHelper().getResponse("http://gsp1.apple.com/pep/gcc");
                if (result != null && !result.isEmpty()) {
                    SharedPreference.setString(k(), "KEY_COUNTRY_CODE_BY_IP", result);
                }
                // When the request throws or returns null, the catch leaves this source with no
                // value before e.J_().
                e.a(result.toLowerCase());
            } catch (Exception ignore) {
            }
            e.J_();
        });
    }

    private g_2<String> getCountryCodeFromSim() {
        return g_2.a((i_2<String>) e -> {
            try {
                TelephonyManager tm = (TelephonyManager) k().getSystemService(Context.TELEPHONY_SERVICE);
                String simCountry = tm.getSimCountryIso();
                if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                    // Lower-cased with Locale.US so the result does not depend on the device
                    // locale's case rules.
                    e.a(simCountry.toLowerCase(Locale.US));
                } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    String networkCountry = tm.getNetworkCountryIso();
                    if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                        e.a(networkCountry.toLowerCase(Locale.US));
                    }
                }
            } catch (Exception e2) {
                e.a("");
            }
            // Reached on every path, including when no code was found and nothing was passed.
            e.J_();
        });
    }

    private void closeDrawer() {
        // Does nothing until setUp has stored a layout.
        if (drawerLayout != null) {
            drawerLayout.i(drawerView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llHome:
                // selectItem already calls drawerLayout.i when isClose is true, so closeDrawer
                // repeats that call.
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                ShareHelper.openFullVersion(k());
                break;
            case R.id.llShare:
                closeDrawer();
                ShareHelper.shareApp(m());
                break;
            case R.id.llRate:
                closeDrawer();
                AppUtils.rateApp(k());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                ShareHelper.openMoreApps(k());
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                if (k() instanceof MainActivity) {
                    ((MainActivity) k()).openWeatherRadar();
                }

                break;
            case R.id.ll_languages_settings:
                closeDrawer();
                showLanguageSettings();
                break;
            case R.id.ll_report_problem:
                closeDrawer();
                ShareHelper.reportProblem(k());
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(k(), AppWidgetsGuideActivity.class));
                break;
            case R.id.llLocation:
                closeDrawer();
                // Locks the drawer closed while position 0 is shown. drawerLayout is used directly
                // here, so setUp must have run before this row is tapped.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.iv_auto_start_description:
                // The only row that leaves the drawer open.
                showAutoStartDescription();
                break;
        }
    }

    private void showAutoStartDescription() {
        new MaterialDialog.Builder(k())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it)
                .build()
                .show();
    }

    public void setUp(int fragmentId, DrawerLayout drawerL, Toolbar toolbar) {
        // The drawer view is looked up by fragmentId in m(); the view and the layout go into
        // static fields used by closeDrawer, selectItem and onClick.
        drawerView = m().findViewById(fragmentId);
        drawerLayout = drawerL;

        // Both overridden callbacks return early when s() is false. a(View) also persists
        // navigation_drawer_learned the first time it gets past that check, and both then call
        // m().d().
        drawerToggle = new ActionBarDrawerToggle(m(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void b(View drawerView) {
                super.b(drawerView);
                if (!NavigationDrawerFragment.this.s()) {
                    return;
                }
                NavigationDrawerFragment.this.m().d();
            }

            @Override
            public void a(View drawerView) {
                super.a(drawerView);
                if (!NavigationDrawerFragment.this.s()) {
                    return;
                }
                if (!drawerLearned) {
                    drawerLearned = true;
                    PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.m())
                            .edit()
                            .putBoolean("navigation_drawer_learned", true)
                            .apply();
                }


                NavigationDrawerFragment.this.m().d();
            }
        };


        // Deferred with View.post, so the two toggle calls run later on the UI thread rather than
        // inside setUp. The runnable reads the static drawerToggle, which is the one made by the
        // latest setUp.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.a(false);
                drawerToggle.a();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement NavigationDrawerCallbacks; otherwise a ClassCastException with a
        // clearer message is thrown.
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void d() {
        super.d();
        // After this, selectItem no longer reports to the activity.
        callbacks = null;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean a(MenuItem item) {
        // The drawer toggle gets the item first; this uses the static drawerToggle, which exists
        // only after setUp.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }


        return super.a(item);
    }

    /**
     * Records the position for e(Bundle), closes the drawer only when isClose is true and a layout
     * exists, then reports to the host if one is attached.
     */
    public void selectItem(int position, boolean isClose) {
        selectedPosition = position;
        if (drawerLayout != null && isClose) {
            drawerLayout.i(drawerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @OnClick(R.id.btCloseAutoBackup)
    public void onViewClicked() {
        // Opens the auto-start settings with the activity's autoStartManager, so the host must be
        // a MainActivity.
        AutoStartHelper.openAutoStartSettings(k(), ((MainActivity) k()).autoStartManager);
    }

    @Override
    public void onSettingChanged(boolean isUpdate, String key) {
        // Mirroring the state under the flag keeps onLockScreenToggled from saving, asking for
        // permission or starting the service again; the flag is cleared right after in case the
        // state was already equal.
        suppressToggleEvents = true;
        lockScreenToggle.setChecked(isUpdate);
        suppressToggleEvents = false;
        pendingKey = key;
    }

    @Override
    public void onDistanceUnitUpdated() {
        super.onDistanceUnitUpdated();
    }

    @Override
    public void onTemperatureUnitUpdated() {
        super.onTemperatureUnitUpdated();
        // If this changes the state after ignoreCheckChanges is false, onTemperatureToggled
        // re-saves the same value and refreshes the notification, widgets and weatherRefresher
        // again.
        temperatureToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", m())));
    }

    @Override
    public void onTimeFormatUpdated() {
        super.onTimeFormatUpdated();
        // As with the temperature toggle, a changed state after startup runs onTimeFormatToggled,
        // which re-saves the stored value and refreshes again.
        timeFormatToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", m())));
    }

    /**
     * Implemented by the host activity, as checked in onAttach; onClick passes 1 for the home row
     * and 0 for the location row.
     */
    public static interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }


}
