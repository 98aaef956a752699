package com.tech.weatherlive.ui.home.main;

import com.techteam.weathersdk.models.Address;

/**
 * What the drawer asks of the home screen.
 */
public interface MainListener {
    void updateAddress(Address address, boolean isDrawerOpened);

    void onRefresh();

    void hideNavDrawer();
}
