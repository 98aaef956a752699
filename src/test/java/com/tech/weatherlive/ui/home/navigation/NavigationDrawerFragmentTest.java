/*
 * Drives the navigation drawer inside a fully set-up MainActivity under Robolectric and checks
 * what its rows, toggles, items and dialogs show and start. Each test saves addresses or settings
 * through TestSupport and AppSettings before launching, then clicks views and advances the main
 * looper with settle, so posted and delayed work runs before any assertion. The helpers read
 * results back from the view tree, from the shadow AlarmManager and NotificationManager, and from
 * icon warning events collected over EventBus. restart relaunches with the intent the finishing
 * activity started, so anything applied through that relaunch is checked on a fresh instance.
 */
package com.tech.weatherlive.ui.home.navigation;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.AppConfig;
import com.tech.weatherlive.TestSupport;
import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.services.OnGoingNotificationService;
import com.tech.weatherlive.ui.home.main.MainActivity;
import com.tech.weatherlive.ui.home.main.MainConfig;
import com.tech.weatherlive.ui.home.navigation.unitsetting.UnitSettingsDialogFragment;
import com.tech.weatherlive.ui.locations.manager.ManagerLocationsActivity;
import com.tech.weatherlive.ui.radar.RadarActivity;
import com.techteam.weathersdk.data.WeatherRepository;
import com.techteam.weathersdk.event.IconWarningEvent;
import com.techteam.weathersdk.event.IconWarningType;
import com.techteam.weathersdk.models.Address;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.tech.weatherlive.TestSupport.context;
import static com.tech.weatherlive.TestSupport.saveAddress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer as MainActivity hosts it, with its real presenter and the stand-in weather server. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {
    /**
     * Holds every IconWarningEvent type received while the test is registered, oldest first;
     * lastIcon reads the newest, so assertions see only the state left by the latest click.
     */
    private final List<IconWarningType> icons = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private NavigationDrawerFragment drawer;

    @Before
    public void setUp() {
        // MainConfig.isRated is static and outlives a single test in the same JVM, so it is reset
        // here and each test starts from the same value whatever an earlier test left.
        MainConfig.isRated = false;
        TestSupport.useStandInServer();
        // Registering before any launch means events posted during activity setup are collected as
        // well; tearDown unregisters, so the bus stops delivering to a finished test instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Skips the lifecycle teardown when the current activity is already destroyed, so it is
        // never driven through destroy twice.
        if (!activity.isDestroyed()) controller.pause().stop().destroy();
        // Glide keeps a process-wide singleton; tearing it down stops image loads from one test
        // reaching the next.
        Glide.tearDown();
    }

    @Subscribe
    public void onIconWarning(IconWarningEvent event) {
        icons.add(event.type);
    }

    private void launch(Intent intent) {
        // setup() runs create through resume and makes the window visible, so the drawer fragment
        // is attached and has a view by the time it is looked up; a null intent is passed straight
        // through.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        drawer = (NavigationDrawerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Lets the presenter's posted loads run before the caller asserts anything about the rows.
        settle();
    }

    /** The restart that RECREATE_APP asks for. */
    private void restart() {
        // getNextStartedActivity removes the intent from the shadow's queue, so each intent the
        // activity started can be replayed only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        // The old instance is torn down before the relaunch, so two MainActivity instances never
        // run together and controller, activity and drawer all end up pointing at the new one.
        controller.pause().stop().destroy();
        launch(intent);
    }

    private static void settle() {
        // Advances the paused main looper's clock by one second and runs every task due in that
        // window, delayed ones included; anything due later stays queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View view(int id) {
        return drawer.getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        settle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String title() {
        return text(activity.findViewById(R.id.toolbar), R.id.tvTitle);
    }

    private View row(int position) {
        // getChildAt reads laid-out children rather than adapter items, so only rows currently
        // shown are seen, and past the last child it returns null.
        return ((RecyclerView) view(R.id.rv_address)).getChildAt(position);
    }

    /** "name temperature" of each row shown. */
    private String rows() {
        List<String> rows = new ArrayList<>();
        // Stops at the first null child; two shown rows give, for example, "Paris 12°C, Cairo --".
        for (int i = 0; row(i) != null; i++) {
            rows.add(text(row(i), R.id.tv_address_name) + " " + text(row(i), R.id.tv_temperature_nav));
        }
        return String.join(", ", rows);
    }

    private void openDrawer() {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
    }

    /** Lets a closing slide finish first. */
    private boolean drawerOpen() {
        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        layout.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        return layout.isDrawerOpen(GravityCompat.START);
    }

    private ToggleButton toggle(int id) {
        return (ToggleButton) view(id);
    }

    private static String alarms() {
        StringBuilder actions = new StringBuilder();
        // Each alarm's PendingIntent is read back through its shadow to get the saved intent's
        // action; actions are joined with trailing spaces, so tests check them with contains.
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) context().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            actions.append(shadowOf(alarm.operation).getSavedIntent().getAction()).append(' ');
        }
        return actions.toString();
    }

    private static void pick(MaterialDialog dialog, int item) {
        // Settling first lets the list dialog lay out its RecyclerView;
        // findViewHolderForAdapterPosition returns null for an item that is not laid out. The
        // second settle runs the callbacks the choice posts.
        settle();
        dialog.getRecyclerView().findViewHolderForAdapterPosition(item).itemView.performClick();
        settle();
    }

    @Test
    public void rowsShowEachAddressWithItsWeatherAndMoreShowsAll() {
        // A current location saved at these coordinates becomes the first row, labelled "Current
        // location", ahead of the three saved addresses.
        WeatherRepository.of(context()).saveCurrentLocation(48.8566, 2.3522);
        saveAddress("Cairo", 30.0444, 31.2357);
        saveAddress("Reykjavik", 64.1466, -21.9426);
        saveAddress("Tokyo", 35.6762, 139.6503);
        launch(null);
        // Only the first row gets a temperature from the server here; the others show "--". Before
        // More, three of the four entries are shown and Tokyo is left out.
        TestSupport.waitFor(() -> rows().startsWith("Current location 12°C"));
        assertEquals("Current location 12°C, Cairo --, Reykjavik --", rows());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_current_location).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.iv_current_location).getVisibility());
        ImageView icon = row(0).findViewById(R.id.iv_icon_weather);
        // getCreatedFromResId tells which drawable resource the icon was built from, so the first
        // row must show the rain icon.
        assertEquals(R.drawable.ic_rain, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The same view expands and collapses the list, and its label flips between "Less" and
        // "More".
        click(R.id.lnl_more);
        assertEquals("Current location 12°C, Cairo --, Reykjavik --, Tokyo --", rows());
        assertEquals("Less", text(drawer.getView(), R.id.tv_more));
        click(R.id.lnl_more);
        assertEquals("Current location 12°C, Cairo --, Reykjavik --", rows());
        assertEquals("More", text(drawer.getView(), R.id.tv_more));
    }

    @Test
    public void intentHomeAndRowTapSelectTheAddress() {
        Address paris = saveAddress("Paris", 48.8566, 2.3522);
        Address cairo = saveAddress("Cairo", 30.0444, 31.2357);
        // The ADDRESS_ID extra selects Cairo at launch even though Paris was saved first.
        launch(new Intent(context(), MainActivity.class).putExtra("ADDRESS_ID", cairo.getId()));
        TestSupport.waitFor(() -> rows().contains("33°C"));
        assertEquals("Cairo", title());
        assertEquals(cairo.getId(), drawer.getPresenter().getSelectedAddressId());

        // Home selects the first saved address, Paris, and the toolbar title follows.
        click(R.id.lnl_home);
        assertEquals("Paris", title());
        assertEquals(paris.getId(), drawer.getPresenter().getSelectedAddressId());

        openDrawer();
        // With no current location saved, row 0 is Paris and row 1 is Cairo; tapping a row closes
        // the drawer and selects that address.
        row(1).performClick();
        settle();
        assertFalse(drawerOpen());
        assertEquals("Cairo", title());
        assertEquals(cairo.getId(), drawer.getPresenter().getSelectedAddressId());
    }

    @Test
    public void togglesStartFromTheSavedSettingsAndActOnChanges() {
        // Both settings are written before launch, so their toggles must read the saved values
        // when the drawer is created.
        AppSettings settings = new AppSettings(context());
        settings.setLockScreenEnabled(true);
        settings.setDarkBackgroundEnabled(true);
        saveAddress("Paris", 48.8566, 2.3522);
        launch(null);
        TestSupport.waitFor(() -> rows().equals("Paris 12°C"));
        ImageView home = activity.findViewById(R.id.ivHome);
        // The filter is built from the same colour and mode, so assertEquals on
        // PorterDuffColorFilter matches the filter the home image carries when the dark background
        // is on.
        ColorFilter dark = new PorterDuffColorFilter(activity.getResources().getColor(R.color.dark_overlay), PorterDuff.Mode.SRC_ATOP);
        assertTrue(toggle(R.id.tg_lock_screen).isChecked() && toggle(R.id.tg_dark_background).isChecked());
        // The test never turns daily weather news on, yet its toggle starts checked and its alarm
        // is already scheduled.
        assertTrue(toggle(R.id.tg_daily_weather_news).isChecked() && alarms().contains("WEATHER_NEWS"));
        // The daily notification toggle stays disabled while the ongoing notification is off;
        // turning ongoing on below enables it.
        assertFalse(toggle(R.id.tg_daily_notification).isEnabled());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_dark_background).getVisibility());
        assertEquals(dark, home.getColorFilter());

        click(R.id.tg_dark_background);
        assertFalse(settings.isDarkBackgroundEnabled());
        assertEquals(View.GONE, row(0).findViewById(R.id.iv_dark_background).getVisibility());
        assertFalse(dark.equals(home.getColorFilter()));

        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        click(R.id.tg_notifi_ongoing);
        assertTrue(settings.isOngoingNotificationEnabled() && toggle(R.id.tg_daily_notification).isEnabled());
        // Runs the ongoing notification service's work directly with an empty intent; the posted
        // notification's title is the selected address's name.
        TestSupport.runWork(Robolectric.buildService(OnGoingNotificationService.class).create().get(), new Intent());
        assertEquals("Paris", shadowOf(shadowOf(notifications).getNotification(OnGoingNotificationService.NOTIFICATION_ID)).getContentTitle());

        click(R.id.tg_daily_notification);
        assertTrue(settings.isDailyNotificationEnabled() && alarms().contains("DAILY_NOTIFICATION"));
        // The second click turns daily notification off again, then weather news is turned off;
        // both settings and both alarms must be gone.
        click(R.id.tg_daily_notification);
        click(R.id.tg_daily_weather_news);
        assertFalse(settings.isDailyNotificationEnabled() || settings.isDailyWeatherNewsEnabled());
        assertFalse(alarms().contains("DAILY_NOTIFICATION") || alarms().contains("WEATHER_NEWS"));

        // Turning the ongoing notification off removes its notification and disables the daily
        // notification toggle again.
        click(R.id.tg_notifi_ongoing);
        click(R.id.tg_lock_screen);
        assertFalse(settings.isOngoingNotificationEnabled() || settings.isLockScreenEnabled());
        assertNull(shadowOf(notifications).getNotification(OnGoingNotificationService.NOTIFICATION_ID));
        assertFalse(toggle(R.id.tg_daily_notification).isEnabled());
    }

    private IconWarningType lastIcon() {
        return icons.get(icons.size() - 1);
    }

    @Test
    public void autoStartWarningFollowsTheBackgroundFeaturesAndThePhone() {
        // With the default manufacturer, turning lock screen on leaves the banner hidden and the
        // last event asks to hide the icon warning.
        launch(null);
        View banner = view(R.id.rl_auto_start_manager);
        click(R.id.tg_lock_screen);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(IconWarningType.HIDE_ICON_WARNING, lastIcon());
        click(R.id.iv_auto_start_info);
        assertEquals(activity.getString(R.string.lbl_enable_auto_start_content),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());

        // From here on, Build.MANUFACTURER reports this value for the rest of the test.
        ShadowBuild.setManufacturer("Xiaomi");
        // Lock screen was on, so this click turns it off and the banner stays hidden; the next
        // click turns it back on and the banner appears.
        click(R.id.tg_lock_screen);
        assertEquals(View.GONE, banner.getVisibility());
        click(R.id.tg_lock_screen);
        assertEquals(View.VISIBLE, banner.getVisibility());
        click(R.id.ll_auto_start_manager);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(IconWarningType.HIDE_ICON_WARNING, lastIcon());
        assertTrue(shadowOf(activity).getNextStartedActivity().toUri(0).contains("com.miui.securitycenter"));

        // Once confirmed, turning lock screen off and on again no longer shows the banner, yet the
        // last event now asks to show the icon warning.
        click(R.id.tg_lock_screen);
        click(R.id.tg_lock_screen);
        assertEquals(IconWarningType.SHOW_ICON_WARNING, lastIcon());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void itemsCloseTheDrawerAndStartTheirIntents() {
        launch(null);
        assertEquals("Version 1.0", text(drawer.getView(), R.id.tv_version));
        // items and intents are paired by index; each string must occur in the URI of the intent
        // the matching item starts.
        int[] items = {R.id.lnl_share, R.id.lnl_report_problem, R.id.lnl_more_app, R.id.lnl_get_full_version,
                R.id.fr_weather_site, R.id.lnl_weather_widgets, R.id.lnl_rate};
        String[] intents = {"CHOOSER", "mailto:", "market://search", "market://details?id=com.eldatro.weatherlive.pro",
                "https://www.example.com/weather", "AppWidgetsGuideActivity", "market://details"};
        for (int i = 0; i < items.length; i++) {
            // Every item click closes the drawer, so it is reopened for each one.
            openDrawer();
            click(items[i]);
            assertFalse(drawerOpen());
            // toUri(0) flattens action, data, component and extras into one string, so one
            // contains check covers a chooser action, a scheme, a store query or a component class
            // name alike.
            String started = shadowOf(activity).getNextStartedActivity().toUri(0);
            assertTrue(started, started.contains(intents[i]));
        }

        controller.pause().stop().destroy();
        // IS_FULL_VERSION is static and read during launch; the finally block puts it back even if
        // launch throws, so later tests still see false.
        AppConfig.IS_FULL_VERSION = true;
        try {
            launch(null);
        } finally {
            AppConfig.IS_FULL_VERSION = false;
        }
        // A full-version build hides both the rate item and the get-full-version item.
        assertEquals(View.GONE, view(R.id.lnl_rate).getVisibility());
        assertEquals(View.GONE, view(R.id.lnl_get_full_version).getVisibility());
    }

    @Test
    public void unitChosenInItsDialogIsSavedAndShownByRowsAndHome() {
        saveAddress("Paris", 48.8566, 2.3522);
        launch(null);
        TestSupport.waitFor(() -> rows().equals("Paris 12°C"));
        // Home leaves the screen within the dialog's delay: nothing is shown, and nothing throws.
        view(R.id.lnl_unit_settings).performClick();
        // Stopping before settling makes the dialog's delayed show come due while home is not
        // visible.
        controller.pause().stop();
        settle();
        controller.start().resume();
        // No fragment under the "dialog" tag means the delayed show added nothing.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        // Two taps 100 ms apart show one dialog.
        view(R.id.lnl_unit_settings).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The second tap lands before the first one's delayed show has run; click then settles,
        // and only one UnitSettingsDialogFragment may exist.
        click(R.id.lnl_unit_settings);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UnitSettingsDialogFragment).count());
        // Item 1 of the unit dialog is Fahrenheit, as the saved setting checked next confirms.
        pick((MaterialDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog(), 1);
        assertTrue(new AppSettings(context()).isFahrenheit());
        // The unit shows after the relaunch: 12°C becomes 12 × 9/5 + 32 = 53.6, shown as 54°F in
        // both the drawer row and home.
        restart();
        assertEquals("Paris 54°F", rows());
        assertEquals("54°F", text(activity.findViewById(R.id.pager), R.id.tv_temperature));
    }

    /** Picks a language, restarts home and waits for the drawer's row: then home's tab, the row and the ongoing notification. */
    private String pickLanguage(int item, String currentLocation) {
        click(R.id.lnl_languages_settings);
        pick((MaterialDialog) ShadowDialog.getLatestDialog(), item);
        restart();
        // The current location label is passed in because the row shows it in the picked language.
        TestSupport.waitFor(() -> rows().equals(currentLocation + " 12°C"));
        TestSupport.runWork(Robolectric.buildService(OnGoingNotificationService.class).create().get(), new Intent());
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Joins home's first tab text, the rows and the ongoing notification title with ", ", so
        // one string covers all three places a language shows.
        return ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).getText() + ", " + rows() + ", "
                + shadowOf(shadowOf(notifications).getNotification(OnGoingNotificationService.NOTIFICATION_ID)).getContentTitle();
    }

    @Test
    public void languagePickedIsSavedAndAppliedAfterTheRestart() {
        WeatherRepository.of(context()).saveCurrentLocation(48.8566, 2.3522);
        // The ongoing notification is turned on so pickLanguage has a notification title to read.
        new AppSettings(context()).setOngoingNotificationEnabled(true);
        launch(null);
        // Item 1 is French: the tab, the row and the notification all switch, and the choice is
        // saved as "fr".
        assertEquals("Aujourd'hui, Position actuelle 12°C, Position actuelle", pickLanguage(1, "Position actuelle"));
        assertEquals("fr", new AppSettings(context()).getLanguage());
        // The relaunched activity's resources carry the new locale, not just the saved setting.
        assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Item 0 switches back to English, so a second relaunch restores the English labels.
        assertEquals("Today, Current location 12°C, Current location", pickLanguage(0, "Current location"));
    }

    @Test
    public void locationsManagerResultUpdatesTheRowsAndTheSelection() {
        saveAddress("Paris", 48.8566, 2.3522);
        saveAddress("Cairo", 30.0444, 31.2357);
        saveAddress("Reykjavik", 64.1466, -21.9426);
        launch(null);
        TestSupport.waitFor(() -> rows().contains("12°C"));
        // Three addresses fit in the list, so the More view stays hidden.
        assertEquals(View.GONE, view(R.id.lnl_more).getVisibility());
        click(R.id.lnl_location);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // A request started from a fragment has the fragment's index packed into the upper 16 bits
        // by the support library, so the mask keeps only the code the fragment asked for.
        assertEquals(113, request.requestCode & 0xffff);

        // Tokyo is saved after the drawer loaded, so only the manager lists it; clicking position
        // 3, the fourth entry, picks it.
        Address tokyo = saveAddress("Tokyo", 35.6762, 139.6503);
        ManagerLocationsActivity manager = Robolectric.buildActivity(ManagerLocationsActivity.class, request.intent).setup().get();
        ((ListView) manager.findViewById(R.id.lv_locations)).performItemClick(null, 3, 3);
        // Hands the manager's result code and intent back to home as Android would once the
        // manager finishes.
        shadowOf(activity).receiveResult(request.intent, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
        settle();
        // A fourth address now needs the More view, and the picked address becomes the selection.
        assertEquals(View.VISIBLE, view(R.id.lnl_more).getVisibility());
        assertEquals("Tokyo", title());
        assertEquals(tokyo.getId(), drawer.getPresenter().getSelectedAddressId());
    }

    @Test
    public void radarOpensForTheSelectedAddressOnlyWithNetwork() {
        saveAddress("Paris", 48.8566, 2.3522);
        Address cairo = saveAddress("Cairo", 30.0444, 31.2357);
        new AppSettings(context()).setSelectedAddressId(cairo.getId());
        launch(null);
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the app treat the device as offline; the original
        // NetworkInfo is kept so it can be restored.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openDrawer();
        click(R.id.rll_weather_radar);
        assertFalse(drawerOpen());
        assertEquals("Network not found", ShadowToast.getTextOfLatestToast());
        // Offline, the radar click only shows a toast and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(R.id.rll_weather_radar);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(888, request.requestCode & 0xffff);
        // The radar intent carries the selected address, Cairo, not the first saved one; 0 is
        // returned only when the extra is missing.
        assertEquals(cairo.getId(), request.intent.getLongExtra("ADDRESS_ID", 0));

        // Tokyo is saved while the radar is open; the drawer must reload its rows when the radar's
        // result comes back.
        saveAddress("Tokyo", 35.6762, 139.6503);
        RadarActivity radar = Robolectric.buildActivity(RadarActivity.class, request.intent).setup().get();
        radar.finish();
        shadowOf(activity).receiveResult(request.intent, shadowOf(radar).getResultCode(), shadowOf(radar).getResultIntent());
        settle();
        assertTrue(rows(), rows().contains("Tokyo"));
    }
}
