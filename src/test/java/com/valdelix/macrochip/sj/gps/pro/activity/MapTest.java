/*
 * Robolectric tests of the map screen in ControlActivity and of the saved-plane screen in
 * SeekPlaneActivity. showMap simulates a GPS fix at 22.54, 113.93, builds the activity, presses
 * the map button and runs the main looper for two seconds. Each test then sends DOWN/UP touch
 * pairs at pixel offsets from the MapView's centre and reads markers, polylines and circles back
 * from GoogleMap. The first test also uses an AircraftPeer to receive the waypoint frame the app
 * sends and to answer with 4029 reports.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.valdelix.macrochip.sj.gps.pro.AircraftPeer;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.utils.SharedPreferencesUtils;
import com.ws.maplibrary.CustomMapView;
import com.ws.maplibrary.location.LocationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed 640x360 dp landscape screen keeps the view size, and so the map points reached by the
 * pixel offsets in tap(), the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MapTest {

    /** Waypoints in the circle, no repeats, at most 16; sent; 4029 locks them. */
    @Test
    public void addsSendsAndLocksWaypoints() throws Exception {
        // Try-with-resources closes the peer even when an assert fails.
        try (AircraftPeer aircraft = new AircraftPeer()) {
            ControlActivity activity = showMap();
            MapView view = mapView(activity.findViewById(R.id.map_layout));
            GoogleMap map = view.getMap();
            // The asserts expect the tap 120 px right of centre and the repeated tap at (0, -50)
            // to add nothing, so one marker is left.
            tap(view, 120, 0);
            tap(view, 0, -50);
            tap(view, 0, -50);
            assertEquals(1, map.getMarkers().size());
            for (int i = 1; i < 17; i++) {
                // i = 1..16 gives distinct points from (20, -50) to (0, 30), none equal to (0,
                // -50): 17 waypoints in all, one over the limit, so the last tap is refused with a
                // toast.
                tap(view, i % 4 * 20, i / 4 * 20 - 50);
            }
            assertEquals("At most 16 waypoints", ShadowToast.getTextOfLatestToast());
            assertEquals(16, map.getPolylines().get(0).getPoints().size());
            assertEquals(R.drawable.icon_gcoding_start, icon(map, 0));
            assertEquals(R.drawable.icon_gcoding_end, icon(map, 15));

            // Clears every waypoint, then places two: the map centre and a point 50 px above it.
            click(activity, R.id.delete_marker_btn);
            tap(view, 0, 0);
            tap(view, 0, -50);
            click(activity, R.id.marker_send_btn);
            View slider = ShadowDialog.getLatestDialog().findViewById(R.id.slide_un_lock_view);
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                // ACTION_DOWN is 0, so the finger goes down at the slider's left edge and moves
                // and lifts at its full width, sliding it all the way to confirm the send.
                slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == 0 ? 0 : slider.getWidth(), 2, 0));
            }
            ByteBuffer frame = ByteBuffer.wrap(aircraft.receive(7));
            byte sum = 0;
            // The last byte, 132, must be the XOR of bytes 2 to 131, so the 5A 55 header is not
            // included.
            for (int i = 2; i < 132; i++) {
                sum ^= frame.get(i);
            }
            assertEquals(sum, frame.get(132));
            // After the 5A 55 81 07 header come longitude and latitude times 10^7: the centre tap
            // is 113.93, 22.54, and the tap 50 px up is 22.54 + 50/111320 ≈ 22.5404491, so 1 px is
            // 1 m here. The third slot starts with 0.
            for (int value : new int[]{0x5A558107, 1139300000, 225400000, 1139300000, 225404491, 0}) {
                assertEquals(value, frame.getInt());
            }

            // After report 4029 with 1, neither a new tap nor either delete button changes the two
            // waypoints. Report 4029 with 3 removes them.
            aircraft.send(4029, 1);
            tap(view, 20, 0);
            click(activity, R.id.delete_single_marker_btn);
            click(activity, R.id.delete_marker_btn);
            assertEquals(2, map.getMarkers().size());
            aircraft.send(4029, 3);
            assertEquals(0, map.getMarkers().size());
        }
    }

    /** Circle radius from the distance setting; plane, turned to its heading, home and the line between. */
    @Test
    public void showsCirclePlaneAndHome() {
        // Committed before the activity is built, so the screen reads it when it starts. A setting
        // of 30 gives a radius of 60.
        getApplication().getSharedPreferences("setting", 0).edit().putInt("distance", 30).commit();
        ControlActivity activity = showMap();
        GoogleMap map = mapView(activity.findViewById(R.id.map_layout)).getMap();
        assertEquals(60, map.getCircles().get(0).getRadius(), 0);
        assertEquals(new LatLng(22.54, 113.93), map.getCircles().get(0).getCenter());

        // (113.931, 22.541), then (113.9305, 22.5402)
        activity.data(2024, new byte[]{0, 30});
        activity.data(2022, new byte[]{-80, 125, -24, 67, -48, 123, 111, 13});
        // Report 4030 comes between the two positions. The asserts expect the home marker second
        // in the list and the line to run from the first position to the second.
        activity.data(4030, new byte[]{3});
        activity.data(2022, new byte[]{40, 106, -24, 67, -112, 92, 111, 13});
        assertEquals(R.drawable.img_plane_location, icon(map, 0));
        assertEquals(30, map.getMarkers().get(0).getRotation(), 0);
        assertEquals(R.drawable.img_map_home, icon(map, 1));
        assertEquals(22.541, map.getPolylines().get(0).getPoints().get(0).latitude, 1e-6);
        assertEquals(22.5402, map.getPolylines().get(0).getPoints().get(1).latitude, 1e-6);
    }

    /** Three quick taps on the GPS icon show each saved plane, numbered. */
    @Test
    public void seekPlaneShowsSavedPlanes() {
        SharedPreferencesUtils planes = new SharedPreferencesUtils(getApplication());
        planes.savePlaneLastLocation(113.1, 22.1);
        // Moves to a new slot, so the two locations are kept as separate planes rather than one
        // overwriting the other.
        planes.nextPlaneIndex();
        planes.savePlaneLastLocation(113.3, 22.3);
        // Built without showMap: no GPS fix is simulated and the map is not opened.
        ControlActivity activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            click(activity, R.id.gps_status_iv);
        }
        // The three quick taps start SeekPlaneActivity; its intent is taken from the shadow and
        // used to build it.
        SeekPlaneActivity seek = Robolectric.buildActivity(SeekPlaneActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        GoogleMap map = mapView(((ViewGroup) seek.findViewById(android.R.id.content)).getChildAt(0)).getMap();
        assertEquals(2, map.getMarkers().size());
        assertEquals(R.drawable.img_plane_location1, icon(map, 0));
        assertEquals(R.drawable.img_plane_location2, icon(map, 1));
        // savePlaneLastLocation takes longitude first, while LatLng takes latitude first.
        assertEquals(new LatLng(22.3, 113.3), map.getMarkers().get(1).getPosition());
    }

    /** beginFlying marks the last tap, lined from the given point; finishFlying clears. */
    @Test
    public void beginsAndFinishesFlying() {
        ControlActivity activity = showMap();
        CustomMapView custom = activity.findViewById(R.id.map_layout);
        GoogleMap map = mapView(custom).getMap();
        tap(mapView(custom), 0, -40);
        custom.beginFlying(113.94, 22.54);
        // 40 px up is 40 m north, that is 40/111320 degrees of latitude, at the same longitude as
        // the centre.
        LatLng target = new LatLng(22.54 + 40 / 111320.0, 113.93);
        assertEquals(target, map.getMarkers().get(1).getPosition());
        // beginFlying takes longitude, then latitude, so the line starts at (22.54, 113.94).
        assertEquals(Arrays.asList(new LatLng(22.54, 113.94), target), map.getPolylines().get(0).getPoints());
        custom.finishFlying();
        assertEquals(0, map.getMarkers().size() + map.getPolylines().size());
    }

    /** Jobs 5 and 6: distances are great-circle metres. */
    @Test
    public void measuresGreatCircleMetres() {
        // One degree of longitude at the equator; 111319.49 m is π/180 × 6378137 m.
        assertEquals(111319.49, LocationUtils.getDistance(0, 0, 0, 1), 0.01);
        // One degree of longitude at 22.54° latitude, about 111319.49 × cos 22.54°.
        assertEquals(102815.8, LocationUtils.getDistance(114.93, 22.54, 113.93, 22.54), 0.1);
    }

    private static ControlActivity showMap() {
        Location location = new Location("gps");
        location.setLongitude(113.93);
        location.setLatitude(22.54);
        // The fix is simulated before the activity is built, so the map and circle are centred on
        // it.
        shadowOf((LocationManager) getApplication().getSystemService("location")).simulateLocation(location);
        ControlActivity activity = Robolectric.buildActivity(ControlActivity.class).setup().get();
        click(activity, R.id.map_show_btn);
        // Runs the main-thread work posted or delayed within two seconds, so the map is set up
        // before the asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static void click(ControlActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static MapView mapView(View customMapView) {
        // The MapView is the first child of the CustomMapView.
        return (MapView) ((ViewGroup) customMapView).getChildAt(0);
    }

    private static int icon(GoogleMap map, int index) {
        return map.getMarkers().get(index).getIcon().getResourceId();
    }

    private static void tap(MapView view, float dx, float dy) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN and UP at the same point, offset in pixels from the view's centre; a negative
            // dy is above the centre.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f + dx, view.getHeight() / 2f + dy, 0));
        }
    }
}
