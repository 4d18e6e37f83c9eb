// Stand-in for the OkSocket library (com.xuhao.didi), written for this project.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

/** The connection to one ip:port. */
public interface IConnectionManager {
    /** Connects on a background thread; does nothing while connecting or connected. */
    void connect();

    /** Closes the connection on purpose: receivers get onSocketDisconnection with a null exception. */
    void disconnect();

    boolean isConnect();

    /** Writes sendable.parse(); when not connected, receivers get onSocketDisconnection instead. */
    void send(ISendable sendable);

    void registerReceiver(SocketActionAdapter adapter);

    void unRegisterReceiver(SocketActionAdapter adapter);

    /** Options for the next connect(). */
    void option(OkSocketOptions options);
}
