/*
 * Lists the saved addresses by name and returns the one the user taps under ADDRESS_ID, with
 * RESULT_OK. The add button starts the search screen after recording the selected address id. When
 * the search screen returns, a changed selection means a place was added, and that place is
 * returned at once. Otherwise the list is reloaded.
 */
package com.tech.weatherlive.ui.locations.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.eldatro.weatherlive.pro.R;
import com.tech.weatherlive.preferences.AppSettings;
import com.tech.weatherlive.ui.locations.search.SearchLocationActivity;
import com.tech.weatherlive.utils.Constants;
import com.tech.weatherlive.utils.LocaleHelper;
import com.tech.weatherlive.utils.WeatherUtils;
import com.techteam.weathersdk.data.WeatherRepository;
import com.techteam.weathersdk.models.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved addresses. Picking one, or adding one through the search screen, returns it to the
 * caller under ADDRESS_ID.
 */
public class ManagerLocationsActivity extends AppCompatActivity {
    /**
     * Request code used when starting the search screen, and checked again in onActivityResult.
     */
    static final int REQUEST_SEARCH = 114;

    /**
     * Holds the rows in the same order as the adapter's names, so a tapped position maps straight
     * to its address.
     */
    private List<Address> addresses = new ArrayList<>();
    /**
     * The selected id saved just before the search screen opens, which lets onActivityResult
     * detect a new selection.
     */
    private long selectedBeforeSearch;

    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        // Wraps the base context so the screen uses the language chosen in the app.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_locations);
        ListView listView = findViewById(R.id.lv_locations);
        listView.setOnItemClickListener((parent, view, position, id) -> returnAddress(addresses.get(position).getId()));
        findViewById(R.id.btn_add_location).setOnClickListener(v -> {
            // The id is read at the moment of the tap, so it matches the state the search screen
            // starts from.
            selectedBeforeSearch = new AppSettings(this).getSelectedAddressId();
            startActivityForResult(new Intent(this, SearchLocationActivity.class), REQUEST_SEARCH);
        });
        showAddresses();
    }

    private void showAddresses() {
        // Replaces the list, so both the names and the tap positions come from the same fetch.
        addresses = WeatherRepository.of(this).getAddresses();
        List<String> names = new ArrayList<>();
        for (Address address : addresses) {
            names.add(WeatherUtils.getAddressName(this, address));
        }
        ((ListView) findViewById(R.id.lv_locations)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored.
        if (requestCode != REQUEST_SEARCH) return;
        // The search screen selects the place it saved.
        long selected = new AppSettings(this).getSelectedAddressId();
        // Example: the selection was 3 before the search and is 8 afterwards, and address 8
        // exists, so 8 is returned. A cancelled search leaves 3 unchanged, and the list is only
        // reloaded.
        if (selected != selectedBeforeSearch && WeatherRepository.of(this).getAddress(selected) != null) {
            returnAddress(selected);
        } else {
            showAddresses();
        }
    }

    private void returnAddress(long addressId) {
        // The caller reads this id back through Constants.ADDRESS_ID.
        setResult(RESULT_OK, new Intent().putExtra(Constants.ADDRESS_ID, addressId));
        finish();
    }
}
