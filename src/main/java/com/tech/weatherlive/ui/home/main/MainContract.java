/*
 * Contract between the home screen, which implements MainView, and its presenter, MainPresenter,
 * which extends BasePresenter over MainView so the presenter can reach the screen through getView.
 */
package com.tech.weatherlive.ui.home.main;

import android.content.Intent;

import com.tech.weatherlive.ui.base.mvp.core.view.BasePresenter;
import com.techteam.weathersdk.models.Address;

public interface MainContract {

    interface MainView {
        void setupContent();

        void hideNavDrawer();

        void showProgress();

        void hideProgress();

        /**
         * MainConfig passes false for isDrawerOpened in every call it makes.
         */
        void updateAddress(Address address, boolean isDrawerOpened);

        void refreshPager();

        void hideSplash();

        void showBannerAd();

        void openLocationSettings();

        void openWifiSettings();

        void openNavDrawer();

        void openWidgetSettings();

        void setLocationEnabled(boolean enabled);
    }

    abstract class MainPresenter extends BasePresenter<MainView> {
        public abstract void handleIntent(Intent intent);

        public abstract void onViewStopped();

        public abstract void onLocationSettingsResult();

        public abstract void onWifiSettingsResult();

        public abstract void onLocationPermissionsResult(int[] grantResults);

        public abstract void onCurrentLocationClick();

        public abstract void onBackStackPopped();

        /**
         * MainConfig answers this by moving the task to the back, which needs the view to be an
         * Activity.
         */
        public abstract void onExitRequested();
    }
}
