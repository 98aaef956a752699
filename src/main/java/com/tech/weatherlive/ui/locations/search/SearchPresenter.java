/*
 * Searches for places and saves the place the user picks. Local search filters the SDK's recent
 * searches, while a server search goes through AddressSearch with a loading indicator.
 * selectAddress adds the place to the repository, stores it as the selected address, and then
 * fetches its weather before closing the screen. Because the server and weather callbacks can
 * arrive after the screen has gone, each one checks that the view is still attached. The SDK is
 * initialised in attachView and released in detachView, so searches need an attached view.
 */
package com.tech.weatherlive.ui.locations.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.preferences.AppSettings;
import com.techteam.weathersdk.WeatherSdk;
import com.techteam.weathersdk.api.callback.WeatherCallback;
import com.techteam.weathersdk.api.request.WeatherFetcher;
import com.techteam.weathersdk.models.Address;
import com.techteam.weathersdk.models.search.AddressComponent;
import com.techteam.weathersdk.search.AddressSearch;
import com.utilities.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Search presenter: matches typed text against places found before, searches the server on
 * request, and saves the picked place with its weather.
 */
public class SearchPresenter extends SearchContract.Presenter {
    private WeatherSdk weatherSdk;

    @Override
    public void attachView(SearchContract.View view) {
        super.attachView(view);
        weatherSdk = new WeatherSdk();
        weatherSdk.init(getContext(), getContext().getPackageName());
    }

    @Override
    public void detachView() {
        weatherSdk.release(getContext());
        super.detachView();
    }

    @Override
    public void search(String text) {
        search(text, false);
    }

    @Override
    public void search(String text, boolean onServer) {
        // Empty or null text returns without touching the view, so the previous results stay
        // shown.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (!onServer) {
            // Both sides are lower-cased with the default locale, so "par" matches "Paris, France"
            // anywhere in the formatted address.
            String query = text.toLowerCase(Locale.getDefault());
            List<AddressComponent> matches = new ArrayList<>();
            for (AddressComponent component : weatherSdk.getRepository().getRecentSearches()) {
                if (component.formatted_address.toLowerCase(Locale.getDefault()).contains(query)) {
                    matches.add(component);
                }
            }
            // An empty match list is still sent, which clears the previous rows.
            getView().showAddresses(matches);
            getView().setRecentSearchVisibility(View.VISIBLE);
            return;
        }
        Context context = getContext();
        // Without a network, only a toast is shown, and the loading indicator is never turned on.
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.network_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        getView().showLoading();
        new AddressSearch(context, new AddressSearch.Callback() {
            @Override
            public void onResult(List<AddressComponent> addresses) {
                // The view may have detached while the request was running, and this check stops
                // the callback from using it.
                if (!isViewAttached()) return;
                getView().hideLoading();
                getView().showAddresses(addresses);
            }

            @Override
            public void onError(String message) {
                if (!isViewAttached()) return;
                getView().hideLoading();
                Toast.makeText(getContext(), getContext().getString(R.string.txt_search_failed, message), Toast.LENGTH_SHORT).show();
            }
        }).search(text);
    }

    /** Saves the place as the selected address, fetches its weather, then closes the screen. */
    @Override
    public void selectAddress(AddressComponent component) {
        // The address is saved before the weather is fetched, so the place stays saved even if the
        // fetch fails.
        Address address = weatherSdk.getRepository().addAddress(component.formatted_address, component.latitude, component.longitude);
        // This id is what ManagerLocationsActivity compares to detect the new place.
        new AppSettings(getContext()).setSelectedAddressId(address.getId());
        getView().showLoading();
        new WeatherFetcher(getContext(), new WeatherCallback() {
            @Override
            public void onSuccess(String addressName, long addressId) {
                close();
            }

            @Override
            public void onError(String message, long addressId) {
                // An error also closes the screen, so the user is not left waiting on a failed
                // fetch.
                close();
            }
        }).fetchWeather(address.getLatitude(), address.getLongitude(), address.getId());
    }

    /**
     * Shared by both fetch outcomes, and does nothing once the view has detached.
     */
    private void close() {
        if (!isViewAttached()) return;
        getView().hideLoading();
        getView().closeScreen();
    }
}
