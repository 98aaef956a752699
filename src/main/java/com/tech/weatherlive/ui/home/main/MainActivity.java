/*
 * Hosts the home screen: a drawer layout whose ViewPager shows weather pages for one address, with
 * a title, background image and location icon that follow that address. The presenter drives it
 * through the view callbacks (progress, splash, drawer, settings screens, updateAddress), while
 * EventBus events from elsewhere recreate the activity, toggle the location icon, open the drawer,
 * darken the background or finish it. updateAddress picks a delay, then refreshAddressUi gives the
 * address to the pager adapter and posts updateBackground, so pages, background and no-data text
 * update in that order. Back presses are handled by the progress overlay first, then the fragment
 * back stack, then the drawer, then exit handling, where a shown exit dialog is confirmed by
 * polling.
 */
package com.tech.weatherlive.ui.home.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.tech.weatherlive.AppConfig;
import com.tech.weatherlive.models.eventbus.EventSettings;
import com.tech.weatherlive.models.eventbus.MessageEventSettings;
import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.services.LocationService;
import com.tech.weatherlive.ui.base.mvp.core.view.BaseMvpActivity;
import com.tech.weatherlive.ui.base.mvp.core.view.BasePresenter;
import com.tech.weatherlive.ui.customviews.NonSwipeViewPager;
import com.tech.weatherlive.ui.home.main.adapter.MainPagerAdapter;
import com.tech.weatherlive.ui.home.navigation.NavigationDrawerFragment;
import com.tech.weatherlive.ui.locations.manager.ManagerLocationsActivity;
import com.tech.weatherlive.ui.news.WeatherNewsHelper;
import com.tech.weatherlive.ui.widget_guide.AppWidgetSettingActivity;
import com.tech.weatherlive.utils.Constants;
import com.tech.weatherlive.utils.ImageUtils;
import com.tech.weatherlive.utils.ads.AdLoader;
import com.tech.weatherlive.utils.ads.BannerAdConfig;
import com.tech.weatherlive.utils.state.AppState;
import com.eldatro.weatherlive.pro.R;
import com.techteam.lib.LibManager;
import com.techteam.lib.LocaleHelper;
import com.techteam.weathersdk.events.ActionEvent;
import com.techteam.weathersdk.events.MessageEvent;
import com.techteam.weathersdk.models.Address;
import com.utilities.NetworkUtils2;
import com.utilities.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The presenter type comes from getPresenterClass; the activity is also the MainListener handed to
 * the navigation drawer fragment in setupContent.
 */
