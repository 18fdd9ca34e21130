/*
 * Drives the control screen's flight buttons and its report handling against an AircraftPeer,
 * checking which command bytes go out and for how long. Each test opens ControlActivity with
 * open(), taps a button and confirms the slide-to-unlock dialog with slide(), then advances
 * Robolectric's main looper with idleFor so the timed commands play out. flag reads the next
 * command frame and returns the byte at a given index: the tests use 5 for take-off, 6 for landing
 * and 7 for go-home, as their own comments pair them. assertPulse and assertStops chain flag,
 * idleFor and count into the on, then off, then silent sequence. The report tests push frames
 * built by AircraftPeer.frame and read the alert text view.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fh.lib.PlayInfo;
import com.valdelix.macrochip.sj.gps.pro.AircraftPeer;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;
import com.ws.maplibrary.CustomMapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class AircraftLinkTest {

    /** Only the thumb slid to the end takes off: toFly 1 for 1 s, 0 for 0.5 s, then none. */
    @Test
    public void takesOffAfterFullSlide() throws Exception {
        try (AircraftPeer aircraft = new AircraftPeer()) {
            open().findViewById(R.id.to_fly_btn).performClick();
            // A slide that stops halfway does not take off, and neither does one that starts at
            // the far end; count(1, 300) must then come back 0, so neither sent anything.
            slide(0, 0.5f);
            slide(1, 1);
            assertEquals(0, aircraft.count(1, 300));
            // Only a slide from x = 0 to x = the full width starts take-off.
            slide(0, 1);
            assertPulse(aircraft, 5);
        }
    }

    /** Landing sends toLand 1 for 1 s, 0 for 0.5 s, then none. */
    @Test
    public void lands() throws Exception {
        try (AircraftPeer aircraft = new AircraftPeer()) {
            open().findViewById(R.id.to_land_btn).performClick();
            slide(0, 1);
            assertPulse(aircraft, 6);
        }
    }

    /** Go-home stays on until tapped again, then sends 0 for 1 s and stops. */
    @Test
    public void goesHomeUntilTappedAgain() throws Exception {
        try (AircraftPeer aircraft = new AircraftPeer()) {
            View goHome = open().findViewById(R.id.go_home_btn);
            goHome.performClick();
            slide(0, 1);
            // 2000 ms is past the 1 s that a take-off or landing pulse lasts, so a 1 here shows
            // that go-home is still holding.
            idleFor(2000);
            assertEquals(1, flag(aircraft, 7));
            goHome.performClick();
            assertStops(aircraft, 7, 1000);
        }
    }

    /** An alert shows for 5 s; "Stop return home" turns go-home off. */
    @Test
    public void showsAlertAndStopsGoingHome() throws Exception {
        try (AircraftPeer aircraft = new AircraftPeer()) {
            ControlActivity activity = open();
            activity.findViewById(R.id.go_home_btn).performClick();
            slide(0, 1);
            idleFor(1000);
            // Report 4027 carries the alert text as GB2312 bytes, and the screen must decode it
            // back to the same characters.
            aircraft.send(AircraftPeer.frame(4027, "停止返航".getBytes("GB2312")));
            assertEquals("停止返航", text(activity.findViewById(R.id.plane_alert_tv)));
            assertStops(aircraft, 7, 1000);
            // The alert arrives at 0 ms; assertStops has already idled 1000 ms, and 4000 more
            // makes 5000 ms, when the text must be cleared.
            idleFor(4000);
            assertEquals("", text(activity.findViewById(R.id.plane_alert_tv)));
        }
    }

    /** A report with a bad checksum is dropped. */
    @Test
    public void dropsFrameWithBadChecksum() throws Exception {
        try (AircraftPeer aircraft = new AircraftPeer()) {
            byte[] frame = AircraftPeer.frame(4027, "Return home".getBytes());
            // The last byte is the checksum (see the layout asserted in
            // sendsSettingsOnRequestAndFromPopup), so flipping its low bit makes the frame fail
            // its check.
            frame[frame.length - 1] ^= 1;
            ControlActivity activity = open();
            aircraft.send(frame);
            assertEquals("", text(activity.findViewById(R.id.plane_alert_tv)));
        }
    }

    /** Jobs 2 and 8: with PlayInfo.playType 4 the commands and reports go over TCP. */
    @Test
    public void usesTcpForPlayType4() throws Exception {
        // playType is static, so the finally block sets it back to 0 for the tests that follow.
        PlayInfo.playType = 4;
        try (AircraftPeer ignored = new AircraftPeer();
             ServerSocket server = new ServerSocket(MyApplication.TCP_PORT, 50, InetAddress.getLoopbackAddress())) {
            // The 1.5 s accept timeout is what ends the loop below once no further app connects.
            server.setSoTimeout(1500);
            ControlActivity activity = open();
            // the apps of earlier tests connect too: answer every connection
            List<Socket> apps = new ArrayList<>();
            try {
                while (true) {
                    apps.add(server.accept());
                }
            } catch (SocketTimeoutException done) {
                // all connected
            }
            for (Socket tcp : apps) {
                // 0x5A is the first header byte of a command frame, so reading it first on each
                // connection shows that commands travel over TCP.
                assertEquals(0x5A, tcp.getInputStream().read());
                tcp.getOutputStream().write(AircraftPeer.frame(4027, "Return home".getBytes()));
            }
            AircraftPeer.settle();
            assertEquals("Return home", text(activity.findViewById(R.id.plane_alert_tv)));
            for (Socket tcp : apps) {
                tcp.close();
            }
        } finally {
            PlayInfo.playType = 0;
        }
    }

    /** The aircraft's request and the popup send the distance; the ack shows; the map uses it. */
    @Test
    public void sendsSettingsOnRequestAndFromPopup() throws Exception {
        try (AircraftPeer aircraft = new AircraftPeer()) {
            ControlActivity activity = open();
            aircraft.send(4030, 1);
            // Request 4030 with 1 is answered with 0x5A 0x55, then -127, 8, 0 and the distance 50,
            // then the XOR of the bytes after the header; the 0 leaves the XOR unchanged, so it is
            // -127 ^ 8 ^ 50.
            assertArrayEquals(new byte[]{0x5A, 0x55, -127, 8, 0, 50, -127 ^ 8 ^ 50}, aircraft.receive(8));

            View popup = popup(activity);
            ((SeekBar) popup.findViewById(R.id.distance_seek_bar)).setProgress(30);
            // Progress 30 must read as 40 m, and 40 is what byte 5 of the next settings frame must
            // carry.
            assertEquals("Distance: 40 m", text(popup.findViewById(R.id.distance_tv)));
            popup.findViewById(R.id.send_setting_btn).performClick();
            assertEquals(40, aircraft.receive(8)[5]);
            // A 4030 report with 0 is the aircraft's acknowledgement of the settings.
            aircraft.send(4030, 0);
            assertEquals("Settings sent", text(popup.findViewById(R.id.setting_state_tv)));
            activity.findViewById(R.id.map_show_btn).performClick();
            // 80 is twice the 40 m that was last sent.
            assertEquals(80, CustomMapView.CIRCLE_RADIUS);
        }
    }

    /** With auto-send switched on in the popup, opening the screen sends the settings. */
    @Test
    public void opensSendingSettingsWhenAutoSendIsOn() throws Exception {
        try (AircraftPeer aircraft = new AircraftPeer()) {
            // The checkbox is tapped on the first screen; the second open() builds a new screen,
            // which must send the settings by itself at the default 50.
            popup(open()).findViewById(R.id.auto_send_cb).performClick();
            open();
            assertEquals(50, aircraft.receive(8)[5]);
        }
    }

    private static ControlActivity open() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // are live.
        return Robolectric.buildActivity(ControlActivity.class).setup().get();
    }

    private static View popup(ControlActivity activity) {
        activity.findViewById(R.id.setting_btn).performClick();
        // The settings panel is a PopupWindow, found as the latest one the application shadow saw.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void slide(float from, float to) {
        // Idling first lets the dialog opened by the click appear, so getLatestDialog finds the
        // slide view.
        shadowOf(getMainLooper()).idle();
        View view = ShadowDialog.getLatestDialog().findViewById(R.id.slide_un_lock_view);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // DOWN lands at from × width, and MOVE and UP land at to × width; for slide(0, 0.5f)
            // on a 400 px view that gives x = 0, 200, 200.
            float x = view.getWidth() * (action == MotionEvent.ACTION_DOWN ? from : to);
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
        }
    }

    private static void assertPulse(AircraftPeer aircraft, int index) throws IOException {
        assertEquals(1, flag(aircraft, index));
        idleFor(1000);
        assertStops(aircraft, index, 500);
    }

    private static void assertStops(AircraftPeer aircraft, int index, int millis) throws IOException {
        assertEquals(0, flag(aircraft, index));
        idleFor(millis);
        // The first count's result is discarded; only the second window of 300 ms must be empty.
        aircraft.count(1, 300);
        assertEquals(0, aircraft.count(1, 300));
    }

    private static int flag(AircraftPeer aircraft, int index) throws IOException {
        // count(1, 200) is called and its result ignored before the frame is read with receive(1).
        aircraft.count(1, 200);
        return aircraft.receive(1)[index];
    }

    private static void idleFor(int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
