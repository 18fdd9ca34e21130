// Stand-in for Google Maps (play-services-maps), which needs the Google Play services app: a marker kept on the map's list.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

/**
 * A marker on the map. Made by GoogleMap.addMarker; remove() takes it off the map's list.
 */
public final class Marker {

    private final List<Marker> owner;
    private final View view;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private float rotation;

    /**
     * @param owner the map's marker list, which remove() takes this marker off
     * @param view  the view redrawn when the marker changes
     */
    public Marker(MarkerOptions options, List<Marker> owner, View view) {
        this.owner = owner;
        this.view = view;
        position = options.position;
        icon = options.icon;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        view.invalidate();
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        view.invalidate();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The icon, or null for the default one. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        view.invalidate();
    }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }
}