public class MainActivity extends BaseMvpActivity<MainContract.MainPresenter>
        implements MainContract.MainView, MainListener {

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.rl_splash)
    RelativeLayout rllSplash;
    @BindView(R.id.ivHome)
    ImageView ivBackGroundHome;
    @BindView(R.id.rl_banner_bottom)
    RelativeLayout rlBannerBottom;
    @BindView(R.id.progress_loading)
    FrameLayout flProgress;
    @BindView(R.id.pager)
    NonSwipeViewPager viewPager;
    @BindView(R.id.smartTabLayout)
    SmartTabLayout smartTabLayout;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    @BindView(R.id.ivLocation)
    ImageView ivLocation;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;


    /**
     * Stays null until setupContent runs; every method that uses it checks for that first.
     */
    private MainPagerAdapter pagerAdapter;
    /**
     * Runs the exit-confirmation polling; it is set to null once exit is confirmed, which is why
     * onDestroy and scheduleExit test it before use.
     */
    private Handler exitHandler = new Handler();


    @Override
    protected Class<? extends BasePresenter> getPresenterClass() {
        return MainConfig.class;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copies the language code of the locale in the current resources into LibManager's shared
        // field.
        LibManager.language = LocaleHelper.getLocale(getResources()).getLanguage();
        AppState.isMainOpened = true;
        // News settings are initialised only when this stored string is missing or empty, since
        // the lookup defaults to "".
        if (PreferenceUtils.getString(this, "com.eldatro.weatherlive.proFLAG_SHOW_WEATHER_NEWS", "").isEmpty()) {
            WeatherNewsHelper.initNewsSetting(this);
        }

    }


    @Override
    public void onInitView() {
        // The splash covers the screen from the start until the presenter calls hideSplash.
        rllSplash.setVisibility(View.VISIBLE);
        ImageUtils.loadImage(this, R.drawable.bg1, ivBackGroundHome);
        // The presenter acts on the launching intent; this is skipped when no presenter is
        // attached.
        if (getPresenter() != null)
            getPresenter().handleIntent(getIntent());
        // Pairs with the unregister in onDestroy; the @Subscribe methods below receive events only
        // after this point.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancels any pending exit poll so it cannot call finish after destruction; exitHandler is
        // already null after a confirmed exit.
        if (exitHandler != null)
            exitHandler.removeCallbacks(exitCheckRunnable);
        super.onDestroy();
    }


    @Override
    public void setupContent() {
        setupToolbar();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        View navigation_drawer = findViewById(R.id.navigation_drawer);
        // The drawer takes 80% of the screen width in integer arithmetic: for 1080 px, (1080 * 8)
        // / 10 = 864 px.
        navigation_drawer.getLayoutParams().width = (width * 8) / 10;
        if (getSupportFragmentManager() != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            // The drawer fragment gets this activity as its listener and the launching intent to
            // handle.
            if (fragment instanceof NavigationDrawerFragment) {
                ((NavigationDrawerFragment) fragment).setMainListener(this);
                ((NavigationDrawerFragment) fragment).handleAddressIntent(getIntent());
            }
        }
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);
        // Keeps up to four pages on each side of the current one alive off screen, so switching
        // tabs does not recreate them.
        viewPager.setOffscreenPageLimit(4);
        // With AppConfig.disablePaging set, swiping is turned off on the NonSwipeViewPager; the
        // tabs still change pages.
        if (AppConfig.disablePaging) {
            viewPager.setPagingEnabled(false);
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Selected and unselected tab text are both white.
        tabLayout.setTabTextColors(Color.WHITE, Color.WHITE);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The tabs take their titles from the pager adapter and select pages through this link.
        tabLayout.setupWithViewPager(viewPager);
        // INVISIBLE rather than GONE keeps the icon's space, so the toolbar layout does not shift
        // when it toggles.
        if (AppSettings.getInstance().isCurrentLocationEnabled()) {
            ivLocation.setVisibility(View.VISIBLE);
        } else {
            ivLocation.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        if (getPresenter() != null)
            getPresenter().onViewStopped();
    }


    private void setupToolbar() {
        if (toolbar != null) {
            // A single-line TextView only scrolls as a marquee while it is selected, so this
            // enables the later switch in marqueeRunnable.
            tvTitle.setSelected(true);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener((v) -> onNavigationClick(v));
            if (getSupportActionBar() != null) {
                // An empty action-bar title leaves tvTitle as the only visible title.
                getSupportActionBar().setTitle("");
            }
        }
    }


    private void onNavigationClick(View v) {
        drawerLayout.openDrawer(GravityCompat.START);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event == null || event.type == null) {
            return;
        }
        switch (event.type) {
            // Restarts the screen in a fresh task: CLEAR_TASK with NEW_TASK removes the existing
            // activities, then this instance finishes.
            case RECREATE_APP:
                Intent i = new Intent(this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                break;
            case DISABLE_CURRENT_LOCATION:
                // Mirrors a change of the current-location setting, as setupContent does at start.
                if (ivLocation != null) ivLocation.setVisibility(View.INVISIBLE);
                break;
            case ACTIVE_CURRENT_LOCATION:
                if (ivLocation != null) ivLocation.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent type) {
        if (type == null) {
            return;
        }
        switch (type) {
            case OPEN_NAV_MENU:
                openNavDrawer();
                break;
            case DARK_BACKGROUND_ENABLE:
                onDarkBackgroundEnabled();
                break;
            case FINISH_APP:
                finish();
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventSettings(MessageEventSettings event) {
        // Only SCROLL_TAB_NOW_TO_TOP is acted on, selecting the first page; updateAddress posts
        // this same event, so this handler also runs after an address change.
        if (event != null && event.event == EventSettings.SCROLL_TAB_NOW_TO_TOP && viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }


    @OnClick(R.id.tvTitle)
    void onClickTitle() {
        // The location manager opens only when a network is available; its result code 112 is only
        // forwarded to the fragments below.
        if (NetworkUtils2.isNetworkAvailable(this)) {
            Intent i = new Intent(this, ManagerLocationsActivity.class);
            startActivityForResult(i, 112);
        } else {
            Toast.makeText(this, R.string.network_not_found, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach every non-null attached fragment before the activity handles its own
        // codes.
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        // 111 and 110 match the requests made in openLocationSettings and openWifiSettings; other
        // codes go only to the fragments.
        if (getPresenter() != null)
            switch (requestCode) {
                case 111:
                    getPresenter().onLocationSettingsResult();
                    break;
                case 110:
                    getPresenter().onWifiSettingsResult();
                    break;
            }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Results for 1004 go to the presenter, and the location service is started whatever
            // the grant results were; a failing startService is only logged.
            case 1004:
                getPresenter().onLocationPermissionsResult(grantResults);
                // START LOCATION SERVICE
                try {
                    startService(new Intent(this, LocationService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    @OnClick(R.id.ivLocation)
    void onClickLocation() {
        if (getPresenter() != null)
            getPresenter().onCurrentLocationClick();
    }


    @Override
    public void hideNavDrawer() {
        if (drawerLayout != null)
            drawerLayout.closeDrawers();
    }


    @Override
    public void showProgress() {
        // Both views must be bound; showing the progress overlay hides the no-data text so the two
        // do not overlap.
        if (flProgress != null && tvNoData != null) {
            flProgress.setVisibility(View.VISIBLE);
            if (tvNoData.getVisibility() == View.VISIBLE)
                tvNoData.setVisibility(View.GONE);
        }
    }


    @Override
    public void hideProgress() {
        super.hideProgress();
        if (flProgress != null)
            flProgress.setVisibility(View.GONE);
    }


    @Override
    public void updateAddress(final Address addressEntity, boolean isDrawerOpened) {
        // Delay before the UI refresh: 400 ms when the drawer is being closed, 600 ms when it is
        // being opened.
        int delay = 400;
        if (!isDrawerOpened) {
            hideNavDrawer();
        } else {
            delay = 600;
            openNavDrawer();
        }
        if (pagerAdapter != null) {
            if (addressEntity != null && pagerAdapter.getCurrentAddress() != null) {
                // When the new address differs by id from the adapter's current one, the pager
                // jumps to the first page and SCROLL_TAB_NOW_TO_TOP is broadcast; with a null new
                // or current address this step is skipped.
                if (addressEntity.getId() != pagerAdapter.getCurrentAddress().getId()) {
                    viewPager.setCurrentItem(0);
                    EventBus.getDefault().post(new MessageEventSettings(EventSettings.SCROLL_TAB_NOW_TO_TOP));
                }
            }
            // The refresh runs later on the main thread with the address captured here; opening
            // the drawer, for example, refreshes after 600 ms.
            new Handler().postDelayed(() -> refreshAddressUi(addressEntity), delay);
        }
    }


    private void refreshAddressUi(Address addressEntity) {
        // With adapter and no-data view bound, the adapter gets the address and the background
        // update is posted to run after the current message; otherwise the background falls back
        // to the image for an empty icon.
        if (pagerAdapter != null && tvNoData != null) {
            pagerAdapter.setAddress(addressEntity);
            new Handler().post(() -> updateBackground(addressEntity));
        } else {
            if (ivBackGroundHome != null) {
                ImageUtils.loadImage(this, ImageUtils.getBackgroundByIcon(""), ivBackGroundHome);
            }
        }

        if (addressEntity != null && tvTitle != null) {
            String addressName = addressEntity.getAddressName();
            // An address with no name is shown under the current-location label.
            if (TextUtils.isEmpty(addressName)) {
                addressName = getString(R.string.txt_current_location);
            }
            tvTitle.setText(addressName);
            startTitleMarquee();
        }

    }


    private void updateBackground(Address addressEntity) {
        try {
            String icon = "";
            // The icon comes from the current weather; when address, its weather entity or its
            // current conditions is null, the icon stays empty and the no-data text shows.
            if (addressEntity != null && addressEntity.getWeatherEntity() != null && addressEntity.getWeatherEntity().getCurrently() != null) {
                icon = addressEntity.getWeatherEntity().getCurrently().getIcon();
                tvNoData.setVisibility(View.GONE);
            } else {
                tvNoData.setVisibility(View.VISIBLE);
            }
            if (ivBackGroundHome != null) {
                ImageUtils.loadImage(this, ImageUtils.getBackgroundByIcon(icon), ivBackGroundHome);
            }
        } catch (Exception e) {
            // Exceptions from the view updates or image loading are printed and swallowed.
            e.printStackTrace();
        }
    }


    /** Home darkens its background while the dark-background setting is on. */
    private void onDarkBackgroundEnabled() {
        if (ivBackGroundHome != null) {
            // The setting is read on each event; a color of 0 is transparent, so turning it off
            // leaves the image untinted.
            ivBackGroundHome.setColorFilter(AppSettings.getInstance().isDarkBackgroundEnabled()
                    ? getResources().getColor(R.color.dark_overlay) : 0);
        }
    }


    @Override
    public void onRefresh() {
        refreshPager();
    }


    @Override
    public void refreshPager() {
        // Posting defers the page refresh to a later main-thread message instead of running it
        // inside the caller.
        new Handler().post(() -> refreshAdapter());
    }


    private void refreshAdapter() {
        if (pagerAdapter != null) {
            pagerAdapter.refreshPages();
        }
    }


    @Override
    public void hideSplash() {
        if (rllSplash != null)
            rllSplash.setVisibility(View.GONE);
    }


    @Override
    public void showBannerAd() {
        // Called from onResume, so the banner is loaded again each time the screen resumes.
        if (rlBannerBottom != null)
            AdLoader.loadBanner(rlBannerBottom, BannerAdConfig.BANNER);
    }


    @Override
    public void openLocationSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivityForResult(intent, 111);
    }


    @Override
    public void openWifiSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        startActivityForResult(intent, 110);
    }


    @Override
    public void openNavDrawer() {
        if (drawerLayout != null)
            drawerLayout.openDrawer(GravityCompat.START);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }


    @Override
    public void openWidgetSettings() {
        Intent intent = new Intent(this, AppWidgetSettingActivity.class);
        startActivity(intent);
    }


    @Override
    public void setLocationEnabled(boolean enabled) {
        // Forwards only when the drawer container holds a NavigationDrawerFragment.
        if (getSupportFragmentManager() != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
            if (fragment instanceof NavigationDrawerFragment)
                ((NavigationDrawerFragment) fragment).setLocationEnabled(enabled);
        }
    }


    // Shows the title ellipsized first and switches it to a marquee after a short delay.
    private void startTitleMarquee() {
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        tvTitle.setSingleLine(true);
        tvTitle.setFocusable(true);
        // The handler is created on the first call and reused afterwards.
        if (titleHandler == null) {
            titleHandler = new Handler();
        }
        // Cancelling first means rapid title changes restart the 3000 ms wait instead of stacking
        // switches.
        titleHandler.removeCallbacks(marqueeRunnable);
        titleHandler.postDelayed(marqueeRunnable, 3000);
    }


    private Handler titleHandler;
    private Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            if (tvTitle != null) {
                tvTitle.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                // A limit of -1 repeats the marquee without end.
                tvTitle.setMarqueeRepeatLimit(-1);
                tvTitle.setSingleLine(true);
                tvTitle.setFocusable(true);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        showBannerAd();
    }


    @Override
    public void onBackPressed() {
        // Back is ignored while the progress overlay is visible.
        if (flProgress != null && flProgress.getVisibility() == View.VISIBLE) {
            return;
        }
        // Fragment back-stack entries are popped before the drawer or exit is considered, and the
        // presenter is told of each pop.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
            if (getPresenter() != null)
                getPresenter().onBackStackPopped();
        } else {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                drawerLayout.closeDrawers();
            } else {
                // The dialog is skipped when MainConfig.skipExitDialog is set or showExitDialog
                // returns false; with a dialog shown, exit waits on polling, otherwise
                // shouldFinishOnBack chooses between finishing and handing the request to the
                // presenter.
                boolean exitWithoutDialog = MainConfig.skipExitDialog || !LibManager.showExitDialog(this, 1, Constants.EXIT_DIALOG_DATA, getString(R.string.app_name));
                if (!exitWithoutDialog) {
                    scheduleExit();
                } else {
                    if (!AppSettings.getInstance().shouldFinishOnBack()) {
                        if (getPresenter() != null)
                            getPresenter().onExitRequested();
                    } else {
                        finish();
                    }
                }
            }
        }
    }


    // Polls until the exit dialog reports that the app may close, then finishes.
    private Runnable exitCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is reset so a later dialog starts unconfirmed; handler and runnable are
            // then nulled, so scheduleExit and onDestroy skip their work afterwards.
            if (LibManager.isExitConfirmed()) {
                LibManager.setExitConfirmed(false);
                exitHandler.removeCallbacks(exitCheckRunnable);
                exitCheckRunnable = null;
                exitHandler = null;
                finish();
            } else {
                // Re-checks every 100 ms until confirmed; a confirmation at 350 ms is seen on the
                // fourth check, near 400 ms.
                exitHandler.postDelayed(this, 100);
            }
        }
    };


    private void scheduleExit() {
        // Does nothing once a confirmed exit has nulled exitHandler.
        if (exitHandler != null)
            exitHandler.postDelayed(exitCheckRunnable, 100);
    }

}
