/*
 * Builds the control frame anew from the volatile fields and sends it every 50 ms until cancel, so
 * the setters, called from any thread, take effect from the next frame on.
 */
package com.valdelix.macrochip.sj.gps.pro.thread;

import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

/**
 * While it runs, sends the control frame 5A 55 81 01 [rotate, toFly, toLand, goHome] XOR every
 * 50 ms.
 */
public class SendControlThread extends Thread {

    private final MyApplication app = MyApplication.getInstance();
    private volatile boolean running = true;
    /**
     * Starts at 64, the neutral rotate value of FollowUtils, so the first frames do not turn the
     * aircraft.
     */
    private volatile int rotate = 64;
    private volatile int toFlyValue;
    private volatile int toLandValue;
    private volatile int goHome;

    @Override
    public void run() {
        while (running) {
            // Each cast keeps only the low byte, so values above 255 wrap; -127 is the byte 0x81.
            byte[] cmd = {0x5A, 0x55, -127, 0x01, (byte) rotate, (byte) toFlyValue, (byte) toLandValue, (byte) goHome, 0};
            app.sendCmd(cmd);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // cancel interrupts the sleep, so the thread ends at once instead of after one
                // more frame.
                return;
            }
        }
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setToFlyValue(int toFlyValue) {
        this.toFlyValue = toFlyValue;
    }

    public void setToLandValue(int toLandValue) {
        this.toLandValue = toLandValue;
    }

    public void setGoHome(int goHome) {
        this.goHome = goHome;
    }

    public void cancel() {
        running = false;
        interrupt();
    }
}
