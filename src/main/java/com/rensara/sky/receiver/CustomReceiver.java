/*
 * Broadcast receiver that passes every non-null Intent, together with its action string (which may
 * itself be null), to a single listener. The listener can be set in the constructor or replaced
 * later through the setter. Broadcasts arriving while it is null are dropped.
 */
package com.rensara.sky.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 自定义广播接收器
 */

public class CustomReceiver extends BroadcastReceiver {

    private OnReceiverListener mOnReceiverListener;

    public CustomReceiver(OnReceiverListener onReceiverListener) {
        this.mOnReceiverListener = onReceiverListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        String action = intent.getAction();

        if (mOnReceiverListener != null)
            mOnReceiverListener.onActionReceiver(action, intent);
    }

    public void setOnReceiverListener(OnReceiverListener onReceiverListener) {
        mOnReceiverListener = onReceiverListener;
    }

    public interface OnReceiverListener {
        void onActionReceiver(String action, Intent intent);
    }
}
