// Stand-in for the weather SDK's model: one place found by the address search.
package com.techteam.weathersdk.models.search;

public class AddressComponent {
    public String formatted_address;
    public double latitude;
    public double longitude;
}
