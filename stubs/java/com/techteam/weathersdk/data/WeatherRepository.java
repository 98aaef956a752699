// Stand-in for the weather SDK's store: the saved addresses with their last weather and the recent
// search results, kept on the device in SharedPreferences as JSON.
package com.techteam.weathersdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.techteam.weathersdk.models.Address;
import com.techteam.weathersdk.models.search.AddressComponent;
import com.techteam.weathersdk.models.weather.WeatherEntity;

import java.util.ArrayList;
import java.util.List;

public class WeatherRepository {
    private static WeatherRepository shared;

    private final Context context;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();
    private final List<Address> addresses;
    private final List<AddressComponent> recentSearches;

    private WeatherRepository(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("weathersdk_" + context.getPackageName(), Context.MODE_PRIVATE);
        addresses = read("addresses", new TypeToken<List<Address>>() {}.getType());
        recentSearches = read("recent_searches", new TypeToken<List<AddressComponent>>() {}.getType());
    }

    public static synchronized WeatherRepository of(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (shared == null || shared.context != app) {
            shared = new WeatherRepository(app);
        }
        return shared;
    }

    private <T> List<T> read(String key, java.lang.reflect.Type type) {
        List<T> list = gson.fromJson(prefs.getString(key, "[]"), type);
        return list != null ? list : new ArrayList<>();
    }

    private void save() {
        prefs.edit().putString("addresses", gson.toJson(addresses))
                .putString("recent_searches", gson.toJson(recentSearches)).apply();
    }

    public synchronized List<Address> getAddresses() {
        return new ArrayList<>(addresses);
    }

    public synchronized Address getAddress(long id) {
        for (Address address : addresses) {
            if (address.getId() == id) return address;
        }
        return null;
    }

    public synchronized WeatherEntity getWeather(long id) {
        Address address = getAddress(id);
        return address == null ? null : address.getWeatherEntity();
    }

    public synchronized Address getCurrentAddress() {
        for (Address address : addresses) {
            if (address.getIsCurrentAddress()) return address;
        }
        return null;
    }

    /** Saves a place; a place already saved under the same name is returned as it is. */
    public synchronized Address addAddress(String name, double latitude, double longitude) {
        long nextId = 1;
        for (Address address : addresses) {
            if (!address.getIsCurrentAddress() && name.equals(address.getAddressName())) return address;
            nextId = Math.max(nextId, address.getId() + 1);
        }
        Address address = new Address(nextId, name, latitude, longitude, false);
        addresses.add(address);
        save();
        return address;
    }

    /** Moves the current-location address, first in the list, to the given fix. */
    public synchronized Address saveCurrentLocation(double latitude, double longitude) {
        Address current = getCurrentAddress();
        if (current == null) {
            long nextId = 1;
            for (Address address : addresses) nextId = Math.max(nextId, address.getId() + 1);
            current = new Address(nextId, "", latitude, longitude, true);
            addresses.add(0, current);
        }
        current.setLocation(latitude, longitude);
        save();
        return current;
    }

    public synchronized Address saveWeather(long id, WeatherEntity weatherEntity) {
        Address address = getAddress(id);
        if (address != null) {
            address.setWeatherEntity(weatherEntity);
            save();
        }
        return address;
    }

    public synchronized List<AddressComponent> getRecentSearches() {
        return new ArrayList<>(recentSearches);
    }

    /** Keeps the places a server search found, newest first, each once. */
    public synchronized void addRecentSearches(List<AddressComponent> found) {
        for (AddressComponent component : found) {
            for (int i = recentSearches.size() - 1; i >= 0; i--) {
                if (recentSearches.get(i).formatted_address.equals(component.formatted_address)) recentSearches.remove(i);
            }
        }
        recentSearches.addAll(0, found);
        save();
    }
}
