/*
 * Backs the navigation drawer. attachView must run first, because it creates the settings and SDK
 * instances that every other method uses. It also pushes each saved toggle, the app version and
 * the address rows into the view. Each toggle handler saves the new value first and then schedules
 * or cancels an alarm, starts or cancels the ongoing notification, or posts an EventBus event.
 * Several handlers also ask the view to refresh its auto-start warning. The showAll flag controls
 * how many address rows loadAddresses shows, and it is kept across every later reload. detachView
 * releases the SDK.
 */
package com.tech.weatherlive.ui.home.navigation;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.services.AlarmReceiver;
import com.tech.weatherlive.services.OnGoingNotificationService;
import com.tech.weatherlive.ui.news.WeatherNewsHelper;
import com.tech.weatherlive.utils.Constants;
import com.tech.weatherlive.utils.config.SiteConfig;
import com.techteam.weathersdk.WeatherSdk;
import com.techteam.weathersdk.events.ActionEvent;
import com.techteam.weathersdk.events.MessageEvent;
import com.techteam.weathersdk.models.Address;
import com.utilities.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;

/**
 * Drawer presenter: loads the saved settings into the toggles and the saved addresses into the
 * rows, saves each change and sets or cancels what the change needs.
 */
public class NavigationDrawerPresenter extends NavigationContract.NavigationPresenter {
    /** Rows shown while the list is collapsed. */
    static final int LESS_COUNT = 3;

    /**
     * Created in attachView and released in detachView, so it is only usable between those two
     * calls.
     */
    private WeatherSdk weatherSdk;
    private AppSettings settings;
    /**
     * Starts collapsed, and only the show-more and show-less calls change it.
     */
    private boolean showAll = false;

    @Override
    public void attachView(NavigationContract.NavigationView view) {
        super.attachView(view);
        Context context = getContext();
        settings = new AppSettings(context);
        weatherSdk = new WeatherSdk();
        weatherSdk.init(context, context.getPackageName());
        view.setNotificationState(settings.isOngoingNotificationEnabled());
        view.setDailyNotification(settings.isDailyNotificationEnabled());
        view.setLockScreen(settings.isLockScreenEnabled());
        view.setDarkBackground(settings.isDarkBackgroundEnabled());
        // The drawer is built before home seeds the news setting on the first launch, so it seeds it here.
        if (PreferenceUtils.getString(context, AppSettings.KEY_WEATHER_NEWS, "").isEmpty()) {
            WeatherNewsHelper.initNewsSetting(context);
        }
        view.setDailyWeatherNews(settings.isDailyWeatherNewsEnabled());
        view.setWeatherSiteVisible(SiteConfig.getInstance().isWeatherSiteEnabled());
        try {
            // The version name is read from the package info.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            view.showVersion(context.getString(R.string.txt_version, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, the version line is left empty instead of failing the
            // attach.
            view.showVersion("");
        }
        // The addresses are loaded before the auto-start warning is refreshed, so the list already
        // appears on the first attach.
        loadAddresses();
        view.refreshAutoStartWarning();
    }

    @Override
    public void detachView() {
        weatherSdk.release(getContext());
        super.detachView();
    }

