/*
 * Listens to the accelerometer and the magnetic sensor from construction until unbind, keeps the
 * last reading of each, and once both have arrived turns every new reading into an azimuth for the
 * listener. Readings are kept even while no listener is set.
 */
package com.ws.maplibrary.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the compass azimuth (0 to 360 degrees, clockwise from north) from the accelerometer and
 * the magnetic field sensor. Without both sensors it reports nothing. Call unbind() to stop.
 */
public class CompassUtils {

    public interface CompassLister {

        void onOrientationChange(float orientation);
    }

    private final SensorManager sensorManager;
    private CompassLister compassLister;

    /**
     * Filled from events; the flags stay false until the first reading of each sensor, so no
     * azimuth is ever computed from the zeroed arrays.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity;
    private boolean hasGeomagnetic;

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Copied because the event's values array can be reused by the system after the
                // callback.
                System.arraycopy(event.values, 0, gravity, 0, 3);
                hasGravity = true;
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                System.arraycopy(event.values, 0, geomagnetic, 0, 3);
                hasGeomagnetic = true;
            }
            if (!hasGravity || !hasGeomagnetic) {
                return;
            }
            float[] rotation = new float[9];
            // getRotationMatrix returns false when the readings are unusable, for example in free
            // fall, and that reading is skipped.
            if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
                return;
            }
            float[] orientation = new float[3];
            SensorManager.getOrientation(rotation, orientation);
            // orientation[0] is the azimuth in radians from -π to π; adding 360 and taking the
            // remainder maps -90 degrees to 270 and keeps 90 at 90.
            float azimuth = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
            if (compassLister != null) {
                compassLister.onOrientationChange(azimuth);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public CompassUtils(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without a sensor service nothing is registered; unbind checks for this.
        if (sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer != null && magnetic != null) {
            // Both sensors use the same listener at the UI rate; if either sensor is missing,
            // neither is registered.
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(sensorListener, magnetic, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void setCompassLister(CompassLister compassLister) {
        this.compassLister = compassLister;
    }

    public void unbind() {
        if (sensorManager != null) {
            // One call unregisters both sensors.
            sensorManager.unregisterListener(sensorListener);
        }
    }
}
