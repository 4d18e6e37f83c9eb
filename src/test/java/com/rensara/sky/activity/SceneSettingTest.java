/*
 * Drives the scene settings screens under Robolectric against a Gateway started in setUp and a
 * saved two-room project. Each test logs in, saves the project and connects to reach the main
 * screen, then opens the scene settings through the project screen. Screens are walked by clicking
 * views, dialog items and menu items, and activity results are handed back by hand with
 * returnResult. Writes are checked in the gateway's scene pages and received messages, and storage
 * is checked by reloading the application's data with initData. tearDown resets static application
 * fields, which would otherwise keep their values into the next test.
 */
package com.rensara.sky.activity;

import static com.rensara.sky.activity.ProjectScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.rensara.sky.Home;
import com.rensara.sky.R;
import com.rensara.sky.TestSupport;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.SceneBean;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Gateway;

/** Scenes, from the settings menu: list, add, edit items, write and read back, copy, delete. */
@RunWith(RobolectricTestRunner.class)
public class SceneSettingTest {
    /**
     * Robolectric's application, used to start the gateway and, through its shadow, to find the
     * popup windows the copy feature opens.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Gateway gateway;
    private MainActivity2 main;

    @Before
    public void setUp() throws Exception {
        Home.loggedIn("000000000000001");
        gateway = TestSupport.startGateway(app, 30);
        // Room 0 "客厅" holds the light "吊灯" at address 2 channel 1, the scene "回家" at address 7
        // channel 0, and a panel board at address 5 whose input "门口" the alarm test picks. Room 1
        // "卧室" starts with no scenes, which the copy tests rely on.
        Home.save("{\"rooms\":[{\"name\":\"客厅\",\"devices\":[{\"name\":\"吊灯\",\"addr\":2,\"channel\":1,\"type\":8}],"
                        + "\"scenes\":[{\"name\":\"回家\",\"iconname\":\"1\",\"addr\":7,\"channel\":0}],"
                        + "\"panelBoards\":[{\"address\":5,\"inputs\":[{\"name\":\"门口\",\"click\":{\"type\":19}}]}]},"
                        + "{\"name\":\"卧室\",\"devices\":[],\"scenes\":[]}]}");
        main = Home.connected().get();
    }

    @After
    public void tearDown() {
        MingouApplication.isEngineEntered = false;
        MingouApplication.mAppStatus = -1;
        com.rensara.sky.MainActivity.content = null;                // the old main screen is gone; the push receiver reads this
        TestSupport.disconnect(app);
        gateway.stop();
    }

    /** The settings menu leads, once the project password was entered, to the scene settings. */
    private SceneSettingActivity sceneSettings() {
        // The project screen is reached from main, and its layout_scene_setting row starts the
        // scene settings.
        return ProjectScreens.open(ProjectScreens.project(main), R.id.layout_scene_setting, SceneSettingActivity.class).get();
    }

