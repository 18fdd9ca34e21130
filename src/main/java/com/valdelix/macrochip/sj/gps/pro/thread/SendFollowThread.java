/*
 * Keeps the newest GPS fix, delivered on the main thread, and on its own thread sends it once a
 * second as the follow frame, with the follow flag as the first data byte. startLocation must be
 * called once to begin both the updates and the sending; cancel stops both.
 */
package com.valdelix.macrochip.sj.gps.pro.thread;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

/**
 * Takes the phone's fixes and, once a second, sends the follow frame
 * 5A 55 81 05 [on, lon(4), lat(4)] XOR, lon/lat x 10^7 big-endian.
 */
public class SendFollowThread extends Thread implements LocationListener {

    private final MyApplication app = MyApplication.getInstance();
    private final LocationManager locationManager;
    private volatile boolean running = true;
    private volatile boolean follow;
    private volatile Location myLocation;

    public SendFollowThread(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startLocation() {
        try {
            // Fixes come every 1000 ms with no minimum distance and are delivered on the main
            // looper, so onLocationChanged runs on the main thread while run reads myLocation
            // here; the field is volatile for that hand-over.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // Without the permission or the GPS provider the thread still starts and sends frames
            // with zero coordinates.
            LogUtils.e(e);
        }
        start();
    }

    @Override
    public void run() {
        while (running) {
            // Read once into a local so longitude and latitude come from the same fix even if a
            // new one arrives in between.
            Location location = myLocation;
            // Degrees times 10^7, truncated toward zero; ±180 degrees gives ±1.8 x 10^9, inside
            // int range. Example: 113.9 becomes 1139000000, which is 0x43E3C2C0.
            int lon = location == null ? 0 : (int) (location.getLongitude() * 10000000);
            int lat = location == null ? 0 : (int) (location.getLatitude() * 10000000);
            // The shifts send the high byte first: 0x43E3C2C0 goes out as 43 E3 C2 C0.
            byte[] cmd = {0x5A, 0x55, -127, 0x05, (byte) (follow ? 1 : 0),
                    (byte) (lon >> 24), (byte) (lon >> 16), (byte) (lon >> 8), (byte) lon,
                    (byte) (lat >> 24), (byte) (lat >> 16), (byte) (lat >> 8), (byte) lat, 0};
            app.sendCmd(cmd);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        myLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public Location getMyLocation() {
        return myLocation;
    }

    /**
     * The fix's accuracy in metres; without a fix, a value above the follow limit.
     */
    public float getAccuracy() {
        // 100 is returned when no fix has arrived yet.
        return myLocation == null ? 100 : myLocation.getAccuracy();
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void cancel() {
        running = false;
        interrupt();
        // Stops the fixes as well, so no more callbacks reach this listener after cancel.
        locationManager.removeUpdates(this);
    }
}
