// Stand-in for Google Maps (play-services-maps), which needs the Google Play services app: the map, holding plain shape objects.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map behind a MapView. Markers, lines and circles are kept in lists until their remove(), and
 * every change redraws the view.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {

        void onMapClick(LatLng latLng);
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();

    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0);
    private OnMapClickListener onMapClickListener;

    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private LocationSource.OnLocationChangedListener activeListener;
    /** The blue dot, null until the active location source sends a fix. */
    Location myLocation;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public int getMapType() {
        return mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * While my-location is enabled, the old source is deactivated and the new one activated.
     */
    public void setLocationSource(LocationSource source) {
        stopLocation();
        locationSource = source;
        if (myLocationEnabled) {
            startLocation();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) {
            return;
        }
        myLocationEnabled = enabled;
        if (enabled) {
            startLocation();
        } else {
            stopLocation();
        }
    }

    private void startLocation() {
        if (locationSource == null) {
            return;
        }
        LocationSource.OnLocationChangedListener listener = new LocationSource.OnLocationChangedListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Fixes from a listener of an earlier activation are ignored.
                if (this != activeListener || location == null) {
                    return;
                }
                // The first fix centres the camera, as the my-location button would.
                if (myLocation == null) {
                    cameraPosition = new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()),
                            cameraPosition.zoom, cameraPosition.bearing);
                }
                myLocation = location;
                view.invalidate();
            }
        };
        activeListener = listener;
        locationSource.activate(listener);
    }

    private void stopLocation() {
        if (activeListener != null) {
            activeListener = null;
            myLocation = null;
            locationSource.deactivate();
            view.invalidate();
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /** Called by MapView for a tap. */
    void click(LatLng latLng) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(latLng);
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, view);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines, view);
        polylines.add(polyline);
        view.invalidate();
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles, view);
        circles.add(circle);
        view.invalidate();
        return circle;
    }

    /** The markers now on the map, in the order they were added (read-only, live). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The lines now on the map, in the order they were added (read-only, live). */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    /** The circles now on the map, in the order they were added (read-only, live). */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(circles);
    }
}