    /** The row at this position, once the list has been laid out again. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition finds only laid-out rows and returns null otherwise.
        // Running the main looper for 50 ms first lets layout passes pending after an adapter
        // change finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Hands the result of a screen started for a result back to the screen that started it. */
    private static void returnResult(Activity from, Activity to) {
        // Robolectric does not deliver an activity result by itself. receiveResult passes the
        // started screen's result code and intent to the screen that started it, and idling runs
        // the work this posts.
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog() {
        // Returns the most recently shown AlertDialog, so each call must come right after the
        // action that opens the wanted dialog.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button; the dialog runs it from the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addEditWriteAndReadBack() {
        SceneSettingActivity scenes = sceneSettings();
        RecyclerView list = scenes.findViewById(R.id.recycler_view_scene);
        assertEquals(2, list.getAdapter().getItemCount());          // 回家 and the add tile
        // Position 1 is the add tile, and item 0 of its type dialog starts the scene form.
        row(list, 1).performClick();
        shadowOf(dialog()).clickOnItem(0);                          // 情景
        AddSceneActivity add = TestSupport.next(scenes, AddSceneActivity.class);
        add.findViewById(R.id.layout_type).performClick();
        shadowOf(dialog()).clickOnItem(4);                          // 观影2: address 8, channel 0
        ((EditText) add.findViewById(R.id.edit_name)).setText("晚餐");
        add.findViewById(R.id.layout_icon).performClick();
        SceneIconSmallActivity icons = TestSupport.next(add, SceneIconSmallActivity.class);
        RecyclerView iconList = icons.findViewById(R.id.recycler_view);
        View picked = row(iconList, 3);
        picked.performClick();
        returnResult(add, icons);
        // the picker shows each icon as the scene screen loads it
        assertEquals(Home.image(add.findViewById(R.id.iv_icon_small)), Home.image(picked.findViewById(R.id.iv_icon)));
        add.findViewById(R.id.layout_setting).performClick();
        AlertDialog setting = dialog();
        // The preset's address 8 shows as "08", in two hex digits. Typing "0a" and "02" gives
        // address 10 and channel 2, which the saved "4 10 2" confirms later.
        assertEquals("08", ((EditText) setting.findViewById(R.id.addr_text_edit)).getText().toString());
        ((EditText) setting.findViewById(R.id.addr_text_edit)).setText("0a");
        ((EditText) setting.findViewById(R.id.channel_text_edit)).setText("02");
        press(setting, AlertDialog.BUTTON_POSITIVE);

        // The item editor first reads the scene from the gateway, hence the "读取成功" toast before
        // anything is added.
        add.findViewById(R.id.layout_scene_setting).performClick();
        SceneEditListActivity2 edit = TestSupport.next(add, SceneEditListActivity2.class);
        TestSupport.toastShown("读取成功");
        // action_1 adds "吊灯", row 0 of the electric devices. action_5 then adds "回家", row 0 of the
        // scene picker, so the editor holds two items.
        shadowOf(edit).clickMenuItem(R.id.action_1);
        SelectDeviceActivity devices = TestSupport.next(edit, SelectDeviceActivity.class);
        row(devices.findViewById(R.id.recycler_view_electric), 0).performClick();
        shadowOf(devices).clickMenuItem(R.id.action);
        returnResult(edit, devices);
        shadowOf(edit).clickMenuItem(R.id.action_5);
        SceneSettingActivity pick = TestSupport.next(edit, SceneSettingActivity.class);
        row(pick.findViewById(R.id.recycler_view_scene), 0).performClick();
        shadowOf(pick).clickMenuItem(R.id.action);
        returnResult(edit, pick);
        RecyclerView items = edit.findViewById(R.id.recycler_view);
        assertEquals(2, items.getAdapter().getItemCount());

        shadowOf(edit).clickMenuItem(R.id.action_4);               // 排序: the scene is dragged above the light
        drag(items, 1, 0);
        edit.findViewById(R.id.layout_delete).performClick();      // 确定
        assertEquals("回家", text(row(items, 0), R.id.tv_name));

        // After the drag, the light is at position 1. Item 4 of its switch dialog opens the
        // dimming screen, where brightness 60 and speed 03 are set. The delay picker's 3 then
        // appears as the delay byte below.
        row(items, 1).findViewById(R.id.btn_switch).performClick();
        shadowOf(dialog()).clickOnItem(4);                          // 可调亮度
        DimmingActivity dimming = TestSupport.next(edit, DimmingActivity.class);
        ((SeekBar) dimming.findViewById(R.id.seek_bar_light)).setProgress(60);
        dimming.findViewById(R.id.rl_speed_03).performClick();
        shadowOf(dimming).clickMenuItem(R.id.action);
        returnResult(edit, dimming);
        row(items, 1).findViewById(R.id.tv_delay).performClick();
        AlertDialog delay = dialog();
        ((NumberPicker) delay.findViewById(R.id.number_picker)).setValue(3);
        press(delay, AlertDialog.BUTTON_POSITIVE);

        // Saving asks for confirmation, and the write counts as done only with the "写入成功" toast
        // and a finishing editor.
        edit.findViewById(R.id.tv_save).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        TestSupport.toastShown("写入成功");
        assertTrue(edit.isFinishing());
        // after the 0x80 prefix: [sensor, module, address, channel type, channel, cmd, delay, length, params]
        byte[] page = gateway.scenePage(0x0a, 0, 0x02, 0);
        // The page is read at address 0x0a and channel 0x02, as typed in the setting dialog. Items
        // start at byte 16 and take 16 bytes each, in the sorted order: first "回家" with address 7
        // and channel 0, then "吊灯" with address 2, channel 1, delay 3 and two parameter bytes.
        assertArrayEquals(new byte[]{0, 5, 7, 0, 0, 0x0E, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, Arrays.copyOfRange(page, 16, 32));
        assertArrayEquals(new byte[]{0, 3, 2, 0, 1, 7, 3, 2, 120, 48, 0, 0, 0, 0, 0, 0}, Arrays.copyOfRange(page, 32, 48));

        // The form's menu action stores the scene as room 0's second scene. The icon picked at row
        // 3 is stored as iconname "4".
        shadowOf(add).clickMenuItem(R.id.action);
        assertTrue(add.isFinishing());
        SceneBean added = MingouApplication.getInstance().allDatas.rooms.get(0).scenes.get(1);
        assertEquals("4 10 2", added.iconname + " " + added.addr + " " + added.channel);  // the fourth icon

        // Back in the list the new scene is there; reading it from the gateway shows what was written.
        SceneSettingActivity again = sceneSettings();
        // A fresh scene settings screen now lists three tiles: "回家", "晚餐" and the add tile.
        list = again.findViewById(R.id.recycler_view_scene);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("晚餐", text(row(list, 1), R.id.tv_item));
        row(list, 1).performClick();
        AddSceneActivity open = TestSupport.next(again, AddSceneActivity.class);
        assertEquals("晚餐", ((EditText) open.findViewById(R.id.edit_name)).getText().toString());
        // Reopening the editor reads the items back from the gateway after the screen shows, hence
        // the wait. Their order, switch label and delay must match what was written.
        open.findViewById(R.id.layout_scene_setting).performClick();
        SceneEditListActivity2 read = TestSupport.next(open, SceneEditListActivity2.class);
        RecyclerView readItems = read.findViewById(R.id.recycler_view);
        TestSupport.idleUntil("the scene's items", () -> readItems.getAdapter().getItemCount() == 2);
        assertEquals("回家", text(row(readItems, 0), R.id.tv_name));
        assertEquals("吊灯", text(row(readItems, 1), R.id.tv_name));
        assertEquals("可调亮度", text(row(readItems, 1), R.id.btn_switch));
        assertEquals("延迟3秒", text(row(readItems, 1), R.id.tv_delay));
    }

    /** Long-presses a row and moves it over another one, as a finger drags it. */
    private static void drag(RecyclerView list, int from, int to) {
        // The touch starts at the centre of the moved row, so it lands inside that row.
        View moved = row(list, from);
        float x = moved.getWidth() / 2f, y = moved.getTop() + moved.getHeight() / 2f;
        // dy is 1.5 times the distance between the two rows' tops, split over four moves. For rows
        // 100 px apart, moving up gives dy = -37.5, and the finger ends 150 px above its start.
        float dy = (row(list, to).getTop() - moved.getTop()) * 1.5f / 4;  // past the other row's edge
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the finger down for a second of looper time lets the long press fire, and that
        // press starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int step = 1; step <= 4; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + step * dy, 0));
        }
        // The up event at the final position drops the row, and idling runs the adapter updates
        // that follow.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + 4 * dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the editor of the room's scene at this position, as its tile and the scene-settings row do. */
    private static SceneEditListActivity2 editScene(SceneSettingActivity scenes, int position) {
        // Position 0 is the room's first existing scene, not the add tile. The read toast confirms
        // the editor has loaded before the caller adds items.
        row(scenes.findViewById(R.id.recycler_view_scene), position).performClick();
        AddSceneActivity add = TestSupport.next(scenes, AddSceneActivity.class);
        add.findViewById(R.id.layout_scene_setting).performClick();
        SceneEditListActivity2 edit = TestSupport.next(add, SceneEditListActivity2.class);
        TestSupport.toastShown("读取成功");
        return edit;
    }

    private static void addLight(SceneEditListActivity2 edit) {
        // Makes the same choice as the first test: the first electric device, "吊灯", is added to
        // the editor.
        shadowOf(edit).clickMenuItem(R.id.action_1);
        SelectDeviceActivity devices = TestSupport.next(edit, SelectDeviceActivity.class);
        row(devices.findViewById(R.id.recycler_view_electric), 0).performClick();
        shadowOf(devices).clickMenuItem(R.id.action);
        returnResult(edit, devices);
    }

    @Test
    public void copyWritesTheItemsToANewSceneOfAnotherRoom() {
        SceneSettingActivity scenes = sceneSettings();
        SceneEditListActivity2 edit = editScene(scenes, 0);
        addLight(edit);
        // action_6 opens the copy popup. Its tv_room opens a second popup listing rooms, where row
        // 1 is "卧室".
        shadowOf(edit).clickMenuItem(R.id.action_6);
        View copy = shadowOf(app).getLatestPopupWindow().getContentView();
        copy.findViewById(R.id.tv_room).performClick();
        row(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view), 1).performClick();
        assertEquals("卧室", ((TextView) copy.findViewById(R.id.tv_room)).getText().toString());
        ((EditText) copy.findViewById(R.id.et_scene)).setText("回家2");
        ((EditText) copy.findViewById(R.id.et_address)).setText("0b");
        ((EditText) copy.findViewById(R.id.et_channel)).setText("01");
        // Confirming writes the copied items to address 0x0b, channel 1. From byte 16, the page
        // holds the light at address 2, channel 1, with two parameter bytes.
        copy.findViewById(R.id.btn_confirm).performClick();
        TestSupport.toastShown("粘贴成功");
        assertArrayEquals(new byte[]{0, 3, 2, 0, 1, 2, 0, 2, 0, 48}, Arrays.copyOfRange(gateway.scenePage(0x0b, 0, 1, 0), 16, 26));
        assertEquals(1, gateway.received(0x05, 0x46).size());   // the scene itself was not written

        SceneSettingActivity again = sceneSettings();
        // Selecting room row 1 switches the list to "卧室". Its only scene, at position 0, is the
        // copy, and it holds the one light.
        row(again.findViewById(R.id.recycler_view_room), 1).performClick();
        SceneEditListActivity2 read = editScene(again, 0);
        RecyclerView items = read.findViewById(R.id.recycler_view);
        assertEquals(1, items.getAdapter().getItemCount());
        assertEquals("吊灯", text(row(items, 0), R.id.tv_name));
    }

    @Test
    public void deleteRemovesTheSceneForGood() {
        SceneSettingActivity scenes = sceneSettings();
        RecyclerView list = scenes.findViewById(R.id.recycler_view_scene);
        // Long-pressing "回家" and confirming the dialog removes it.
        row(list, 0).performLongClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getItemCount());          // only the add tile
        MingouApplication.getInstance().initData();                // the saved data, as on the next start
        assertEquals(0, MingouApplication.getInstance().allDatas.rooms.get(0).scenes.size());
    }

