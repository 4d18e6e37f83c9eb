package com.rensara.sky.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import org.junit.Test;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteOrder;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The OkSocket stand-in against a real local server, and CustomReconnectManager after a dropped link. */
public class OkSocketTest {
    /** One header byte holding the body length. */
    private static final IReaderProtocol PROTOCOL = new IReaderProtocol() {
        @Override
        public int getHeaderLength() {
            return 1;
        }

        @Override
        public int getBodyLength(byte[] header, ByteOrder byteOrder) {
            return header[0];
        }
    };

    /** Records events as strings, and frames read. */
    private static class Recorder extends SocketActionAdapter {
        final BlockingQueue<String> events = new LinkedBlockingQueue<>();
        final BlockingQueue<OriginalData> frames = new LinkedBlockingQueue<>();

        @Override
        public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
            events.add("connected");
        }

        @Override
        public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
            events.add(e == null ? "disconnected" : "lost");
        }

        @Override
        public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
            frames.add(data);
        }
    }

    private static ServerSocket server() throws Exception {
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        server.setSoTimeout(10000);
        return server;
    }

    @Test
    public void sendsAFrameAndReadsTheAnswer() throws Exception {
        try (ServerSocket server = server()) {
            IConnectionManager manager = OkSocket.open("127.0.0.1", server.getLocalPort());
            assertSame(manager, OkSocket.open(new ConnectionInfo("127.0.0.1", server.getLocalPort())));
            Recorder recorder = new Recorder();
            manager.registerReceiver(recorder);
            manager.option(new OkSocketOptions.Builder().setReaderProtocol(PROTOCOL).build());

            manager.send(() -> new byte[]{1, 'x'});
            assertEquals("lost", recorder.events.poll(5, TimeUnit.SECONDS)); // not connected yet

            manager.connect();
            try (Socket peer = server.accept()) {
                assertEquals("connected", recorder.events.poll(5, TimeUnit.SECONDS));
                assertTrue(manager.isConnect());
                manager.send(() -> new byte[]{2, 'h', 'i'});
                byte[] sent = new byte[3];
                new DataInputStream(peer.getInputStream()).readFully(sent);
                assertArrayEquals(new byte[]{2, 'h', 'i'}, sent);

                peer.getOutputStream().write(new byte[]{3, 'o', 'k', '!'});
                OriginalData frame = recorder.frames.poll(5, TimeUnit.SECONDS);
                assertNotNull(frame);
                assertArrayEquals(new byte[]{3}, frame.getHeadBytes());
                assertArrayEquals(new byte[]{'o', 'k', '!'}, frame.getBodyBytes());
            } finally {
                manager.disconnect();
            }
            assertFalse(manager.isConnect());
        }
    }

    @Test
    public void reconnectsAfterThePeerDropsButNotAfterDisconnect() throws Exception {
        try (ServerSocket server = server()) {
            IConnectionManager manager = OkSocket.open("127.0.0.1", server.getLocalPort());
            Recorder recorder = new Recorder();
            manager.registerReceiver(recorder);
            manager.option(new OkSocketOptions.Builder().setReaderProtocol(PROTOCOL)
                    .setReconnectionManager(new CustomReconnectManager()).build());
            manager.connect();

            server.accept().close();
            assertEquals("connected", recorder.events.poll(5, TimeUnit.SECONDS));
            assertEquals("lost", recorder.events.poll(5, TimeUnit.SECONDS));
            try (Socket again = server.accept()) {
                assertEquals("connected", recorder.events.poll(5, TimeUnit.SECONDS));
                manager.disconnect();
                assertEquals("disconnected", recorder.events.poll(5, TimeUnit.SECONDS));
            }
            server.setSoTimeout(5000);
            try {
                server.accept().close();
                throw new AssertionError("connected again after disconnect()");
            } catch (SocketTimeoutException expected) {
                // no retry after a deliberate disconnect
            }
        }
    }
}
