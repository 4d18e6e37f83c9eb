// Stand-in for the OkSocket library (com.xuhao.didi), written for this project.
package com.xuhao.didi.socket.client.sdk;

import com.xuhao.didi.socket.client.impl.client.ConnectionManager;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.util.HashMap;
import java.util.Map;

/** Entry point: one connection manager per ip:port, made on first use. */
public final class OkSocket {
    private static final Map<String, IConnectionManager> MANAGERS = new HashMap<>();

    private OkSocket() {
    }

    public static IConnectionManager open(String ip, int port) {
        return open(new ConnectionInfo(ip, port));
    }

    public static synchronized IConnectionManager open(ConnectionInfo info) {
        String key = info.getIp() + ":" + info.getPort();
        IConnectionManager manager = MANAGERS.get(key);
        if (manager == null) {
            manager = new ConnectionManager(info);
            MANAGERS.put(key, manager);
        }
        return manager;
    }
}
