/*
 * Checks GPS follow, hand gestures, target tracking and the PID turn values on the control screen.
 * Camera frames are built by frame() as W×H 4:2:0 buffers: grey, with one bright rectangle. show()
 * feeds a buffer three times to the CameraSurfaceView in layer 0 of the content root, and drag()
 * draws a selection box on layer 1, scaled from frame coordinates to screen pixels. Every feature
 * is started by a button and confirmed with the one-event slide(), and the commands sent to an
 * AircraftPeer or the UI feedback are then checked.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelix.baselibrary.surface.CameraSurfaceView;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.macrochip.sj.gps.pro.AircraftPeer;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.thread.TrackThread;
import com.valdelix.macrochip.sj.gps.pro.utils.FollowUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class FollowAndGesturesTest {

    /**
     * W and H are the size of every frame passed to showFrame, and drag() scales coordinates from
     * them.
     */
    private static final int W = 128, H = 72;
    /**
     * RIGHT is bright over its whole right half, x from 64 to 127.
     */
    private static final byte[] RIGHT = frame(W / 2, 0, W / 2, H);

    /** GPS follow needs a good fix, sends the phone's place, stops on 194 [0]. */
    @Test
    public void gpsFollow() throws Exception {
        try (AircraftPeer aircraft = new AircraftPeer()) {
            ControlActivity screen = open();
            View follow = screen.findViewById(R.id.gps_follow_btn);
            follow.performClick();
            // With no location fix yet, follow is refused.
            assertEquals(screen.getString(R.string.weak_satellite_signal), ShadowToast.getTextOfLatestToast());
            Location fix = new Location("gps");
            fix.setLongitude(113.93);
            // An accuracy of 5 m counts as a good enough fix.
            fix.setAccuracy(5);
            shadowOf(screen.getSystemService(LocationManager.class)).simulateLocation(fix);
            AircraftPeer.settle();
            follow.performClick();
            slide();
            byte[] frame;
            // Frames are skipped until one has 1 in byte 4.
            do {
                frame = aircraft.receive(5);
            } while (frame[4] != 1);
            // Bytes 5–8, read as a big-endian int (ByteBuffer's default), hold the longitude ×
            // 10^7: 113.93 gives 1139300000.
            assertEquals(113.93, ByteBuffer.wrap(frame, 5, 4).getInt() / 1e7, 1e-6);
            // Report 194 with 0 must switch follow off.
            aircraft.send(194, 0);
            assertFalse((boolean) follow.getTag());
        }
    }

    /** Left hand records, right hand counts down to a photo unless a recording runs. */
    @Test
    public void handGestures() throws Exception {
        ControlActivity screen = open();
        screen.findViewById(R.id.detector_hand_btn).performClick();
        slide();
        TextView text = screen.findViewById(R.id.hand_count_down_tv);
        show(screen, frame(0, 0, W / 2, H));
        // A bright left half is the left-hand gesture, and the screen must vibrate.
        assertTrue(shadowOf(screen.getSystemService(Vibrator.class)).isVibrating());
        show(screen, RIGHT);
        // The first right-hand frame must leave the countdown empty, and the 3 s sleep then
        // advances the clock before the next try.
        assertEquals("", "" + text.getText());
        SystemClock.sleep(3000);
        View rec = screen.findViewById(R.id.rec_video_btn);
        // A tag of true on the record button stands for a running recording, so the countdown must
        // not start.
        rec.setTag(true);
        show(screen, RIGHT);
        assertEquals("", "" + text.getText());
        rec.setTag(false);
        show(screen, RIGHT);
        assertEquals("3", "" + text.getText());
    }

    /** A box round the target turns toward it; one on grey is lost once; destroy ends tracking. */
    @Test
    public void tracking() throws Exception {
        try (AircraftPeer aircraft = new AircraftPeer()) {
            ActivityController<ControlActivity> controller = Robolectric.buildActivity(ControlActivity.class).setup();
            ControlActivity screen = controller.get();
            // The thread set from before the tap lets the new TrackThread be picked out.
            Set<Thread> earlier = Thread.getAllStackTraces().keySet();
            screen.findViewById(R.id.track_btn).performClick();
            slide();
            Thread tracker = Thread.getAllStackTraces().keySet().stream()
                    .filter(t -> t instanceof TrackThread && !earlier.contains(t)).findFirst().get();
            byte[] target = frame(100, 30, 12, 12);
            // The box from (96, 26) to (116, 46) surrounds the 12×12 target at (100..112, 30..42)
            // with a 4-pixel margin on each side.
            drag(screen, 96, 26, 116, 46);
            show(screen, target);
            // Frames whose byte 4 is 64 are skipped; the next one must be above 64, as the
            // target's centre at x 106 lies right of the frame's centre at x 64.
            while (aircraft.receive(1)[4] == 64) {
            }
            assertTrue(aircraft.receive(1)[4] > 64);
            // This box, from (10, 5) to (40, 25), covers only grey.
            drag(screen, 10, 5, 40, 25);
            show(screen, target);
            assertEquals(screen.getString(R.string.lost_please_reselect_the_target), ShadowToast.getTextOfLatestToast());
            // The loss is reported once, not once for each of the three frames.
            assertEquals(1, ShadowToast.shownToastCount());

            controller.destroy();
            tracker.join(2000);
            // Destroying the screen must end the tracker thread within 2 s.
            assertFalse(tracker.isAlive());
        }
    }

    /** The PID's direction and bounds. */
    @Test
    public void pidDirectionAndBounds() {
        // cancelPid resets the controller, so each result does not depend on earlier calls.
        FollowUtils.cancelPid();
        assertEquals(64, FollowUtils.getPidRotate(640));
        // 1280 must come out as 127, not as twice the 64 for 640.
        assertEquals(127, FollowUtils.getPidRotate(1280));
        FollowUtils.cancelPid();
        assertEquals(0, FollowUtils.getPidRotate(0));
    }

    private static ControlActivity open() {
        return Robolectric.buildActivity(ControlActivity.class).setup().get();
    }

    private static void slide() {
        // A single UP event at x = 10000, past the end of any slide width, completes the unlock.
        ShadowDialog.getLatestDialog().findViewById(R.id.slide_un_lock_view)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10000, 0, 0));
    }

    private static byte[] frame(int x, int y, int w, int h) {
        // 128×72×3/2 = 13824 bytes: 9216 luma bytes followed by the chroma; all are grey 128, and
        // the bright 250 goes only into luma rows.
        byte[] yuv = new byte[W * H * 3 / 2];
        Arrays.fill(yuv, (byte) 128);
        for (int row = y; row < y + h; row++) {
            Arrays.fill(yuv, row * W + x, row * W + x + w, (byte) 250);
        }
        return yuv;
    }

    private static void show(ControlActivity screen, byte[] frame) throws Exception {
        // Each frame is shown three times, with a settle after each one.
        for (int i = 0; i < 3; i++) {
            ((CameraSurfaceView) layer(screen, 0)).showFrame(frame, W, H);
            AircraftPeer.settle();
        }
    }

    private static void drag(ControlActivity screen, int l, int t, int r, int b) {
        // Frame coordinates are scaled to screen pixels, so a box drawn in W×H units lands on the
        // same part of the shown picture.
        float sx = AppUtils.WIDTH_PIXELS / (float) W, sy = AppUtils.HEIGHT_PIXELS / (float) H;
        layer(screen, 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, l * sx, t * sy, 0));
        layer(screen, 1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, r * sx, b * sy, 0));
    }

    private static View layer(ControlActivity screen, int index) {
        // Children 0 and 1 of the root layout are the video surface and the touch layer above it.
        return ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index);
    }
}
