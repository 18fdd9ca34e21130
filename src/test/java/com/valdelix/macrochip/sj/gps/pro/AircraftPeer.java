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
import java.util.Arrays;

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
    }

    /**
     * The next command frame whose CMD byte is cmd; other frames are passed over.
     */
    public byte[] receive(int cmd) throws IOException {
        while (true) {
            DatagramPacket packet = new DatagramPacket(new byte[256], 256);
            socket.receive(packet);
            app = packet.getSocketAddress();
            if (packet.getData()[3] == cmd) {
                return Arrays.copyOf(packet.getData(), packet.getLength());
            }
        }
    }

    /**
     * Sends the report 5A 55 TYPE(2) LEN payload XOR to the app, then lets the app take it.
     */
    public void send(int type, int... payload) throws IOException {
        if (app == null) {
            receive(0x05);
        }
        byte[] frame = new byte[payload.length + 6];
        frame[0] = 0x5A;
        frame[1] = 0x55;
        frame[2] = (byte) (type >> 8);
        frame[3] = (byte) type;
        frame[4] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[5 + i] = (byte) payload[i];
        }
        for (int i = 2; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        socket.send(new DatagramPacket(frame, frame.length, app));
        settle();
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
