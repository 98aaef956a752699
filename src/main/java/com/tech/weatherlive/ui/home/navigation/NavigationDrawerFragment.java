/*
 * Drives the home screen's navigation drawer as the view half of an MVP pair: it wires the
 * drawer's toggles, saved-address list and menu rows, forwards each user action to the presenter,
 * and the presenter pushes state back through the NavigationContract.NavigationView setters.
 * Address choices go outward through the MainListener given to setMainListener, which also closes
 * the drawer and refreshes the main screen. Screens started for a result come back through
 * onActivityResult, keyed by request code, and are handed to the presenter. The auto-start row and
 * a separate warning icon are kept in step by posting IconWarningEvent on the default EventBus.
 */
package com.tech.weatherlive.ui.home.navigation;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utilities.AppLogger;
import com.utilities.NetworkUtils2;
import com.tech.weatherlive.AppConfig;
import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.ui.base.adapter.BaseRecyclerAdapter;
import com.tech.weatherlive.ui.base.mvp.core.fragment.BaseFragment;
import com.tech.weatherlive.ui.base.mvp.core.view.BasePresenter;
import com.tech.weatherlive.ui.home.main.MainConfig;
import com.tech.weatherlive.ui.home.main.MainListener;
import com.tech.weatherlive.ui.home.navigation.adapter.NavAddressAdapter;
import com.tech.weatherlive.ui.home.navigation.unitsetting.UnitSettingsDialogFragment;
import com.tech.weatherlive.ui.locations.manager.ManagerLocationsActivity;
import com.tech.weatherlive.ui.radar.RadarActivity;
import com.tech.weatherlive.ui.widgets.WidgetUtils;
import com.tech.weatherlive.ui.widget_guide.AppWidgetsGuideActivity;
import com.tech.weatherlive.utils.AutoStartUtils;
import com.tech.weatherlive.utils.DialogUtils;
import com.tech.weatherlive.utils.WeatherUtils;
import com.tech.weatherlive.utils.config.SiteConfig;
import com.tech.weatherlive.utils.links.ExternalLinks;
import com.eldatro.weatherlive.pro.R;
import com.techteam.weathersdk.event.IconWarningEvent;
import com.techteam.weathersdk.event.IconWarningType;
import com.techteam.weathersdk.models.Address;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single OnCheckedChangeListener for all five toggles and as the address adapter's
 * BaseView, so taps on rows arrive in onItemClick.
 */