    @Test
    public void alarmSceneTakesTheAlarmKeysOfThePanels() {
        SceneSettingActivity scenes = sceneSettings();
        RecyclerView list = scenes.findViewById(R.id.recycler_view_scene);
        // Item 1 of the add tile's type dialog opens the alarm-scene dialog, which has a name
        // field and a channel spinner.
        row(list, 1).performClick();
        shadowOf(dialog()).clickOnItem(1);                          // 撤布防
        AlertDialog alarm = dialog();
        ((EditText) alarm.findViewById(R.id.name_text_edit)).setText("门口报警");
        ((Spinner) alarm.findViewById(R.id.channel_spinner)).setSelection(2);
        // Spinner position 2 is stored as channel 3. add_btn lists the panels' alarm keys, and
        // item 0 is the "门口" input of the board at address 5, which becomes the scene's one entry.
        alarm.findViewById(R.id.add_btn).performClick();
        shadowOf(dialog()).clickOnItem(0);                          // 门口:报警键:0500
        press(alarm, AlertDialog.BUTTON_POSITIVE);
        assertEquals("门口报警", text(row(list, 1), R.id.tv_item));
        // initData reloads the saved data, so the checks that follow test what was stored, not the
        // in-memory list.
        MingouApplication.getInstance().initData();
        SceneBean saved = MingouApplication.getInstance().allDatas.rooms.get(0).scenes.get(1);
        assertEquals(SceneBean.CHEBUFANG, saved.type);
        assertEquals(3, saved.channel);
        assertEquals(1, saved.bufangs.size());
        assertEquals(5, saved.bufangs.get(0).addr);
        assertEquals("门口:报警键:0500", saved.bufangs.get(0).name);
    }

