/*
 * Handles push broadcasts from the push SDK. For the payload action it sends a feedback receipt,
 * then parses a space-separated hex frame that holds a flag byte, a BCD timestamp and UTF-8 alert
 * text, and takes a device id from the part after a comma. It then asks the notify server for that
 * device's name asynchronously. Only on a successful reply does it pass the combined message to
 * showAlert, which saves the alert and then either parks it for the splash screen, posts a system
 * notification or shows a dialog in the main activity.
 */
package com.rensara.sky;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.AlertBean;
import com.rensara.sky.model.ResultModel;
import com.rensara.sky.util.Base64;
import com.rensara.sky.util.HttpUtil;
import com.rensara.sky.util.L;
import com.rensara.sky.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class PushDemoReceiver extends BroadcastReceiver {

    /**
     * 保存收到的透传数据
     */
    public static StringBuilder payloadData = new StringBuilder();

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

        // Both lookups use getInt, so a bundle without "action" reads 0 and falls to the default
        // branch.
        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");

                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));

                if (payload != null) {
                    // Decoded with the platform default charset; the whole string is then split
                    // twice, on commas for the device id and on spaces for the hex bytes.
                    String data = new String(payload);

                    Log.d("GetuiSdkDemo", "receiver payload : " + data);

                    MingouApplication.getInstance();
                    String string_list[] = data.split(",");   //字符串 型号
                    String hex_list[] = data.split(" ");    //16进制 型号 本地报警
                    String alert = "";
                    int alert_no = 0;
                    String alert_time;

                    // Token 8 is the length byte, so a frame with fewer than nine tokens has no
                    // length and is ignored. Any token that is not valid hex makes parseInt throw
                    // NumberFormatException out of onReceive.
                    if (hex_list.length < 9)
                        return;

                    int hex_size = Integer.parseInt(hex_list[8], 16);
                    // The length counts the six timestamp bytes plus the text bytes, so a value
                    // under six cannot hold a time and the frame is dropped.
                    if (hex_size < 6) {
                        //  旧版协议，没有时间

                        return;
                    } else {
                        // Tokens 9 through 8 + hex_size must exist. For example, hex_size 10 needs
                        // at least 19 tokens: tokens 9-14 are the time and 15-18 the text.
                        if (hex_size > hex_list.length - 9)
                            return;
                        Integer.parseInt(hex_list[3], 16);
                        int _flag = Integer.parseInt(hex_list[5], 16);
                        // 取第一个置位的报警路数，没有则为第 0 路
                        for (alert_no = 0; alert_no < 8; alert_no++) {
                            if (((1 << alert_no) & _flag) != 0)
                                break;
                        }
                        if (alert_no >= 8)
                            alert_no = 0;

                        //新版协议
                        int year_final = Integer.parseInt(hex_list[9], 16);
                        // Each time byte is BCD: token "24" parses to 0x24 = 36, and (36/16)*10 +
                        // 36%16 = 24. The year keeps only its two stored digits.
                        int YEAR = (year_final / 16) * 10 + (year_final % 16);
                        int month_final = Integer.parseInt(hex_list[10], 16);
                        int MONTH = (month_final / 16) * 10 + (month_final % 16);
                        int day_final = Integer.parseInt(hex_list[11], 16);
                        int DAY = (day_final / 16) * 10 + (day_final % 16);
                        int hour_final = Integer.parseInt(hex_list[12], 16);
                        int HOUR = (hour_final / 16) * 10 + (hour_final % 16);
                        int minute_final = Integer.parseInt(hex_list[13], 16);
                        int MINUTE = (minute_final / 16) * 10 + (minute_final % 16);
                        int second_final = Integer.parseInt(hex_list[14], 16);
                        int SECOND = (second_final / 16) * 10 + (second_final % 16);

                        alert_time = String.format("%d-%02d-%02d %02d:%02d:%02d", YEAR, MONTH, DAY, HOUR, MINUTE, SECOND);

                        // This is the text byte count. The (byte) cast wraps values above 0x7F to
                        // negatives, which is the form the UTF-8 decoder expects for multibyte
                        // characters.
                        int dataSize = hex_size - 6;
                        byte[] arr = new byte[dataSize];

                        for (int i = 0; i < dataSize; i++) {
                            arr[i] = (byte) (Integer.parseInt(hex_list[i + 15], 16));
                        }

                        String str;
                        try {
                            str = new String(arr, "utf-8");
                            // Empty text leaves alert empty, so the numbered fallback below is
                            // used.
                            if (str.length() > 0)
                                alert = str;
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }

                    }

                    if (alert.length() < 1)
                        alert = "第" + (alert_no + 1) + "路报警";

                    System.out.println(alert);

                    final String alertMsg = alert;
                    final String dateString = alert_time == null ? StringUtil.getStrDate() : alert_time;


                    // The device id is whatever follows the single comma. With no comma, or more
                    // than one, the alert is dropped after all the parsing, and nothing is stored
                    // or shown.
                    if (string_list.length != 2)
                        return;

                    String deviceId = string_list[1];
                    System.out.println("deviceId " + deviceId);
                    final Context context_final = context;

                    AsyncHttpClient client = HttpUtil.getClient();
                    RequestParams requestParams = new RequestParams();
                    try {
                        // The id is encoded as UTF-8 bytes and then Base64. If the encoding threw,
                        // the request would go out without the deviceId parameter.
                        requestParams.put("deviceId", Base64.encode(deviceId.getBytes("UTF8")));
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    // The base URL comes from the sky.notify.base system property, with a built-in
                    // default. The call is asynchronous and onReceive returns before the reply
                    // arrives, which is why the context, message and time are captured in final
                    // locals.
                    client.get(System.getProperty("sky.notify.base", "http://smart.vendor.example:8082") + "/notify/getDeviceName", requestParams,
                            new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, String response) {
                                    L.e("hck", " onSuccess" + response);
                                    GsonBuilder gsonb = new GsonBuilder();
                                    // Only fields marked @Expose on ResultModel are filled in. If
                                    // the reply lacks success, it stays false and no alert is
                                    // shown.
                                    Gson gson = gsonb.excludeFieldsWithoutExposeAnnotation()
                                            .create();
                                    ResultModel resultModel = gson.fromJson(response,
                                            ResultModel.class);
                                    if (resultModel != null && resultModel.success) {

                                        // The device name from value is wrapped in 【】 and put in
                                        // front of the alert text, with 报警 appended.
                                        showAlert(context_final, "【" + resultModel.value + "】" + alertMsg + "报警", dateString);
                                    }
                                }


                                @Override
                                public void onFailure(Throwable e, String response) {
                                    // A failed request is only logged; the alert is neither stored
                                    // nor shown.
                                    L.e("hck", " onFailure" + response);
                                }
                            }

                    );

                    payloadData.append(data);
                    payloadData.append("\n");
                }
                break;

            case 10002:
                // 获取ClientID(CID)
                String cid = bundle.getString("clientid");

                break;

            default:
                break;
        }
    }

    /**
     * Records msg and its time in the persisted alert list before deciding how to present it, so
     * every alert that reaches here is saved even when it is only parked for the splash screen.
     * The static content fields serve as presence markers for the two activities.
     */
    private void showAlert(Context contex_final, String msg, String when) {

        MingouApplication mMingouApplication = MingouApplication.getInstance();
        AlertBean mAlertBean = new AlertBean();
        mAlertBean.detail = msg;
        mAlertBean.when = when;
        mMingouApplication.setting.userDatas.addAlert(mAlertBean);
        mMingouApplication.setting.saveUserDatas();

        Log.d("SplashActivity", "SplashActivity.content : " + SplashActivity.content);
        Log.d("SplashActivity", "MainActivity.content : " + MainActivity.content);
        // While only the splash screen is up, the message is parked in SplashActivity.alert_msg
        // and no notification is posted. A later alert overwrites an earlier one.
        if (SplashActivity.content != null && MainActivity.content == null) {
            //SplashActivity 状态时 收到报警数据
            SplashActivity.alert_msg = msg;
            return;
        }

        if (MainActivity.content == null
                ) {

            ActivityManager manager = (ActivityManager) contex_final.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
                if (taskInfo.topActivity.getPackageName().equals("com.rensara.sky") || taskInfo.baseActivity.getPackageName().equals("com.rensara.sky")) {
                    Log.i("SplashActivity", taskInfo.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + taskInfo.baseActivity.getPackageName());
                    break;
                }
            }

            String MangouStr = "提醒";
            NotificationManager mNotificationManager = (NotificationManager) contex_final.getSystemService(Context.NOTIFICATION_SERVICE);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, so tapping
            // any of these notifications opens MessageActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(contex_final, 0,
                    new Intent(contex_final, MessageActivity.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(contex_final);
            mBuilder.setContentTitle(MangouStr)
                    .setContentText(msg + ",请注意").setContentIntent(pendingIntent)
                    .setTicker(msg + ",请注意").setWhen(System.currentTimeMillis())
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setAutoCancel(true).setOngoing(false)
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.drawable.ic_launcher);
            Notification notification = mBuilder.build();
            // The fixed id 11 means a new alert replaces the previous notification instead of
            // adding another.
            mNotificationManager.notify(11, notification);


        } else {
            // When MainActivity is present, the alert appears in its dialog instead of the
            // notification shade.
            MainActivity.showDlaiog(msg);
        }
    }

}
