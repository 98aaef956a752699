/*
 * Drives MainActivity under Robolectric with native graphics. Each test launches it from a
 * launcher intent with test extras and checks what home shows: the selected address and its
 * weather, the background chosen for the conditions, and the splash and loading views. It also
 * checks permission and settings requests, back and exit handling, and EventBus events. Addresses
 * and weather are seeded before launch. launch keeps the controller and activity in fields that
 * tearDown uses to shut down whatever is still alive. Weather arrives asynchronously, so checks on
 * loaded content poll with TestSupport.waitFor, and background checks compare pixel colours.
 */
package com.tech.weatherlive.ui.home.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.eldatro.weatherlive.pro.R;
import com.google.gson.Gson;
import com.tech.weatherlive.TestSupport;
import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.services.LocationService;
import com.tech.weatherlive.services.ServiceJobs;
import com.tech.weatherlive.ui.locations.manager.ManagerLocationsActivity;
import com.tech.weatherlive.ui.widget_guide.AppWidgetSettingActivity;
import com.tech.weatherlive.utils.Constants;
import com.techteam.lib.LibManager;
import com.techteam.weathersdk.WeatherSdk;
import com.techteam.weathersdk.data.WeatherRepository;
import com.techteam.weathersdk.events.ActionEvent;
import com.techteam.weathersdk.events.MessageEvent;
import com.techteam.weathersdk.models.Address;
import com.techteam.weathersdk.models.weather.WeatherEntity;
import com.utilities.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's jobs, run through MainActivity, its presenter and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Controller of the latest launch; tests that relaunch replace it after destroying the
     * previous activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        TestSupport.useStandInServer();
        // Static flag, reset before each test because the exit test sets it to true and the change
        // would otherwise carry over.
        MainConfig.skipExitDialog = false;
        // Resets the exit confirmation, so each test starts with the exit dialog unanswered.
        LibManager.setExitConfirmed(false);
    }

    @After
    public void tearDown() {
        // Some tests destroy the activity themselves, so lifecycle calls are made only on an
        // activity that is still alive.
        if (controller != null && !controller.get().isDestroyed()) controller.pause().stop().destroy();
        // Glide keeps a process-wide instance; tearing it down keeps it from carrying into the
        // next test.
        Glide.tearDown();
    }

    private void launch(Intent extras) {
        // A MAIN/LAUNCHER intent, as a launcher would send it, with the test's extras merged in;
        // setup() then takes the activity through create, start and resume until it is visible.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(TestSupport.context(), MainActivity.class.getName()).putExtras(extras);
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Waits until the home background shows the colour of the given drawable. */
    private void waitForBackground(int drawable) {
        // The expected colour is read at (32,32) of the resource, but the check reads (10,10) of
        // the shown bitmap, so it relies on each background having one colour at both points.
        int expected = BitmapFactory.decodeResource(activity.getResources(), drawable).getPixel(32, 32);
        ImageView background = activity.findViewById(R.id.ivHome);
        // Anything other than a BitmapDrawable, or a bitmap of another colour, keeps the wait
        // going.
        TestSupport.waitFor(() -> background.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(10, 10) == expected);
    }

    /** Runs the drawer's slide: Robolectric moves it only when the window is drawn. */
    private void settleDrawer() {
        View root = activity.getWindow().getDecorView();
        // A bitmap the size of the decor view; each round draws the window into it, which is what
        // makes Robolectric move the drawer.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Ten rounds of 100 ms give the slide one second of simulated time.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            root.draw(canvas);
        }
    }

    /** Back on home, then the given button of the exit dialog; true when home then finishes. */
    private boolean backAndAnswerExitDialog(int button) {
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idles half a second after the click, so a finish that is posted rather than immediate
        // has time to happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity.isFinishing();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setNetwork(boolean on) {
        // A connected Wi-Fi network when on; null leaves no active network.
        shadowOf(TestSupport.context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }

    @Test
    public void launchShowsTheStoredSelectionWithItsWeather() {
        TestSupport.saveAddress("Paris", 48.8566, 2.3522);
        Address newYork = TestSupport.saveAddress("New York", 40.7128, -74.006);
        new AppSettings(TestSupport.context()).setSelectedAddressId(newYork.getId());

        launch(new Intent());
        assertEquals(View.VISIBLE, visibility(R.id.rl_splash));
        assertEquals(View.VISIBLE, visibility(R.id.ivLocation));
        // The drawer width is 80% of the screen width, computed in integers, e.g. 1080 px gives
        // 864.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels * 8 / 10,
                activity.findViewById(R.id.navigation_drawer).getLayoutParams().width);
        assertEquals(activity.getString(R.string.tab_today), ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).getText());
        // Launch turns daily weather news on, though the test set nothing before it.
        assertTrue(new AppSettings(activity).isDailyWeatherNewsEnabled());

        TestSupport.waitFor(() -> visibility(R.id.progress_loading) == View.GONE);
        waitForBackground(R.drawable.bg_clear_day);
        assertEquals("New York", text(R.id.tvTitle));
        assertEquals("Partly Cloudy", text(R.id.tv_summary));
        assertEquals(View.GONE, visibility(R.id.tv_no_data));
        // Idling for SPLASH_MS hides the splash, which was still shown while weather loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainConfig.SPLASH_MS));
        assertEquals(View.GONE, visibility(R.id.rl_splash));
    }

    @Test
    public void launchIntentSelectsItsAddressAndOpensWidgetSettings() {
        TestSupport.saveAddress("Paris", 48.8566, 2.3522);
        Address tokyo = TestSupport.saveAddress("Tokyo", 35.6762, 139.6503);

        launch(new Intent().putExtra(Constants.ADDRESS_ID, tokyo.getId())
                .putExtra(Constants.OPEN_WIDGET_SETTINGS, true));
        // OPEN_WIDGET_SETTINGS starts AppWidgetSettingActivity at launch, before the weather has
        // loaded.
        assertEquals(AppWidgetSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The ADDRESS_ID extra selects Tokyo over Paris, the first saved address.
        waitForBackground(R.drawable.bg_clear_night);
        assertEquals("Tokyo", text(R.id.tvTitle));
        assertEquals("Clear", text(R.id.tv_summary));
    }

    @Test
    public void withNoSavedAddressHomeShowsNoDataAndAsksForLocation() {
        launch(new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, visibility(R.id.tv_no_data));
        assertEquals("", text(R.id.tvTitle));
        // With no address, launch asks for location permission with request code 1004, the same
        // code the location button uses.
        assertEquals(1004, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void unknownSelectionFallsBackToTheFirstAddressAndNoWeatherShowsNoData() {
        // The current location at 0.5,0.5 is saved first. Selection 99 matches no address, so the
        // first one, the current location, becomes selected and stored.
        Address current = WeatherRepository.of(TestSupport.context()).saveCurrentLocation(0.5, 0.5);
        TestSupport.saveAddress("Paris", 48.8566, 2.3522);
        new AppSettings(TestSupport.context()).setSelectedAddressId(99);
        // With current location off, the location button is INVISIBLE.
        new AppSettings(TestSupport.context()).setCurrentLocationEnabled(false);

        launch(new Intent());
        TestSupport.waitFor(() -> visibility(R.id.progress_loading) == View.GONE
                && visibility(R.id.tv_no_data) == View.VISIBLE);
        assertEquals(activity.getString(R.string.txt_current_location), text(R.id.tvTitle));
        assertEquals(current.getId(), new AppSettings(activity).getSelectedAddressId());
        assertEquals(View.INVISIBLE, visibility(R.id.ivLocation));
        // With no weather data, bg1 is the background.
        waitForBackground(R.drawable.bg1);
    }

    @Test
    public void titleTapOpensTheLocationsManagerOnlyWithNetwork() {
        TestSupport.saveAddress("Paris", 48.8566, 2.3522);
        // Offline, a title tap only shows the network_not_found toast and starts nothing.
        setNetwork(false);
        launch(new Intent());
        activity.findViewById(R.id.tvTitle).performClick();
        idle();
        assertEquals(activity.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        setNetwork(true);
        activity.findViewById(R.id.tvTitle).performClick();
        idle();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ManagerLocationsActivity.class.getName(), started.intent.getComponent().getClassName());
        // Online, the same tap opens ManagerLocationsActivity for result with code 112.
        assertEquals(112, started.requestCode);
    }

    @Test
    public void locationButtonAsksForWhatIsMissingThenShowsTheCurrentLocation() {
        TestSupport.saveAddress("Tokyo", 35.6762, 139.6503);
        LocationManager locationManager = TestSupport.context().getSystemService(LocationManager.class);
        // Both providers are off, so after permission is granted, the location source settings
        // must be opened.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        launch(new Intent());
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.ivLocation).performClick();
        idle();
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(1004, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A grant result of 0 is PERMISSION_GRANTED, one for each of the two requested
        // permissions.
        activity.onRequestPermissionsResult(1004, asked.requestedPermissions, new int[]{0, 0});
        // Granting starts LocationService and, with providers off, opens the location settings for
        // result 111.
        assertEquals(LocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        ShadowActivity.IntentForResult locationSettings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, locationSettings.intent.getAction());
        assertEquals(111, locationSettings.requestCode);

        // Location is now available but the network is off, so after returning from location
        // settings, the next tap opens the Wi-Fi settings with code 110.
        ServiceJobs.locateDeviceAt(48.8566, 2.3522);
        setNetwork(false);
        shadow.receiveResult(locationSettings.intent, Activity.RESULT_CANCELED, null);
        idle();
        activity.findViewById(R.id.ivLocation).performClick();
        idle();
        ShadowActivity.IntentForResult wifiSettings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifiSettings.intent.getAction());
        assertEquals(110, wifiSettings.requestCode);

        setNetwork(true);
        shadow.receiveResult(wifiSettings.intent, Activity.RESULT_CANCELED, null);
        // With the network back and Wi-Fi settings returned, the current location's weather loads:
        // rain background and "Light Rain".
        waitForBackground(R.drawable.bg_rain);
        assertEquals(activity.getString(R.string.txt_current_location), text(R.id.tvTitle));
        assertEquals("Light Rain", text(R.id.tv_summary));
    }

    @Test
    public void backWaitsForLoadingThenPopsClosesTheDrawerAndLeavesOnceConfirmed() throws Exception {
        TestSupport.saveAddress("Paris", 48.8566, 2.3522);
        // Port 0 binds a free local port. The server never answers, so loading stays visible and
        // back must not finish. After the socket is closed, the test waits for loading to hide.
        try (ServerSocket silent = new ServerSocket(0)) {
            TestSupport.pointServerAt("http://127.0.0.1:" + silent.getLocalPort() + "/");
            launch(new Intent());
            assertEquals(View.VISIBLE, visibility(R.id.progress_loading));
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
        }
        TestSupport.waitFor(() -> visibility(R.id.progress_loading) == View.GONE);

        // An extra back-stack entry, so the first back pops it instead of closing the drawer or
        // exiting.
        activity.getSupportFragmentManager().beginTransaction().add(new Fragment(), "extra").addToBackStack(null).commit();
        idle();
        View page = activity.findViewById(R.id.tv_summary);
        activity.onBackPressed();
        idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // The summary view found after the pop is a different instance, so popping rebuilds the
        // page.
        assertNotSame(page, activity.findViewById(R.id.tv_summary));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation; back must close it, which settleDrawer lets finish, and must
        // show no exit dialog.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        settleDrawer();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With nothing left to pop or close, back shows the exit dialog, and the positive button
        // finishes home.
        assertTrue(backAndAnswerExitDialog(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void exitFollowsTheDialogTheSkipFlagAndTheFinishSetting() {
        launch(new Intent());
        // The negative button keeps home open. Each later case relaunches, so every answer is
        // checked on a fresh activity.
        assertFalse(backAndAnswerExitDialog(DialogInterface.BUTTON_NEGATIVE));
        controller.pause().stop().destroy();
        launch(new Intent());
        assertTrue(backAndAnswerExitDialog(DialogInterface.BUTTON_POSITIVE));

        controller.pause().stop().destroy();
        launch(new Intent());
        // skipExitDialog bypasses the dialog. finish_on_back false then moves the task back, and
        // true finishes the activity.
        MainConfig.skipExitDialog = true;
        PreferenceUtils.putBoolean(activity, "finish_on_back", false);
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());

        PreferenceUtils.putBoolean(activity, "finish_on_back", true);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eventsToggleTheLocationButtonOpenTheDrawerDarkenFinishAndRecreate() {
        launch(new Intent());
        // Each assertion follows its post without idling, so these events take effect while they
        // are posted on the main thread.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.DISABLE_CURRENT_LOCATION));
        assertEquals(View.INVISIBLE, visibility(R.id.ivLocation));
        EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.ACTIVE_CURRENT_LOCATION));
        assertEquals(View.VISIBLE, visibility(R.id.ivLocation));

        EventBus.getDefault().post(ActionEvent.OPEN_NAV_MENU);
        settleDrawer();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));

        ImageView background = activity.findViewById(R.id.ivHome);
        ColorFilter dark = new PorterDuffColorFilter(activity.getResources().getColor(R.color.dark_overlay), PorterDuff.Mode.SRC_ATOP);
        new AppSettings(activity).setDarkBackgroundEnabled(true);
        // The event re-reads the setting: when it is enabled, this dark SRC_ATOP filter is
        // applied, and when it is disabled, a different filter is left.
        EventBus.getDefault().post(ActionEvent.DARK_BACKGROUND_ENABLE);
        assertEquals(dark, background.getColorFilter());
        new AppSettings(activity).setDarkBackgroundEnabled(false);
        EventBus.getDefault().post(ActionEvent.DARK_BACKGROUND_ENABLE);
        assertNotEquals(dark, background.getColorFilter());

        EventBus.getDefault().post(ActionEvent.FINISH_APP);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        launch(new Intent());
        // RECREATE_APP starts MainActivity with FLAG_ACTIVITY_CLEAR_TASK and finishes the current
        // one.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.RECREATE_APP));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selectingAnotherAddressRetitlesAndReBackgroundsHome() throws Exception {
        TestSupport.saveAddress("Paris", 48.8566, 2.3522);
        Address tokyo = TestSupport.saveAddress("Tokyo", 35.6762, 139.6503);
        // Tokyo's weather is fetched and stored before launch, so selecting Tokyo has data ready
        // while Paris, the default first address, loads rain.
        String tokyoWeather = WeatherSdk.httpGet(TestSupport.context(), "weather?lat=35.6762&lng=139.6503");
        WeatherRepository.of(TestSupport.context()).saveWeather(tokyo.getId(), new Gson().fromJson(tokyoWeather, WeatherEntity.class));
        launch(new Intent());
        waitForBackground(R.drawable.bg_rain);

        RecyclerView rows = activity.findViewById(R.id.rv_address);
        // Position 1 is Tokyo, the second address saved.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitForBackground(R.drawable.bg_clear_night);
        assertEquals("Tokyo", text(R.id.tvTitle));
        assertEquals("Clear", text(R.id.tv_summary));
        // Changing the address returns the pager to its first page.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void resumeLeavesTheBannerSpaceEmptyWhenNoAdLoads() {
        launch(new Intent());
        // Pausing and resuming runs the resume path again; no ad loads, so the banner container
        // stays empty.
        controller.pause().resume();
        idle();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.rl_banner_bottom)).getChildCount());
    }
}
