/*
 * Checks the control screen's camera features: live video, zoom, photos, AVI recording with and
 * without sound, the VR split and the flip, capture triggered by reports, and the album. Before
 * each test a free UDP port is put in CameraModule.videoPort, and then the screen is built.
 * frame() sends one small two-tone picture to that port and waits for it to settle, dark() samples
 * the drawn video to see where its dark columns land, and files() and bytes() read what was saved
 * under MyApplication.SAVE_PATH.
 */
package com.valdelix.macrochip.sj.gps.pro.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fh.lib.CameraModule;
import com.fh.lib.PlayInfo;
import com.photoalbum.activity.MediaActivity;
import com.valdelix.macrochip.sj.gps.pro.AircraftPeer;
import com.valdelix.macrochip.sj.gps.pro.R;
import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraFunctionsTest {

    /**
     * This is the screen under test, built again by open() before each test; recordsVideo pauses
     * it through this controller.
     */
    private ActivityController<ControlActivity> screen;

    @Before
    public void open() throws Exception {
        // Binding port 0 picks a free port. The socket is closed at once so the port is free
        // again, and it is set before setup builds the screen.
        try (DatagramSocket free = new DatagramSocket()) {
            CameraModule.videoPort = free.getLocalPort();
        }
        screen = Robolectric.buildActivity(ControlActivity.class).setup();
    }

    /** A 16x8 frame, dark in its left quarter, for the screen to show. */
    private void frame() throws Exception {
        // The buffer holds 4 header bytes plus 192 picture bytes: 16×8 = 128 luma bytes and 64
        // chroma bytes, which is 1.5 bytes per pixel, as in a 4:2:0 frame.
        byte[] d = new byte[196];
        // Bytes 1 and 3 hold 16 and 8, which the screen must report as "16x8".
        d[1] = 16;
        d[3] = 8;
        for (int i = 4; i < d.length; i++) {
            // Chroma, from index 132 on, is the neutral 128. In each 16-byte luma row, columns 0–3
            // are 16 (dark) and the rest are 235: i = 4 is column 0 and gives 16, and i = 8 is
            // column 4 and gives 235.
            d[i] = (byte) (i >= 132 ? 128 : (i - 4) % 16 < 4 ? 16 : 235);
        }
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(d, d.length, InetAddress.getLoopbackAddress(), CameraModule.videoPort));
        }
        AircraftPeer.settle();
    }

    private View view(int id) {
        return screen.get().findViewById(id);
    }

    private boolean dark(float x) {
        View video = screen.get().getCameraSurfaceView();
        // A bitmap one pixel high is enough, because the frame's dark part runs the full height as
        // whole columns.
        Bitmap shown = Bitmap.createBitmap(video.getWidth(), 1, Bitmap.Config.ARGB_8888);
        video.draw(new Canvas(shown));
        // A red value below 128 at fraction x of the width counts as dark; unzoomed, the dark
        // quarter spans 0 to 0.25.
        return Color.red(shown.getPixel((int) (x * video.getWidth()), 0)) < 128;
    }

    private File[] files() {
        File[] files = new File(MyApplication.SAVE_PATH).listFiles();
        // Sorting by name gives the files a fixed order, because listFiles makes no promise about
        // order.
        Arrays.sort(files);
        return files;
    }

    private byte[] bytes() throws Exception {
        return Files.readAllBytes(files()[0].toPath());
    }

    /** The video uncovers, shows stream info, zooms. */
    @Test
    public void showsVideoWithInfoAndZoom() throws Exception {
        for (int i = 0; i < 5; i++) {
            frame();
        }
        assertFalse((boolean) view(R.id.background_iv).getTag());
        assertTrue(((TextView) view(R.id.streamInfoTv)).getText().toString().matches("16x8 \\d+fps"));
        // 0.22 falls inside the dark quarter, which ends at 0.25.
        assertTrue(dark(0.22f));

        ((SeekBar) view(R.id.video_zoom_seek_bar)).setProgress(80);
        assertEquals("4.8X", ((TextView) view(R.id.video_zoom_tv)).getText().toString());
        // Progress 80 must read 4.8X, and in the magnified picture 0.22 must no longer be dark.
        assertFalse(dark(0.22f));
    }

    /** Photos by the module (1080) or of the shown frame. */
    @Test
    public void savesPhotos() throws Exception {
        Robolectric.buildActivity(ControlActivity.class).create();
        frame();
        PlayInfo.deviceType = PlayInfo.DeviceType.UDP_1080;
        view(R.id.photo_btn).performClick();
        // 1600 ms of looper time lets the photo animation finish and hide.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, view(R.id.photo_anim).getVisibility());

        PlayInfo.deviceType = PlayInfo.DeviceType.UDP_720;
        view(R.id.photo_btn).performClick();
        // There is one file per photo: the one taken by the 1080 module and the one taken of the
        // frame on screen.
        assertEquals(2, files().length);
        byte[] jpeg = bytes();
        // The first file by name must decode to an image 16 px wide, the width of the frame.
        assertEquals(16, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    /** Recording makes an AVI; pausing stops it. */
    @Test
    public void recordsVideo() throws Exception {
        frame();
        view(R.id.rec_video_btn).performClick();
        // The album stays disabled while a recording runs.
        assertFalse(view(R.id.album_btn).isEnabled());
        frame();
        frame();
        view(R.id.rec_video_btn).performClick();
        assertTrue(view(R.id.photo_btn).isEnabled());
        // In the AVI main header, offset 48 holds the total frame count; it must be 2, the two
        // frames sent while recording.
        assertEquals(2, bytes()[48]);

        view(R.id.rec_video_btn).performClick();
        // Pausing the screen must end the recording and clear the button's tag.
        screen.pause();
        assertFalse((boolean) view(R.id.rec_video_btn).getTag());
    }

    /** Audio needs the permission, then videos have sound. */
    @Test
    public void audioNeedsPermission() throws Exception {
        view(R.id.audio_record_btn).performClick();
        AircraftPeer.settle();
        // Without RECORD_AUDIO granted, the tap leaves audio off.
        assertFalse((boolean) view(R.id.audio_record_btn).getTag());

        shadowOf(screen.get().getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        view(R.id.audio_record_btn).performClick();
        AircraftPeer.settle();
        // Each read waits 10 ms and returns 100 bytes, so the recorder has sound to write.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                LockSupport.parkNanos(10000000);
                return 100;
            }
        });
        view(R.id.rec_video_btn).performClick();
        frame();
        view(R.id.rec_video_btn).performClick();
        // Offset 56 of the AVI main header is the stream count, so 2 means video plus audio, and
        // "01wb" chunks hold the audio data of stream 1.
        assertEquals(2, bytes()[56]);
        assertTrue(new String(bytes(), "ISO-8859-1").contains("01wb"));
    }

    /** VR splits the picture; rev flips it for a while. */
    @Test
    public void splitsAndFlips() throws Exception {
        frame();
        view(R.id.vr_btn).performClick();
        // With the picture split in two, 0.55 lies just past the middle, where the dark left edge
        // of the right-hand copy is expected.
        assertTrue(dark(0.55f));
        view(R.id.vr_btn).performClick();

        view(R.id.rev_btn).performClick();
        // The flip button stays disabled until 1500 ms of looper time have passed.
        assertFalse(view(R.id.rev_btn).isEnabled());
        frame();
        // Flipped, the dark columns move to the right edge, so 0.9 is dark.
        assertTrue(dark(0.9f));
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertTrue(view(R.id.rev_btn).isEnabled());
        view(R.id.rev_btn).performClick();
    }

    /** Reports 208 record and 209 photograph. */
    @Test
    public void recordsAndPhotographsOnReports() throws Exception {
        try (AircraftPeer aircraft = new AircraftPeer()) {
            frame();
            // Report 208 with 0x10 starts recording, and 208 with 0x20 stops it.
            aircraft.send(208, 0x10);
            assertTrue((boolean) view(R.id.rec_video_btn).getTag());
            aircraft.send(208, 0x20);
            assertFalse((boolean) view(R.id.rec_video_btn).getTag());
            aircraft.send(209);
            // The recording and the photo from report 209 make two files.
            assertEquals(2, files().length);
        }
    }

    /** The album lists files newest first; back returns. */
    @Test
    public void albumListsFilesAndGoesBack() throws Exception {
        frame();
        view(R.id.photo_btn).performClick();
        view(R.id.rec_video_btn).performClick();
        // The second tap ends the recording, so the .avi is finished before the album opens.
        view(R.id.rec_video_btn).performClick();
        view(R.id.album_btn).performClick();

        MediaActivity album = Robolectric.buildActivity(MediaActivity.class, shadowOf(screen.get()).getNextStartedActivity()).setup().get();
        ViewGroup content = album.findViewById(android.R.id.content);
        // The video was made after the photo, so with the newest first the .avi is at position 0.
        assertTrue(((ListView) content.getChildAt(0)).getItemAtPosition(0).toString().endsWith(".avi"));
        album.onBackPressed();
        assertEquals(ControlActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
    }
}
