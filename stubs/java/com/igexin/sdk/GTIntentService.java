// Stand-in for the GeTui push SDK (com.igexin.sdk), written for this project.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * The service that receives push events. Each start intent is turned into callbacks by its extras:
 * EXTRA_PID, EXTRA_CLIENT_ID, EXTRA_ONLINE, EXTRA_PAYLOAD (with EXTRA_TASK_ID), EXTRA_COMMAND, and
 * EXTRA_NOTIFICATION ("arrived" or "clicked").
 */
public abstract class GTIntentService extends Service {
    public static final String EXTRA_PID = "pid";
    public static final String EXTRA_CLIENT_ID = "clientid";
    public static final String EXTRA_ONLINE = "online";
    public static final String EXTRA_TASK_ID = "taskid";
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_NOTIFICATION = "notification";

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientId);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage message);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage message);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage message);

    /**
     * Here every callback comes only from extras on the start intent, and command and notification
     * callbacks get empty message objects. The GeTui SDK instead delivers these events from its
     * own push service, with messages that carry their data, such as a notification's title and
     * content.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra(EXTRA_PID)) {
                onReceiveServicePid(this, intent.getIntExtra(EXTRA_PID, 0));
            }
            if (intent.hasExtra(EXTRA_CLIENT_ID)) {
                onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
            }
            if (intent.hasExtra(EXTRA_ONLINE)) {
                onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
            }
            if (intent.hasExtra(EXTRA_PAYLOAD)) {
                onReceiveMessageData(this, new GTTransmitMessage(intent.getStringExtra(EXTRA_TASK_ID),
                        intent.getByteArrayExtra(EXTRA_PAYLOAD)));
            }
            if (intent.hasExtra(EXTRA_COMMAND)) {
                onReceiveCommandResult(this, new GTCmdMessage());
            }
            if ("arrived".equals(intent.getStringExtra(EXTRA_NOTIFICATION))) {
                onNotificationMessageArrived(this, new GTNotificationMessage());
            } else if ("clicked".equals(intent.getStringExtra(EXTRA_NOTIFICATION))) {
                onNotificationMessageClicked(this, new GTNotificationMessage());
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
