// Stand-in for the aircraft (the drone and its camera), for testing the app on loopback (127.0.0.1).
// Run:  java stubs/aircraft/Aircraft.java [cmdUdpPort [tcpPort [videoPort]]]   (defaults 8090 8888 8080)
//
// Command frames app->aircraft:  5A 55 81 CMD payload XOR  (XOR over every byte from index 2 to the one before it),
// by UDP datagram (one frame each) to cmdUdpPort, or as a byte stream over a TCP connection to tcpPort.
// Report frames aircraft->app:   5A 55 TYPE(2, big-endian) LEN payload XOR  (XOR over TYPE, LEN and payload),
// sent over the open TCP connection if there is one, else by UDP to the sender of the last command datagram.
// Video: [w(2), h(2)] + raw I420 frame, 256x144, about 15 per second, by UDP to 127.0.0.1:videoPort.
//
// Standard input, one command per line (TYPE is a decimal number, HEX is a hex payload, possibly empty):
//   TYPE HEX             send that report, e.g. "4030 03", "215 7A", "2017 000A0014000500020000"
//   text TYPE words...   send the words encoded in GB2312, e.g. "text 4027 Stop return home"
//   bad TYPE HEX         send that report with a wrong checksum
//   hand 0 | hand 1      for one second, show a bright rectangle in the left (0) or right (1) half of the video
//   quit                 exit

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.util.*;
import java.util.concurrent.*;

public class Aircraft {
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    static final int W = 256, H = 144;

