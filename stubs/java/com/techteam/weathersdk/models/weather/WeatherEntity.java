// Stand-in for the weather SDK's model: the server's weather answer for one place.
package com.techteam.weathersdk.models.weather;

public class WeatherEntity {
    private double latitude;
    private double longitude;
    private String timezone;
    private Currently currently;
    /** When the answer was received, in ms. */
    private long updated;

    public Currently getCurrently() {
        return currently;
    }

    public long getUpdated() {
        return updated;
    }

    public void setUpdated(long updated) {
        this.updated = updated;
    }
}
