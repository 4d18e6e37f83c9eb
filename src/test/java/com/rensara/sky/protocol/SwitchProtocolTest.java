/*
 * Checks the bytes SwitchProtocol puts on the wire through the app's real OkSocket connection to a
 * local ServerSocket that plays the gateway. The test connects, waits for the connection, sends on
 * then off for address 3, channel 2, and reads two ten-byte frames. frame builds each expected
 * frame with a last byte that makes all ten bytes sum to zero modulo 256.
 */
package com.rensara.sky.protocol;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import com.rensara.sky.TestSupport;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.socket.CustomReaderProtocol;
import com.rensara.sky.store.preference.UserStore;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwitchProtocolTest {

    /** Switching channel 2 of the switch module at address 3 on, then off, on the new header. */
    @Test
    public void switchFramesSumToZero() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MingouApplication.getInstance().initData();
        // Port 0 takes any free port, with a backlog of one, on the loopback address only.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new UserStore(app).setIp("127.0.0.1", String.valueOf(server.getLocalPort()));
            IConnectionManager manager = OkSocket.open("127.0.0.1", server.getLocalPort());
            // The app's own CustomReaderProtocol is set before connect, so the connection frames
            // its input as the app does.
            manager.option(new OkSocketOptions.Builder().setReaderProtocol(new CustomReaderProtocol()).build());
            manager.connect();
            try (Socket gateway = server.accept()) {
                // Nothing is sent until the manager reports itself connected.
                TestSupport.idleUntil("connection", manager::isConnect);
                SwitchProtocol protocol = new SwitchProtocol(app);
                protocol.setMAddress(3);
                protocol.setMChannel(2);
                protocol.open();
                protocol.close();

                DataInputStream in = new DataInputStream(gateway.getInputStream());
                byte[] on = new byte[10];
                byte[] off = new byte[10];
                // readFully blocks until exactly ten bytes arrive, so the first frame read is the
                // one open() sent and the second is close()'s.
                in.readFully(on);
                in.readFully(off);
                // C9 63, type 1, address 3, channel type 0, channel 2, cmd, delay 0, length 0, checksum
                assertArrayEquals(frame(0x01, 0xC9 + 0x63 + 1 + 3 + 2 + 0x01), on);
                assertArrayEquals(frame(0x02, 0xC9 + 0x63 + 1 + 3 + 2 + 0x02), off);
            } finally {
                manager.disconnect();
            }
        }
    }

    private static byte[] frame(int cmd, int sum) {
        // The zero bytes add nothing to the sum, so only the others are passed in. For on: 0xC9 +
        // 0x63 + 1 + 3 + 2 + 1 = 307, and (byte) -307 is 0xCD (205); 307 + 205 = 512, which is 0
        // modulo 256.
        return new byte[]{(byte) 0xC9, 0x63, 1, 3, 0, 2, (byte) cmd, 0, 0, (byte) -sum};
    }
}
