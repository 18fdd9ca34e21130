// Stand-in for Google Maps (play-services-maps), which needs the Google Play services app: a line kept on the map's list.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on the map. Made by GoogleMap.addPolyline; remove() takes it off the map's list.
 */
public final class Polyline {

    private final List<Polyline> owner;
    private final View view;
    private List<LatLng> points;
    private final float width;
    private final int color;

    /**
     * @param owner the map's line list, which remove() takes this line off
     * @param view  the view redrawn when the line changes
     */
    public Polyline(PolylineOptions options, List<Polyline> owner, View view) {
        this.owner = owner;
        this.view = view;
        points = new ArrayList<>(options.points);
        width = options.width;
        color = options.color;
    }

    /** A copy of the points. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        view.invalidate();
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }
}