    static DatagramSocket cmdSocket;
    static volatile SocketAddress lastUdpPeer;
    static volatile OutputStream tcpOut;
    static final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    });

    // control printing state
    static String lastControl;
    static String lastFollow;
    static long lastControlNanos;
    static boolean controlActive;

    // video state
    static volatile int handSide = -1;
    static volatile long handUntilNanos;

    public static void main(String[] args) throws Exception {
        int cmdPort = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8888;
        int videoPort = args.length > 2 ? Integer.parseInt(args[2]) : 8080;

        cmdSocket = new DatagramSocket(new InetSocketAddress(LOOPBACK, cmdPort));
        ServerSocket server = new ServerSocket(tcpPort, 1, LOOPBACK);
        System.out.println("aircraft: commands udp 127.0.0.1:" + cmdPort + ", tcp 127.0.0.1:" + tcpPort
                + ", video udp -> 127.0.0.1:" + videoPort);

        daemon(Aircraft::udpLoop);
        daemon(() -> tcpLoop(server));
        timer.scheduleAtFixedRate(Aircraft::checkControlStopped, 100, 100, TimeUnit.MILLISECONDS);
        DatagramSocket videoSocket = new DatagramSocket();
        int[] frameNo = {0};
        timer.scheduleAtFixedRate(() -> sendVideo(videoSocket, videoPort, frameNo[0]++), 0, 66, TimeUnit.MILLISECONDS);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, java.nio.charset.StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.equals("quit")) break;
            if (!line.isEmpty()) stdinCommand(line);
        }
        System.exit(0);
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    // ---- command input ----

    static void udpLoop() {
        byte[] buf = new byte[2048];
        while (true) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                cmdSocket.receive(p);
                lastUdpPeer = p.getSocketAddress();
                handleFrame(Arrays.copyOf(p.getData(), p.getLength()));
            } catch (IOException e) {
                System.out.println("udp error: " + e);
            }
        }
    }

    static void tcpLoop(ServerSocket server) {
        while (true) {
            try (Socket s = server.accept()) {
                System.out.println("tcp connected");
                tcpOut = s.getOutputStream();
                readStream(s.getInputStream());
            } catch (IOException e) {
                // connection dropped; fall through
            }
            tcpOut = null;
            System.out.println("tcp closed");
        }
    }

    static int frameLength(int cmd) {
        switch (cmd) {
            case 0x01: return 9;
            case 0x05: return 14;
            case 0x07: return 133;
            case 0x08: return 7;
            default: return -1;
        }
    }

    /** Splits a TCP byte stream into frames; skips a byte at a time to resync after a bad header. */
    static void readStream(InputStream in) throws IOException {
        byte[] buf = new byte[4096];
        int n = 0, r;
        while ((r = in.read(buf, n, buf.length - n)) > 0) {
            n += r;
            int p = 0;
            while (n - p >= 4) {
                if (buf[p] != 0x5A || buf[p + 1] != 0x55 || buf[p + 2] != (byte) 0x81) { p++; continue; }
                int len = frameLength(buf[p + 3] & 0xFF);
                if (len < 0) {
                    System.out.printf("unknown cmd %02X (tcp), skipping%n", buf[p + 3] & 0xFF);
                    p++;
                    continue;
                }
                if (n - p < len) break;
                handleFrame(Arrays.copyOfRange(buf, p, p + len));
                p += len;
            }
            System.arraycopy(buf, p, buf, 0, n - p);
            n -= p;
        }
    }

    static void handleFrame(byte[] f) {
        if (f.length < 5 || f[0] != 0x5A || f[1] != 0x55 || f[2] != (byte) 0x81
                || xor(f, 2, f.length - 1) != f[f.length - 1]) {
            System.out.println("bad frame: " + hex(f, 0, f.length));
            return;
        }
        int cmd = f[3] & 0xFF, expected = frameLength(cmd);
        if (expected < 0) {
            System.out.printf("unknown cmd %02X: %s%n", cmd, hex(f, 0, f.length));
            return;
        }
        if (f.length < expected) {
            System.out.println("bad frame (too short): " + hex(f, 0, f.length));
            return;
        }
        switch (cmd) {
            case 0x01 -> control(String.format("control rotate=%d toFly=%d toLand=%d goHome=%d",
                    f[4] & 0xFF, f[5] & 0xFF, f[6] & 0xFF, f[7] & 0xFF));
            case 0x05 -> {
                // sent every second as the app's heartbeat: printed when it changes
                String line = String.format("follow on=%d lon=%s lat=%s", f[4] & 0xFF, deg(f, 5), deg(f, 9));
                if (!line.equals(lastFollow)) System.out.println(line);
                lastFollow = line;
            }
            case 0x07 -> {
                StringBuilder sb = new StringBuilder();
                int count = 0;
                for (int i = 0; i < 16; i++) {
                    int at = 4 + 8 * i;
                    if (int32(f, at) == 0 && int32(f, at + 4) == 0) continue;
                    sb.append(" (").append(deg(f, at)).append(", ").append(deg(f, at + 4)).append(')');
                    count++;
                }
                System.out.println("waypoints " + count + ":" + sb);
                sendReport(4029, new byte[]{1}, false);
                timer.schedule(() -> sendReport(4029, new byte[]{2}, false), 1, TimeUnit.SECONDS);
            }
            case 0x08 -> {
                System.out.println("settings distance=" + (((f[4] & 0xFF) << 8) | (f[5] & 0xFF)));
                sendReport(4030, new byte[]{0}, false);
            }
        }
    }

    /** Control frames come 20 times a second: print only changes, or after a pause of more than 1 s. */
    static synchronized void control(String line) {
        long now = System.nanoTime();
        if (!line.equals(lastControl) || now - lastControlNanos > 1_000_000_000L) System.out.println(line);
        lastControl = line;
        lastControlNanos = now;
        controlActive = true;
    }

    static synchronized void checkControlStopped() {
        if (controlActive && System.nanoTime() - lastControlNanos > 300_000_000L) {
            System.out.println("control stopped");
            controlActive = false;
            lastControl = null; // so the first frame after a stop is always printed
        }
    }

    // ---- reports ----

    static synchronized void sendReport(int type, byte[] payload, boolean badChecksum) {
        byte[] f = new byte[payload.length + 6];
        f[0] = 0x5A;
        f[1] = 0x55;
        f[2] = (byte) (type >> 8);
        f[3] = (byte) type;
        f[4] = (byte) payload.length;
        System.arraycopy(payload, 0, f, 5, payload.length);
        f[f.length - 1] = (byte) (xor(f, 2, f.length - 1) ^ (badChecksum ? 0xFF : 0));
        OutputStream out = tcpOut;
        SocketAddress peer = lastUdpPeer;
        try {
            if (out != null) {
                out.write(f);
                out.flush();
            } else if (peer != null) {
                cmdSocket.send(new DatagramPacket(f, f.length, peer));
            } else {
                System.out.println("no app yet (no tcp connection, no datagram received); report not sent");
                return;
            }
            System.out.println("sent " + type + (out != null ? " (tcp" : " (udp") + (badChecksum ? ", bad checksum): " : "): ")
                    + hex(f, 0, f.length));
        } catch (IOException e) {
            System.out.println("send failed: " + e);
        }
    }

    static void stdinCommand(String line) {
        String[] w = line.split("\\s+");
        try {
            if (w[0].equals("hand") && w.length == 2 && (w[1].equals("0") || w[1].equals("1"))) {
                handSide = Integer.parseInt(w[1]);
                handUntilNanos = System.nanoTime() + 1_000_000_000L;
                System.out.println("hand " + (handSide == 0 ? "left" : "right") + " for 1 s");
            } else if (w[0].equals("text") && w.length >= 3) {
                String words = line.split("\\s+", 3)[2];
                sendReport(Integer.parseInt(w[1]), words.getBytes(Charset.forName("GB2312")), false);
            } else if (w[0].equals("bad") && w.length >= 2 && w.length <= 3) {
                sendReport(Integer.parseInt(w[1]), unhex(w.length == 3 ? w[2] : ""), true);
            } else if (w[0].matches("\\d+") && w.length <= 2) {
                sendReport(Integer.parseInt(w[0]), unhex(w.length == 2 ? w[1] : ""), false);
            } else {
                help();
            }
        } catch (IllegalArgumentException e) {
            help();
        }
    }

    static void help() {
        System.out.println("commands: TYPE HEX | text TYPE words | bad TYPE HEX | hand 0|1 | quit"
                + "  (TYPE decimal, e.g. 4030 03)");
    }

    // ---- video ----

    static void sendVideo(DatagramSocket socket, int port, int frameNo) {
        byte[] d = new byte[4 + W * H * 3 / 2];
        d[0] = (byte) (W >> 8); d[1] = (byte) W; d[2] = (byte) (H >> 8); d[3] = (byte) H;
        Arrays.fill(d, 4, d.length, (byte) 128);            // grey luma, neutral chroma
        int range = W - 32, pos = (frameNo * 2) % (2 * range);
        int x0 = pos < range ? pos : 2 * range - pos;       // bounce between the edges
        fillLuma(d, x0, H / 2 - 16, 32, 32, 235);
        if (handSide >= 0 && System.nanoTime() < handUntilNanos) {
            fillLuma(d, handSide == 0 ? 8 : W / 2 + 8, 8, W / 2 - 16, H - 16, 255);
        }
        try {
            socket.send(new DatagramPacket(d, d.length, LOOPBACK, port));
        } catch (IOException e) {
            // nobody listening: ignore
        }
    }

    static void fillLuma(byte[] d, int x, int y, int w, int h, int value) {
        for (int row = y; row < y + h; row++) Arrays.fill(d, 4 + row * W + x, 4 + row * W + x + w, (byte) value);
    }

    // ---- bytes ----

    static byte xor(byte[] b, int from, int to) {
        byte x = 0;
        for (int i = from; i < to; i++) x ^= b[i];
        return x;
    }

    static int int32(byte[] b, int at) {
        return ((b[at] & 0xFF) << 24) | ((b[at + 1] & 0xFF) << 16) | ((b[at + 2] & 0xFF) << 8) | (b[at + 3] & 0xFF);
    }

    static String deg(byte[] b, int at) {
        return String.format(Locale.ROOT, "%.7f", int32(b, at) / 1e7);
    }

    static String hex(byte[] b, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) sb.append(String.format("%02X", b[i] & 0xFF)).append(i + 1 < to ? " " : "");
        return sb.toString();
    }

    static byte[] unhex(String s) {
        if (s.length() % 2 != 0) throw new IllegalArgumentException("odd hex length");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
