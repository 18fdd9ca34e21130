package com.valdelix.macrochip.sj.gps.pro.thread;

import android.os.Handler;

import com.detector.HandDetector;

/**
 * Looks for hand gestures in the latest video frame. The same gesture in two frames in a row
 * sends 180502 (gesture 0, record) or 180501 (gesture 1, photo countdown) and stops acting until
 * the screen turns action on again. While a recording runs only gesture 0 counts.
 */
public class DetectorHandThread extends Thread {

    private final Handler handler;
    private volatile boolean running = true;
    private volatile boolean action = true;
    private volatile boolean recording;
    private volatile int nowHand = -1;
    private volatile int lastHand = -1;
    private byte[] yuv;
    private int w;
    private int h;

    public DetectorHandThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        while (running) {
            byte[] data;
            int fw;
            int fh;
            synchronized (this) {
                try {
                    while (yuv == null) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    return;
                }
                data = yuv;
                fw = w;
                fh = h;
                yuv = null;
            }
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

    public synchronized void setYuvInfo(byte[] data, int w, int h) {
        yuv = data;
        this.w = w;
        this.h = h;
        notify();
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

    public void cancel() {
        running = false;
        interrupt();
    }
}
