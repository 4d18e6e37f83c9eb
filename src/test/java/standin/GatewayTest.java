package standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.daveanthonythomas.moshipack.MoshiPack;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Base64;
import org.junit.After;
import org.junit.Test;

/** The stand-in's own rules that the app's jobs rest on. */
public class GatewayTest {
    private Gateway gw;
    private Socket app;

    private DataInputStream connect(int trialDays) throws IOException {
        gw = new Gateway(0, trialDays).start();
        app = new Socket(InetAddress.getLoopbackAddress(), gw.port());
        app.setSoTimeout(3000);
        return new DataInputStream(app.getInputStream());
    }

    @After
    public void tearDown() throws IOException {
        if (app != null) app.close();
        gw.stop();
    }

    /** A frame as BaseProtocol.sendCmd/socketSent builds it (new header). */
    static byte[] appFrame(int type, int addr, int chType, int ch, int cmd, int delay, int len, int... params) {
        int[] b = new int[10 + params.length];
        int[] head = {0xC9, 0x63, type, addr, chType, ch, cmd, delay, len};
        System.arraycopy(head, 0, b, 0, 9);
        System.arraycopy(params, 0, b, 9, params.length);
        int sum = 0;
        boolean paramsOnly = (type == 0x05 && cmd == 0x46) || (type == 0x20 && cmd == 0x17);
        for (int i = paramsOnly ? 9 : 0; i < b.length - 1; i++) sum += b[i];
        b[b.length - 1] = -sum;
        byte[] f = new byte[b.length];
        for (int i = 0; i < b.length; i++) f[i] = (byte) b[i];
        return f;
    }

    /** Reads one reply framed as CustomReaderProtocol does; returns header + body. */
    static byte[] reply(DataInputStream in) throws IOException {
        byte[] h = new byte[9];
        in.readFully(h);
        int type = h[2] & 0xFF, cmd = h[6] & 0xFF, mark = h[7] & 0xFF, len = h[8] & 0xFF;
        int body = type == 5 && cmd == 0xB8 && mark == 0 && len == 0x0F ? 514
                : type == 0x40 && cmd == 0xFD && mark == 0 ? len * 512 + 1
                : type == 0x20 && cmd == 0x99 && mark == 0 && len == 0x0F ? 513 : len + 1;
        byte[] f = Arrays.copyOf(h, 9 + body);
        in.readFully(f, 9, body);
        return f;
    }

    private byte[] call(DataInputStream in, byte[] frame) throws IOException {
        app.getOutputStream().write(frame);
        return reply(in);
    }

    @Test
    public void sceneWrittenIsReadBackAndRun() throws IOException {
        DataInputStream in = connect(30);
        int[] page = new int[512];
        Arrays.fill(page, 0xFF);
        page[0] = 0x80;
        Arrays.fill(page, 1, 16, 0);
        int[] entry = {0, 0x01, 4, 0, 2, 0x01, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0}; // switch addr 4 ch 2 on
        System.arraycopy(entry, 0, page, 16, 16);
        byte[] ack = call(in, appFrame(5, 3, 0, 2, 0x46, 1, 0x0F, page));
        assertEquals(0xB9, ack[6] & 0xFF);
        assertEquals(0, ack[7]);

        byte[] read = call(in, appFrame(5, 3, 0, 2, 0x47, 1, 0));
        assertEquals(9 + 514, read.length);
        assertEquals(0xB8, read[6] & 0xFF);
        assertEquals(1, read[9]);
        for (int i = 0; i < 512; i++) assertEquals(page[i], read[10 + i] & 0xFF);

        byte[] run = call(in, appFrame(5, 3, 0, 2, 0x10, 0, 0));
        assertEquals(0xEF, run[6] & 0xFF);
        assertEquals(0, run[7]);
        assertEquals(0x04, gw.status(1, 4, 0, 2)[0]);
        byte[] sw = call(in, appFrame(1, 4, 0, 2, 0x61, 0, 0));
        assertEquals(0x9E, sw[6] & 0xFF);
        assertEquals(0x04, sw[9]);
    }

