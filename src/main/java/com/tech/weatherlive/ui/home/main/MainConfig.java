/*
 * Home presenter. When home attaches, it sets up the settings and the weather SDK and schedules
 * the hourly data updates; handleIntent then shows an address at once and fetches its weather in
 * the background when it is missing or stale. Current location goes through
 * onCurrentLocationClick, which checks permission, the location setting and the network in that
 * order and sends the user to the first one missing. The permission and settings results come back
 * through the result methods and resume the chain. The fetch, location and splash callbacks check
 * that the view is still attached before using it.
 */
package com.tech.weatherlive.ui.home.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.services.AlarmReceiver;
import com.tech.weatherlive.services.OnGoingNotificationService;
import com.tech.weatherlive.utils.Constants;
import com.tech.weatherlive.utils.WeatherUtils;
import com.techteam.weathersdk.WeatherSdk;
import com.techteam.weathersdk.api.callback.WeatherCallback;
import com.techteam.weathersdk.api.request.WeatherFetcher;
import com.techteam.weathersdk.events.ActionEvent;
import com.techteam.weathersdk.models.Address;
import com.techteam.weathersdk.updater.UpdateCallback;
import com.techteam.weathersdk.updater.WeatherUpdater;
import com.utilities.NetworkUtils2;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Home presenter: picks the address to show, fetches its weather when missing or stale, and runs
 * the current-location steps (permission, location settings, network, then the location itself).
 */
public class MainConfig extends MainContract.MainPresenter {
    /** When set, back leaves without the exit dialog. */
    public static boolean skipExitDialog = false;
    /** The user has rated the app; the drawer then hides its rate row. */
    public static boolean isRated = false;

    /**
     * 30 minutes, or 1,800,000 ms.
     */
    static final long STALE_MS = 30 * 60 * 1000L;
    static final long SPLASH_MS = 800L;
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Handler handler = new Handler();
    private WeatherSdk weatherSdk;
    private AppSettings settings;

    @Override
    public void attachView(MainContract.MainView view) {
        super.attachView(view);
        settings = new AppSettings(getContext());
        // Copied once per attach, so a change to the stored setting shows here only after home
        // attaches again.
        isRated = settings.isRated();
        weatherSdk = new WeatherSdk();
        weatherSdk.init(getContext(), getContext().getPackageName());
        // Runs on every attach; the alarm is keyed by its action, so this replaces the earlier
        // alarm instead of adding one.
        AlarmReceiver.scheduleDataUpdates(getContext());
    }

    @Override
    public void detachView() {
        // Drops the pending splash hide and event post so they never run after detach.
        handler.removeCallbacksAndMessages(null);
        // Has to come before super.detachView, which clears the view that getContext reads.
        weatherSdk.release(getContext());
        super.detachView();
    }

    @Override
    public void handleIntent(Intent intent) {
        Context context = getContext();
        getView().setupContent();
        if (intent != null && intent.getBooleanExtra(Constants.OPEN_WIDGET_SETTINGS, false)) {
            getView().openWidgetSettings();
        }
        // An address id in the intent wins over the stored selection.
        long id = intent != null && intent.hasExtra(Constants.ADDRESS_ID)
                ? intent.getLongExtra(Constants.ADDRESS_ID, 0) : settings.getSelectedAddressId();
        Address address = findAddress(id);
        showAddress(address);
        handler.postDelayed(() -> {
            if (isViewAttached()) getView().hideSplash();
        }, SPLASH_MS);
        if (settings.isDarkBackgroundEnabled()) {
            // Posted, so home has registered for events by then.
            handler.post(() -> EventBus.getDefault().post(ActionEvent.DARK_BACKGROUND_ENABLE));
        }
        if (settings.isCurrentLocationEnabled()) {
            if (!NetworkUtils2.hasLocationPermission(context)) {
                // Without permission the request is made only when there is no address to show;
                // with one on screen, nothing is asked until the user taps current location.
                if (address == null) requestLocationPermission();
            } else if (NetworkUtils2.isGpsEnabled(context) && NetworkUtils2.isNetworkAvailable(context)) {
                // The located address is selected only when nothing was shown or the shown address
                // is already the current-location one; otherwise the shown address stays.
                locateCurrentAddress(address == null || address.getIsCurrentAddress());
            }
        }
    }

