/*
 * Logs a user in against an ApiServer with device id 100000000000003 and starts a Gateway with 30
 * trial days and a connected main screen. The gateway then pushes an alarm for that device. The
 * test checks, in order, the acknowledgement the app sends back, the single notification's text,
 * the warning the server lists for the device and the row on the message screen. tearDown stops
 * the main screen, the gateway and the server, in reverse of the order they were started.
 */
package com.rensara.sky.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rensara.sky.Home;
import com.rensara.sky.R;
import com.rensara.sky.TestSupport;
import com.rensara.sky.activity.MessageActivity;
import com.rensara.sky.activity.MainActivity2;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;
import standin.Gateway;

/** An alarm the gateway pushes: notified, posted to the server's warnings, acknowledged with cmd 0xFA. */
@RunWith(RobolectricTestRunner.class)
public class CustomSocketActionAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer api;
    private Gateway gateway;
    private ActivityController<MainActivity2> main;

    @After
    public void tearDown() {
        main.destroy();
        gateway.stop();
        api.stop();
    }

    @Test
    public void alarmIsNotifiedPostedAndAcknowledged() throws Exception {
        api = TestSupport.startApi();
        // The same device id is used for the login, the pushed alarm, the bytes checked in the
        // acknowledgement and the server query.
        TestSupport.logIn(app, api, "13800000026", "secret26", "100000000000003");
        gateway = TestSupport.startGateway(app, 30);
        main = Home.connected();

        gateway.pushAlarm("100000000000003", "门磁", LocalDateTime.of(2024, 5, 6, 7, 8, 9));
        // The acknowledgement is polled for, not read at once, so the test proceeds only once one
        // has been recorded.
        TestSupport.idleUntil("the acknowledgement", () -> !gateway.alarmAcks().isEmpty());
        byte[] ack = gateway.alarmAcks().get(0);
        // Byte 6 is the command position in the C9 63 frame layout, as in the switch frames.
        assertEquals((byte) 0xFA, ack[6]);
        byte[] alarm = "100000000000003".getBytes();
        // copyOfRange stops before 24, so bytes 9 to 23 are compared: 15 bytes, one per digit of
        // the device id.
        assertArrayEquals(alarm, Arrays.copyOfRange(ack, 9, 24));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification prints the year in two digits and the other fields unpadded: 2024-05-06
        // 07:08:09 reads 24, 5, 6, 7, 8, 9. The message row checked at the end pads them to 05,
        // 06, 07, 08, 09.
        assertEquals("\"门磁\"于24年5月6日7时8分9秒发出报警。",
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A one-slot array lets the lambda hand back the list, since a captured local must stay
        // effectively final.
        JsonArray[] warns = new JsonArray[1];
        TestSupport.idleUntil("the warning on the server", () -> {
            try {
                warns[0] = TestSupport.call(api, "GET", "/api/v1/warn-msg/list?start=1&limit=20&deviceId=100000000000003",
                        null, null).getAsJsonObject("value").getAsJsonArray("data");
            } catch (Exception e) {
                // The call's checked exceptions are wrapped so the lambda fits idleUntil's
                // condition type.
                throw new AssertionError(e);
            }
            return warns[0].size() == 1;
        });
        JsonObject warn = warns[0].get(0).getAsJsonObject();
        assertEquals("门磁", warn.get("name").getAsString());
        // warnTime is compared as epoch milliseconds of the alarm time read in the JVM's default
        // zone.
        assertEquals(LocalDateTime.of(2024, 5, 6, 7, 8, 9).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                warn.get("warnTime").getAsLong());

        main.get().findViewById(R.id.iv_message).performClick();
        // The click on the message icon has to start MessageActivity, which is then taken up for
        // its list.
        MessageActivity messages = TestSupport.next(main.get(), MessageActivity.class);
        RecyclerView list = messages.findViewById(R.id.recycler_view);
        TestSupport.idleUntil("the warning listed", () -> list.getChildCount() == 1);
        assertEquals("设备ID：100000000000003的设备“门磁”于24年05月06日 07时08分09秒发出报警",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
    }
}
