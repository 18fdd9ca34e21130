package com.valdelix.macrochip.sj.gps.pro.thread;

import android.os.Handler;

import com.tracker.Tracker;

/**
 * Follows a box in the latest video frame with the tracker. Boxes go in and out in 1280x720
 * space: each frame sends 180601 with {x, y, w, h} and 180602 with the update's time in ms; a
 * lost target sends 180600 once and following stops until a new box.
 */
public class TrackThread extends FrameThread {

    private final Handler handler;
    private final Tracker tracker = new Tracker();
    private volatile boolean follow;
    private int[] followData;

    public TrackThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        while (running && nextFrame()) {
            int[] box;
            synchronized (this) {
                box = followData;
                followData = null;
            }
            if (box != null) {
                tracker.init(data, fw, fh, box[0] * fw / 1280, box[1] * fh / 720,
                        (box[2] - box[0]) * fw / 1280, (box[3] - box[1]) * fh / 720);
                follow = true;
            }
            if (!follow) {
                continue;
            }
            long start = System.currentTimeMillis();
            int[] r = tracker.update(data, fw, fh);
            if (r == null) {
                follow = false;
                handler.sendEmptyMessage(180600);
                continue;
            }
            handler.obtainMessage(180601, new int[]{r[0] * 1280 / fw, r[1] * 720 / fh, r[2] * 1280 / fw, r[3] * 720 / fh}).sendToTarget();
            handler.obtainMessage(180602, System.currentTimeMillis() - start).sendToTarget();
        }
    }

    public synchronized void setFollowData(int[] rect) {
        followData = rect;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }
}