    @Test
    public void checksOnNoItemsAndACopyWithoutRoomOrName() {
        SceneEditListActivity2 edit = editScene(sceneSettings(), 0);
        // With no items, action_3 and action_4 are both refused with "请添加电器".
        shadowOf(edit).clickMenuItem(R.id.action_3);
        TestSupport.toastShown("请添加电器");
        // Clears Robolectric's record of shown toasts before the second menu item is tried.
        ShadowToast.reset();
        shadowOf(edit).clickMenuItem(R.id.action_4);
        TestSupport.toastShown("请添加电器");
        addLight(edit);
        shadowOf(edit).clickMenuItem(R.id.action_6);
        View copy = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) copy.findViewById(R.id.et_address)).setText("0b");
        ((EditText) copy.findViewById(R.id.et_channel)).setText("01");
        // The copy is refused first for a missing room, then, once "卧室" is picked, for a missing
        // scene name. Afterwards the gateway has received none of the checked messages, and room 1
        // still has no scenes.
        copy.findViewById(R.id.btn_confirm).performClick();
        TestSupport.toastShown("请选择房间");
        copy.findViewById(R.id.tv_room).performClick();
        row(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.recycler_view), 1).performClick();
        copy.findViewById(R.id.btn_confirm).performClick();
        TestSupport.toastShown("请填写情景名称");
        assertEquals(0, gateway.received(0x05, 0x46).size());
        assertEquals(0, MingouApplication.getInstance().allDatas.rooms.get(1).scenes.size());
    }

    /** The old main screen's menu leads, behind the admin password, to a grid of each room's scenes. */
    @Test
    public void oldSceneGridAddsASceneOnlyWithAnAddress() {
        // The old main activity is built directly, and its static content field is cleared again
        // in tearDown.
        MingouApplication.mAppStatus = 0;                           // as the splash leaves it
        com.rensara.sky.MainActivity old = Robolectric.buildActivity(com.rensara.sky.MainActivity.class).setup().get();
        ListView menu = old.findViewById(R.id.lv);
        menu.performItemClick(null, 0, 0);                          // 设置
        com.rensara.sky.SettingActivity settings = TestSupport.next(old, com.rensara.sky.SettingActivity.class);
        AlertDialog password = dialog();
        ((EditText) shadowOf(password).getView()).setText("00000000");
        // The admin password dialog appears with the settings screen and is accepted before
        // scene_setting is clicked.
        press(password, AlertDialog.BUTTON_POSITIVE);
        settings.findViewById(R.id.scene_setting).performClick();
        com.rensara.sky.SceneSettingActivity scenes = TestSupport.next(settings, com.rensara.sky.SceneSettingActivity.class);
        GridView grid = scenes.findViewById(R.id.dianqi_gv);
        // The grid fills after the screen shows, so the test waits for its two entries.
        TestSupport.idleUntil("回家 and the add entry", () -> grid.getAdapter().getCount() == 2);
        // The same add is tried twice, first with an empty address and then with "0b". Only the
        // second is stored, giving three grid entries and room 0's second scene at address 0x0b.
        for (String address : new String[]{"", "0b"}) {
            grid.performItemClick(null, 1, 0);
            shadowOf(dialog()).clickOnItem(0);                      // 情景
            AlertDialog add = dialog();
            ((EditText) add.findViewById(R.id.addr_text_edit)).setText(address);
            ((EditText) add.findViewById(R.id.channel_text_edit)).setText("1");
            press(add, AlertDialog.BUTTON_POSITIVE);
        }
        TestSupport.idleUntil("the new scene and the add entry", () -> grid.getAdapter().getCount() == 3);
        SceneBean added = MingouApplication.getInstance().allDatas.rooms.get(0).scenes.get(1);
        assertEquals(0x0b, added.addr);
        assertEquals(2, MingouApplication.getInstance().allDatas.rooms.get(0).scenes.size());
        // Clearing "回家"'s address and confirming leaves its stored address at 7.
        grid.performItemClick(null, 0, 0);                          // 回家, saved without an address
        AlertDialog edit = dialog();
        ((EditText) edit.findViewById(R.id.addr_text_edit)).setText("");
        press(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals(7, MingouApplication.getInstance().allDatas.rooms.get(0).scenes.get(0).addr);
    }
}
