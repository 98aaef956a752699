/*
 * Builds its view once in onCreateView from the address id stored in its arguments. It loads that
 * address from the WeatherRepository and fills the icon, temperature, summary, feels-like,
 * humidity and wind rows from its current weather. Nothing here refreshes the view later.
 */
package com.tech.weatherlive.ui.home.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.utils.Constants;
import com.tech.weatherlive.utils.WeatherUtils;
import com.techteam.weathersdk.data.WeatherRepository;
import com.techteam.weathersdk.models.Address;
import com.techteam.weathersdk.models.weather.Currently;

/**
 * Home page with the current weather of one saved address; empty when it has none.
 */
public class CurrentWeatherFragment extends Fragment {

    /**
     * Use this to create the fragment: onCreateView reads the id from the arguments and has no
     * fallback when they are missing.
     */
    public static CurrentWeatherFragment newInstance(long addressId) {
        CurrentWeatherFragment fragment = new CurrentWeatherFragment();
        Bundle args = new Bundle();
        args.putLong(Constants.ADDRESS_ID, addressId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_current_weather, container, false);
        Address address = WeatherRepository.of(inflater.getContext()).getAddress(getArguments().getLong(Constants.ADDRESS_ID));
        if (address == null || address.getWeatherEntity() == null || address.getWeatherEntity().getCurrently() == null) {
            // INVISIBLE rather than GONE keeps the page's space while hiding its rows; this covers
            // an unknown address and one whose weather was not fetched yet.
            view.setVisibility(View.INVISIBLE);
            return view;
        }
        // Humidity is held as a fraction and shown below as a rounded percent: 0.634 becomes 63.
        Currently currently = address.getWeatherEntity().getCurrently();
        ((ImageView) view.findViewById(R.id.iv_weather_icon)).setImageResource(
                WeatherUtils.getWeatherIconRes(currently.getIcon(), currently.getSummary()));
        ((TextView) view.findViewById(R.id.tv_temperature)).setText(WeatherUtils.temperatureText(getContext(), currently.getTemperature()));
        ((TextView) view.findViewById(R.id.tv_summary)).setText(WeatherUtils.getSummaryText(currently.getSummary(), getContext()));
        ((TextView) view.findViewById(R.id.tv_feels_like)).setText(getString(R.string.txt_feels_like,
                WeatherUtils.temperatureText(getContext(), currently.getApparentTemperature())));
        ((TextView) view.findViewById(R.id.tv_humidity)).setText(getString(R.string.txt_humidity, Math.round(currently.getHumidity() * 100)));
        ((TextView) view.findViewById(R.id.tv_wind)).setText(getString(R.string.txt_wind, currently.getWindSpeed()));
        return view;
    }
}
