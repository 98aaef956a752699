/*
 * Shows the user's saved addresses in the drawer list as rows with a name, a weather icon, a
 * background image and the current temperature. The adapter supplies the row layout and creates
 * ViewHolders. updateAddress swaps in a newer copy of an address matched by id. Each ViewHolder
 * fills its row from an Address, with fallbacks when the weather data is absent.
 */
package com.tech.weatherlive.ui.home.navigation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.utils.WeatherUtils;
import com.tech.weatherlive.ui.base.adapter.BaseRecyclerAdapter;
import com.tech.weatherlive.ui.base.adapter.holder.BaseViewHolder;
import com.eldatro.weatherlive.pro.R;
import com.techteam.weathersdk.models.Address;
import com.techteam.weathersdk.models.weather.Currently;
import com.techteam.weathersdk.models.weather.WeatherEntity;

import java.util.List;

public class NavAddressAdapter extends BaseRecyclerAdapter<Address> {

    /**
     * Both creation hooks share newViewHolder, so a change there applies whichever hook the base
     * class calls.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public NavAddressAdapter(Context context, List<Address> list, BaseRecyclerAdapter.BaseView listener) {
        super(context, list);
        setListener(listener);
    }

    @Override
    protected int getItemLayoutId(int viewType) {
        return R.layout.item_address_nav;
    }

    public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(context, inflateView(parent, viewType), listener);
    }

    /**
     * Replaces only the first item whose id equals the given address's id, then refreshes and
     * stops. For example, with ids [3, 7, 7], an update for id 7 changes only index 1. If no id
     * matches, nothing changes and no refresh is sent.
     */
    public void updateAddress(Address address) {
        if (address == null) {
            return;
        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            Address item = items.get(i);
            // Null entries are skipped.
            if (item != null && item.getId() == address.getId()) {
                items.set(i, address);
                notifyDataChanged();
                return;
            }
        }
    }

    /**
     * Row holder; its view fields are filled by NavAddressAdapter$ViewHolder_ViewBinding.
     */
    static class ViewHolder extends BaseViewHolder {

        @BindView(R.id.iv_current_location)
        ImageView ivCurrentLocation;
        @BindView(R.id.iv_background)
        ImageView ivBackground;
        @BindView(R.id.tv_address_name)
        TextView tvAddressName;
        @BindView(R.id.iv_icon_weather)
        ImageView ivIconWeather;
        @BindView(R.id.tv_temperature_nav)
        TextView tvTemperature;
        @BindView(R.id.iv_dark_background)
        ImageView ivDarkBackground;

        @Override
        public void bindData(Object data) {
            // The cast assumes every item given to this holder is an Address.
            bindAddress((Address) data);
        }

        public ViewHolder(Context context, View itemView, BaseRecyclerAdapter.BaseView listener) {
            super(context, itemView, listener, null);
        }

        public void bindAddress(Address address) {
            // The dark overlay is set before the null check, so even an empty row follows the
            // current setting.
            if (AppSettings.getInstance().isDarkBackgroundEnabled()) {
                ivDarkBackground.setVisibility(View.VISIBLE);
            } else {
                ivDarkBackground.setVisibility(View.GONE);
            }

            if (address == null) {
                return;
            }

            //Set name address
            String name = address.getAddressName();

            //Set icon location current
            if (address.getIsCurrentAddress()) {
                ivCurrentLocation.setVisibility(View.VISIBLE);
                // Only the current-location row gets a fallback name; another address with an
                // empty name shows empty text.
                if (TextUtils.isEmpty(name)) {
                    name = context.getString(R.string.txt_current_location);
                }
            } else {
                ivCurrentLocation.setVisibility(View.GONE);
            }

            tvAddressName.setText(name);

            //Bind weather info
            WeatherEntity weatherEntity = address.getWeatherEntity();

            // Icon, background and temperature need both the entity and its currently block; if
            // either is null, the else branch shows neutral defaults.
            if (weatherEntity != null && weatherEntity.getCurrently() != null) {
                Currently currently = weatherEntity.getCurrently();

                ivIconWeather.setImageResource(WeatherUtils.getWeatherIconRes(currently.getIcon(), currently.getSummary()));

                WeatherUtils.loadImage(context, WeatherUtils.getBackgroundRes(currently.getIcon()), R.drawable.default_bg_widget, ivBackground);

                // The text joins the formatted temperature, the unit_temperature string and the
                // unit from getTemperatureUnit, in that order.
                String temperature = WeatherUtils.formatTemperature(currently.getTemperature()) + context.getString(R.string.unit_temperature) +
                        WeatherUtils.getTemperatureUnit();
                tvTemperature.setText(temperature);
            } else {
                // Empty icon codes are passed so the utility methods choose their own default icon
                // and background; the temperature shows the default_hint text.
                ivIconWeather.setImageResource(WeatherUtils.getWeatherIconRes("", ""));

                WeatherUtils.loadImage(context, WeatherUtils.getBackgroundRes(""), R.drawable.default_bg_widget, ivBackground);

                tvTemperature.setText(R.string.default_hint);
            }
        }
    }
}
