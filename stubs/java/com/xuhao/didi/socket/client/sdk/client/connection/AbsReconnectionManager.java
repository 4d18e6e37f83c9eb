// Stand-in for the OkSocket library (com.xuhao.didi), written for this project.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

/**
 * Decides about reconnecting. connect() attaches the manager, disconnect() detaches it. It hears,
 * on the connection's thread, onSocketConnectionSuccess and the faults: onSocketConnectionFailed and
 * onSocketDisconnection (with a non-null exception).
 */
public abstract class AbsReconnectionManager extends SocketActionAdapter {
    /** The attached connection, null after a deliberate disconnect(). */
    protected volatile IConnectionManager mConnectionManager;

    public synchronized void attach(IConnectionManager manager) {
        mConnectionManager = manager;
    }

    public synchronized void detach(IConnectionManager manager) {
        if (mConnectionManager == manager) {
            mConnectionManager = null;
        }
    }
}
