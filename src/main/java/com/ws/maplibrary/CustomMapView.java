/*
 * Wraps a Google Maps MapView in a RelativeLayout to show the device location, a heading-rotated
 * plane marker, a home marker with a line to the plane, and a numbered route of up to 16 tapped
 * waypoints. The host calls init once, then forwards onResume, onPause, onSaveInstanceState and
 * onDestroy. Location fixes from LocationUtils go through setMyLocation into the map's
 * LocationSource, and compass readings rotate the camera. Map clicks are stored in googleClickLat
 * and googleClickLng, and addMarker and beginFlying later read them. The map is only reachable
 * after getMapAsync calls back, and isMapReady turns true 1500 ms after that.
 */
package com.ws.maplibrary;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ws.maplibrary.location.LocationUtils;
import com.ws.maplibrary.model.LngLat;
import com.ws.maplibrary.utils.CompassUtils;
import com.ws.maplibrary.utils.RegionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomMapView extends RelativeLayout implements LocationListener {

    /**
     * Log tag shared by every instance, used for the map lifecycle messages.
     */
    private static String TAG = "CustomMapView";

    private MapView googleMv;

    private Marker googlePlaneMarker;



    private boolean isMapReady;

    private Polyline googlePlaneToFlyLine;
    private Marker googlePlaneToFlyMarker;

    /**
     * Latest fix passed to setMyLocation; addMarker measures waypoint distance from it.
     */
    private Location myLocation;
    /**
     * Set in init from RegionUtils, either from the last known location or, when there is none,
     * from RegionUtils.isZh.
     */
    private boolean china = true;

    private GoogleMap googleMap;
    private Polyline googlePolyline;
    private Marker googleTargetMarker;

    private Circle googleCircle;

    /**
     * Static, so changing it affects every instance; setMyLocation applies it on the next fix and
     * addMarker uses it as the distance limit.
     */
    public static int CIRCLE_RADIUS = 100;
    private OnMapClickListener onMapClickListener;

    private OnMapReadyListener onMapReadyListener;

    /**
     * Coordinates of the last map click, written only while an OnMapClickListener is registered;
     * before any click they are 0.
     */
    private double googleClickLng;
    private double googleClickLat;
    private double gaodeClickLng;
    private double gaodeClickLat;




    private CompassUtils compassUtils;
    /**
     * Bearing last applied by the compass listener, used to ignore changes of 2 degrees or less.
     */
    private float lastOrientation;

    private LocationUtils locationUtils;
    private Location lastLocation;

    /**
     * Listener handed to the custom LocationSource by the map; until it is set, setMyLocation only
     * stores the fix.
     */
    private LocationSource.OnLocationChangedListener gLocationChangedListener;

    private boolean checkLocationChange = true;
    private boolean locationChange = true;



    public interface OnMapReadyListener {

        void onMapReady();
    }

    public void setOnMapReadyListener(OnMapReadyListener onMapReadyListener) {
        this.onMapReadyListener = onMapReadyListener;
    }

    public CustomMapView(Context context) {
        super(context);
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // 存放所有地点--------------------------------------------------------------------------------
    private List<Marker> googleMarkerList = new ArrayList<>();
    private List<LngLat> lngLatList = new ArrayList<>();


    /**
     * Must run before the map is used; the MapView is created here, not in the constructors.
     * setMyLocation is called before the map exists, so at that point it only stores the fix, and
     * mapReady pushes lastLocation again once the LocationSource listener is set.
     */
    public void init(Context context) {
        //判断所在地区
        locationUtils = new LocationUtils(context);
        lastLocation = locationUtils.getLastKnownLocation();
        if (lastLocation != null) {
            china = RegionUtils.isCh(context, lastLocation.getLatitude(), lastLocation.getLongitude());
        } else {
            if (RegionUtils.isZh(context)) {
                china = true;
            } else {
                china = false;
            }
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        googleMv = new MapView(context);
        // Index 0 puts the map beneath any children added to this layout.
        addView(googleMv, 0, params);
        // Passing null starts the MapView with no saved state.
        googleMv.onCreate(null);
        googleMv.getMapAsync(onMapReadyCallback);
        if (lastLocation != null) {
            setMyLocation(lastLocation);
        }
        //监听位置变化
        locationUtils.setLocationListener(CustomMapView.this);
        init = true;
    }

    //定位改变时监听
    @Override
    public void onLocationChanged(Location location) {
        setMyLocation(location);
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Forwards the async map callback to mapReady, which may also be called directly with a map.
     */
    OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            mapReady(googleMap);
        }
    };

    /**
     * One icon per waypoint slot, 16 in all, matching the 16-waypoint cap in addMarker; the icon
     * is chosen by the waypoint's index.
     */
    private int[] markerIcons = {
            R.drawable.icon_gcoding_start, R.drawable.icon_gcoding2,
            R.drawable.icon_gcoding3, R.drawable.icon_gcoding4,
            R.drawable.icon_gcoding5, R.drawable.icon_gcoding6,
            R.drawable.icon_gcoding7, R.drawable.icon_gcoding8,
            R.drawable.icon_gcoding9, R.drawable.icon_gcoding10,
            R.drawable.icon_gcoding11, R.drawable.icon_gcoding12,
            R.drawable.icon_gcoding13, R.drawable.icon_gcoding14,
            R.drawable.icon_gcoding15, R.drawable.icon_gcoding_end};

    /**
     * Returns the live list, so callers see later additions and clears.
     */
    public List<LngLat> getAllLngLat() {
        return lngLatList;
    }

    private boolean init = false;

    /**
     * Enables all gestures and controls but hides the map toolbar. The custom LocationSource lets
     * this view feed locations itself instead of the map's own provider.
     */
    public void mapReady(final GoogleMap googleMap) {
        Log.i(TAG, "-onMapReady-");
        this.googleMap = googleMap;
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setCompassEnabled(true);
        uiSettings.setAllGesturesEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setMapToolbarEnabled(false);

        googleMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                Log.i(TAG, "-LocationSource.activate-");
                gLocationChangedListener = onLocationChangedListener;
            }

            @Override
            public void deactivate() {
                Log.i(TAG, "-LocationSource.deactivate-");
            }
        });
        // Turning on the my-location layer makes the map call activate, which stores
        // gLocationChangedListener.
        googleMap.setMyLocationEnabled(true);

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // The click is stored only when a listener exists, so addMarker and beginFlying
                // see clicks only while a listener is registered.
                if (onMapClickListener != null) {
                    googleClickLng = latLng.longitude;
                    googleClickLat = latLng.latitude;
                    onMapClickListener.onMapClick(new LngLat(latLng.longitude, latLng.latitude));
                }
            }
        });

        if (lastLocation != null) {
            setMyLocation(lastLocation);
        }

        if (onMapReadyListener != null) {
            onMapReadyListener.onMapReady();
        }
        // The Handler is bound to the calling thread's looper; for the first 1500 ms movePlane
        // drops updates, compass turns are ignored and showPlaneToFlyMarker keeps retrying.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isMapReady = true;
            }
        }, 1500);
    }

    /**
     * Keeps target, zoom and tilt and sets only the bearing to orientation plus 90; for example,
     * orientation 30 gives bearing 120. Requires googleMap to be set.
     */
    public void moveCamera(float orientation) {
        CameraPosition oldPos = googleMap.getCameraPosition();

        CameraPosition pos = CameraPosition.builder(oldPos).bearing(orientation + 90).build();

        CameraUpdate camera = CameraUpdateFactory.newCameraPosition(pos);

        googleMap.moveCamera(camera);
    }

    public Location getMyLocation() {
        return myLocation;
    }

    /**
     * The circle is drawn only when the static showCircle flag is on and the map listener exists;
     * it is created once, then moved and given the current CIRCLE_RADIUS on each later fix. Fill
     * colour 0 leaves it transparent.
     */
    public void setMyLocation(Location location) {
        myLocation = location;
        if (gLocationChangedListener != null) {
            gLocationChangedListener.onLocationChanged(myLocation);
            if (showCircle) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (googleCircle == null) {
                    googleCircle = googleMap.addCircle(new CircleOptions()
                            .center(latLng)
                            .radius(CIRCLE_RADIUS)
                            .fillColor(0)
                            .strokeColor(Color.parseColor("#ceff0000"))
                            .strokeWidth(6));
                } else {
                    googleCircle.setCenter(latLng);
                    googleCircle.setRadius(CIRCLE_RADIUS);
                }
            }

        }
    }

    /**
     * True while a home marker placed by showPlaneToFlyMarker is on the map.
     */
    public boolean isShowPlaneToFlyMarker() {
        return googlePlaneToFlyMarker != null;
    }

    /**
     * Detaches the location listener so fixes stop arriving after the map is destroyed.
     */
    public void onDestroy() {
        if (googleMv != null) {
            googleMv.onDestroy();
        }
        if (locationUtils != null) {
            locationUtils.removeLocationListener(CustomMapView.this);
        }
    }

    /**
     * The compass helper is built lazily and dropped in onPause, so each resume creates a fresh
     * one.
     */
    public void onResume() {
        if (googleMv != null) {
            googleMv.onResume();
        }
        if (compassUtils == null) {
            compassUtils = new CompassUtils(getContext());
            compassUtils.setCompassLister(new CompassUtils.CompassLister() {
                @Override
                public void onOrientationChange(float orientation) {
                    // Moves only when the reading differs from the last applied one by more than 2
                    // degrees; with lastOrientation 10, a reading of 11.5 is ignored and 13 moves
                    // the camera and becomes the new reference. A jump from 359 to 1 counts as 358
                    // degrees and also moves it.
                    if (Math.abs(orientation - lastOrientation) > 2 && isMapReady) {
                        moveCamera(orientation);
                        lastOrientation = orientation;
                    }
                }
            });
        }
    }

    public void onPause() {
        if (googleMv != null) {
            googleMv.onPause();
        }
        // Clearing the field makes onResume build and register a new compass helper.
        if (compassUtils != null) {
            compassUtils.unbind();
            compassUtils = null;

        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (googleMv != null) {
            googleMv.onSaveInstanceState(outState);
        }
    }

    /**
     * Calls before isMapReady are dropped, not queued. The plane marker is created on first use
     * and moved afterwards.
     */
    public void movePlane(double longitude, double latitude, float heading) {
        if (isMapReady) {
            LatLng gLatLng = new LatLng(latitude, longitude);

            if (googlePlaneMarker == null) {
                MarkerOptions markerOption = new MarkerOptions()
                        .position(gLatLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.img_plane_location));
                googlePlaneMarker = googleMap.addMarker(markerOption);
            } else {
                googlePlaneMarker.setPosition(gLatLng);

            }
            // Screen-relative heading. For example, with a bearing of 90 and a heading of 30 the
            // rotation is -60.
            googlePlaneMarker.setRotation(heading - googleMap.getCameraPosition().bearing);

            // Without a home marker only the plane moves; otherwise a two-point line from the home
            // marker to the plane is created once and then re-pointed on each call.
            if (googlePlaneToFlyMarker == null) {
                return;
            }

            List<LatLng> latLngList = new ArrayList<>();
            latLngList.add(googlePlaneToFlyMarker.getPosition());
            latLngList.add(gLatLng);

            if (googlePlaneToFlyLine == null) {
                googlePlaneToFlyLine = googleMap.addPolyline(new PolylineOptions().addAll(latLngList).width(10).color(Color.parseColor("#ceff0000")));
            } else {
                googlePlaneToFlyLine.setPoints(latLngList);
            }
        }

    }


    /**
     * 1 selects hybrid; any other value selects normal. Does nothing before the map is ready.
     */
    public void setMapType(int mapType) {
        if (mapType == 1) {
            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        } else {
            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    }

    /**
     * Until the map is ready the call re-posts itself every 2000 ms. The line to the plane appears
     * only on the next movePlane call.
     */
    public void showPlaneToFlyMarker(final LngLat lngLat) {
        if (!isMapReady) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPlaneToFlyMarker(lngLat);
                }
            }, 2000);
            return;

        }

        // Any previous home marker and its line are removed first, so only one home marker exists.
        cleanPlaneToFlyMarker();

        LatLng gLatLng = new LatLng(lngLat.getLatitude(), lngLat.getLongitude());
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(gLatLng);
        markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_map_home));
        googlePlaneToFlyMarker = googleMap.addMarker(markerOption);

    }

    /**
     * Nulls both fields so movePlane stops drawing the line and isShowPlaneToFlyMarker returns
     * false.
     */
    public void cleanPlaneToFlyMarker() {
        if (googlePlaneToFlyMarker != null) {
            googlePlaneToFlyMarker.remove();
        }
        googlePlaneToFlyMarker = null;

        if (googlePlaneToFlyLine != null) {
            googlePlaneToFlyLine.remove();
        }
        googlePlaneToFlyLine = null;

    }

    //-----------------------------航迹,航线------------------------------------------------------------------------------

    public void addPlaneMarker(double longitude, double latitude, long timestamp, int screenId) {
        // screenId 1 to 4 pick a numbered plane icon; any other value keeps the default one.
        int resId = R.drawable.img_plane_location;
        switch (screenId) {
            case 1:
                resId = R.drawable.img_plane_location1;
                break;
            case 2:
                resId = R.drawable.img_plane_location2;
                break;
            case 3:
                resId = R.drawable.img_plane_location3;
                break;
            case 4:
                resId = R.drawable.img_plane_location4;
                break;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        // The timestamp is read as milliseconds since the epoch and formatted in the device's
        // default time zone.
        String title = String.format("Latitude:%s\nLongitude:%s\nTime:%s", latitude,longitude,dateFormat.format(new Date(timestamp)));
        LatLng latLng = new LatLng(latitude, longitude);
        // These markers are not kept in any list, so cleanAllMarker and finishFlying leave them on
        // the map.
        googleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .title(title)
                .icon(BitmapDescriptorFactory.fromResource(resId)));
    }


    /**
     * Sets the plane marker title to its distance from the given location, truncated to a whole
     * number.
     */
    private void updatePlaneMarkerTitle(Location location) {
        if (googlePlaneMarker != null) {
            LatLng position = googlePlaneMarker.getPosition();
            double distance = LocationUtils.getDistance(location.getLongitude(), location.getLatitude(), position.longitude, position.latitude);
            String title = "Distance:" + (int) distance + "/m";
            googlePlaneMarker.setTitle(title);
        }
    }

    /**
     * The arguments are the start of the line; the target is the last stored click position, not a
     * parameter. It reuses googlePolyline, so it replaces any waypoint route line, and the
     * previous target marker is removed first.
     */
    public void beginFlying(double lng, double lat) {
        LatLng target;
        target = new LatLng(googleClickLat, googleClickLng);
        if (googleTargetMarker != null)
            googleTargetMarker.remove();
        googleTargetMarker = googleMap.addMarker(new MarkerOptions().position(target));
        List<LatLng> latLngList = new ArrayList<>();
        latLngList.add(new LatLng(lat, lng));
        latLngList.add(target);
        if (googlePolyline != null) {
            googlePolyline.remove();
        }
        googlePolyline = googleMap.addPolyline(new PolylineOptions().addAll(latLngList).width(10).color(Color.BLUE));
    }

    /**
     * Removes the flight line and target marker, then clears every waypoint.
     */
    public void finishFlying() {
        if (googlePolyline != null) {
            googlePolyline.remove();
        }
        if (googleTargetMarker != null) {
            googleTargetMarker.remove();
        }
        cleanAllMarker();
    }

    public static boolean showCircle = false;

    public void setCheckLocationChange(boolean checkLocationChange) {
        this.checkLocationChange = checkLocationChange;
    }

    /**
     * A point counts as a duplicate when its toString matches an existing entry.
     */
    public void addMarker(LngLat lngLat) {
        boolean isRepeat = false;
        for (LngLat added : lngLatList) {
            if (added.toString().equals(lngLat.toString())) {
                isRepeat = true;
                break;
            }
        }
        // At 16 waypoints a toast is shown and nothing is added.
        if (lngLatList.size() >= 16) {
            Toast.makeText(getContext(), R.string.marker_mix_alert, Toast.LENGTH_SHORT).show();
        }
        if (lngLatList.size() < 16) {
            // Waypoints are accepted only once the location circle exists, a fix is known, and the
            // point lies closer than CIRCLE_RADIUS to that fix. Anything else is ignored without
            // notice.
            if (googleCircle != null && getMyLocation() != null) {
                double distance = LocationUtils.getDistance(getMyLocation().getLongitude(), getMyLocation().getLatitude(), lngLat.getLongitude(), lngLat.getLatitude());
                if (distance < CIRCLE_RADIUS && !isRepeat) {
                    // The marker is drawn at the last stored click, while lngLatList stores the
                    // argument.
                    LatLng gLatLng = new LatLng(googleClickLat, googleClickLng);

                    MarkerOptions markerOption = new MarkerOptions();
                    markerOption.position(gLatLng);
                    // The size before adding is the new waypoint's index, so it always falls
                    // within the 16 icons.
                    markerOption.icon(BitmapDescriptorFactory.fromResource(markerIcons[lngLatList.size()]));

                    Marker marker = googleMap.addMarker(markerOption);

                    googleMarkerList.add(marker);
                    lngLatList.add(lngLat);

                    PolylineOptions polyLineOptions = new PolylineOptions().color(Color.BLUE).width(10);
                    // Rebuilds the route through every marker and re-icons each one: the first
                    // gets the start icon when there are several, the last the end icon, the rest
                    // their indexed icon. With three markers: start, markerIcons[1], end. A single
                    // marker shows the end icon.
                    for (int i = 0; i < googleMarkerList.size(); i++) {
                        Marker m = googleMarkerList.get(i);
                        polyLineOptions.add(m.getPosition());
                        if (googleMarkerList.size() > 1 && i == 0) {
                            m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_start));
                        } else {
                            if (googleMarkerList.size() - 1 == i) {
                                m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_end));
                            } else {
                                m.setIcon(BitmapDescriptorFactory.fromResource(markerIcons[i]));
                            }
                        }
                    }

                    // The old line is removed and a new one added, because the route is rebuilt
                    // from scratch.
                    if (googlePolyline != null) {
                        googlePolyline.remove();
                    }
                    googlePolyline = googleMap.addPolyline(polyLineOptions);
                }
            }
        }
    }

    /**
     * Removes the route line and all waypoints and empties both lists; plane and home markers are
     * kept.
     */
    public void cleanAllMarker() {
        if (googlePolyline != null) {
            googlePolyline.remove();
        }
        for (Marker m : googleMarkerList) {
            m.remove();
        }
        googleMarkerList.clear();
        lngLatList.clear();
    }

    /**
     * Does nothing when there are no waypoints. When more than one remains, the new last waypoint
     * gets the end icon; a lone remaining waypoint keeps its current icon. The route is redrawn
     * from the remaining markers, with no points when none remain.
     */
    public void cleanLastMarker() {
        if (!googleMarkerList.isEmpty()) {
            Marker m = googleMarkerList.get(googleMarkerList.size() - 1);
            m.remove();
            googleMarkerList.remove(m);
            if (googleMarkerList.size() > 1) {
                googleMarkerList.get(googleMarkerList.size() - 1).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding_end));
            }
            lngLatList.remove(lngLatList.size() - 1);
            PolylineOptions polyLineOptions = new PolylineOptions().color(Color.BLUE).width(10);
            for (Marker m2 : googleMarkerList) {
                polyLineOptions.add(m2.getPosition());
            }
            if (googlePolyline != null) {
                googlePolyline.remove();
            }
            googlePolyline = googleMap.addPolyline(polyLineOptions);
        }
    }

    public interface OnMapClickListener {
        void onMapClick(LngLat lngLat);
    }

    public void setOnMapClickListener(OnMapClickListener onMapClickListener) {
        this.onMapClickListener = onMapClickListener;
    }

    /**
     * True once init has finished; it says nothing about whether the map is ready.
     */
    public boolean isInit() {
        return init;
    }
}
