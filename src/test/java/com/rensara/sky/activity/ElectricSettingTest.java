/*
 * Robolectric tests for the room appliance screen and the screens it opens: the appliance form,
 * the type tree, the icon picker, infrared panels, a plain remote, custom protocol and cinema
 * module settings. `setUp` opens `HOME` on `ElectricSettingActivity`, with spinners set to report
 * their selection. Helpers cover the common steps: reading the tile labels, opening the add form
 * from the last tile, walking the type tree, saving the form, and counting gateway frames by type
 * and command. Each test first selects room 1 so the tiles show that room's appliances. Results
 * are read back from the shared `MingouApplication` data and from the frames the gateway received.
 */
package com.rensara.sky.activity;

import static com.rensara.sky.activity.ProjectScreens.click;
import static com.rensara.sky.activity.ProjectScreens.pick;
import static com.rensara.sky.activity.ProjectScreens.popup;
import static com.rensara.sky.activity.ProjectScreens.press;
import static com.rensara.sky.activity.ProjectScreens.returnResult;
import static com.rensara.sky.activity.ProjectScreens.row;
import static com.rensara.sky.activity.ProjectScreens.tap;
import static com.rensara.sky.activity.ProjectScreens.text;
import static com.rensara.sky.activity.ProjectScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.rensara.sky.R;
import com.rensara.sky.RedTVPanelActivity;
import com.rensara.sky.TestSupport;
import com.rensara.sky.application.MingouApplication;
import com.rensara.sky.data.DianqiBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** Appliances in rooms: the room grid, the appliance form with its type tree, IR learning and cinema modules. */
@RunWith(RobolectricTestRunner.class)
public class ElectricSettingTest extends ProjectScreens {
    /**
     * Rooms 1 and 2 each hold one type-1 appliance at address 17 (hex 0x11), on channels 0 and 1.
     * The tests count and index these lists directly.
     */
    private static final String HOME = "{\"rooms\":["
            + "{\"name\":\"时序电源\",\"uuid\":\"r0\",\"devices\":[],\"scenes\":[]},"
            + "{\"name\":\"客厅\",\"uuid\":\"r1\",\"devices\":[{\"name\":\"主灯\",\"type\":1,\"addr\":17,\"channel\":0}],\"scenes\":[]},"
            + "{\"name\":\"卧室\",\"uuid\":\"r2\",\"devices\":[{\"name\":\"台灯\",\"type\":1,\"addr\":17,\"channel\":1}],\"scenes\":[]}],"
            + "\"guides\":[],\"settings\":{\"Light_Speed\":2}}";
    /**
     * Reopened for every test by `setUp`. `rooms` is the room column and `tiles` the appliance
     * grid of the selected room.
     */
    private ElectricSettingActivity setting;
    private RecyclerView rooms, tiles;

    @Before
    public void setUp() throws Exception {
        // Spinners report their selection from layout, as on a device (the form fills fields from them).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // The property is set before `open` so the activity and its form spinners are created with
        // it in force.
        setting = open(HOME, R.id.layout_electric_setting, ElectricSettingActivity.class).get();
        rooms = setting.findViewById(R.id.recycler_view_room);
        tiles = setting.findViewById(R.id.recycler_view_electric);
    }

