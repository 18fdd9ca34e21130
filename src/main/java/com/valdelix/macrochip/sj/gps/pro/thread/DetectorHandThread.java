package com.valdelix.macrochip.sj.gps.pro.thread;

import android.os.Handler;

import com.detector.HandDetector;

/**
 * Looks for hand gestures in the latest video frame. The same gesture in two frames in a row
 * sends 180502 (gesture 0, record) or 180501 (gesture 1, photo countdown) and stops acting until
 * the screen turns action on again. While a recording runs only gesture 0 counts.
 */
public class DetectorHandThread extends FrameThread {

    private final Handler handler;
    private volatile boolean action = true;
    private volatile boolean recording;
    private volatile int nowHand = -1;
    private volatile int lastHand = -1;

    public DetectorHandThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        while (running && nextFrame()) {
            if (!action) {
                continue;
            }
            lastHand = nowHand;
            nowHand = HandDetector.detect(data, fw, fh);
            if (nowHand != -1 && nowHand == lastHand && (!recording || nowHand == 0)) {
                action = false;
                handler.sendEmptyMessage(nowHand == 0 ? 180502 : 180501);
            }
        }
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setAction(boolean action) {
        this.action = action;
    }

    public void setNowHand(int nowHand) {
        this.nowHand = nowHand;
    }

    public void setLastHand(int lastHand) {
        this.lastHand = lastHand;
    }
}
