// Stand-in for Google Maps (play-services-maps), which needs the Google Play services app: a circle kept on the map's list.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

/**
 * A circle on the map, radius in metres. Made by GoogleMap.addCircle; remove() takes it off the
 * map's list.
 */
public final class Circle {

    private final List<Circle> owner;
    private final View view;
    private LatLng center;
    private double radius;
    private final int strokeColor;
    private final float strokeWidth;

    /**
     * @param owner the map's circle list, which remove() takes this circle off
     * @param view  the view redrawn when the circle changes
     */
    public Circle(CircleOptions options, List<Circle> owner, View view) {
        this.owner = owner;
        this.view = view;
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        view.invalidate();
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
        view.invalidate();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void remove() {
        owner.remove(this);
        view.invalidate();
    }
}