    @After
    public void tearDown() {
        // System properties are JVM-wide, so clearing the property keeps it from reaching later
        // test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private List<String> tiles() {
        List<String> names = new ArrayList<>();
        // Reads each tile's `tv_item` text for every adapter position, including the trailing add
        // tile.
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) names.add(text(row(tiles, i), R.id.tv_item));
        return names;
    }

    private static List<DianqiBean> devices(int room) {
        // Returns the live list from the application data, so it reflects whatever the screens
        // have saved up to that point.
        return MingouApplication.getInstance().allDatas.rooms.get(room).devices;
    }

    /** The appliance form for a new appliance in the room shown (the last tile adds). */
    private RoomAddDianqiActivity addForm() {
        // The add tile is always last; it is 添加新设备 in the tile lists asserted below.
        row(tiles, tiles.getAdapter().getItemCount() - 1).performClick();
        return TestSupport.next(setting, RoomAddDianqiActivity.class);
    }

    private static String selected(Activity screen, int spinner) {
        // Reads the spinner's current item as text, so a check compares what it shows, not its
        // index.
        return ((Spinner) screen.findViewById(spinner)).getSelectedItem().toString();
    }

    /** Picks a type in CreateDianqiTypeActivity's tree by the names along its branch. */
    private static void pickType(RoomAddDianqiActivity form, String... branch) {
        click(form, R.id.type_btn);
        CreateDianqiTypeActivity tree = TestSupport.next(form, CreateDianqiTypeActivity.class);
        // Each tapped name descends one level of the tree, so the branch must be given from the
        // top.
        for (String name : branch) tap(tree.findViewById(R.id.container), name);
        returnResult(form, tree);
    }

    private static void save(Activity form) {
        shadowOf(form).clickMenuItem(R.id.action);
        // Idles the main looper after the save menu item so that the save's posted work has
        // finished before the caller hands the result back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int frames(int type, int cmd) {
        // Used as a baseline, so that a wait can target one more frame than were already received.
        return gateway.received(type, cmd).size();
    }

    @Test
    public void appliancesAreTestedAddedEditedCopiedMovedAndDeleted() throws Exception {
        row(rooms, 1).performClick();
        assertEquals(Arrays.asList("主灯", "添加新设备"), tiles());

        // Test: the room's lights on.
        click(setting, R.id.layout_switch);
        // Channel 0 of address 0x11 being on sets bit 0, so the first status byte becomes 1.
        TestSupport.idleUntil("the light on", () -> gateway.status(0x01, 0x11, 0, 0)[0] == 1);

        // Add a dimmer: type from the tree, address and channel, icon.
        RoomAddDianqiActivity form = addForm();
        pickType(form, "调光");
        assertEquals("调光", text(form.getWindow().getDecorView(), R.id.type_btn));
        click(form, R.id.layout_icon);
        IconLightActivity icons = TestSupport.next(form, IconLightActivity.class);
        // The fourth icon (index 3) is stored as `yl_light_icon_3`, as the assertion on the saved
        // dimmer shows.
        row(icons.findViewById(R.id.recycler_view), 3).performClick();
        returnResult(form, icons);
        type(form, R.id.name_text_edit, "筒灯");
        // 1G is not hex. The save is refused with a toast and the form stays open, so the
        // corrected address and channel go into the same form.
        type(form, R.id.edit_address, "1G");
        save(form);
        TestSupport.toastShown("请输入正确的16进制地址");
        type(form, R.id.edit_address, "12");
        type(form, R.id.edit_channel, "2");
        save(form);
        returnResult(setting, form);
        DianqiBean dimmer = devices(1).get(1);
        assertEquals("筒灯", dimmer.name);
        // The dimmer type is stored as 8. The address text 12 is parsed as hex 0x12, and the
        // channel as the plain number 2.
        assertEquals(Arrays.asList(8, 0x12, 2, "yl_light_icon_3"), Arrays.asList(dimmer.type, dimmer.addr, dimmer.channel, dimmer.iconLight));
        assertEquals(Arrays.asList("主灯", "筒灯", "添加新设备"), tiles());

        // Edit the first one.
        row(tiles, 0).performClick();
        form = TestSupport.next(setting, RoomAddDianqiActivity.class);
        // Opening an existing tile fills the form with that appliance's saved name.
        assertEquals("主灯", ((EditText) form.findViewById(R.id.name_text_edit)).getText().toString());
        type(form, R.id.name_text_edit, "吸顶灯");
        save(form);
        returnResult(setting, form);
        assertEquals(Arrays.asList("吸顶灯", "筒灯", "添加新设备"), tiles());

        // Edit mode: delete the bedroom's lamp, copy the ceiling light there, move the dimmer first.
        shadowOf(setting).clickMenuItem(R.id.action);
        row(rooms, 2).performClick();
        row(tiles, 0).performClick();
        click(setting, R.id.btn_delete);
        // In edit mode, selecting a tile and deleting removes it from the room's data at once,
        // without the form.
        assertEquals(0, devices(2).size());
        row(rooms, 1).performClick();
        row(tiles, 0).performClick();
        click(setting, R.id.btn_copy);
        TestSupport.toastShown("复制成功");
        row(rooms, 2).performClick();
        click(setting, R.id.btn_paste);
        // The bedroom now holds only the pasted copy.
        assertEquals(Arrays.asList("吸顶灯", "添加新设备"), tiles());
        row(rooms, 1).performClick();
        // Reaches the private `mCallback` field of the grid's `ItemTouchHelper` and calls `onMove`
        // directly. This stands in for a drag from position 1 to position 0 and reorders the
        // room's data.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(setting.getHelper(), "mCallback");
        drag.onMove(tiles, tiles.getChildViewHolder(row(tiles, 1)), tiles.getChildViewHolder(row(tiles, 0)));
        assertEquals("筒灯", devices(1).get(0).name);
        shadowOf(setting).clickMenuItem(R.id.action);

        // The copy is the bedroom's own: renaming it leaves the living room's as it was.
        row(rooms, 2).performClick();
        row(tiles, 0).performClick();
        form = TestSupport.next(setting, RoomAddDianqiActivity.class);
        type(form, R.id.name_text_edit, "床头灯");
        save(form);
        returnResult(setting, form);
        assertEquals("床头灯", devices(2).get(0).name);
        // After the move, the ceiling light is at index 1 of the living room and keeps its name.
        assertEquals("吸顶灯", devices(1).get(1).name);
    }

    @Test
    public void customProtocolIsReadAndWrittenThroughItsPopup() throws Exception {
        row(rooms, 1).performClick();
        RoomAddDianqiActivity form = addForm();
        // A protocol air conditioner shows the extension spinner. Picking a second branch
        // afterwards replaces the type.
        pickType(form, "协议", "空调", "通用");
        assertTrue(form.findViewById(R.id.fenji_spinner).isShown());   // a protocol device's extension number
        pickType(form, "协议", "自定义");
        type(form, R.id.name_text_edit, "投影幕");
        click(form, R.id.gaoji_btn);
        // Opening the advanced popup makes the gateway receive one frame of type 0x08, command
        // 0x42, before the popup is filled in.
        waitFrames(0x08, 0x42, 1);
        View pop = popup();
        type(pop, R.id.et_address, "0A");
        click(pop, R.id.tv_channel);
        pick(2);
        click(pop, R.id.tv_baud);
        pick(2);
        click(pop, R.id.tv_verify);
        pick(1);
        // 0G is not a hex byte, so the whole data field is refused and the popup stays open.
        type(pop, R.id.et_data, "12 0G");
        click(pop, R.id.btn_confirm);
        TestSupport.toastShown("请输入正确的数据");
        type(pop, R.id.et_data, "12 0A FF");
        click(pop, R.id.btn_confirm);
        // Waits until the address is copied back into the form, since the write finishes
        // asynchronously.
        TestSupport.idleUntil("the address written back", () -> text(form.getWindow().getDecorView(), R.id.addr_edit).equals("0A"));
        byte[] write = gateway.received(0x08, 0x40).get(0);
        // Bytes are signed in Java, so byte 4 is masked with `& 0xFF` to compare it with 0xFF.
        // Byte 5 carries the channel 3 that the form then shows as 03.
        assertEquals(Arrays.asList(0x0A, 0xFF, 3), Arrays.asList((int) write[3], write[4] & 0xFF, (int) write[5]));
        assertEquals("03", text(form.getWindow().getDecorView(), R.id.channel_edit));

        // Read back: the popup shows what the gateway keeps.
        click(form, R.id.gaoji_btn);
        // The second opening of the popup sends a second 0x08/0x42 frame, so the total is 2.
        waitFrames(0x08, 0x42, 2);
        View again = popup();
        // The popup is filled once the data arrives, so the test waits for the data text before
        // checking baud and parity.
        TestSupport.idleUntil("the data read", () -> text(again, R.id.et_data).equals("12 0A FF"));
        assertEquals("9600", text(again, R.id.tv_baud));
        assertEquals("奇校验", text(again, R.id.tv_verify));
        click(again, R.id.btn_cancel);

        save(form);
        returnResult(setting, form);
        DianqiBean custom = devices(1).get(1);
        // Custom protocol appliances are stored as type 34, with the address and channel set
        // through the popup.
        assertEquals(Arrays.asList("投影幕", 34, 0x0A, 3), Arrays.asList(custom.name, custom.type, custom.addr, custom.channel));
    }

    /** Learns and sends with a panel's power button. */
    private void learnAndSendPower(View panel) {
        // Takes both counts before clicking, so the waits below target exactly one new learn frame
        // (0x04, 0x03) and one new send frame (0x04, 0x01).
        int learned = frames(0x04, 0x03), sent = frames(0x04, 0x01);
        click(panel, R.id.study_radiobutton);
        click(panel, R.id.text_tv_power);
        waitFrames(0x04, 0x03, learned + 1);
        click(panel, R.id.send_radiobutton);
        click(panel, R.id.text_tv_power);
        waitFrames(0x04, 0x01, sent + 1);
        // The new send frame sits at index `sent`, the count taken before the click.
        byte[] f = gateway.received(0x04, 0x01).get(sent);
        assertEquals(Arrays.asList(1, 1), Arrays.asList((int) f[3], (int) f[5]));
    }

    @Test
    public void infraredPanelsLearnAndSendTheirButtons() throws Exception {
        row(rooms, 1).performClick();
        RoomAddDianqiActivity form = addForm();
        // Each pair holds a tree branch name and the panel activity it opens. Every panel is
        // driven by the same power-button helper.
        Object[][] panels = {{"电视", RedTVPanelActivity.class}, {"播放器", RedPlayerPanelActivity.class},
                {"功放", RedGongfangPanelActivity.class}, {"点歌机", RedDiangePanelActivity.class}};
        for (Object[] p : panels) {
            pickType(form, "红外", (String) p[0]);
            click(form, R.id.ykt_btn);
            @SuppressWarnings("unchecked")
            Activity panel = TestSupport.next(form, (Class<Activity>) p[1]);
            // The panel opened from the form gets `ISSETTING` set to 1 in its intent.
            assertEquals(1, panel.getIntent().getIntExtra("ISSETTING", 0));
            learnAndSendPower(panel.getWindow().getDecorView());
        }

        // The projector's panel is a dialog.
        pickType(form, "红外", "投影仪");
        click(form, R.id.ykt_btn);
        // The projector panel opens as a dialog, so its views are reached through the dialog's
        // window.
        learnAndSendPower(ProjectScreens.dialog().getWindow().getDecorView());

        // A plain remote: buttons are added, then learned.
        pickType(form, "红外", "遥控器");
        click(form, R.id.ykt_btn);
        YaokongqiSettingActivity remote = TestSupport.next(form, YaokongqiSettingActivity.class);
        android.view.ViewGroup keys = remote.findViewById(R.id.move_frameLayout);
        // The child count is taken first, so the refused add can be shown to leave the key area
        // unchanged.
        int shown = keys.getChildCount();
        shadowOf(remote).clickMenuItem(R.id.action);
        type(ProjectScreens.dialog().getWindow().getDecorView(), R.id.yt_name_edit, "开机");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("a button without an address is not added", shown, keys.getChildCount());
        shadowOf(remote).clickMenuItem(R.id.action);
        View add = ProjectScreens.dialog().getWindow().getDecorView();
        type(add, R.id.yt_name_edit, "开机");
        type(add, R.id.yt_addr_edit, "1A");
        type(add, R.id.yt_channel_edit, "7");
        press(DialogInterface.BUTTON_POSITIVE);
        remote.findViewById(R.id.study_radiobutton).performClick();
        int learned = frames(0x04, 0x03);
        tap(remote.findViewById(R.id.move_frameLayout), "开机");
        waitFrames(0x04, 0x03, learned + 1);
        byte[] f = gateway.received(0x04, 0x03).get(learned);
        // The learn frame carries the button's address at byte 3 and its channel at byte 5: 0x1A
        // and 7 as typed.
        assertEquals(Arrays.asList(0x1A, 7), Arrays.asList((int) f[3], (int) f[5]));
        TestSupport.toastShown("'开机'学习指令已执行");
        remote.onBackPressed();
        // Confirms the dialog shown on back, which saves the buttons into the application's
        // `yktbtns` list.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("开机", MingouApplication.getInstance().yktbtns.get(0).name);
        type(form, R.id.name_text_edit, "机顶盒");
        save(form);
        returnResult(setting, form);
        // Saving the form stores the remote's buttons on the new appliance, with the address 0x1A
        // entered for the button.
        assertEquals(0x1A, devices(1).get(1).yktbtns.get(0).addr);
    }

    @Test
    public void cinemaModuleSettingsAreWrittenReadAndItsButtonsLearned() throws Exception {
        row(rooms, 1).performClick();
        RoomAddDianqiActivity form = addForm();
        // Picking the 地址2 branch puts 2 in the form's address field.
        pickType(form, "影院投影仪", "地址2");
        assertEquals("2", text(form.getWindow().getDecorView(), R.id.addr_edit));
        click(form, R.id.gaoji_btn);
        CinemaSettingActivity cinema = TestSupport.next(form, CinemaSettingActivity.class);
        TestSupport.toastShown("读取成功");
        // Opening the settings screen reads the module first. The read frame (0x41, 0x63) carries
        // the address 2 at byte 3.
        byte[] read = gateway.received(0x41, 0x63).get(0);
        assertEquals(2, read[3]);

        type(cinema, R.id.edit_xieyi, "02");
        type(cinema, R.id.edit_tongdao, "03");
        // The brand field must be hex. With 0G the save is refused and no write frame is counted,
        // so the later count is 1.
        type(cinema, R.id.edit_pinpai, "0G");
        click(cinema, R.id.btn_save);
        TestSupport.toastShown("品牌选择不合法，请输入16进制数据");
        type(cinema, R.id.edit_pinpai, "02");
        type(cinema, R.id.edit_xinghao, "01");
        type(cinema, R.id.edit_dianliu, "05");
        click(cinema, R.id.btn_save);
        TestSupport.toastShown("保存成功");
        assertEquals(1, frames(0x41, 0x33));
        byte[] written = gateway.received(0x41, 0x33).get(0);
        // The write frame carries the five fields at bytes 9 to 13, in field order: 02, 03, 02,
        // 01, 05 become 2, 3, 2, 1, 5.
        assertEquals(Arrays.asList(2, 3, 2, 1, 5), Arrays.asList((int) written[9], (int) written[10], (int) written[11],
                (int) written[12], (int) written[13]));

        // Read back, every field (the control mode through its spinner) shows what the gateway holds, and saves again.
        ShadowToast.reset();
        click(form, R.id.gaoji_btn);
        CinemaSettingActivity again = TestSupport.next(form, CinemaSettingActivity.class);
        TestSupport.toastShown("读取成功");
        // The control mode is filled through its spinner after the read, so the test waits for it
        // before checking all fields at once.
        TestSupport.idleUntil("the control mode", () -> text(again, R.id.edit_xieyi).equals("02"));
        assertEquals(Arrays.asList("02", "03", "02", "01", "05"), Arrays.asList(text(again, R.id.edit_xieyi),
                text(again, R.id.edit_tongdao), text(again, R.id.edit_pinpai), text(again, R.id.edit_xinghao), text(again, R.id.edit_dianliu)));
        assertEquals(Arrays.asList("02", "03", "05"), Arrays.asList(selected(again, R.id.spinner_xieyi),
                selected(again, R.id.spinner_tongdao), selected(again, R.id.spinner_dianliu)));
        click(again, R.id.btn_save);
        TestSupport.toastShown("保存成功");
        // A save after a read writes again, so the write count reaches 2.
        assertEquals(2, frames(0x41, 0x33));

        // Its button screen: learn, then send.
        type(again, R.id.edit_xieyi, "1");
        // The control mode is set to 1 before opening the button screen, and each of the other
        // modules below does the same.
        click(again, R.id.btn_test);
        CinemaTouYingYiActivity keys = TestSupport.next(again, CinemaTouYingYiActivity.class);
        keys.findViewById(R.id.rb_learn).performClick();
        click(keys, R.id.btn_open);
        ((RadioGroup) keys.findViewById(R.id.rg_connect)).clearCheck();
        // The second open is sent with the connection radio group cleared. Byte 4 of the two
        // frames differs: 0xFF for the first, 0 for the second.
        click(keys, R.id.btn_open);
        waitFrames(0x41, 0x01, 2);
        assertEquals(Arrays.asList(0xFF, 0), Arrays.asList(gateway.received(0x41, 0x01).get(0)[4] & 0xFF,
                (int) gateway.received(0x41, 0x01).get(1)[4]));

        // The other cinema modules open their own button screens.
        Object[][] modules = {{"影院功放", CinemaGongFangActivity.class, 0x42}, {"影院播放器", CinemaBoFangQiActivity.class, 0x43},
                {"影院点歌机", CinemaDianGeJiActivity.class, 0x44}, {"影院电视", CinemaDianShiActivity.class, 0x45}};
        for (Object[] m : modules) {
            pickType(form, (String) m[0], "地址1");
            click(form, R.id.gaoji_btn);
            CinemaSettingActivity settings = TestSupport.next(form, CinemaSettingActivity.class);
            type(settings, R.id.edit_xieyi, "1");
            click(settings, R.id.btn_test);
            @SuppressWarnings("unchecked")
            Activity screen = TestSupport.next(settings, (Class<Activity>) m[1]);
            click(screen, R.id.btn_open);
            waitFrames((Integer) m[2], 0x01, 1);
        }
    }

    @Test
    public void formRefusesALongNameAndTheTypeTreeAnEmptyCustomId() throws Exception {
        row(rooms, 1).performClick();
        RoomAddDianqiActivity form = addForm();
        // The name is 21 characters, one over the 20 allowed, so the save is refused and the room
        // keeps its single device.
        type(form, R.id.name_text_edit, "一二三四五六七八九十一二三四五六七八九十一");
        save(form);
        TestSupport.toastShown("电器名不能超过20个字！");
        assertEquals(1, devices(1).size());

        click(form, R.id.type_btn);
        CreateDianqiTypeActivity tree = TestSupport.next(form, CreateDianqiTypeActivity.class);
        tap(tree.findViewById(R.id.container), "协议");
        tap(tree.findViewById(R.id.container), "投影仪");
        tap(tree.findViewById(R.id.container), "自定义");
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.toastShown("设备id不能为空！");
        // A refused custom id leaves the tree without a result intent, so the form has nothing to
        // take.
        assertNull(shadowOf(tree).getResultIntent());
        tap(tree.findViewById(R.id.container), "自定义");
        // The custom id dialog's first `EditText` takes the id 1F. After confirming, the type
        // label shows the two branch names joined by a hyphen.
        ProjectScreens.find(ProjectScreens.dialog().getWindow().getDecorView(), EditText.class).setText("1F");
        press(DialogInterface.BUTTON_POSITIVE);
        returnResult(form, tree);
        assertEquals("协议-投影仪", text(form.getWindow().getDecorView(), R.id.type_btn));
    }
}
