// Stand-in for the OkSocket library (com.xuhao.didi), written for this project.
package com.xuhao.didi.socket.client.sdk.client;

import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.impl.client.action.ActionDispatcher;
import com.xuhao.didi.socket.client.sdk.client.connection.AbsReconnectionManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Settings of a connection. */
public final class OkSocketOptions {
    /** Runs the receivers' callbacks on a thread of its choosing; without one they run on the socket's thread. */
    public abstract static class ThreadModeToken {
        public abstract void handleCallbackEvent(ActionDispatcher.ActionRunnable runnable);
    }

    /** Default frames: a 4-byte length, then that many body bytes. */
    private static final IReaderProtocol LENGTH_PREFIX = new IReaderProtocol() {
        @Override
        public int getHeaderLength() {
            return 4;
        }

        @Override
        public int getBodyLength(byte[] header, ByteOrder byteOrder) {
            return ByteBuffer.wrap(header).order(byteOrder).getInt();
        }
    };

    private final AbsReconnectionManager reconnectionManager;
    private final IReaderProtocol readerProtocol;
    private final ThreadModeToken callbackThreadModeToken;

    private OkSocketOptions(Builder builder) {
        reconnectionManager = builder.reconnectionManager;
        readerProtocol = builder.readerProtocol;
        callbackThreadModeToken = builder.callbackThreadModeToken;
    }

    public AbsReconnectionManager getReconnectionManager() {
        return reconnectionManager;
    }

    public IReaderProtocol getReaderProtocol() {
        return readerProtocol;
    }

    public ThreadModeToken getCallbackThreadModeToken() {
        return callbackThreadModeToken;
    }

    public static class Builder {
        private AbsReconnectionManager reconnectionManager;
        private IReaderProtocol readerProtocol = LENGTH_PREFIX;
        private ThreadModeToken callbackThreadModeToken;

        public Builder setReconnectionManager(AbsReconnectionManager reconnectionManager) {
            this.reconnectionManager = reconnectionManager;
            return this;
        }

        public Builder setReaderProtocol(IReaderProtocol readerProtocol) {
            this.readerProtocol = readerProtocol;
            return this;
        }

        public Builder setCallbackThreadModeToken(ThreadModeToken token) {
            this.callbackThreadModeToken = token;
            return this;
        }

        public OkSocketOptions build() {
            return new OkSocketOptions(this);
        }
    }
}
