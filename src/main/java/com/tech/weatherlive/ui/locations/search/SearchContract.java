/*
 * Pairs the place-search view with its presenter. The presenter sends back matching places, turns
 * the loading indicator on and off around server work, and closes the screen once a chosen place
 * has been saved.
 */
package com.tech.weatherlive.ui.locations.search;

import com.tech.weatherlive.ui.base.mvp.core.view.BasePresenter;
import com.techteam.weathersdk.models.search.AddressComponent;

import java.util.List;

public interface SearchContract {

    interface View {
        void showAddresses(List<AddressComponent> addressComponents);

        /**
         * Receives View.VISIBLE when local matches against earlier places are shown.
         */
        void setRecentSearchVisibility(int visibility);

        void closeScreen();

        void showLoading();

        void hideLoading();
    }

    abstract class Presenter extends BasePresenter<View> {
        /** Matches the typed text against the places found before. */
        public abstract void search(String text);

        /** With onServer, asks the server instead. */
        public abstract void search(String text, boolean onServer);

        /**
         * Also closes the screen once the place is saved.
         */
        public abstract void selectAddress(AddressComponent address);
    }
}
