// Stand-in for the OkSocket library (com.xuhao.didi), written for this project.
package com.xuhao.didi.socket.client.impl.client;

import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.impl.client.action.ActionDispatcher;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.AbsReconnectionManager;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A TCP connection over java.net.Socket: one thread connects and reads frames, one writes. */
public final class ConnectionManager implements IConnectionManager {
    private static final String ACTION_CONNECTION_SUCCESS = "action_connection_success";
    private static final String ACTION_CONNECTION_FAILED = "action_connection_failed";
    private static final String ACTION_DISCONNECTION = "action_disconnection";
    private static final String ACTION_READ_RESPONSE = "action_read_response";
    private static final String ACTION_WRITE_RESPONSE = "action_write_response";
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private final ConnectionInfo info;
    private final ActionDispatcher dispatcher = new ActionDispatcher();
    private volatile OkSocketOptions options = new OkSocketOptions.Builder().build();
    /** The current connection (or attempt); null when disconnected. Written under this. */
    private volatile Link link;

    public ConnectionManager(ConnectionInfo info) {
        this.info = info;
    }

    @Override
    public void option(OkSocketOptions options) {
        this.options = options;
        dispatcher.setToken(options.getCallbackThreadModeToken());
    }

    @Override
    public synchronized void connect() {
        if (link != null) {
            return;
        }
        OkSocketOptions opts = options;
        if (opts.getReconnectionManager() != null) {
            opts.getReconnectionManager().attach(this);
        }
        link = new Link(opts);
        Thread thread = new Thread(link, "OkSocket " + info.getIp() + ":" + info.getPort());
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void disconnect() {
        Link old;
        synchronized (this) {
            old = link;
            link = null;
        }
        AbsReconnectionManager reconnection = options.getReconnectionManager();
        if (reconnection != null) {
            reconnection.detach(this);
        }
        if (old != null) {
            old.close();
        }
    }

    @Override
    public boolean isConnect() {
        Link current = link;
        return current != null && current.connected;
    }

    @Override
    public void send(ISendable sendable) {
        Link current = link;
        if (current == null || !current.offer(sendable)) {
            final IOException e = new IOException("not connected to " + info.getIp() + ":" + info.getPort());
            dispatcher.dispatch(r -> r.onSocketDisconnection(info, ACTION_DISCONNECTION, e));
        }
    }

    @Override
    public void registerReceiver(SocketActionAdapter adapter) {
        dispatcher.register(adapter);
    }

    @Override
    public void unRegisterReceiver(SocketActionAdapter adapter) {
        dispatcher.unregister(adapter);
    }

    /** True if l was still the current connection, which it then stops being; false after disconnect(). */
    private synchronized boolean release(Link l) {
        if (link != l) {
            return false;
        }
        link = null;
        return true;
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        int done = 0;
        while (done < length) {
            int n = in.read(bytes, done, length - done);
            if (n < 0) {
                throw new EOFException("connection closed by the peer");
            }
            done += n;
        }
        return bytes;
    }

    private final class Link implements Runnable {
        private final OkSocketOptions opts;
        private final Socket socket = new Socket();
        private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "OkSocket writer " + info.getIp() + ":" + info.getPort());
            t.setDaemon(true);
            return t;
        });
        volatile boolean connected;

        Link(OkSocketOptions opts) {
            this.opts = opts;
        }

        @Override
        public void run() {
            try {
                socket.connect(new InetSocketAddress(info.getIp(), info.getPort()), CONNECT_TIMEOUT_MS);
            } catch (IOException | IllegalArgumentException e) {
                close();
                if (release(this)) {
                    dispatcher.dispatch(r -> r.onSocketConnectionFailed(info, ACTION_CONNECTION_FAILED, e));
                    if (opts.getReconnectionManager() != null) {
                        opts.getReconnectionManager().onSocketConnectionFailed(info, ACTION_CONNECTION_FAILED, e);
                    }
                }
                return;
            }
            synchronized (ConnectionManager.this) {
                if (link != this) {
                    close();
                    return;
                }
                connected = true;
            }
            dispatcher.dispatch(r -> r.onSocketConnectionSuccess(info, ACTION_CONNECTION_SUCCESS));
            if (opts.getReconnectionManager() != null) {
                opts.getReconnectionManager().onSocketConnectionSuccess(info, ACTION_CONNECTION_SUCCESS);
            }
            IReaderProtocol protocol = opts.getReaderProtocol();
            try {
                InputStream in = socket.getInputStream();
                while (true) {
                    byte[] head = readFully(in, protocol.getHeaderLength());
                    byte[] body = readFully(in, protocol.getBodyLength(head, ByteOrder.BIG_ENDIAN));
                    final OriginalData data = new OriginalData(head, body);
                    dispatcher.dispatch(r -> r.onSocketReadResponse(info, ACTION_READ_RESPONSE, data));
                }
            } catch (IOException e) {
                close();
                final Exception cause = release(this) ? e : null;
                dispatcher.dispatch(r -> r.onSocketDisconnection(info, ACTION_DISCONNECTION, cause));
                if (cause != null && opts.getReconnectionManager() != null) {
                    opts.getReconnectionManager().onSocketDisconnection(info, ACTION_DISCONNECTION, cause);
                }
            }
        }

        /** Queues a write; false when this connection is not open. */
        synchronized boolean offer(final ISendable sendable) {
            if (!connected) {
                return false;
            }
            writer.execute(() -> {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(sendable.parse());
                    out.flush();
                } catch (IOException e) {
                    close(); // the reading thread then reports the loss
                    return;
                }
                if (sendable instanceof IPulseSendable) {
                    dispatcher.dispatch(r -> r.onPulseSend(info, (IPulseSendable) sendable));
                } else {
                    dispatcher.dispatch(r -> r.onSocketWriteResponse(info, ACTION_WRITE_RESPONSE, sendable));
                }
            });
            return true;
        }

        synchronized void close() {
            connected = false;
            writer.shutdown();
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }
}
