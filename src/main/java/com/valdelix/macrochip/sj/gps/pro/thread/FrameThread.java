package com.valdelix.macrochip.sj.gps.pro.thread;

/**
 * A thread that works on the latest video frame: setYuvInfo keeps only the newest one, and
 * nextFrame waits for it and takes it into data, fw and fh.
 */
abstract class FrameThread extends Thread {

    protected volatile boolean running = true;
    protected byte[] data;
    protected int fw;
    protected int fh;
    private byte[] yuv;
    private int w;
    private int h;

    public synchronized void setYuvInfo(byte[] data, int w, int h) {
        yuv = data;
        this.w = w;
        this.h = h;
        notify();
    }

    /**
     * Waits for a new frame and takes it; false when the thread was interrupted.
     */
    protected synchronized boolean nextFrame() {
        try {
            while (yuv == null) {
                wait();
            }
        } catch (InterruptedException e) {
            return false;
        }
        data = yuv;
        fw = w;
        fh = h;
        yuv = null;
        return true;
    }

    public void cancel() {
        running = false;
        interrupt();
    }
}
