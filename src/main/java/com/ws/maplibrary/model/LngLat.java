package com.ws.maplibrary.model;

/**
 * A point given as longitude and latitude in degrees. Equal points have equal toString().
 */
public class LngLat {

    private final double longitude;
    private final double latitude;

    public LngLat(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    @Override
    public String toString() {
        return "LngLat{longitude=" + longitude + ", latitude=" + latitude + "}";
    }
}
