/*
 * Builds the home screen's pages for the currently selected address, and shows a single page
 * titled with the "today" label. setAddress stores the address and triggers a rebuild, and
 * refreshPages only triggers the rebuild. Because getItemPosition always answers POSITION_NONE,
 * each rebuild makes the pager discard its page and call getItem again. The new fragment then
 * picks up the address id current at that moment.
 */
package com.tech.weatherlive.ui.home.main.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.ui.home.main.CurrentWeatherFragment;
import com.techteam.weathersdk.models.Address;

/**
 * Home pages for the selected address; a new address or a refresh rebuilds them.
 */
public class MainPagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    /**
     * Null until setAddress is first called.
     */
    private Address currentAddress;

    public MainPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    public Address getCurrentAddress() {
        return currentAddress;
    }

    /**
     * Calling this with null also rebuilds the page, which is then created with id 0.
     */
    public void setAddress(Address address) {
        currentAddress = address;
        notifyDataSetChanged();
    }

    public void refreshPages() {
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // When no address has been set, the fragment is created with id 0.
        return CurrentWeatherFragment.newInstance(currentAddress == null ? 0 : currentAddress.getId());
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public int getItemPosition(Object object) {
        // Treating every page as gone makes notifyDataSetChanged destroy the existing fragment and
        // create a new one, so a changed address really reaches the page.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(R.string.tab_today);
    }
}
