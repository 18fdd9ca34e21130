// Stand-in for Google Maps (play-services-maps), which needs the Google Play services app: feeds the my-location blue dot.
package com.google.android.gms.maps;

import android.location.Location;

/**
 * Supplies locations to the map while my-location is enabled.
 */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    /**
     * Takes the locations the source pushes to the map.
     */
    interface OnLocationChangedListener {

        void onLocationChanged(Location location);
    }
}
