package com.rensara.sky.socket;

import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.connection.AbsReconnectionManager;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

/**
 * Connects again after a fixed delay whenever a connect fails or the gateway connection is lost,
 * for as long as that happens. A deliberate disconnect() detaches this manager, so no retry follows.
 */
public class CustomReconnectManager extends AbsReconnectionManager {
    private static final long RETRY_DELAY_MS = 3000;

    @Override
    public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
        retryLater();
    }

    @Override
    public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
        retryLater();
    }

    private void retryLater() {
        final IConnectionManager manager = mConnectionManager;
        if (manager == null) {
            return;
        }
        Thread retry = new Thread(() -> {
            try {
                Thread.sleep(RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
            // Still attached means nobody disconnected on purpose during the delay.
            if (mConnectionManager == manager) {
                manager.connect();
            }
        }, "CustomReconnectManager");
        retry.setDaemon(true);
        retry.start();
    }
}
