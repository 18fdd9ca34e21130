package com.valdelix.macrochip.sj.gps.pro.thread;

import android.os.Handler;

/**
 * Looks for hand gestures in the video frames.
 */
public class DetectorHandThread extends Thread {

    private final Handler handler;

    public DetectorHandThread(Handler handler) {
        this.handler = handler;
    }

    public void setYuvInfo(byte[] data, int w, int h) {
    }

    public void setRecording(boolean recording) {
    }

    public void setAction(boolean action) {
    }

    public void setNowHand(int nowHand) {
    }

    public void setLastHand(int lastHand) {
    }

    public void cancel() {
    }
}
