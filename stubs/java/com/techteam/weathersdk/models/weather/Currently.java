// Stand-in for the weather SDK's model: current conditions, temperatures in °F.
package com.techteam.weathersdk.models.weather;

public class Currently {
    private long time;
    private String summary;
    private String icon;
    private double temperature;
    private double apparentTemperature;
    private double humidity;
    private double windSpeed;

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getWindSpeed() {
        return windSpeed;
    }
}
