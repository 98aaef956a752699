// Stand-in for the weather SDK's model: a saved address with its last weather.
package com.techteam.weathersdk.models;

import com.techteam.weathersdk.models.weather.WeatherEntity;

public class Address {
    private long id;
    private String addressName;
    private double latitude;
    private double longitude;
    private boolean isCurrentAddress;
    private WeatherEntity weatherEntity;

    public Address(long id, String addressName, double latitude, double longitude, boolean isCurrentAddress) {
        this.id = id;
        this.addressName = addressName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isCurrentAddress = isCurrentAddress;
    }

    public long getId() {
        return id;
    }

    public String getAddressName() {
        return addressName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean getIsCurrentAddress() {
        return isCurrentAddress;
    }

    public WeatherEntity getWeatherEntity() {
        return weatherEntity;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setWeatherEntity(WeatherEntity weatherEntity) {
        this.weatherEntity = weatherEntity;
    }
}
