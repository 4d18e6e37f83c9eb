/*
 * Makes the socket library run each action callback on the Android main thread, by posting the
 * runnable to a Handler built on the main looper instead of running it on the thread that raised
 * it.
 */
package com.rensara.sky.socket;

import android.os.Handler;
import android.os.Looper;

import com.xuhao.didi.socket.client.impl.client.action.ActionDispatcher;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;

public class CustomTreadModeToken extends OkSocketOptions.ThreadModeToken{

    @Override
    public void handleCallbackEvent(final ActionDispatcher.ActionRunnable runnable) {
        // 回调动作切换到主线程执行
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }
}
