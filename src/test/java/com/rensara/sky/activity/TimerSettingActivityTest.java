/*
 * Walks the timer list, opened from the main screen's menu, against a test gateway. It reads the
 * empty list, adds a timer and saves it, then reopens the list to read it back. It then edits the
 * timer's target, saves, and reads again. Child screens are built by hand from the intents their
 * parents start. Each finished child's result code and intent are handed back with receiveResult.
 * The gateway keeps its timers across reopenings, so every open adds one read frame (type 0x20,
 * command 0x66), and saved bytes are checked through gateway.timers().
 */
package com.rensara.sky.activity;

import static com.rensara.sky.activity.ProjectScreens.menuAction;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rensara.sky.Home;
import com.rensara.sky.R;
import com.rensara.sky.TestSupport;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.Gateway;

/** The gateway's timers from the main screen's menu: read, add, edit, save, read again. */
@RunWith(RobolectricTestRunner.class)
public class TimerSettingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Gateway gateway;
    private ActivityController<MainActivity2> main;

    @Before
    public void setUp() throws Exception {
        // Storage permission is granted before main is started.
        gateway = TestSupport.startGateway(app, 30);
        Home.loggedIn("100000000000001");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Home.connected();
    }

    @After
    public void tearDown() {
        // Main goes through pause, stop and destroy in order.
        main.pause().stop().destroy();
        gateway.stop();
    }

    /** Opens the timers from the menu and waits for the list read from the gateway. */
    private ActivityController<TimerSettingActivity> openTimers(int reads) {
        main.get().findViewById(R.id.iv_setting).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layout_timer_setting).performClick();
        // The timer screen is built from the intent main started rather than launched by the
        // framework.
        ActivityController<TimerSettingActivity> timers = Robolectric.buildActivity(TimerSettingActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        // reads is the running total of timer-read frames the gateway has seen: 1, 2 and 3 across
        // the test, because one gateway lives for the whole test.
        TestSupport.idleUntil("the timers read", () -> gateway.received(0x20, 0x66).size() == reads);
        return timers;
    }

    /** The rows as "name time". */
    private static String rows(TimerSettingActivity timers) {
        ListView list = timers.findViewById(R.id.inputs_list);
        StringBuilder sb = new StringBuilder();
        // Each row view is made straight from the adapter, so this works whether or not the list
        // is laid out; an empty adapter gives "".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(sb.length() == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.name_txtview)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.time_txtview)).getText());
        }
        return sb.toString();
    }

    /** Picks room 房间3, then the tile at index in its appliance or scene list. */
    private static void pickTarget(AddTimerActivity add, int list, int index) {
        add.findViewById(R.id.setting_btn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(add).getNextStartedActivityForResult();
        // The picker is built from the requested intent, and its result is later forwarded to add.
        SelectDeviceSceneActivity select = Robolectric.buildActivity(SelectDeviceSceneActivity.class, request.intent).setup().get();
        RecyclerView rooms = select.findViewById(R.id.recycler_view_room);
        // Two rooms are listed, and index 1 is the second.
        TestSupport.idleUntil("the rooms", () -> rooms.getChildCount() == 2);
        rooms.getChildAt(1).performClick();
        RecyclerView tiles = select.findViewById(list);
        // Waits until the tile at index exists before clicking it.
        TestSupport.idleUntil("the tiles", () -> tiles.getChildCount() > index);
        tiles.getChildAt(index).performClick();
        // Picking a tile finishes the picker, which is when its result code and intent are ready
        // to forward.
        assertTrue(select.isFinishing());
        shadowOf(add).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** Saves the timer screen and hands its result to the list. */
    private static void saveTimer(TimerSettingActivity timers, ShadowActivity.IntentForResult request, AddTimerActivity add) {
        // menuAction triggers the screen's save action, which must finish the screen before its
        // result can go to the list.
        menuAction(add);
        assertTrue(add.isFinishing());
        shadowOf(timers).receiveResult(request.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    private void saveList(TimerSettingActivity timers) {
        timers.findViewById(R.id.save_btn).performClick();
        TestSupport.toastShown("保存定时成功");
    }

    @Test
    public void timersAreAddedEditedAndReadBack() {
        ActivityController<TimerSettingActivity> screen = openTimers(1);
        TimerSettingActivity timers = screen.get();
        // A fresh gateway holds no timers, so the list starts empty.
        assertEquals("", rows(timers));

        // add: 主灯2 at 07:30 on days 1 and 3
        menuAction(timers);
        ShadowActivity.IntentForResult request = shadowOf(timers).getNextStartedActivityForResult();
        AddTimerActivity add = Robolectric.buildActivity(AddTimerActivity.class, request.intent).setup().get();
        // Saving before a target is picked shows a prompt and keeps the screen open.
        menuAction(add);
        TestSupport.toastShown("请选择定时器所控制的电器！");
        assertFalse(add.isFinishing());
        pickTarget(add, R.id.recycler_view_electric, 0);
        assertEquals("主灯2", ((TextView) add.findViewById(R.id.setting_btn)).getText().toString());
        ListView times = add.findViewById(R.id.times_list);
        // A new timer starts with a single time row.
        assertEquals(1, times.getAdapter().getCount());
        times.getAdapter().getView(0, null, times).findViewById(R.id.time_btn).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the chosen time is applied before the days are ticked.
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.timer_checkbox1).performClick();
        add.findViewById(R.id.timer_checkbox3).performClick();
        saveTimer(timers, request, add);
        assertEquals("主灯2 07:30", rows(timers));
        saveList(timers);
        // on, days 1+3, BCD 07:30, switch module 1 at address 1 channel 3, on
        byte[] written = gateway.timers();
        // Days 1 and 3 give 0x05 (bit 0 plus bit 2). Only the first 9 bytes are compared, and byte
        // 20 is checked on its own.
        assertArrayEquals(new byte[]{1, 0x05, 0x07, 0x30, 1, 1, 0, 3, 1}, Arrays.copyOf(written, 9));
        assertEquals((byte) 0xFF, written[20]);
        // The screen is torn down so the next open reads the list from the gateway again.
        screen.pause().stop().destroy();

        // read again, then edit: the same timer runs the scene 离家
        screen = openTimers(2);
        timers = screen.get();
        // A final copy for the lambda, since timers is reassigned.
        TimerSettingActivity shown = timers;
        TestSupport.idleUntil("the saved timer", () -> rows(shown).equals("主灯2 07:30"));
        ListView list = timers.findViewById(R.id.inputs_list);
        // Clicking a row opens that timer for editing with its stored values.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        request = shadowOf(timers).getNextStartedActivityForResult();
        add = Robolectric.buildActivity(AddTimerActivity.class, request.intent).setup().get();
        // When a stored timer is loaded, its day boxes are marked selected rather than checked.
        assertTrue(add.findViewById(R.id.timer_checkbox1).isSelected());
        assertTrue(add.findViewById(R.id.timer_checkbox3).isSelected());
        pickTarget(add, R.id.recycler_view_scene, 0);
        saveTimer(timers, request, add);
        saveList(timers);
        // Time and days are unchanged; only the target bytes differ, now naming the scene instead
        // of the light.
        assertArrayEquals(new byte[]{1, 0x05, 0x07, 0x30, 5, 1, 0, 1, 0x0E}, Arrays.copyOf(gateway.timers(), 9));
        screen.pause().stop().destroy();

        // The third read must return the edited timer.
        TimerSettingActivity reread = openTimers(3).get();
        TestSupport.idleUntil("the edited timer", () -> rows(reread).equals("离家 07:30"));
    }
}
