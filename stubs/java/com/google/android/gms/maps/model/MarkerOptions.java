// Stand-in for Google Maps (play-services-maps), which needs the Google Play services app: settings for GoogleMap.addMarker.
package com.google.android.gms.maps.model;

/**
 * Settings for a new marker.
 */
public final class MarkerOptions {

    LatLng position;
    BitmapDescriptor icon;
    String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
