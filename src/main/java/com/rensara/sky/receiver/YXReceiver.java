/*
 * Forwards every non-null broadcast to an optional listener as its action string plus the intent,
 * leaving all handling to whoever registers the listener.
 */
package com.rensara.sky.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class YXReceiver extends BroadcastReceiver {

    private OnReceiverListener mOnReceiverListener;

    /**
     * The public no-argument constructor lets the system create the receiver. Created this way, it
     * does nothing until setOnReceiverListener is called.
     */
    public YXReceiver() {
        super();
    }

    public YXReceiver(OnReceiverListener onReceiverListener) {
        this.mOnReceiverListener = onReceiverListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }

        String action = intent.getAction();

        // Without a listener the broadcast is dropped silently.
        if (null != mOnReceiverListener) {
            mOnReceiverListener.onAction(action, intent);
        }
    }

    public void setOnReceiverListener(OnReceiverListener onReceiverListener) {
        this.mOnReceiverListener = onReceiverListener;
    }

    public interface OnReceiverListener {
        void onAction(String action, Intent intent);
    }
}
