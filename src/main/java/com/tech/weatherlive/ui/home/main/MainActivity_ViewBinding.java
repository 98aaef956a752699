/*
 * Wires MainActivity's view fields and two click handlers to the layout under source, and clears
 * them again in unbind. The constructor looks up each id, failing when a view is missing or of the
 * wrong type, and keeps the title and location views so unbind can detach their listeners. unbind
 * may run only once: a second call throws because target has been cleared.
 */
package com.tech.weatherlive.ui.home.main;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.tech.weatherlive.ui.customviews.NonSwipeViewPager;
import com.eldatro.weatherlive.pro.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    /**
     * Kept so unbind can remove the click listener set on it.
     */
    private View tvTitleView;

    private View ivLocationView;

    /**
     * Each lookup carries the field name in its message, so a missing id or wrong view class
     * reports which binding failed.
     */
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        view = Utils.findRequiredView(source, R.id.tvTitle, "field 'tvTitle' and method 'onClickTitle'");
        target.tvTitle = Utils.castView(view, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        tvTitleView = view;
        // Title clicks pass through Butter Knife's debouncing listener to onClickTitle.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickTitle();
            }
        });
        target.rllSplash = Utils.findRequiredViewAsType(source, R.id.rl_splash, "field 'rllSplash'", RelativeLayout.class);
        target.ivBackGroundHome = Utils.findRequiredViewAsType(source, R.id.ivHome, "field 'ivBackGroundHome'", ImageView.class);
        target.rlBannerBottom = Utils.findRequiredViewAsType(source, R.id.rl_banner_bottom, "field 'rlBannerBottom'", RelativeLayout.class);
        target.flProgress = Utils.findRequiredViewAsType(source, R.id.progress_loading, "field 'flProgress'", FrameLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", NonSwipeViewPager.class);
        target.smartTabLayout = Utils.findRequiredViewAsType(source, R.id.smartTabLayout, "field 'smartTabLayout'", SmartTabLayout.class);
        target.tvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'tvNoData'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ivLocation, "field 'ivLocation' and method 'onClickLocation'");
        target.ivLocation = Utils.castView(view, R.id.ivLocation, "field 'ivLocation'", ImageView.class);
        ivLocationView = view;
        // Location icon clicks pass through the same debouncing wrapper to onClickLocation.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickLocation();
            }
        });
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // target doubles as the bound flag: it is cleared here, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // All twelve bound fields return to null; MainActivity methods that null-check their views
        // skip their work after this.
        target.drawerLayout = null;
        target.toolbar = null;
        target.tvTitle = null;
        target.rllSplash = null;
        target.ivBackGroundHome = null;
        target.rlBannerBottom = null;
        target.flProgress = null;
        target.viewPager = null;
        target.smartTabLayout = null;
        target.tvNoData = null;
        target.ivLocation = null;
        target.tabLayout = null;

        // Removing the listeners stops the views from calling back into the activity.
        tvTitleView.setOnClickListener(null);
        tvTitleView = null;
        ivLocationView.setOnClickListener(null);
        ivLocationView = null;
    }
}
