/*
 * Pairs the navigation drawer's view with its presenter. The presenter loads the settings and
 * addresses into the view through the NavigationView calls. The view reports toggles, screen
 * results and row taps back through the presenter's methods. The presenter's concrete behaviour
 * lives in NavigationDrawerPresenter.
 */
package com.tech.weatherlive.ui.home.navigation;

import android.content.Intent;

import com.tech.weatherlive.ui.base.mvp.core.view.BasePresenter;
import com.techteam.weathersdk.models.Address;

import java.util.List;

public interface NavigationContract {

    interface NavigationView {
        void refreshAutoStartWarning();

        void setDailyNotification(boolean isEnable);

        void setOngoingNotification(boolean isEnable);

        void setLockScreen(boolean isEnable);

        void setDarkBackground(boolean isEnable);

        void setNotificationState(boolean isChecked);

        void showAddresses(List<Address> addresses);

        /**
         * Receives View.VISIBLE when more addresses exist than the collapsed list shows, and
         * View.GONE otherwise.
         */
        void setMoreVisibility(int visibility);

        void addAddress(Address address);

        /**
         * The drawer presenter passes false for the second argument when it selects an address by
         * id.
         */
        void selectAddress(Address address, boolean isFirstSelectedLocation);

        void refreshAddresses();

        void refreshMain();

        void setDailyWeatherNews(boolean status);

        void setWeatherSiteVisible(boolean visible);

        void showVersion(String version);

        void openRadar(Long addressId);

        void updateRateVisibility();
    }

    abstract class NavigationPresenter extends BasePresenter<NavigationView> {
        public abstract void onDailyNotificationChanged(boolean isChecked);

        public abstract void onOngoingNotificationChanged(boolean isChecked);

        public abstract void onLockScreenChanged(boolean isChecked);

        public abstract void onDarkBackgroundChanged(boolean isChecked);

        public abstract void onDailyWeatherNewsChanged(boolean isChecked);

        /**
         * requestCode is accepted, but the drawer presenter handles every result the same way.
         */
        public abstract void onLocationResult(Intent data, int requestCode);

        public abstract void onRadarResult(Intent data);

        public abstract void reloadAfterResult();

        public abstract void showMoreAddresses();

        public abstract void showLessAddresses();

        public abstract void setSelectedAddress(Address address);

        public abstract void showLanguageSettings();

        /**
         * Returns 0 when no address is saved.
         */
        public abstract long getSelectedAddressId();

        public abstract void onLocationEnabledChanged(boolean isEnabled);

        /**
         * Unknown ids are ignored.
         */
        public abstract void selectAddressById(long id);
    }
}