    private void loadAddresses() {
        List<Address> addresses = weatherSdk.getRepository().getAddresses();
        // With 5 saved addresses and the list collapsed, this shows rows 0 to 2. With 2 addresses
        // it shows both, because min(3, 2) is 2. An empty list gives an empty sub-list.
        getView().showAddresses(showAll ? addresses : addresses.subList(0, Math.min(LESS_COUNT, addresses.size())));
        // The more control only appears when collapsing actually hides rows, so with exactly 3
        // addresses it stays hidden.
        getView().setMoreVisibility(addresses.size() > LESS_COUNT ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDailyNotificationChanged(boolean isChecked) {
        settings.setDailyNotificationEnabled(isChecked);
        if (isChecked) {
            // The alarm is scheduled only when the setting is turned on, and cancelling it keeps
            // no daily alarm when the setting is off.
            AlarmReceiver.scheduleDaily(getContext(), AlarmReceiver.ACTION_DAILY_NOTIFICATION, Constants.DAILY_NOTIFICATION_HOUR);
        } else {
            AlarmReceiver.cancel(getContext(), AlarmReceiver.ACTION_DAILY_NOTIFICATION);
        }
        getView().refreshAutoStartWarning();
    }

    @Override
    public void onOngoingNotificationChanged(boolean isChecked) {
        settings.setOngoingNotificationEnabled(isChecked);
        // The view's switch state is set from the new value, as well as the saved setting.
        getView().setNotificationState(isChecked);
        if (isChecked) {
            // Starts the service with an empty intent, without any extras.
            OnGoingNotificationService.start(getContext(), new Intent());
        } else {
            ((NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(OnGoingNotificationService.NOTIFICATION_ID);
        }
        // The auto-start warning is re-checked after every toggle that changes background work.
        getView().refreshAutoStartWarning();
    }

    @Override
    public void onLockScreenChanged(boolean isChecked) {
        settings.setLockScreenEnabled(isChecked);
        getView().refreshAutoStartWarning();
    }

    @Override
    public void onDarkBackgroundChanged(boolean isChecked) {
        settings.setDarkBackgroundEnabled(isChecked);
        // The address rows are redrawn first, and then the event lets other subscribers switch
        // their background as well.
        getView().refreshAddresses();
        EventBus.getDefault().post(ActionEvent.DARK_BACKGROUND_ENABLE);
    }

    @Override
    public void onDailyWeatherNewsChanged(boolean isChecked) {
        settings.setDailyWeatherNewsEnabled(isChecked);
        if (isChecked) {
            AlarmReceiver.scheduleDaily(getContext(), AlarmReceiver.ACTION_WEATHER_NEWS, Constants.WEATHER_NEWS_HOUR);
        } else {
            AlarmReceiver.cancel(getContext(), AlarmReceiver.ACTION_WEATHER_NEWS);
        }
    }

    /** The locations manager returns the address the user chose, if any. */
    @Override
    public void onLocationResult(Intent data, int requestCode) {
        // The addresses are reloaded even without a returned id, because addresses may have been
        // added while the locations screen was open.
        loadAddresses();
        if (data != null && data.hasExtra(Constants.ADDRESS_ID)) {
            // Defaults to 0 when no id is returned, and selectAddressById ignores any id it cannot
            // find.
            selectAddressById(data.getLongExtra(Constants.ADDRESS_ID, 0));
        }
    }

    @Override
    public void onRadarResult(Intent data) {
        // The returned intent is not read, and the result is handled the same way as
        // reloadAfterResult.
        reloadAfterResult();
    }

    @Override
    public void reloadAfterResult() {
        loadAddresses();
        getView().refreshMain();
    }

    @Override
    public void showMoreAddresses() {
        showAll = true;
        loadAddresses();
    }

    @Override
    public void showLessAddresses() {
        showAll = false;
        loadAddresses();
    }

    @Override
    public void setSelectedAddress(Address address) {
        // Only saves the id, and the view is not told about the change.
        settings.setSelectedAddressId(address.getId());
    }

    /** Lists the languages; the one picked is saved and the app restarts in it. */
    @Override
    public void showLanguageSettings() {
        Context context = getContext();
        // language_codes and language_names must keep the same order, because the picked index in
        // the names is used to look up the code.
        List<String> codes = Arrays.asList(context.getResources().getStringArray(R.array.language_codes));
        new MaterialDialog.Builder(context)
                .title(R.string.lbl_languages)
                .items(R.array.language_names)
                .itemsCallbackSingleChoice(codes.indexOf(settings.getLanguage()), (dialog, itemView, which, text) -> {
                    settings.setLanguage(codes.get(which));
                    // The change is only saved here, and the restart event makes the app reload in
                    // the new language.
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.Type.RECREATE_APP));
                    return true;
                })
                .show();
    }

    /** The selected address, or the first one when none is selected. */
    @Override
    public long getSelectedAddressId() {
        long id = settings.getSelectedAddressId();
        // If saved id 7 no longer exists in the repository, the id of the first saved address is
        // returned instead. When no address is saved, the result is 0.
        if (id == 0 || weatherSdk.getRepository().getAddress(id) == null) {
            List<Address> addresses = weatherSdk.getRepository().getAddresses();
            return addresses.isEmpty() ? 0 : addresses.get(0).getId();
        }
        return id;
    }

    @Override
    public void onLocationEnabledChanged(boolean isEnabled) {
        settings.setCurrentLocationEnabled(isEnabled);
        // The event is posted before the reload, so other subscribers learn the new state as the
        // drawer rebuilds its rows.
        EventBus.getDefault().post(new MessageEvent(isEnabled
                ? MessageEvent.Type.ACTIVE_CURRENT_LOCATION : MessageEvent.Type.DISABLE_CURRENT_LOCATION));
        loadAddresses();
    }

    @Override
    public void selectAddressById(long id) {
        Address address = weatherSdk.getRepository().getAddress(id);
        if (address != null) {
            setSelectedAddress(address);
            // The address is saved as the selection first, so getSelectedAddressId already returns
            // it while the view updates.
            getView().selectAddress(address, false);
        }
    }
}
