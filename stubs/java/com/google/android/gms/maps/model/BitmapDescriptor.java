// Stand-in for Google Maps (play-services-maps), which needs the Google Play services app: a marker icon, kept as its drawable resource id.
package com.google.android.gms.maps.model;

/**
 * A marker icon. It keeps the drawable resource id it was made from.
 */
public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