    /** The address with this id, else the first saved one, else null. */
    Address findAddress(long id) {
        // Example: with saved ids 5 and 9, asking for 9 gives 9, asking for 7 falls back to 5, and
        // with no saved addresses the result is null.
        List<Address> addresses = weatherSdk.getRepository().getAddresses();
        for (Address address : addresses) {
            if (address.getId() == id) return address;
        }
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    private void showAddress(Address address) {
        // Storing the id makes this the address shown next time, even if the fetch below fails.
        if (address != null) settings.setSelectedAddressId(address.getId());
        // Shows the address at once with whatever weather is stored; a fetch, if one runs, redraws
        // it.
        getView().updateAddress(address, false);
        // No fetch without network, so the stored data stays on screen.
        if (address == null || !needsWeather(address) || !NetworkUtils2.isNetworkAvailable(getContext())) {
            return;
        }
        getView().showProgress();
        new WeatherFetcher(getContext(), new WeatherCallback() {
            @Override
            public void onSuccess(String addressName, long addressId) {
                if (!isViewAttached()) return;
                getView().hideProgress();
                getView().updateAddress(weatherSdk.getRepository().getAddress(addressId), false);
                // Lets the drawer reload its rows with the new weather.
                getView().setLocationEnabled(settings.isCurrentLocationEnabled());
            }

            @Override
            public void onError(String message, long addressId) {
                if (isViewAttached()) getView().hideProgress();
            }
        }).fetchWeather(address.getLatitude(), address.getLongitude(), address.getId());
    }

    /** True when the address has a place and its weather is missing or older than 30 minutes. */
    static boolean needsWeather(Address address) {
        // Latitude and longitude both 0.0 count as no place yet. Example: weather updated 40
        // minutes ago gives 2,400,000 ms, which is at least 1,800,000, so it is fetched; weather
        // from 10 minutes ago is not.
        boolean located = address.getLatitude() != 0.0 || address.getLongitude() != 0.0;
        return located && (address.getWeatherEntity() == null
                || System.currentTimeMillis() - address.getWeatherEntity().getUpdated() >= STALE_MS);
    }

    /**
     * select true shows the located address on success; false leaves the shown address in place.
     */
    private void locateCurrentAddress(boolean select) {
        getView().showProgress();
        new WeatherUpdater(getContext(), new UpdateCallback() {
            @Override
            public void onSuccess(long addressId) {
                if (!isViewAttached()) return;
                getView().hideProgress();
                getView().setLocationEnabled(true);
                Address current = weatherSdk.getRepository().getAddress(addressId);
                if (select && current != null) showAddress(current);
            }

            @Override
            public void onFailure(Exception e) {
                if (!isViewAttached()) return;
                getView().hideProgress();
                Toast.makeText(getContext(), R.string.txt_location_failed, Toast.LENGTH_SHORT).show();
            }
        }).start(getContext());
    }

    private void requestLocationPermission() {
        // The view has to be an Activity for this cast, since the request is made on it.
        ActivityCompat.requestPermissions((Activity) getView(), LOCATION_PERMISSIONS, 1004);
    }

    @Override
    public void onCurrentLocationClick() {
        Context context = getContext();
        // Each missing piece is dealt with before the next is checked, and the location is looked
        // up only when all three are in place.
        if (!NetworkUtils2.hasLocationPermission(context)) {
            requestLocationPermission();
        } else if (!NetworkUtils2.isGpsEnabled(context)) {
            getView().openLocationSettings();
        } else if (!NetworkUtils2.isNetworkAvailable(context)) {
            getView().openWifiSettings();
        } else {
            locateCurrentAddress(true);
        }
    }

    @Override
    public void onLocationPermissionsResult(int[] grantResults) {
        // One granted permission, fine or coarse, is enough to go on; if all are denied, or the
        // array is empty, nothing happens.
        for (int result : grantResults) {
            if (result == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                // Reruns the whole check, so a location setting or network that is still off sends
                // the user to its settings screen.
                onCurrentLocationClick();
                return;
            }
        }
    }

    @Override
    public void onLocationSettingsResult() {
        retryLocation();
    }

    @Override
    public void onWifiSettingsResult() {
        retryLocation();
    }

    /** Back from a settings screen: goes on only if everything is now in place. */
    private void retryLocation() {
        Context context = getContext();
        // Unlike onCurrentLocationClick, this opens no further settings screen when something is
        // still missing.
        if (NetworkUtils2.hasLocationPermission(context) && NetworkUtils2.isGpsEnabled(context)
                && NetworkUtils2.isNetworkAvailable(context)) {
            locateCurrentAddress(true);
        }
    }

    /** Leaving home: widgets and the ongoing notification show what home last fetched. */
    @Override
    public void onViewStopped() {
        // Widgets are updated every time home stops, while the notification is refreshed only when
        // its setting is on.
        WeatherUtils.updateWidgets(getContext());
        if (settings.isOngoingNotificationEnabled()) {
            OnGoingNotificationService.start(getContext(), new Intent());
        }
    }

    @Override
    public void onBackStackPopped() {
        getView().refreshPager();
    }

    /** Leaves the app without finishing home. */
    @Override
    public void onExitRequested() {
        ((Activity) getView()).moveTaskToBack(true);
    }
}
