/*
 * Stand-in for the home gateway (the hardware host the app drives over TCP, with UDP search and a remote relay).
 * It replaces the device itself for tests and manual runs: it answers the app's frames the way the app's
 * parsers read them, keeps what is written, holds a trial activation that never accepts a code, answers the
 * UDP search, serves a relay port (MessagePack MainModel envelopes) and can push an alarm.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Gateway {
    /** Kinds of the shared module type 0x08 (the typed modules 0x48..0x4C have a fixed kind). */
    public static final String AIR = "air", LAND = "land", FRESH = "fresh", MUSIC = "music", CURTAIN = "curtain";
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private final int wantPort;
    private final int trialDays;
    private String deviceId = "100000000000001", devicePwd = "123456";
    private ServerSocket server, relayServer;
    private DatagramSocket udp;
    private final List<Socket> sockets = new ArrayList<>();
    private final List<OutputStream> local = new ArrayList<>();
    private final List<byte[]> received = new ArrayList<>(), alarmAcks = new ArrayList<>();
    private int relayRefused;
    private int h1 = 0xC9, h2 = 0x63;

    private final Map<String, int[]> status = new HashMap<>(), last = new HashMap<>(), kept = new HashMap<>();
    private final Map<String, String> kinds = new HashMap<>();
    private final Map<String, byte[]> scenes = new TreeMap<>();
    private byte[] timers = fill(512);
    private final Map<Integer, byte[]> backup = new TreeMap<>();
    private int backupCount;
    private Duration clockOffset = Duration.ZERO;
    private byte[] locateHead;
    private OutputStream locateOut;

    public Gateway(int port, int trialDays) {
        this.wantPort = port;
        this.trialDays = trialDays;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) a.put(args[i], args[i + 1]);
        Gateway g = new Gateway(Integer.parseInt(a.getOrDefault("--port", "8080")),
                Integer.parseInt(a.getOrDefault("--trial-days", "30")));
        g.identity(a.getOrDefault("--device-id", g.deviceId), a.getOrDefault("--device-pwd", g.devicePwd)).start();
        if (a.containsKey("--udp-port")) g.udp(Integer.parseInt(a.get("--udp-port")));
        if (a.containsKey("--relay-port")) g.relay(Integer.parseInt(a.get("--relay-port")));
        System.out.println("gateway tcp 127.0.0.1:" + g.port() + " udp " + g.udpPort() + " relay " + g.relayPort()
                + " id " + g.deviceId + " trial days " + g.trialDays);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- lifecycle and test API

    /** Device id and remote password checked on the relay port (the app's MainModel deviceId/devicePwd). */
    public synchronized Gateway identity(String id, String pwd) {
        deviceId = id;
        devicePwd = pwd;
        return this;
    }

    public Gateway start() throws IOException {
        server = listen(wantPort, false);
        return this;
    }

    /** Relay port: each app message is MessagePack(MainModel) + line separator; replies are plain frames. */
    public Gateway relay(int port) throws IOException {
        relayServer = listen(port, true);
        return this;
    }

    /** UDP search responder on 127.0.0.1:port (0 = free port). */
    public Gateway udp(int port) throws IOException {
        udp = new DatagramSocket(new InetSocketAddress(LOOPBACK, port));
        thread(() -> {
            byte[] buf = new byte[1024];
            while (!udp.isClosed()) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                if (p.getLength() >= 3 && buf[0] == 'Z' && buf[1] == 'L' && buf[2] == 0) {
                    byte[] r = searchAnswer();
                    udp.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                }
            }
        });
        return this;
    }

    public int port() { return server.getLocalPort(); }
    public int udpPort() { return udp == null ? -1 : udp.getLocalPort(); }
    public int relayPort() { return relayServer == null ? -1 : relayServer.getLocalPort(); }

    public void stop() {
        close(server);
        close(relayServer);
        close(udp);
        synchronized (this) {
            for (Socket s : sockets) close(s);
        }
    }

    /** Every frame the app sent (relay frames after unwrapping), in order. */
    public synchronized List<byte[]> received() { return new ArrayList<>(received); }

    public synchronized List<byte[]> received(int type, int cmd) {
        List<byte[]> r = new ArrayList<>();
        for (byte[] f : received) if (u(f[2]) == type && u(f[6]) == cmd) r.add(f);
        return r;
    }

    /** The app's 0xFA echoes of pushed alarms. */
    public synchronized List<byte[]> alarmAcks() { return new ArrayList<>(alarmAcks); }

    public synchronized int relayRefused() { return relayRefused; }

    /** The status params a read of this module returns now. */
    public synchronized int[] status(int type, int addr, int chType, int ch) {
        return state(type, addr, chType, ch).clone();
    }

    /** Sets a module's status params (e.g. air-quality readings, type 0x17). */
    public synchronized void setStatus(int type, int addr, int chType, int ch, int... params) {
        status.put(skey(type, addr, chType, ch), params.clone());
    }

    /** Declares what a type-0x08 module is (AIR default, LAND, FRESH, MUSIC, CURTAIN). */
    public synchronized void kind(int addr, int chType, int ch, String kind) {
        kinds.put(key(addr, chType, ch), kind);
    }

    public synchronized byte[] scenePage(int addr, int chType, int ch, int page) {
        byte[] p = scenes.get(key(addr, chType, ch, page));
        return p == null ? emptyScenePage() : p.clone();
    }

    public synchronized byte[] timers() { return timers.clone(); }

    /** The gateway clock (set by the app's 0x06 time command, ticking from there). */
    public synchronized LocalDateTime clock() { return LocalDateTime.now().plus(clockOffset); }

    /** Answers a pending key location (0x6D) as if key ch of panel addr was pressed. */
    public synchronized boolean pressKey(int addr, int ch) throws IOException {
        if (locateHead == null) return false;
        byte[] h = locateHead;
        send(locateOut, frame(u(h[0]), u(h[1]), u(h[2]), u(h[3]), u(h[4]), u(h[5]), 0xFF - u(h[6]), 0, -1, new int[]{addr, ch}));
        locateHead = null;
        return true;
    }

    public void pushAlarm(String id, String name) throws IOException { pushAlarm(id, name, clock()); }

    /** Pushes type 0x14 cmd 0x05: 15-byte ASCII id, BCD yy MM dd hh mm ss, name, to every local client. */
    public synchronized void pushAlarm(String id, String name, LocalDateTime t) throws IOException {
        byte[] idb = Arrays.copyOf(id.getBytes(StandardCharsets.US_ASCII), 15), nb = name.getBytes(StandardCharsets.UTF_8);
        int[] p = new int[21 + nb.length];
        for (int i = 0; i < 15; i++) p[i] = u(idb[i]);
        int[] time = {t.getYear() % 100, t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond()};
        for (int i = 0; i < 6; i++) p[15 + i] = time[i] / 10 * 16 + time[i] % 10;
        for (int i = 0; i < nb.length; i++) p[21 + i] = u(nb[i]);
        byte[] f = frame(h1, h2, 0x14, 1, 1, 1, 0x05, 0, -1, p);
        for (OutputStream o : local) send(o, f);
    }

    // ---------------------------------------------------------------- network

    private ServerSocket listen(int port, boolean relay) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.bind(new InetSocketAddress(LOOPBACK, port));
        thread(() -> {
            while (!ss.isClosed()) {
                Socket s = ss.accept();
                synchronized (this) {
                    sockets.add(s);
                    if (!relay) local.add(s.getOutputStream());
                }
                thread(() -> serve(s, relay));
            }
        });
        return ss;
    }

    private void serve(Socket s, boolean relay) throws IOException {
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        try {
            while (true) {
                if (!relay) {
                    byte[] f = readFrame(in);
                    if (f == null) return;
                    for (byte[] r : handle(f, out)) send(out, r);
                    continue;
                }
                Map<String, String> m = MsgPack.readMap(in);
                if (m == null) return;
                boolean ok;
                synchronized (this) {
                    ok = deviceId.equals(m.get("deviceId")) && devicePwd.equals(m.get("devicePwd")) && m.get("cmd") != null;
                    if (!ok) relayRefused++;
                }
                if (!ok) continue;
                InputStream frames = new java.io.ByteArrayInputStream(Base64.getMimeDecoder().decode(m.get("cmd")));
                for (byte[] f; (f = readFrame(frames)) != null; ) for (byte[] r : handle(f, out)) send(out, r);
            }
        } finally {
            synchronized (this) {
                local.remove(out);
            }
            close(s);
        }
    }

    /** Reads one app frame: 9-byte header, params, checksum; the 512-byte block writes carry their own size. */
    static byte[] readFrame(InputStream in) throws IOException {
        byte[] h = new byte[9];
        if (!readFully(in, h, 0, 9)) return null;
        while (!((u(h[0]) == 0xC9 && u(h[1]) == 0x63) || (u(h[0]) == 0xA9 && u(h[1]) == 0x20))) {
            System.arraycopy(h, 1, h, 0, 8);
            if (!readFully(in, h, 8, 1)) return null;
        }
        int type = u(h[2]), cmd = u(h[6]), len = u(h[8]);
        int n = (type == 0x05 && cmd == 0x46 && len == 0x0F) || (type == 0x20 && cmd == 0x17 && len == 0x0F)
                || (type == 0x40 && cmd == 0x01) ? 512 : type == 0x20 && cmd == 0x51 ? 516 : len;
        byte[] f = Arrays.copyOf(h, 9 + n + 1);
        if (!readFully(in, f, 9, n + 1)) throw new EOFException("short frame");
        return f;
    }

    /** The app's checksum: new header = -(sum), old = sum; scene write 0x46 and timer write 0x17 sum params only. */
    static int checksum(byte[] f, int end) {
        int type = u(f[2]), cmd = u(f[6]), sum = 0;
        boolean block = (type == 0x05 && (cmd == 0x46 || cmd == 0xB8)) || (type == 0x20 && (cmd == 0x17 || cmd == 0x99));
        for (int i = block ? 9 : 0; i < end; i++) sum += u(f[i]);
        return (u(f[0]) == 0xA9 ? sum : -sum) & 0xFF;
    }

    /** Builds a reply frame; lenByte -1 = params.length. */
    static byte[] frame(int a, int b, int type, int addr, int chType, int ch, int cmd, int mark, int lenByte, int[] p) {
        byte[] f = new byte[10 + p.length];
        int[] head = {a, b, type, addr, chType, ch, cmd, mark, lenByte < 0 ? p.length : lenByte};
        for (int i = 0; i < 9; i++) f[i] = (byte) head[i];
        for (int i = 0; i < p.length; i++) f[9 + i] = (byte) p[i];
        f[f.length - 1] = (byte) checksum(f, f.length - 1);
        return f;
    }

    private byte[] searchAnswer() {
        byte[] r = new byte[170];
        r[0] = 'Z';
        r[1] = 'L';
        r[2] = 1;
        System.arraycopy(LOOPBACK.getAddress(), 0, r, 3, 4);
        r[19] = (byte) (port() >> 8);
        r[20] = (byte) port();
        return r;
    }

    // ---------------------------------------------------------------- the device

    synchronized List<byte[]> handle(byte[] f, OutputStream out) {
        received.add(f.clone());
        List<byte[]> replies = new ArrayList<>();
        if (checksum(f, f.length - 1) != u(f[f.length - 1])) return replies; // a device drops a bad frame
        h1 = u(f[0]);
        h2 = u(f[1]);
        int type = u(f[2]), addr = u(f[3]), chType = u(f[4]), ch = u(f[5]), cmd = u(f[6]), delay = u(f[7]);
        int[] p = new int[f.length - 10];
        for (int i = 0; i < p.length; i++) p[i] = u(f[9 + i]);
        int[] r = p;       // reply params (echo unless the module says otherwise)
        int mark = 0, len = -1;
        if (type == 0x14 && cmd == 0xFA) { alarmAcks.add(f.clone()); return replies; }
        if (type == 0x20 && cmd == 0x6D) { locateHead = Arrays.copyOf(f, 9); locateOut = out; return replies; }
        switch (type) {
            case 0x05:                                  // scene / input panel
                if (cmd == 0x10) {
                    if (expired()) { mark = 0x77; r = new int[0]; } else { runScene(addr, chType, ch, 0); r = new int[0]; }
                } else if (cmd == 0x46) {
                    scenes.put(key(addr, chType, ch, delay), Arrays.copyOfRange(f, 9, 9 + 512));
                    r = new int[0];
                } else if (cmd == 0x47) {
                    r = concat(new int[]{delay}, ints(scenePage(addr, chType, ch, delay)));
                    len = 0x0F;
                } else if (cmd == 0x32) {
                    kept.put(key(5, addr, ch), p.clone());
                } else if (cmd == 0x33) {
                    int[] k = kept.get(key(5, addr, ch));
                    r = k == null ? new int[6] : k;
                } else if (cmd == 0x31 && p.length >= 2) {
                    moveAddress(addr, p[1]);
                    r = new int[]{0, p[1]};
                }
                break;
            case 0x20:                                  // host
                if (cmd == 0x81) r = concat(new int[]{1, Math.max(trialDays, 0)}, machineCode());
                else if (cmd == 0x82) { mark = 0x01; r = new int[]{1, Math.max(trialDays, 0)}; } // no code is ever accepted
                else if (cmd == 0x66) { r = ints(timers); len = 0x0F; }
                else if (cmd == 0x17) { timers = Arrays.copyOfRange(f, 9, 9 + 512); r = new int[0]; }
                else if (cmd == 0x51) r = new int[]{(p[2] << 8 | p[3]) < (p[0] << 8 | p[1]) ? 1 : 0}; // block index < count
                else if (cmd == 0x06 && p.length >= 6) {
                    try {
                        LocalDateTime t = LocalDateTime.of(2000 + bcd(p[0]), bcd(p[1]), bcd(p[2]), bcd(p[3]), bcd(p[4]), bcd(p[5]));
                        clockOffset = Duration.between(LocalDateTime.now(), t);
                    } catch (java.time.DateTimeException e) {
                        mark = 0x01;
                    }
                    r = new int[0];
                } else if (cmd == 0x02 && p.length >= 12) {
                    if (ascii(p, 0).equals(devicePwd)) devicePwd = ascii(p, 6); else mark = 0x01;
                    r = new int[0];
                }
                break;
            case 0x40:                                  // project backup, 512-byte blocks
                if (cmd == 0x01) {
                    if (ch == 1) backup.clear();
                    backupCount = chType;
                    backup.put(ch, Arrays.copyOfRange(f, 9, 9 + 512));
                    r = new int[0];
                } else if (cmd == 0x02) {
                    ByteArrayOutputStream all = new ByteArrayOutputStream();
                    for (int i = 1; i <= backupCount && backup.containsKey(i); i++) all.write(backup.get(i), 0, 512);
                    boolean whole = backupCount > 0 && all.size() == backupCount * 512;
                    mark = whole ? 0 : 0x01;
                    r = whole ? ints(all.toByteArray()) : new int[0];
                    len = whole ? backupCount : 0;
                }
                break;
            case 0x14:                                  // alarm host
                if (cmd == 0x10 || cmd == 0x11) {
                    if (expired()) mark = 0x77; else state(type, addr, chType, ch)[1] = cmd == 0x10 ? 1 : 0;
                } else if (cmd == 0x65) r = state(type, addr, chType, ch);
                break;
            case 0x41: case 0x42: case 0x43: case 0x44: case 0x45:   // cinema unit settings
                if (cmd == 0x33) kept.put(key(type, addr, ch), p.clone());
                else if (cmd == 0x63) { int[] k = kept.get(key(type, addr, ch)); r = k == null ? new int[6] : k; }
                break;
            default:
                int[] s = act(type, addr, chType, ch, cmd, p);
                if (s != null) r = s;
        }
        replies.add(frame(h1, h2, type, addr, chType, ch, 0xFF - cmd, mark, len, r));
        return replies;
    }

    /** Device modules: applies cmd and returns the reply params (null = echo). Also used by scene runs. */
    private int[] act(int type, int addr, int chType, int ch, int cmd, int[] p) {
        int[] s = state(type, addr, chType, ch);
        String k = skey(type, addr, chType, ch) + "/" + ch;
        int a = p.length > 0 ? p[0] : 0, b = p.length > 1 ? p[1] : 0;
        switch (type) {
            case 0x01: case 0x02:                       // switch / inching: one bit per channel
                if (cmd == 1) s[0] |= 1 << ch; else if (cmd == 2 || (type == 2 && cmd == 3)) s[0] &= ~(1 << ch);
                return s;
            case 0x03:                                  // dimmer: params[channel] = level 0..200
                if (cmd == 1 || cmd == 2 || cmd == 7) s[ch] = level(k, s[ch], cmd, a, 200)[0];
                return s;
            case 0x46: {                                // dual dimmer: channel 1 -> params[2..3], else [0..1]
                int i = ch == 1 ? 2 : 0;
                int[] v = level(k, new int[]{s[i], s[i + 1]}, cmd, p, 100);
                if (cmd == 1 || cmd == 2 || cmd == 7) { s[i] = v[0]; s[i + 1] = v[1]; }
                return s;
            }
            case 0x47:                                  // RGBW
                if (cmd == 1 || cmd == 2 || cmd == 7) System.arraycopy(level(k, s, cmd, p, 200), 0, s, 0, 4);
                return s;
            case 0x17:
                return s;
            case 0x08: case 0x48: case 0x49: case 0x4A: case 0x4B: case 0x4C:
                if (cmd == 0x40) { kept.put(key(8, addr, ch), p.clone()); return null; }      // custom protocol
                if (cmd == 0x42) { int[] c = kept.get(key(8, addr, ch)); return c == null ? new int[2] : c; }
                if (cmd == 0x41) return null;
                String kind = kind(type, addr, chType, ch);
                if (cmd == 1) s[kind.equals(CURTAIN) ? 1 : 0] = kind.equals(CURTAIN) ? 100 : 1;
                if (cmd == 2) s[kind.equals(CURTAIN) ? 1 : 0] = 0;
                if (cmd == 100) return new int[]{0, s[kind.equals(CURTAIN) ? 1 : 0]};
                if (kind.equals(AIR) || kind.equals(LAND)) {
                    if (cmd == 16) { s[3] = a; s[4] = b; }
                    if (cmd == 17 && kind.equals(AIR)) s[2] = b;
                    if (cmd == 18 && kind.equals(AIR)) s[1] = b;
                    if (cmd == 101 || cmd == 102) return new int[]{s[3], s[4]};
                    if (cmd == 103 || cmd == 104) return new int[]{0, s[cmd == 103 ? 2 : 1]};
                } else if (kind.equals(FRESH)) {
                    if (cmd == 17) s[2] = b;
                    if (cmd == 20) s[1] = b;
                } else if (kind.equals(MUSIC)) {
                    if (cmd == 20) s[1] = b;
                    if (cmd == 21) s[2] = b;
                    if (cmd == 11 || cmd == 12) s[2] = Math.max(0, Math.min(100, s[2] + (cmd == 11 ? 1 : -1)));
                    if (cmd == 34 || cmd == 30 || cmd == 31) s[3] = 1;
                    if (cmd == 35) s[3] = 0;
                    if (cmd == 106 || cmd == 107) return new int[]{0, s[cmd == 106 ? 1 : 2]};
                } else if (cmd == 7) s[1] = Math.min(b, 100);                                  // curtain position
                return s;
            default:
                return null;
        }
    }

    /** Open restores the last non-zero levels (or full), close stores them and zeroes, 7 sets from params. */
    private int[] level(String k, int[] cur, int cmd, int[] p, int full) {
        int n = cur.length;
        int[] v = cur.clone();
        if (cmd == 7) for (int i = 0; i < n; i++) v[i] = i < p.length ? p[i] : 0;
        if (cmd == 2) v = new int[n];
        if (cmd == 1) {
            v = last.get(k);
            if (v == null) { v = new int[n]; Arrays.fill(v, 0, Math.min(n, 3), full); }
        }
        boolean on = false;
        for (int x : v) on |= x > 0;
        if (on) last.put(k, v.clone());
        return v;
    }

    private int[] level(String k, int cur, int cmd, int a, int full) {
        return level(k, new int[]{cur}, cmd, new int[]{a}, full);
    }

    /** Runs a stored scene: its 16-byte entries [sensor, module, addr, chType, ch, cmd, delay, len, params x8]. */
    private void runScene(int addr, int chType, int ch, int depth) {
        for (int page = 0; depth < 4 && page < 256; page++) {
            byte[] s = scenes.get(key(addr, chType, ch, page));
            if (s == null) continue;
            for (int i = 16; i + 16 <= 512 && !(u(s[i]) == 0xFF && u(s[i + 1]) == 0xFF); i += 16) {
                int m = u(s[i + 1]), a = u(s[i + 2]), ct = u(s[i + 3]), c = u(s[i + 4]), cmd = u(s[i + 5]);
                int[] p = new int[Math.min(u(s[i + 7]), 8)];
                for (int j = 0; j < p.length; j++) p[j] = u(s[i + 8 + j]);
                if (m == 0x05 && cmd == 0x10) runScene(a, ct, c, depth + 1);
                else if (m == 0x14 && (cmd == 0x10 || cmd == 0x11)) state(m, a, ct, c)[1] = cmd == 0x10 ? 1 : 0;
                else act(m, a, ct, c, cmd, p);
            }
        }
    }

    /** A panel's new address (0x31) carries its scenes and key settings along. */
    private void moveAddress(int from, int to) {
        for (String k : new ArrayList<>(scenes.keySet()))
            if (k.startsWith(from + "/")) scenes.put(to + k.substring(k.indexOf('/')), scenes.remove(k));
        for (String k : new ArrayList<>(kept.keySet()))
            if (k.startsWith("5/" + from + "/")) kept.put("5/" + to + k.substring(k.indexOf('/', 2)), kept.remove(k));
    }

    private int[] state(int type, int addr, int chType, int ch) {
        String k = skey(type, addr, chType, ch);
        int[] s = status.get(k);
        if (s == null) {
            switch (type) {
                case 0x01: case 0x02: s = new int[1]; break;
                case 0x03: s = new int[Math.max(4, ch + 1)]; break;
                case 0x46: case 0x47: s = new int[4]; break;
                case 0x14: s = new int[2]; break;
                case 0x17: s = new int[]{0x00, 0xFA, 0x01, 0xF4, 0x00, 0x23, 0x01, 0xC2, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255}; break;
                default:
                    String kind = kind(type, addr, chType, ch);
                    s = kind.equals(LAND) ? new int[]{0, 255, 255, 0x00, 0xDC}
                            : kind.equals(FRESH) ? new int[]{0, 0, 1, 0, 0, 0x00, 0x20, 0x80, 0x23, 1, 0x00, 0xFA, 50}
                            : kind.equals(MUSIC) ? new int[]{0, 0, 10, 0, 255}
                            : kind.equals(CURTAIN) ? new int[]{ch, 0, 255, 255, 255}
                            : new int[]{0, 1, 0, 0x01, 0x04};
            }
            status.put(k, s);
        }
        if (type == 0x03 && ch >= s.length) status.put(k, s = Arrays.copyOf(s, ch + 1));
        return s;
    }

    private String kind(int type, int addr, int chType, int ch) {
        switch (type) {
            case 0x49: return LAND;
            case 0x4A: return FRESH;
            case 0x4B: return MUSIC;
            case 0x4C: return CURTAIN;
            case 0x08: return kinds.getOrDefault(key(addr, chType, ch), AIR);
            default: return AIR;
        }
    }

    /** Switches and dimmers keep one block per address, the other modules one per channel. */
    private static String skey(int type, int addr, int chType, int ch) {
        return type == 0x01 || type == 0x02 || type == 0x03 || type == 0x46 ? key(type, addr) : key(type, addr, chType, ch);
    }

    private boolean expired() { return trialDays <= 0; }

    private int[] machineCode() {
        try {
            return ints(Arrays.copyOf(MessageDigest.getInstance("MD5").digest(deviceId.getBytes(StandardCharsets.UTF_8)), 12));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static byte[] emptyScenePage() {
        byte[] p = fill(512);
        p[0] = (byte) 0x80;
        Arrays.fill(p, 1, 16, (byte) 0);
        return p;
    }

    private static byte[] fill(int n) {
        byte[] b = new byte[n];
        Arrays.fill(b, (byte) 0xFF);
        return b;
    }

    private static String key(int... v) {
        StringBuilder sb = new StringBuilder();
        for (int x : v) sb.append(sb.length() == 0 ? "" : "/").append(x);
        return sb.toString();
    }

    private static String ascii(int[] p, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < from + 6 && p[i] != 0; i++) sb.append((char) p[i]);
        return sb.toString();
    }

    private static int bcd(int v) { return (v >> 4) * 10 + (v & 0x0F); }

    static int u(byte b) { return b & 0xFF; }

    private static int[] ints(byte[] b) {
        int[] r = new int[b.length];
        for (int i = 0; i < b.length; i++) r[i] = u(b[i]);
        return r;
    }

    private static int[] concat(int[] a, int[] b) {
        int[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** Reads n bytes; false if the stream ends before the first one. */
    private static boolean readFully(InputStream in, byte[] b, int off, int n) throws IOException {
        for (int got = 0, r; got < n; got += r) {
            r = in.read(b, off + got, n - got);
            if (r < 0 && got == 0) return false;
            if (r < 0) throw new EOFException();
        }
        return true;
    }

    private static void send(OutputStream o, byte[] f) throws IOException {
        synchronized (o) {
            o.write(f);
            o.flush();
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private interface IoTask { void run() throws IOException; }

    private static void thread(IoTask t) {
        Thread th = new Thread(() -> {
            try {
                t.run();
            } catch (IOException closed) {
                // socket closed by stop() or by the peer
            }
        }, "gateway-standin");
        th.setDaemon(true);
        th.start();
    }

    /** Minimal MessagePack reader for the relay envelope: one map of string keys to string values. */
    static final class MsgPack {
        /**
         * Reads only a map header (fixmap, map 16 or map 32), followed by pairs of string keys and
         * string values. Full MessagePack allows any type as a key or value, but here any other
         * type makes str throw IOException. Leading CR and LF bytes are skipped first because each
         * relay message ends with a line separator, which is not part of MessagePack. End of
         * stream at that point gives null rather than an error.
         */
        static Map<String, String> readMap(InputStream in) throws IOException {
            int b = in.read();
            while (b == '\r' || b == '\n') b = in.read();
            if (b < 0) return null;
            int n = (b & 0xF0) == 0x80 ? b & 0x0F : b == 0xDE ? num(in, 2) : b == 0xDF ? num(in, 4) : -1;
            if (n < 0) throw new IOException("not a msgpack map: " + b);
            Map<String, String> m = new HashMap<>();
            for (int i = 0; i < n; i++) m.put(str(in), str(in));
            return m;
        }

        /**
         * Accepts str (fixstr, str 8, 16 and 32) and also bin 8, 16 and 32, decoding both as UTF-8
         * text, and returns nil as null. MessagePack keeps bin distinct from str, and it also
         * defines numbers, booleans, arrays, maps and extensions, which this reader refuses with
         * IOException instead of decoding.
         */
        static String str(InputStream in) throws IOException {
            int b = in.read(), n;
            if ((b & 0xE0) == 0xA0) n = b & 0x1F;
            else if (b == 0xD9 || b == 0xC4) n = num(in, 1);
            else if (b == 0xDA || b == 0xC5) n = num(in, 2);
            else if (b == 0xDB || b == 0xC6) n = num(in, 4);
            else if (b == 0xC0) return null;
            else throw new IOException("not a msgpack string: " + b);
            byte[] s = new byte[n];
            if (n > 0 && !readFully(in, s, 0, n)) throw new EOFException();
            return new String(s, StandardCharsets.UTF_8);
        }

        static int num(InputStream in, int bytes) throws IOException {
            int v = 0;
            for (int i = 0; i < bytes; i++) {
                int b = in.read();
                if (b < 0) throw new EOFException();
                v = v << 8 | b;
            }
            return v;
        }
    }
}
