// Stand-in for Google Maps (play-services-maps), which needs the Google Play services app: called by MapView.getMapAsync.
package com.google.android.gms.maps;

/**
 * Receives the map once it is ready.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
