/*
 * Tests the warning list against the API server started by TestSupport: each test logs in, posts
 * warnings, opens the screen and waits on the list's item count. Paging is driven by touch
 * gestures on the refresh layout, an upward pull loading the next page of 20 and a downward pull
 * starting again from the first page. Clearing is checked on the server afterwards, and one test
 * enters from the notification screen before any home data exists.
 */
package com.rensara.sky.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rensara.sky.R;
import com.rensara.sky.TestSupport;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.model.UserModel;
import com.rensara.sky.push.MipushActivity;
import com.rensara.sky.store.preference.UserStore;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ApiServer;

/** The warnings of the current home: paged list, refresh, load more, clear. */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    /**
     * The logged-in home; the warnings filed under this device id are the ones the screen is
     * expected to show.
     */
    private static final String HOME = "AAAAAAAAAAAAAA1";
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer api;
    private UserModel user;

    @Before
    public void setUp() throws Exception {
        api = TestSupport.startApi();
        user = TestSupport.logIn(app, api, "13800000001", "secret1", HOME);
        new UserStore(app).setIp("127.0.0.1", "9");  // no gateway needed here
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Undone after each test so the next starts with its own server and no connection.
        TestSupport.disconnect(app);
        api.stop();
    }

    /** Warnings as the app posts them when the gateway reports an alarm, one minute apart. */
    private void warn(String deviceId, int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            JsonObject body = new JsonObject();
            body.addProperty("deviceId", deviceId);
            body.addProperty("name", "门磁" + i);
            // Times rise one minute per warning, so warning i is newer than warning i-1.
            body.addProperty("warnTime", 1_600_000_000_000L + i * 60_000L);
            TestSupport.call(api, "POST", "/api/v1/warn-msg/add", body, user.getToken());
        }
    }

    /** The message button of the main screen. */
    private MessageActivity open() {
        // The message screen is reached through the main screen's button rather than started on
        // its own.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        main.findViewById(R.id.iv_message).performClick();
        return TestSupport.next(main, MessageActivity.class);
    }

    private static RecyclerView list(MessageActivity screen) {
        return screen.findViewById(R.id.recycler_view);
    }

    private static void shows(MessageActivity screen, int count) {
        // Every test tells that a load, refresh or clear has finished by this count alone.
        TestSupport.idleUntil(count + " warnings", () -> list(screen).getAdapter().getItemCount() == count);
    }

    /** A finger pulling the list from one fraction of its height to another. */
    private static void pull(MessageActivity screen, float from, float to) {
        SmartRefreshLayout layout = screen.findViewById(R.id.layout_refresh);
        RecyclerView list = list(screen);
        // Scrolled to the end the gesture needs: the top for a downward pull, the bottom for an
        // upward one.
        list.scrollToPosition(from < to ? 0 : list.getAdapter().getItemCount() - 1);
        TestSupport.idleUntil("the list to settle", () -> !list.isLayoutRequested());
        // Down, move and up at the horizontal centre, 100 ms apart; from and to are fractions of
        // the layout's height, so 0.8 to 0.2 drags upward across 60% of it.
        float x = layout.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, layout.getHeight() * from, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, layout.getHeight() * to, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, layout.getHeight() * to, 0));
    }

    /** The view showing this text inside the given one. */
    private static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws instead of returning null, so a missing toolbar label fails with its text named.
        if (found.isEmpty()) throw new AssertionError("nothing shows " + text);
        return found.get(0);
    }

    @Test
    public void readPageByPageAndClear() throws Exception {
        // The other device's single warning must stay out: the screen shows 20 of HOME's 25,
        // newest first.
        warn(HOME, 25);
        warn("BBBBBBBBBBBBBB2", 1);
        MessageActivity screen = open();
        shows(screen, 20);
        list(screen).scrollToPosition(0);
        TestSupport.idleUntil("the first row", () -> list(screen).getChildCount() > 0);
        String first = ((TextView) list(screen).getChildAt(0).findViewById(R.id.tv_content)).getText().toString();
        assertTrue(first, first.startsWith("设备ID：" + HOME + "的设备“门磁25”于"));

        // An upward pull loads the rest: 20 plus the remaining 5 gives 25.
        pull(screen, 0.8f, 0.2f);
        shows(screen, 25);

        withText(screen.findViewById(R.id.toolbar), "清除").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shows(screen, 0);
        assertEquals(1, TestSupport.call(api, "GET", "/api/v1/warn-msg/list?deviceId=BBBBBBBBBBBBBB2", null, null)
                .getAsJsonObject("value").getAsJsonArray("data").size());
    }

    /** A tapped warning notification starts the app at the messages: no home data is loaded yet, the stored home's warnings show. */
    @Test
    public void openedFromANotificationBeforeTheMainScreen() throws Exception {
        warn(HOME, 2);
        String message = "{\"custom\":\"{\\\"type\\\":\\\"GT_1\\\"}\"}";
        MipushActivity click = Robolectric.buildActivity(MipushActivity.class,
                new Intent(app, MipushActivity.class).putExtra("body", message)).setup().get();
        assertNull(MingouApplication.getInstance().allDatas);
        shows(TestSupport.next(click, MessageActivity.class), 2);
    }

    /** A refresh starts again from the first page, and loading more goes on from there. */
    @Test
    public void refreshStartsOverFromTheFirstPage() throws Exception {
        // 45 warnings make pages of 20, 20 and 5.
        warn(HOME, 45);
        MessageActivity screen = open();
        shows(screen, 20);
        pull(screen, 0.8f, 0.2f);
        shows(screen, 40);
        // The downward pull refreshes and drops back to the first 20; two further upward pulls
        // reach 40 and then all 45.
        pull(screen, 0.2f, 0.8f);
        shows(screen, 20);
        pull(screen, 0.8f, 0.2f);
        shows(screen, 40);
        pull(screen, 0.8f, 0.2f);
        shows(screen, 45);
    }
}
