/*
 * Sets up storage and the UDP socket at start, sends commands and turns received reports into
 * listener calls. All sends go through one single-thread executor, so commands leave in call order
 * and the TCP socket is only created on that thread. UDP replies are read by their own thread, and
 * each TCP connection gets its own reader thread. Both readers share readFrames and hand frames to
 * the main thread, where the current listener is read at delivery time.
 */
package com.valdelix.macrochip.sj.gps.pro.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.utils.FunctionUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.utils.SettingSPUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: keeps the link to the aircraft. Commands go out by UDP (or TCP when
 * PlayInfo.playType == 4) to the host of the settings; a receive thread parses the report frames
 * (5A 55 TYPE(2) LEN payload XOR) and hands each good one to the AnalysisListener on the main
 * thread.
 */
public class MyApplication extends Application {

    public static final int UDP_PORT = 8090;
    public static final int TCP_PORT = 8888;

    public static String SAVE_PATH;
    public static int DRONE_TYPE = 4;

    /**
     * Set in onCreate; null until the application has been created.
     */
    private static MyApplication instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private AnalysisListener analysisListener;
    private DatagramSocket udpSocket;
    private Socket tcpSocket;

    public static MyApplication getInstance() {
        return instance;
    }

    public static boolean isAutoSendSetting() {
        // Reads the stored setting on every call, so a change takes effect at once.
        return new SettingSPUtils(instance).isAutoSend();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The log file and the media folder are set up here, before any screen can use
        // LogRecordUtils or FunctionUtils.
        LogRecordUtils.init(this);
        File dir = new File(getExternalFilesDir(null), "media");
        dir.mkdirs();
        SAVE_PATH = dir.getPath();
        FunctionUtils.savePath = SAVE_PATH;
        try {
            // Bound to any free local port; the receive thread listens on this same socket, so
            // replies to commands sent from it arrive here.
            udpSocket = new DatagramSocket();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    receiveUDP();
                }
            }, "udp-receive").start();
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    public void setAnalysisListener(AnalysisListener analysisListener) {
        this.analysisListener = analysisListener;
    }

    /**
     * Puts the XOR of the bytes from index 2 to the one before the last into the last byte and
     * sends the command as the waypoint code does: TCP when PlayInfo.playType == 4, else UDP.
     */
    public void sendCmd(byte[] cmd) {
        // The XOR is folded into the last byte's current value, so it gives the checksum only when
        // that byte starts as 0, and the caller's array is changed in place. Example: {5A, 55, 01,
        // 02, 00} ends with 01^02 = 03.
        for (int i = 2; i < cmd.length - 1; i++) {
            cmd[cmd.length - 1] ^= cmd[i];
        }
        if (4 == PlayInfo.playType) {
            writeTCPCmd(cmd);
        } else {
            writeUDPCmd(cmd);
        }
    }

    public void writeUDPCmd(final byte[] cmd) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The host is read from the settings on each send, so a changed host applies
                    // to the next command.
                    InetAddress host = InetAddress.getByName(new SettingSPUtils(MyApplication.this).getHost());
                    udpSocket.send(new DatagramPacket(cmd, cmd.length, host, UDP_PORT));
                } catch (IOException e) {
                    LogUtils.e(e);
                }
            }
        });
    }

    public void writeTCPCmd(final byte[] cmd) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (tcpSocket == null || tcpSocket.isClosed()) {
                        final Socket socket = new Socket();
                        // Waits up to 3000 ms for the connection; a failure here or in the write
                        // closes and clears the socket, so the next command connects again.
                        socket.connect(new InetSocketAddress(new SettingSPUtils(MyApplication.this).getHost(), TCP_PORT), 3000);
                        tcpSocket = socket;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The reader gets its own socket object, not the field, so a later
                                // reconnect does not redirect it.
                                receiveTCP(socket);
                            }
                        }, "tcp-receive").start();
                    }
                    OutputStream out = tcpSocket.getOutputStream();
                    out.write(cmd);
                    out.flush();
                } catch (IOException e) {
                    LogUtils.e(e);
                    closeTCP();
                }
            }
        });
    }

    private void closeTCP() {
        try {
            if (tcpSocket != null) {
                tcpSocket.close();
            }
        } catch (IOException ignored) {
        }
        tcpSocket = null;
    }

    private void receiveUDP() {
        byte[] buf = new byte[2048];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udpSocket.receive(packet);
                // Only this datagram's bytes are parsed; payloads are copied out by readFully, so
                // reusing buf for the next packet leaves delivered data intact.
                readFrames(new ByteArrayInputStream(buf, 0, packet.getLength()));
            } catch (IOException e) {
                LogUtils.e(e);
                // A receive error ends this thread; nothing here restarts it.
                return;
            }
        }
    }

    private void receiveTCP(Socket socket) {
        try {
            readFrames(socket.getInputStream());
        } catch (IOException e) {
            LogUtils.e(e);
        }
        // Only the connection still in use is cleared, so the reader of an older socket cannot
        // close a newer one.
        if (socket == tcpSocket) {
            closeTCP();
        }
    }

    /**
     * Reads report frames until the stream ends; a frame with a bad header or checksum is
     * dropped.
     */
    private void readFrames(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        try {
            while (true) {
                // Bytes are skipped one or two at a time until 5A followed by 55 is read.
                if (in.readByte() != 0x5A || in.readByte() != 0x55) {
                    continue;
                }
                int type = in.readUnsignedShort();
                int len = in.readUnsignedByte();
                byte[] payload = new byte[len];
                // A frame cut short by the end of the datagram or connection throws EOFException
                // here and is dropped.
                in.readFully(payload);
                // The checksum is the XOR of both type bytes, the length and every payload byte.
                // Example: type 0102, length 1 and payload 03 give 01^02^01^03 = 01.
                byte sum = (byte) (type >> 8 ^ type ^ len);
                for (byte b : payload) {
                    sum ^= b;
                }
                if (in.readByte() == sum) {
                    deliver(type, payload);
                } else {
                    LogUtils.e("bad checksum", type);
                }
            }
        } catch (EOFException end) {
            // the datagram or the connection has no more frames
        }
    }

    private void deliver(final int type, final byte[] payload) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (analysisListener != null) {
                    analysisListener.data(type, payload);
                }
            }
        });
    }
}
