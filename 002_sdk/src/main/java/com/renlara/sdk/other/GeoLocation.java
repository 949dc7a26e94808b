package com.renlara.sdk.other;

public class GeoLocation {

    @JsonField(value = "lng")
    public double longitude;

    @JsonField(value = "lat")
    public double latitude;
}
