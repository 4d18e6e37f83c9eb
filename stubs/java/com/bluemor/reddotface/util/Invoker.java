// Stand-in for the RedDotFace demo helpers (com.bluemor.reddotface), written for this project.
package com.bluemor.reddotface.util;

import android.os.Handler;
import android.os.Looper;

/** Runs a Callback: onBefore now, onRun on a new thread, then onAfter on the main thread. */
public class Invoker {
    private final Callback callback;

    public Invoker(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        callback.onBefore();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final boolean result = callback.onRun();
            main.post(() -> callback.onAfter(result));
        }, "Invoker").start();
    }
}
