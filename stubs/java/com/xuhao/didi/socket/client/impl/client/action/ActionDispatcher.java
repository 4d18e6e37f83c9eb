// Stand-in for the OkSocket library (com.xuhao.didi), written for this project.
package com.xuhao.didi.socket.client.impl.client.action;

import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;

import java.util.concurrent.CopyOnWriteArrayList;

/** Hands events to the registered receivers, through the ThreadModeToken when one is set. */
public final class ActionDispatcher {
    /** One event for all receivers; the token runs it where it likes. */
    public abstract static class ActionRunnable implements Runnable {
    }

    public interface Action {
        void deliver(SocketActionAdapter receiver);
    }

    private final CopyOnWriteArrayList<SocketActionAdapter> receivers = new CopyOnWriteArrayList<>();
    private volatile OkSocketOptions.ThreadModeToken token;

    public void setToken(OkSocketOptions.ThreadModeToken token) {
        this.token = token;
    }

    public void register(SocketActionAdapter receiver) {
        receivers.addIfAbsent(receiver);
    }

    public void unregister(SocketActionAdapter receiver) {
        receivers.remove(receiver);
    }

    /** The receivers registered when the event runs get it. */
    public void dispatch(final Action action) {
        ActionRunnable runnable = new ActionRunnable() {
            @Override
            public void run() {
                for (SocketActionAdapter receiver : receivers) {
                    action.deliver(receiver);
                }
            }
        };
        OkSocketOptions.ThreadModeToken t = token;
        if (t != null) {
            t.handleCallbackEvent(runnable);
        } else {
            runnable.run();
        }
    }
}
