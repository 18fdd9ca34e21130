// Stand-in for the camera module SDK (com.fh.lib): takes the video as I420 frames over UDP
// ([w(2) h(2)] + w*h*3/2 bytes), hands them to the screen, saves JPEG photos, records MJPEG AVI
// files (with the microphone's PCM sound when asked) and flips the image.
package com.fh.lib;

import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class CameraModule {

    /** onCbData codes: stream info text, photo saved (its path), first frame. */
    public static final int STREAM_INFO = 2;
    public static final int PHOTO_SAVED = 3;
    public static final int FIRST_FRAME = 5;
    public static int videoPort = 8080;

    private static final int RATE = 44100;
    private static DatagramSocket socket;
    private static Callback callback;
    private static volatile boolean flipped;
    private static byte[] frame;
    private static int frameW, frameH;
    private static RandomAccessFile avi;
    private static long recordStart;
    private static int frames, audioBytes;
    private static volatile AudioRecord mic;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The screen that shows the video; called on the main thread. */
    public interface Callback {
        void onFrame(byte[] data, int w, int h);

        void onCbData(int what, byte[] data, int size);
    }

    public static void start(final Callback cb) {
        stop();
        callback = cb;
        try {
            final DatagramSocket s = new DatagramSocket(videoPort);
            socket = s;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    receive(s, cb);
                }
            }).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
        frame = null;
    }

    private static void receive(DatagramSocket s, final Callback cb) {
        byte[] buf = new byte[65536];
        long second = 0;
        int count = 0;
        try {
            while (true) {
                s.receive(new DatagramPacket(buf, buf.length));
                final int w = (buf[0] & 0xFF) << 8 | buf[1] & 0xFF, h = (buf[2] & 0xFF) << 8 | buf[3] & 0xFF;
                final byte[] data = Arrays.copyOfRange(buf, 4, 4 + w * h * 3 / 2);
                if (flipped) {
                    reverse(data, 0, w * h);
                    reverse(data, w * h, w * h * 5 / 4);
                    reverse(data, w * h * 5 / 4, data.length);
                }
                keep(data, w, h);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onFrame(data, w, h);
                    }
                });
                long now = System.currentTimeMillis();
                if (second == 0) {
                    post(cb, FIRST_FRAME, null);
                    second = now;
                    continue;
                }
                count++;
                if (now - second >= 1000) {
                    post(cb, STREAM_INFO, w + "x" + h + " " + count * 1000 / (now - second) + "fps");
                    second = now;
                    count = 0;
                }
            }
        } catch (IOException closed) {
            // by stop()
        }
    }

    private static void post(final Callback cb, final int what, final String text) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                byte[] data = text == null ? null : text.getBytes();
                cb.onCbData(what, data, data == null ? 0 : data.length);
            }
        });
    }

    private static void reverse(byte[] a, int from, int to) {
        for (int i = from, j = to - 1; i < j; i++, j--) {
            byte t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    private static synchronized void keep(byte[] data, int w, int h) {
        frame = data;
        frameW = w;
        frameH = h;
        if (avi != null) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            toBitmap(data, w, h).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
            try {
                chunk("00dc", jpeg.toByteArray(), jpeg.size());
                frames++;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static Bitmap toBitmap(byte[] yuv, int w, int h) {
        int[] argb = new int[w * h];
        int u = w * h, v = u + u / 4;
        for (int i = 0; i < argb.length; i++) {
            int c = i / w / 2 * (w / 2) + i % w / 2;
            int y = 298 * ((yuv[i] & 0xFF) - 16) + 128, cu = (yuv[u + c] & 0xFF) - 128, cv = (yuv[v + c] & 0xFF) - 128;
            argb[i] = 0xFF000000 | clamp(y + 409 * cv) << 16 | clamp(y - 100 * cu - 208 * cv) << 8 | clamp(y + 516 * cu);
        }
        return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int x) {
        return Math.max(0, Math.min(255, x >> 8));
    }

    /** False when there is no frame or it cannot be written. */
    public static boolean snapshot(File file) {
        Bitmap bitmap;
        synchronized (CameraModule.class) {
            if (frame == null) {
                return false;
            }
            bitmap = toBitmap(frame, frameW, frameH);
        }
        return savePhoto(bitmap, file);
    }

    public static boolean savePhoto(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        post(callback, PHOTO_SAVED, file.getPath());
        return true;
    }

    public static void flip() {
        flipped = !flipped;
    }

    public static synchronized void startRecord(File file, boolean audio) throws IOException {
        avi = new RandomAccessFile(file, "rw");
        frames = 0;
        audioBytes = 0;
        recordStart = System.currentTimeMillis();
        if (audio) {
            final AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, RATE * 2);
            mic = rec;
            rec.startRecording();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buf = new byte[RATE / 5];
                    try {
                        while (mic == rec) {
                            int n = rec.read(buf, 0, buf.length);
                            synchronized (CameraModule.class) {
                                if (mic == rec && n > 0) {
                                    chunk("01wb", buf, n);
                                    audioBytes += n;
                                }
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    rec.stop();
                    rec.release();
                }
            }).start();
        }
        avi.write(aviHeader(0));
    }

    public static synchronized void stopRecord() throws IOException {
        long end = avi.length();
        avi.seek(0);
        avi.write(aviHeader(end));
        avi.close();
        avi = null;
        mic = null;
    }

    private static void chunk(String id, byte[] data, int len) throws IOException {
        avi.write(le(8).put(fourcc(id)).putInt(len).array());
        avi.write(data, 0, len);
        if (len % 2 == 1) {
            avi.write(0);
        }
    }

    /** RIFF AVI header (no index): an MJPG video stream and, while the mic records, a PCM one. */
    private static byte[] aviHeader(long end) {
        int length = mic != null ? 324 : 224;
        int fps = Math.max(1, Math.round(frames * 1000f / Math.max(1, System.currentTimeMillis() - recordStart)));
        ByteBuffer b = le(length).put(fourcc("RIFF")).putInt((int) end - 8).put(fourcc("AVI "))
                .put(fourcc("LIST")).putInt(length - 32).put(fourcc("hdrl"))
                .put(fourcc("avih")).putInt(56).putInt(1000000 / fps).putLong(0).putInt(0).putInt(frames).putInt(0)
                .putInt(mic != null ? 2 : 1).putInt(0).putInt(frameW).putInt(frameH).putLong(0).putLong(0)
                .put(fourcc("LIST")).putInt(116).put(fourcc("strl"))
                .put(fourcc("strh")).putInt(56).put(fourcc("vids")).put(fourcc("MJPG")).putLong(0).putInt(0).putInt(1).putInt(fps)
                .putInt(0).putInt(frames).putInt(0).putInt(-1).putLong(0).putInt(frameH << 16 | frameW)
                .put(fourcc("strf")).putInt(40).putInt(40).putInt(frameW).putInt(frameH).putInt(24 << 16 | 1)
                .put(fourcc("MJPG")).putInt(frameW * frameH * 3).putLong(0).putLong(0);
        if (mic != null) {
            b.put(fourcc("LIST")).putInt(92).put(fourcc("strl"))
                    .put(fourcc("strh")).putInt(56).put(fourcc("auds")).putInt(0).putLong(0).putInt(0).putInt(2).putInt(RATE * 2)
                    .putInt(0).putInt(audioBytes / 2).putInt(0).putInt(-1).putInt(2).putLong(0)
                    .put(fourcc("strf")).putInt(16).putInt(1 << 16 | 1).putInt(RATE).putInt(RATE * 2).putInt(16 << 16 | 2);
        }
        return b.put(fourcc("LIST")).putInt((int) end - length + 4).put(fourcc("movi")).array();
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] fourcc(String id) {
        return id.getBytes();
    }
}
