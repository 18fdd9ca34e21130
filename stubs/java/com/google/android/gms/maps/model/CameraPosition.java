// Stand-in for Google Maps (play-services-maps), which needs the Google Play services app: where the camera points.
package com.google.android.gms.maps.model;

/**
 * An immutable camera position. The bearing is kept within 0 (inclusive) and 360 (exclusive).
 */
public final class CameraPosition {

    public final LatLng target;
    public final float zoom;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        float b = bearing % 360f;
        this.bearing = b < 0 ? b + 360f : b;
    }

    public static Builder builder(CameraPosition camera) {
        return new Builder(camera);
    }

    /**
     * Copies a position and changes some of its values.
     */
    public static final class Builder {

        private final LatLng target;
        private final float zoom;
        private float bearing;

        private Builder(CameraPosition previous) {
            target = previous.target;
            zoom = previous.zoom;
            bearing = previous.bearing;
        }

        public Builder bearing(float bearing) {
            this.bearing = bearing;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, bearing);
        }
    }
}
