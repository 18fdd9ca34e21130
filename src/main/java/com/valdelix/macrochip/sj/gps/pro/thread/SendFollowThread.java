package com.valdelix.macrochip.sj.gps.pro.thread;

import android.content.Context;
import android.location.Location;

/**
 * Sends the phone's location to the aircraft while GPS follow is on.
 */
public class SendFollowThread extends Thread {

    private final Context context;
    private volatile boolean follow;
    private Location myLocation;

    public SendFollowThread(Context context) {
        this.context = context;
    }

    public void startLocation() {
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public float getAccuracy() {
        return myLocation == null ? 100 : myLocation.getAccuracy();
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void cancel() {
    }
}