    @Test
    public void expiredTrialMarksSceneAndAlarm0x77() throws IOException {
        DataInputStream in = connect(0);
        assertEquals(0x77, call(in, appFrame(5, 1, 0, 1, 0x10, 0, 0))[7] & 0xFF);
        byte[] arm = call(in, appFrame(0x14, 1, 1, 1, 0x10, 0, 2, 5, 1));
        assertEquals(0xEF, arm[6] & 0xFF);
        assertEquals(0x77, arm[7] & 0xFF);
        assertEquals(0, gw.status(0x14, 1, 1, 1)[1]);
    }

    @Test
    public void activationIsTrialAndCodesAreRefused() throws IOException {
        DataInputStream in = connect(12);
        byte[] q = call(in, appFrame(0x20, 1, 0, 1, 0x81, 0, 0));
        assertEquals(0x7E, q[6] & 0xFF);
        assertEquals(0, q[7]);
        assertEquals(9 + 14 + 1, q.length);
        assertEquals(1, q[9]);
        assertEquals(12, q[10]);
        byte[] a = call(in, appFrame(0x20, 1, 0, 1, 0x82, 0, 4, 0x1A, 0x2B, 0x3C, 0x4D));
        assertEquals(0x7D, a[6] & 0xFF);
        assertNotEquals(0, a[7]);
    }

    @Test
    public void udpSearchAnswerLayout() throws IOException {
        connect(30);
        gw.udp(0);
        try (DatagramSocket s = new DatagramSocket()) {
            s.setSoTimeout(3000);
            byte[] probe = new byte[170];
            probe[0] = 'Z';
            probe[1] = 'L';
            s.send(new DatagramPacket(probe, probe.length, InetAddress.getLoopbackAddress(), gw.udpPort()));
            byte[] buf = new byte[1024];
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            s.receive(p);
            assertEquals('Z', buf[0]);
            assertEquals('L', buf[1]);
            assertEquals(1, buf[2]);
            assertArrayEquals(new byte[]{127, 0, 0, 1}, Arrays.copyOfRange(buf, 3, 7));
            assertEquals(gw.port(), (buf[19] & 0xFF) * 256 + (buf[20] & 0xFF));
        }
    }

    @Test
    public void relayUnwrapsMessagePackAndChecksIdentity() throws Exception {
        connect(30);
        gw.identity("123456789012345", "654321").relay(0);
        try (Socket r = new Socket(InetAddress.getLoopbackAddress(), gw.relayPort())) {
            r.setSoTimeout(3000);
            String b64 = Base64.getEncoder().encodeToString(appFrame(1, 2, 0, 0, 0x01, 0, 0));
            for (String pwd : new String[]{"000000", "654321"}) {
                String json = "{\"cmd\":\"" + b64 + "\",\"deviceId\":\"123456789012345\",\"devicePwd\":\"" + pwd + "\"}";
                r.getOutputStream().write(new MoshiPack().jsonToMsgpack(json).readByteArray());
                r.getOutputStream().write(System.lineSeparator().getBytes());
            }
            byte[] f = reply(new DataInputStream(r.getInputStream()));
            assertEquals(0xFE, f[6] & 0xFF);
            assertEquals(0x01, f[9]);
            assertEquals(1, gw.relayRefused());
        }
    }

    @Test
    public void alarmPushLayoutAndAck() throws Exception {
        DataInputStream in = connect(30);
        Thread.sleep(200); // let the gateway register the connection
        gw.pushAlarm("ABCDEFGHIJKLMNO", "门磁", LocalDateTime.of(2024, 3, 9, 17, 5, 59));
        byte[] f = reply(in);
        assertEquals(0x14, f[2]);
        assertEquals(0x05, f[6]);
        assertEquals("ABCDEFGHIJKLMNO", new String(f, 9, 15, "US-ASCII"));
        assertArrayEquals(new byte[]{0x24, 0x03, 0x09, 0x17, 0x05, 0x59}, Arrays.copyOfRange(f, 24, 30));
        assertEquals("门磁", new String(f, 30, f.length - 31, "UTF-8"));
        int[] p = new int[f.length - 10];
        for (int i = 0; i < p.length; i++) p[i] = f[9 + i] & 0xFF;
        app.getOutputStream().write(appFrame(0x14, 1, 1, 1, 0xFA, 0, p.length, p));
        for (int i = 0; i < 50 && gw.alarmAcks().isEmpty(); i++) Thread.sleep(20);
        assertEquals(1, gw.alarmAcks().size());
    }
}
