/*
 * Builds the map view in code, adds up to four plane markers once the map is ready, and forwards
 * the activity's lifecycle calls and saved state to the map view.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.app.Activity;
import android.os.Bundle;

import com.valdelix.macrochip.sj.gps.pro.utils.SharedPreferencesUtils;
import com.ws.maplibrary.CustomMapView;

/**
 * Shows on a map the last saved location of each plane, with its number and time.
 */
public class SeekPlaneActivity extends Activity {

    private CustomMapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mapView = new CustomMapView(this);
        setContentView(mapView);
        // The ready listener is set before init, so it is already in place whenever init reports
        // readiness.
        mapView.setOnMapReadyListener(new CustomMapView.OnMapReadyListener() {
            @Override
            public void onMapReady() {
                SharedPreferencesUtils sp = new SharedPreferencesUtils(SeekPlaneActivity.this);
                // Planes are numbered 1 to 4. A plane with no saved location gets no marker; each
                // array holds the position in its first two values and the time, cast to long, in
                // the third.
                for (int index = 1; index <= 4; index++) {
                    double[] location = sp.getPlaneLastLocation(index);
                    if (location != null) {
                        mapView.addPlaneMarker(location[0], location[1], (long) location[2], index);
                    }
                }
            }
        });
        mapView.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
