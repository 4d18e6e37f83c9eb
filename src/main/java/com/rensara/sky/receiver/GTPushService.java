/*
 * Receives callbacks from the push SDK's intent service. It persists the client id the SDK assigns
 * and logs the service pid and the transparent message payloads. The online-state, command-result
 * and notification callbacks do nothing.
 */
package com.rensara.sky.receiver;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.orhanobut.logger.Logger;
import com.rensara.sky.store.preference.UserStore;

/**
 * GTPushService receiver  个推的服务
 */
public class GTPushService extends GTIntentService {
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Logger.i("onReceiveServicePid" + pid);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
        // A fresh UserStore is built on the callback's context for each id that arrives.
        UserStore store = new UserStore(context);
        store.setClientId(clientid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        // The payload bytes are decoded with the platform default charset only for this log line;
        // a null payload would make the String constructor throw.
        Logger.i("onReceiveMessageData getTaskId = " + message.getTaskId()+"   getPayloadId= "+new String(message.getPayload()));
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }
}
