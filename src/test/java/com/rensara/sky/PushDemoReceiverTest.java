package com.rensara.sky;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.rensara.sky.activity.MainActivity2;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.AlertBean;
import com.rensara.sky.file.UserData;
import com.rensara.sky.model.UserModel;
import com.rensara.sky.store.preference.UserStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;

/** The old push receiver: a gateway's alarm is named after the home that the server holds for that gateway. */
@RunWith(RobolectricTestRunner.class)
public class PushDemoReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void alarmIsSavedAndNotifiedUnderTheHomesName() throws Exception {
        ApiServer api = TestSupport.startApi();
        ActivityController<MainActivity2> main = null;
        try {
            UserModel user = TestSupport.logIn(app, api, "13800138000", "abc123", "100000000000001");
            TestSupport.addHome(api, user, "我的家", "100000000000001", "123456");
            new UserStore(app).setIp("127.0.0.1", "9");  // no gateway listens there
            // started from the launcher: the splash hands over to the main screen, finishes and is destroyed
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            main = TestSupport.started(splash.get(), MainActivity2.class);
            splash.pause().stop().destroy();
            // zone 1's alarm frame of 20-12-17 09:30:00, named 门磁 (UTF-8), then the gateway's id
            String payload = "5A A5 0A 01 00 01 00 00 0C 20 12 17 09 30 00 E9 97 A8 E7 A3 81 00,100000000000001";
            new PushDemoReceiver().onReceive(app, new Intent().putExtra("action", 10001)
                    .putExtra("payload", payload.getBytes(StandardCharsets.UTF_8)));

            UserData kept = MingouApplication.getInstance().setting.userDatas;
            TestSupport.idleUntil("the alert", () -> kept.alerts != null && !kept.alerts.isEmpty());
            File saved = new File(app.getFilesDir(), "userdata.txt");
            AlertBean alert = new Gson().fromJson(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8),
                    UserData.class).alerts.get(0);
            assertEquals("【我的家】门磁报警", alert.detail);
            assertEquals("20-12-17 09:30:00", alert.when);
            Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
            assertEquals("【我的家】门磁报警,请注意", shadowOf(shown).getContentText());
        } finally {
            if (main != null) main.destroy();  // its gateway connection would go on retrying into later tests
            api.stop();
        }
    }
}
