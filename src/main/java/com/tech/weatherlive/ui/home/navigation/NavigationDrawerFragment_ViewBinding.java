/*
 * Connects the navigation drawer's layout views to fields of a NavigationDrawerFragment and sends
 * clicks to its handler methods. The constructor looks up each view by id in the source view and
 * assigns it to the fragment's field. For each clickable view it also keeps a private reference
 * and attaches a debouncing listener that calls the matching handler. unbind reverses both steps:
 * it clears the fragment's fields, then detaches and drops every listener, and it may run only
 * once.
 */
package com.tech.weatherlive.ui.home.navigation;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.eldatro.weatherlive.pro.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being bound; unbind sets it to null, and that null is how a second unbind call
     * is detected.
     */
    private NavigationDrawerFragment target;

    /**
     * One reference per view that gets a click listener, so unbind can detach them all. Eight of
     * these views, from llAutoStartManagerView onward, have no field on the fragment, so these
     * references are the only way back to them.
     */
    private View lnlGetFullVersionView;
    private View ivAutoStartInfoView;
    private View lnlMoreView;
    private View lnlRateView;
    private View rllWeatherRadarView;
    private View frWeatherSiteView;
    private View llAutoStartManagerView;
    private View lnlHomeView;
    private View lnlLocationView;
    private View lnlWeatherWidgetsView;
    private View lnlUnitSettingsView;
    private View lnlLanguagesSettingsView;
    private View lnlReportProblemView;
    private View lnlMoreAppView;
    private View lnlShareView;

    public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target, View source) {
        this.target = target;

        View view;
        // ButterKnife's findRequiredViewAsType throws if the id is absent from source or the view
        // is not of the given class; the quoted text only names the field in that error message.
        target.tgLockScreen = Utils.findRequiredViewAsType(source, R.id.tg_lock_screen, "field 'tgLockScreen'", ToggleButton.class);
        target.tgDailyNotification = Utils.findRequiredViewAsType(source, R.id.tg_daily_notification, "field 'tgDailyNotification'", ToggleButton.class);
        target.tgNotifiOngoing = Utils.findRequiredViewAsType(source, R.id.tg_notifi_ongoing, "field 'tgNotifiOngoing'", ToggleButton.class);
        target.tgDailyWeatherNews = Utils.findRequiredViewAsType(source, R.id.tg_daily_weather_news, "field 'tgDailyWeatherNews'", ToggleButton.class);
        target.tgDarkBackground = Utils.findRequiredViewAsType(source, R.id.tg_dark_background, "field 'tgDarkBackground'", ToggleButton.class);
        target.rvAddress = Utils.findRequiredViewAsType(source, R.id.rv_address, "field 'rvAddress'", RecyclerView.class);
        target.tvMoreAddress = Utils.findRequiredViewAsType(source, R.id.tv_more, "field 'tvMoreAddress'", TextView.class);
        // For a view that needs both a field and a click handler, the lookup and the type cast are
        // separate steps, so one lookup serves both the field assignment and the listener below.
        view = Utils.findRequiredView(source, R.id.lnl_get_full_version, "field 'lnlGetFullVersion' and method 'onClickNavigation'");
        target.lnlGetFullVersion = Utils.castView(view, R.id.lnl_get_full_version, "field 'lnlGetFullVersion'", LinearLayout.class);
        lnlGetFullVersionView = view;
        // ButterKnife's debouncing listener drops further clicks until the current one has been
        // dispatched, so a quick double tap does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The clicked view is passed on, so one handler can serve many rows and still tell
                // them apart.
                target.onClickNavigation(v);
            }
        });
        target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
        target.ivMore = Utils.findRequiredViewAsType(source, R.id.iv_more, "field 'ivMore'", ImageView.class);
        // No cast is done here: the fragment's field receives the plain View.
        view = Utils.findRequiredView(source, R.id.iv_auto_start_info, "field 'ivAutoStartInfo' and method 'onClickAutoStartInfo'");
        target.ivAutoStartInfo = view;
        ivAutoStartInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // This handler takes no argument, so the clicked view is not forwarded.
                target.onClickAutoStartInfo();
            }
        });
        // This row calls its own handler, onClickMoreAddress, rather than the shared
        // onClickNavigation.
        view = Utils.findRequiredView(source, R.id.lnl_more, "field 'lnlMore' and method 'onClickMoreAddress'");
        target.lnlMore = Utils.castView(view, R.id.lnl_more, "field 'lnlMore'", LinearLayout.class);
        lnlMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickMoreAddress();
            }
        });
        view = Utils.findRequiredView(source, R.id.lnl_rate, "field 'lnlRate' and method 'onClickNavigation'");
        target.lnlRate = Utils.castView(view, R.id.lnl_rate, "field 'lnlRate'", LinearLayout.class);
        lnlRateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickNavigation(v);
            }
        });
        // Field-only binding for rl_auto_start_manager; the auto-start click is bound separately
        // below on ll_auto_start_manager, which is a different id.
        target.rllAutoStartManager = Utils.findRequiredViewAsType(source, R.id.rl_auto_start_manager, "field 'rllAutoStartManager'", RelativeLayout.class);
        view = Utils.findRequiredView(source, R.id.rll_weather_radar, "field 'rllWeatherRadar' and method 'onClickNavigation'");
        target.rllWeatherRadar = Utils.castView(view, R.id.rll_weather_radar, "field 'rllWeatherRadar'", RelativeLayout.class);
        rllWeatherRadarView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickNavigation(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.fr_weather_site, "field 'frWeatherSite' and method 'onClickNavigation'");
        target.frWeatherSite = Utils.castView(view, R.id.fr_weather_site, "field 'frWeatherSite'", FrameLayout.class);
        frWeatherSiteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickNavigation(v);
            }
        });
        // Method-only binding: the view is not stored on the fragment, only in the private
        // reference that unbind later uses to detach its listener.
        view = Utils.findRequiredView(source, R.id.ll_auto_start_manager, "method 'showDialogAutoStartManager'");
        llAutoStartManagerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showDialogAutoStartManager();
            }
        });
        // Home calls onClickHome, while the rows that follow all share onClickNavigation.
        view = Utils.findRequiredView(source, R.id.lnl_home, "method 'onClickHome'");
        lnlHomeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickHome();
            }
        });
        // Each of the following rows passes its own view to onClickNavigation, so adding a row
        // means binding its id here and releasing its listener in unbind.
        view = Utils.findRequiredView(source, R.id.lnl_location, "method 'onClickNavigation'");
        lnlLocationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickNavigation(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.lnl_weather_widgets, "method 'onClickNavigation'");
        lnlWeatherWidgetsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickNavigation(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.lnl_unit_settings, "method 'onClickNavigation'");
        lnlUnitSettingsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickNavigation(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.lnl_languages_settings, "method 'onClickNavigation'");
        lnlLanguagesSettingsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickNavigation(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.lnl_report_problem, "method 'onClickNavigation'");
        lnlReportProblemView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickNavigation(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.lnl_more_app, "method 'onClickNavigation'");
        lnlMoreAppView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickNavigation(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.lnl_share, "method 'onClickNavigation'");
        lnlShareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickNavigation(v);
            }
        });
    }

    @Override
    public void unbind() {
        // The field is read into a local and nulled before cleanup, so any later call hits the
        // null check and throws IllegalStateException.
        NavigationDrawerFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fragment's view fields lets the views be collected while the fragment
        // object itself lives on.
        target.tgLockScreen = null;
        target.tgDailyNotification = null;
        target.tgNotifiOngoing = null;
        target.tgDailyWeatherNews = null;
        target.tgDarkBackground = null;
        target.rvAddress = null;
        target.tvMoreAddress = null;
        target.lnlGetFullVersion = null;
        target.tvVersion = null;
        target.ivMore = null;
        target.ivAutoStartInfo = null;
        target.lnlMore = null;
        target.lnlRate = null;
        target.rllAutoStartManager = null;
        target.rllWeatherRadar = null;
        target.frWeatherSite = null;

        // Each anonymous listener captures the final target parameter, so removing the listeners
        // also drops the views' path back to the fragment. Every reference set in the constructor
        // is assumed non-null here.
        lnlGetFullVersionView.setOnClickListener(null);
        lnlGetFullVersionView = null;
        ivAutoStartInfoView.setOnClickListener(null);
        ivAutoStartInfoView = null;
        lnlMoreView.setOnClickListener(null);
        lnlMoreView = null;
        lnlRateView.setOnClickListener(null);
        lnlRateView = null;
        rllWeatherRadarView.setOnClickListener(null);
        rllWeatherRadarView = null;
        frWeatherSiteView.setOnClickListener(null);
        frWeatherSiteView = null;
        llAutoStartManagerView.setOnClickListener(null);
        llAutoStartManagerView = null;
        lnlHomeView.setOnClickListener(null);
        lnlHomeView = null;
        lnlLocationView.setOnClickListener(null);
        lnlLocationView = null;
        lnlWeatherWidgetsView.setOnClickListener(null);
        lnlWeatherWidgetsView = null;
        lnlUnitSettingsView.setOnClickListener(null);
        lnlUnitSettingsView = null;
        lnlLanguagesSettingsView.setOnClickListener(null);
        lnlLanguagesSettingsView = null;
        lnlReportProblemView.setOnClickListener(null);
        lnlReportProblemView = null;
        lnlMoreAppView.setOnClickListener(null);
        lnlMoreAppView = null;
        lnlShareView.setOnClickListener(null);
        lnlShareView = null;
    }
}
