package com.valdelix.macrochip.sj.gps.pro.thread;

import android.os.Handler;

/**
 * Follows a box in the video frames.
 */
public class TrackThread extends Thread {

    private final Handler handler;

    public TrackThread(Handler handler) {
        this.handler = handler;
    }

    public void setYuvInfo(byte[] data, int w, int h) {
    }

    public void setFollowData(int[] rect) {
    }

    public void setFollow(boolean follow) {
    }

    public void cancel() {
    }
}
