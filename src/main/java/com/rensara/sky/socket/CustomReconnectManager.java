package com.rensara.sky.socket;

import android.os.Handler;

import com.rensara.sky.application.MingouApplication;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.connection.AbsReconnectionManager;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

/**
 * Connects again after a fixed delay whenever a connect fails or the gateway connection is lost,
 * for as long as that happens. A deliberate disconnect() detaches this manager, so no retry follows.
 * Each state reached goes to the current screen's handler (MingouApplication.handler), as
 * SocketListen reported it: 4 connected, 5 failed or lost.
 */
public class CustomReconnectManager extends AbsReconnectionManager {
    private static final long RETRY_DELAY_MS = 3000;

    @Override
    public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
        report(4, "主机已连接...");
    }

    @Override
    public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
        report(5, "主机连接失败或断开...");
        retryLater();
    }

    @Override
    public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
        report(5, "主机连接失败或断开...");
        retryLater();
    }

    private static void report(int what, String text) {
        Handler handler = MingouApplication.handler;
        if (handler != null) {
            handler.obtainMessage(what, text).sendToTarget();
        }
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
