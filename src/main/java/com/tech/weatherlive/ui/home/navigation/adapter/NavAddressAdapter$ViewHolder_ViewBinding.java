/*
 * Binds the six views of one drawer address row to a NavAddressAdapter.ViewHolder and clears them
 * again on unbind.
 */
package com.tech.weatherlive.ui.home.navigation.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eldatro.weatherlive.pro.R;

public class NavAddressAdapter$ViewHolder_ViewBinding implements Unbinder {
    private NavAddressAdapter.ViewHolder target;

    /**
     * Every lookup is required, so a row layout missing any of these ids fails at construction
     * with ButterKnife's exception instead of leaving a null field.
     */
    public NavAddressAdapter$ViewHolder_ViewBinding(NavAddressAdapter.ViewHolder target, View source) {
        this.target = target;

        target.ivCurrentLocation = Utils.findRequiredViewAsType(source, R.id.iv_current_location, "field 'ivCurrentLocation'", ImageView.class);
        target.ivBackground = Utils.findRequiredViewAsType(source, R.id.iv_background, "field 'ivBackground'", ImageView.class);
        target.tvAddressName = Utils.findRequiredViewAsType(source, R.id.tv_address_name, "field 'tvAddressName'", TextView.class);
        target.ivIconWeather = Utils.findRequiredViewAsType(source, R.id.iv_icon_weather, "field 'ivIconWeather'", ImageView.class);
        target.tvTemperature = Utils.findRequiredViewAsType(source, R.id.tv_temperature_nav, "field 'tvTemperature'", TextView.class);
        target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    }

    @Override
    public void unbind() {
        NavAddressAdapter.ViewHolder target = this.target;
        // A second unbind throws because target was already set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivCurrentLocation = null;
        target.ivBackground = null;
        target.tvAddressName = null;
        target.ivIconWeather = null;
        target.tvTemperature = null;
        target.ivDarkBackground = null;
    }
}
