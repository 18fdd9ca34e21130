package com.valdelix.macrochip.sj.gps.pro;

import android.content.Context;

import com.valdelix.macrochip.sj.gps.pro.app.MyApplication;

import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The aircraft's end of the link, for tests: takes the app's command frames by UDP on loopback
 * and sends report frames back to it.
 */
public class AircraftPeer implements Closeable {

    private final DatagramSocket socket;
    private SocketAddress app;

    public AircraftPeer() throws IOException {
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE)
                .edit().putString("host", "127.0.0.1").commit();
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", MyApplication.UDP_PORT));
        socket.setSoTimeout(3000);
        // The apps of earlier tests in this JVM keep sending: learn this test's app's address
        // from a probe it sends, and take frames from it alone.
        MyApplication.getInstance().writeUDPCmd(new byte[]{0x5A, 0x55, -127, 0x7F, 0});
        DatagramPacket packet = new DatagramPacket(new byte[256], 256);
        do {
            socket.receive(packet);
        } while (packet.getData()[3] != 0x7F);
        app = packet.getSocketAddress();
    }

    /**
     * The next command frame whose CMD byte is cmd; other frames are passed over. Times out after
     * 3 s.
     */
    public byte[] receive(int cmd) throws IOException {
        long end = System.currentTimeMillis() + socket.getSoTimeout();
        while (true) {
            DatagramPacket packet = new DatagramPacket(new byte[256], 256);
            socket.receive(packet);
            if (packet.getSocketAddress().equals(app) && packet.getData()[3] == cmd) {
                return Arrays.copyOf(packet.getData(), packet.getLength());
            }
            if (System.currentTimeMillis() > end) {
                throw new SocketTimeoutException("no frame " + cmd);
            }
        }
    }

    /**
     * How many command frames with that CMD byte come within about the given time.
     */
    public int count(int cmd, int millis) throws IOException {
        long end = System.currentTimeMillis() + millis;
        int n = 0;
        socket.setSoTimeout(millis);
        try {
            for (; System.currentTimeMillis() < end; n++) {
                receive(cmd);
            }
        } catch (SocketTimeoutException e) {
            // nothing more came in time
        }
        socket.setSoTimeout(3000);
        return n;
    }

    /**
     * Sends the report 5A 55 TYPE(2) LEN payload XOR to the app, then lets the app take it.
     */
    public void send(int type, int... payload) throws IOException {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            bytes[i] = (byte) payload[i];
        }
        send(frame(type, bytes));
    }

    /**
     * Sends the bytes as they are to the app, then lets the app take them.
     */
    public void send(byte[] bytes) throws IOException {
        // waits until the app has posted what it took, or 2 s
        socket.send(new DatagramPacket(bytes, bytes.length, app));
        for (long end = System.currentTimeMillis() + 2000; shadowOf(getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            LockSupport.parkNanos(5000000);
        }
        settle();
    }

    /**
     * The report frame 5A 55 TYPE(2) LEN payload XOR.
     */
    public static byte[] frame(int type, byte[] payload) {
        byte[] frame = new byte[payload.length + 6];
        frame[0] = 0x5A;
        frame[1] = 0x55;
        frame[2] = (byte) (type >> 8);
        frame[3] = (byte) type;
        frame[4] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        for (int i = 2; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        return frame;
    }

    /**
     * Waits a little for the link's threads, then runs what they posted to the main thread.
     */
    public static void settle() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException ignored) {
        }
        shadowOf(getMainLooper()).idle();
    }

    @Override
    public void close() {
        socket.close();
    }
}
