/*
 * Starts MipushActivity with a "body" extra holding a message whose custom field names a type,
 * then reads back every activity the application was asked to start. tap builds the payload,
 * requires MipushActivity to finish itself and returns the screens in start order. logIn signs a
 * user in through a short-lived ApiServer. The expected results depend on login state: with nobody
 * logged in both screens are Login; when logged in, GT_1 gives main then messages and GT_2 gives
 * main twice.
 */
package com.rensara.sky.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.rensara.sky.TestSupport;
import com.rensara.sky.activity.LoginActivity;
import com.rensara.sky.activity.MainActivity2;
import com.rensara.sky.activity.MessageActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

/** A tapped push notification: its custom payload picks the screen MipushActivity opens. */
@RunWith(RobolectricTestRunner.class)
public class MipushActivityTest {
    private static final String LOGIN = LoginActivity.class.getName(), MAIN = MainActivity2.class.getName();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Taps a notification whose Umeng message carries a NotifyModel of this type; answers the screens
     * opened, in order: first the one for the launch itself (no "data" extra), then the message's.
     */
    private List<String> tap(String type) {
        // custom holds JSON inside a JSON string, so its quotes are escaped once for Java and once
        // more for the outer JSON; for GT_1 the extra reads {"custom":"{\"type\":\"GT_1\"}"}.
        String message = "{\"custom\":\"{\\\"type\\\":\\\"" + type + "\\\"}\"}";
        MipushActivity click = Robolectric.buildActivity(MipushActivity.class,
                new Intent(app, MipushActivity.class).putExtra("body", message)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(click.isFinishing());
        List<String> opened = new ArrayList<>();
        // Each intent is put at the front, which turns the order they come out in into the order
        // the doc comment above gives: the launch screen first.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            opened.add(0, next.getComponent().getClassName());
        }
        return opened;
    }

    private void logIn() throws Exception {
        ApiServer api = TestSupport.startApi();
        TestSupport.logIn(app, api, "13800138000", "abc123");
        // The server is stopped once the login is done; the taps that follow run without it.
        api.stop();
    }

    @Test
    public void nobodyLoggedInOpensLogin() {
        assertEquals(Arrays.asList(LOGIN, LOGIN), tap("GT_1"));
    }

    @Test
    public void messageTypeOpensMessages() throws Exception {
        logIn();
        assertEquals(Arrays.asList(MAIN, MessageActivity.class.getName()), tap("GT_1"));
    }

    @Test
    public void otherTypeOpensMain() throws Exception {
        logIn();
        assertEquals(Arrays.asList(MAIN, MAIN), tap("GT_2"));
    }
}