public class NavigationDrawerFragment extends BaseFragment<NavigationContract.NavigationPresenter>
        implements NavigationContract.NavigationView, CompoundButton.OnCheckedChangeListener, BaseRecyclerAdapter.BaseView {

    @BindView(R.id.tg_daily_notification)
    ToggleButton tgDailyNotification;

    @BindView(R.id.tg_notifi_ongoing)
    ToggleButton tgNotifiOngoing;

    @BindView(R.id.tv_more)
    TextView tvMoreAddress;

    @BindView(R.id.tv_version)
    TextView tvVersion;

    @BindView(R.id.iv_more)
    ImageView ivMore;

    @BindView(R.id.rv_address)
    RecyclerView rvAddress;

    @BindView(R.id.tg_lock_screen)
    ToggleButton tgLockScreen;

    @BindView(R.id.tg_daily_weather_news)
    ToggleButton tgDailyWeatherNews;

    @BindView(R.id.tg_dark_background)
    ToggleButton tgDarkBackground;

    @BindView(R.id.fr_weather_site)
    FrameLayout frWeatherSite;

    @BindView(R.id.lnl_get_full_version)
    LinearLayout lnlGetFullVersion;

    @BindView(R.id.lnl_rate)
    LinearLayout lnlRate;

    @BindView(R.id.lnl_more)
    LinearLayout lnlMore;

    @BindView(R.id.rll_weather_radar)
    RelativeLayout rllWeatherRadar;

    @BindView(R.id.iv_auto_start_info)
    View ivAutoStartInfo;

    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rllAutoStartManager;


    /**
     * Created in initAdapter with an empty list and filled later through showAddresses and
     * addAddress; most methods check it for null before use.
     */
    private NavAddressAdapter addressAdapter;
    /**
     * Host callback set through setMainListener; every use below is guarded, so until it is set
     * the drawer still works but tells the host nothing.
     */
    private MainListener mainListener;

    /**
     * Last flag sent with mainListener.updateAddress: true only when the presenter's selectAddress
     * reports the first selected location, while home and list taps reset it to false.
     */
    private boolean isCurrentAddress = false;
    /**
     * Latches once the warning icon has been chosen over the row; after that
     * refreshAutoStartWarning returns early until no background feature is enabled and no widget
     * exists.
     */
    private boolean autoStartShown = false;


    @Override
    protected Class<? extends BasePresenter> getPresenterClass() {
        return NavigationDrawerPresenter.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_navigation_drawer;
    }

    @Override
    public void initAdapter(View view) {
        // Passing this fragment as BaseView is what routes row taps back to onItemClick.
        addressAdapter = new NavAddressAdapter(getActivity(), new ArrayList<>(), this);
    }

    @Override
    public void setupViews() {

        // The auto-start row always starts hidden; only refreshAutoStartWarning decides later
        // whether it appears.
        if (rllAutoStartManager != null) {
            rllAutoStartManager.setVisibility(View.GONE);
        }

        // All five toggles share one listener that tells them apart by view id. setChecked fires
        // this listener when the state changes, so values the presenter pushes through setters
        // such as setDailyNotification also come back as change callbacks.
        tgDailyNotification.setOnCheckedChangeListener(this);
        tgNotifiOngoing.setOnCheckedChangeListener(this);
        tgDarkBackground.setOnCheckedChangeListener(this);
        tgLockScreen.setOnCheckedChangeListener(this);
        tgDailyWeatherNews.setOnCheckedChangeListener(this);

        rvAddress.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvAddress.setNestedScrollingEnabled(false);
        rvAddress.setAdapter(addressAdapter);

        if (AppConfig.IS_FULL_VERSION) {
            lnlGetFullVersion.setVisibility(View.GONE);
        }

        // These checks only ever hide rows; nothing in this class makes them visible again.
        if (AppConfig.IS_FULL_WEATHER_RADAR || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            rllWeatherRadar.setVisibility(View.GONE);
        }

        updateRateVisibility();
    }


    /**
     * Ends in one of three states: row and icon both hidden, the row shown inside the drawer, or
     * the row hidden while subscribers are told to show the icon. Example: ongoing notification
     * on, shouldShowEnableAutoStart true and shouldShowWarningIcon true give the icon path and set
     * autoStartShown, so the next call stops at the early return.
     */
    @Override
    public void refreshAutoStartWarning() {
        // Nothing runs in the background, so no auto-start warning is needed
        if (!(AppSettings.getInstance().isOngoingNotificationEnabled()
                || AppSettings.getInstance().isDailyNotificationEnabled()
                || AppSettings.getInstance().isLockScreenEnabled()) && !WidgetUtils.hasWidgets(getActivity())) {
            AppLogger.d("RETURN when do not any background running function have enabled");
            if (rllAutoStartManager != null) {
                rllAutoStartManager.setVisibility(View.GONE);
            }
            autoStartShown = false;
            EventBus.getDefault().post(new IconWarningEvent(IconWarningType.HIDE_ICON_WARNING));

        } else if (autoStartShown || rllAutoStartManager.getVisibility() == View.VISIBLE) {
            // Something is already on display, so state is left alone and no duplicate event is
            // posted.
            return;

        } else if (AutoStartUtils.shouldShowEnableAutoStart(getActivity())) {
            AppLogger.d("shouldShowEnableAutoStart");
            // Row and icon are exclusive: if the icon is wanted the row stays hidden, otherwise
            // the row is shown and the icon hidden.
            if (AutoStartUtils.shouldShowWarningIcon(getActivity())) {
                rllAutoStartManager.setVisibility(View.GONE);
                autoStartShown = true;
                EventBus.getDefault().post(new IconWarningEvent(IconWarningType.SHOW_ICON_WARNING));

            } else {
                rllAutoStartManager.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new IconWarningEvent(IconWarningType.HIDE_ICON_WARNING));
            }
        } else {
            // Background features are on but auto-start is not needed, so the latch is cleared and
            // both are hidden.
            autoStartShown = false;
            rllAutoStartManager.setVisibility(View.GONE);
            EventBus.getDefault().post(new IconWarningEvent(IconWarningType.HIDE_ICON_WARNING));
        }
    }

    @OnClick(R.id.ll_auto_start_manager)
    void showDialogAutoStartManager() {
        AutoStartUtils.showAutoStartDialog(getContext(), (dialog, action) -> onAutoStartDialogConfirmed(dialog, action));
    }

    /**
     * Ignores which action was chosen. autoStartShown is never set on the row path, so the next
     * refresh evaluates from scratch and may show the row again.
     */
    private void onAutoStartDialogConfirmed(MaterialDialog dialog, DialogAction action) {
        rllAutoStartManager.setVisibility(View.GONE);
        EventBus.getDefault().post(new IconWarningEvent(IconWarningType.HIDE_ICON_WARNING));
    }


    @Override
    public void setDailyNotification(boolean isEnable) {
        tgDailyNotification.setChecked(isEnable);
    }

    @Override
    public void setOngoingNotification(boolean isEnable) {
        tgNotifiOngoing.setChecked(isEnable);
    }

    @Override
    public void setLockScreen(boolean isEnable) {
        tgLockScreen.setChecked(isEnable);
    }

    @Override
    public void setDarkBackground(boolean isEnable) {
        tgDarkBackground.setChecked(isEnable);
    }

    /**
     * Besides setting the ongoing toggle, it enables the daily toggle only while ongoing is on, so
     * daily notification can be changed only in that state.
     */
    @Override
    public void setNotificationState(boolean isChecked) {
        tgNotifiOngoing.setChecked(isChecked);
        tgDailyNotification.setEnabled(isChecked);
    }

    @Override
    public void showAddresses(List<Address> addresses) {
        if (addressAdapter != null) {
            addressAdapter.setItems(addresses);
        }
    }

    @Override
    public void setMoreVisibility(int visibility) {
        lnlMore.setVisibility(visibility);
    }

    @Override
    public void addAddress(Address address) {
        addressAdapter.updateAddress(address);
    }

    @Override
    public void selectAddress(Address address, boolean isFirstSelectedLocation) {
        if (mainListener != null) {
            // The flag is recorded only when a listener is there to receive it.
            this.isCurrentAddress = isFirstSelectedLocation;
            mainListener.updateAddress(address, isCurrentAddress);
        }
    }

    @Override
    public void refreshAddresses() {
        if (addressAdapter != null) {
            addressAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void refreshMain() {
        if (mainListener != null) mainListener.onRefresh();
    }

    @Override
    public void setDailyWeatherNews(boolean status) {
        tgDailyWeatherNews.setChecked(status);
    }

    @Override
    public void setWeatherSiteVisible(boolean visible) {
        if (visible) {
            frWeatherSite.setVisibility(View.VISIBLE);
        } else {
            frWeatherSite.setVisibility(View.GONE);
        }
    }

    @Override
    public void showVersion(String version) {
        tvVersion.setText(version);
    }

    @Override
    public void openRadar(Long addressId) {
        // Acts only when the host activity is itself the radar screen; in any other host the id is
        // dropped.
        if (getActivity() instanceof RadarActivity) {
            ((RadarActivity) getActivity()).setAddressId(addressId);
        }
    }

    @Override
    public void updateRateVisibility() {
        // One-way: once rated the row is hidden, but a false value never shows it again.
        if (MainConfig.isRated) {
            lnlRate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Also reached from the presenter-driven setters; with no presenter attached the change is
        // not forwarded.
        if (buttonView == null || getPresenter() == null) {
            return;
        }
        switch (buttonView.getId()) {
            case R.id.tg_daily_notification:
                getPresenter().onDailyNotificationChanged(isChecked);
                break;

            case R.id.tg_notifi_ongoing:
                getPresenter().onOngoingNotificationChanged(isChecked);
                break;

            case R.id.tg_lock_screen:
                getPresenter().onLockScreenChanged(isChecked);
                break;

            case R.id.tg_dark_background:
                getPresenter().onDarkBackgroundChanged(isChecked);
                break;

            case R.id.tg_daily_weather_news:
                getPresenter().onDailyWeatherNewsChanged(isChecked);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getPresenter() == null) return;

        switch (requestCode) {
            // 113 is the code used when opening ManagerLocationsActivity; 112 takes the same path,
            // and the code is passed on with the data.
            case 112:
            case 113:
                getPresenter().onLocationResult(data, requestCode);
                break;

            // 888 matches the radar launch in openRadarActivity; the drawer is closed before the
            // presenter handles the returned data.
            case 888:
                if (mainListener != null) mainListener.hideNavDrawer();
                getPresenter().onRadarResult(data);
                break;

            case 1112:
                getPresenter().reloadAfterResult();
                break;
        }

    }

    @OnClick(R.id.lnl_more)
    void onClickMoreAddress() {
        if (getPresenter() == null || addressAdapter == null) return;
        // Collapsed or expanded is judged by item count alone: exactly
        // NavigationDrawerPresenter.LESS_COUNT items counts as collapsed, so the list expands, the
        // arrow turns 180 degrees and the label becomes the "less" text. Any other count collapses
        // it, resetting the arrow to 0 and the label to "more".
        if (addressAdapter.getItemCount() == NavigationDrawerPresenter.LESS_COUNT) {
            ivMore.setRotation(180);
            tvMoreAddress.setText(R.string.txt_less);
            getPresenter().showMoreAddresses();
        } else {
            ivMore.setRotation(0);
            tvMoreAddress.setText(getString(R.string.txt_more));
            getPresenter().showLessAddresses();
        }

    }

    @OnClick(R.id.lnl_home)
    public void onClickHome() {
        // Home means the first address in the adapter's list; a missing or empty list makes the
        // tap do nothing.
        if (addressAdapter != null && !WeatherUtils.isEmpty(addressAdapter.getItems())) {
            Address address = addressAdapter.getItems().get(0);
            getPresenter().setSelectedAddress(address);
            if (mainListener != null) {
                isCurrentAddress = false;
                mainListener.updateAddress(address, isCurrentAddress);
            }
        }
    }

    @OnClick(R.id.iv_auto_start_info)
    void onClickAutoStartInfo() {
        if (getActivity() == null) return;
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it)
                .build();
        DialogUtils.prepareDialog(dialog).show();
    }

    @OnClick({R.id.lnl_unit_settings,
            R.id.lnl_share, R.id.lnl_report_problem,
            R.id.lnl_languages_settings, R.id.lnl_more_app,
            R.id.lnl_weather_widgets, R.id.fr_weather_site,
            R.id.lnl_get_full_version, R.id.lnl_rate,
            R.id.lnl_location, R.id.rll_weather_radar})
    void onClickNavigation(View view) {
        // The drawer is closed before any action runs, including rows that end in only a toast or
        // open after a delay.
        if (view == null || getActivity() == null || getPresenter() == null) return;
        if (mainListener != null) mainListener.hideNavDrawer();

        switch (view.getId()) {
            case R.id.lnl_share:
                ExternalLinks.shareApp(getActivity());
                break;

            case R.id.lnl_report_problem:
                ExternalLinks.reportProblem(getActivity());
                break;

            case R.id.lnl_languages_settings:
                getPresenter().showLanguageSettings();
                break;

            case R.id.lnl_location:
                startActivityForResult(new Intent(getActivity(), ManagerLocationsActivity.class), 113);
                break;

            case R.id.lnl_more_app:
                ExternalLinks.openMoreApps(getActivity());
                break;

            case R.id.lnl_unit_settings:
                showUnitSettings();
                break;

            case R.id.lnl_weather_widgets:
                startActivity(new Intent(getActivity(), AppWidgetsGuideActivity.class));
                break;

            case R.id.fr_weather_site:
                openWebsite();
                break;

            case R.id.lnl_get_full_version:
                ExternalLinks.openFullVersion(getActivity());
                break;

            case R.id.lnl_rate:
                WeatherUtils.rateApp(getActivity());
                break;

            case R.id.rll_weather_radar:
                if (!NetworkUtils2.isNetworkAvailable(getContext())) {
                    NetworkUtils2.showToast(getContext(), getString(R.string.network_not_found));
                } else {
                    // The Handler is created on the click's thread and opens the radar 300 ms
                    // later; openRadarActivity checks getActivity() again because the fragment may
                    // have detached by then.
                    new Handler().postDelayed(this::openRadarActivity, 300);
                }

                break;

            default:
                break;
        }
    }

    private void openRadarActivity() {
        if (getActivity() == null) return;
        Intent intent = new Intent(getActivity(), RadarActivity.class);
        // The selected address id travels as the ADDRESS_ID extra; FLAG_ACTIVITY_SINGLE_TOP reuses
        // a radar instance already at the top of the task instead of stacking a second one.
        intent.putExtra("ADDRESS_ID", getPresenter().getSelectedAddressId());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 888);

    }

    private void openWebsite() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URL is read from SiteConfig at tap time; whether the row is offered at all is set
        // through setWeatherSiteVisible.
        intent.setData(Uri.parse(SiteConfig.getInstance().getWeatherSiteUrl()));
        startActivity(intent);
    }

    private void showUnitSettings() {
        if (getActivity() == null) return;
        // Any fragment already tagged "dialog" is removed inside the same transaction that will
        // show the new one, so they do not stack, and addToBackStack lets Back undo the show as
        // one step.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog");
        if (prev != null) {
            tr.remove(prev);
        }
        tr.addToBackStack(null);

        // The transaction is built now but committed 500 ms later by show(); the "dialog" tag must
        // match the one looked up above so an earlier instance is found. It is dropped when the
        // state was saved meanwhile, or when another tap's dialog has been shown since.
        new Handler().postDelayed(() -> {
            if (!fm.isStateSaved() && fm.findFragmentByTag("dialog") == prev) showUnitSettingsDialog(tr);
        }, 500);
    }


    /**
     * Static, so the delayed lambda does not hold this fragment.
     */
    private static void showUnitSettingsDialog(FragmentTransaction tr) {
        UnitSettingsDialogFragment.newInstance().show(tr, "dialog");
    }

    /**
     * The host must call this for address changes, drawer closing and main-screen refreshes to
     * reach it; passing null silences them again.
     */
    public void setMainListener(MainListener mainListener) {
        this.mainListener = mainListener;
    }

    @Override
    public void onItemClick(View anchorView, int position) {
        // Position indexes the adapter's current list, so it must come from that same list.
        if (addressAdapter == null || WeatherUtils.isEmpty(addressAdapter.getItems())) {
            return;
        }

        Address selectedAddress = addressAdapter.getItems().get(position);
        if (getPresenter() != null) {
            getPresenter().setSelectedAddress(selectedAddress);
        }
        if (mainListener != null) {
            // List taps always send isCurrentAddress false, as home does; only the presenter's
            // selectAddress can send true.
            isCurrentAddress = false;
            mainListener.updateAddress(selectedAddress, isCurrentAddress);
        }
    }

    /**
     * Lets the host report location turning on or off; ignored while no presenter is attached.
     */
    public void setLocationEnabled(boolean isEnabled) {
        if (getPresenter() != null) {
            getPresenter().onLocationEnabledChanged(isEnabled);
        }
    }

    public void handleAddressIntent(Intent data) {
        // Intents without an ADDRESS_ID extra are ignored; with one, picking the address is left
        // to the presenter's selectAddressById.
        if (data == null || !data.hasExtra("ADDRESS_ID")) return;
        long id = data.getLongExtra("ADDRESS_ID", 0);
        getPresenter().selectAddressById(id);
    }

}
