// Stand-in for Google Maps (play-services-maps), which needs the Google Play services app: settings for GoogleMap.addCircle.
package com.google.android.gms.maps.model;

import android.graphics.Color;

/**
 * Settings for a new circle: centre, radius in metres, and outline colour and width in pixels
 * (black and 10 by default). The fill colour is accepted but not drawn.
 */
public final class CircleOptions {

    LatLng center;
    double radius;
    int strokeColor = Color.BLACK;
    float strokeWidth = 10;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }
}
