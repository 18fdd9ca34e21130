// Stand-in for Google Maps (play-services-maps), which needs the Google Play services app: a plain View that draws the map's objects at 1 metre per pixel.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

/**
 * Shows a GoogleMap around its camera target at a fixed scale of 1 metre per pixel, north up (the
 * bearing is ignored). A tap becomes a map click at the tapped point.
 */
public class MapView extends View {

    /**
     * The scale is fixed at 1 metre per pixel for every zoom, with north always up whatever the
     * bearing, whereas the real map scales with zoom in a Mercator projection and rotates with the
     * bearing.
     */
    private static final double METERS_PER_DEGREE = 111320.0;
    private static final int ICON_SIZE = 48;

    private GoogleMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean pressed;
    private float downX;
    private float downY;

    public MapView(Context context) {
        super(context);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(this);
        }
    }

    /**
     * Posts the callback to the main looper, as the map is answered asynchronously. Nothing is
     * called if onCreate has not made the map by then.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (map != null) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    /**
     * These lifecycle calls do nothing here, while the real MapView needs them forwarded to run
     * its map.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** The map made by onCreate, or null before it. */
    public GoogleMap getMap() {
        return map;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (movedTooFar(event)) {
                    pressed = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (pressed && !movedTooFar(event) && map != null) {
                    map.click(toLatLng(event.getX(), event.getY()));
                }
                pressed = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private boolean movedTooFar(MotionEvent event) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return Math.hypot(event.getX() - downX, event.getY() - downY) > slop;
    }

    private LatLng toLatLng(float x, float y) {
        LatLng target = map.getCameraPosition().target;
        double dx = x - getWidth() / 2f;
        double dy = y - getHeight() / 2f;
        double lat = target.latitude - dy / METERS_PER_DEGREE;
        double lng = target.longitude + dx / (METERS_PER_DEGREE * Math.cos(Math.toRadians(lat)));
        return new LatLng(lat, lng);
    }

    private float toX(LatLng point) {
        LatLng target = map.getCameraPosition().target;
        return (float) (getWidth() / 2f
                + (point.longitude - target.longitude) * METERS_PER_DEGREE * Math.cos(Math.toRadians(point.latitude)));
    }

    private float toY(LatLng point) {
        LatLng target = map.getCameraPosition().target;
        return (float) (getHeight() / 2f - (point.latitude - target.latitude) * METERS_PER_DEGREE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) {
            return;
        }
        // The map type only picks a flat background colour here, where the real map draws road or
        // satellite tiles.
        canvas.drawColor(map.getMapType() == GoogleMap.MAP_TYPE_NORMAL
                ? Color.parseColor("#E8F5E9") : Color.parseColor("#33691E"));

        paint.setStyle(Paint.Style.STROKE);
        for (Circle circle : map.getCircles()) {
            if (circle.getCenter() == null) {
                continue;
            }
            paint.setColor(circle.getStrokeColor());
            paint.setStrokeWidth(circle.getStrokeWidth());
            canvas.drawCircle(toX(circle.getCenter()), toY(circle.getCenter()), (float) circle.getRadius(), paint);
        }

        for (Polyline polyline : map.getPolylines()) {
            List<LatLng> points = polyline.getPoints();
            if (points.isEmpty()) {
                continue;
            }
            Path path = new Path();
            path.moveTo(toX(points.get(0)), toY(points.get(0)));
            for (int i = 1; i < points.size(); i++) {
                path.lineTo(toX(points.get(i)), toY(points.get(i)));
            }
            paint.setColor(polyline.getColor());
            paint.setStrokeWidth(polyline.getWidth());
            canvas.drawPath(path, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        if (map.myLocation != null) {
            LatLng dot = new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude());
            paint.setColor(Color.BLUE);
            canvas.drawCircle(toX(dot), toY(dot), 12, paint);
        }

        for (Marker marker : map.getMarkers()) {
            if (marker.getPosition() == null) {
                continue;
            }
            float x = toX(marker.getPosition());
            float y = toY(marker.getPosition());
            canvas.save();
            canvas.rotate(marker.getRotation(), x, y);
            Drawable icon = loadIcon(marker.getIcon());
            if (icon != null) {
                int half = ICON_SIZE / 2;
                icon.setBounds((int) x - half, (int) y - half, (int) x + half, (int) y + half);
                icon.draw(canvas);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, 10, paint);
            }
            canvas.restore();
        }
    }

    private Drawable loadIcon(BitmapDescriptor icon) {
        if (icon == null || icon.getResourceId() == 0) {
            return null;
        }
        try {
            return getContext().getResources().getDrawable(icon.getResourceId(), null);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
